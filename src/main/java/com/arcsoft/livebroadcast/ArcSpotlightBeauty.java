/*
 * Wraps a native skin-beautifying engine whose handle, created in the constructor, is passed to
 * every native call. initialize hands the engine the stored Context, setFeatureLevel adjusts a
 * feature, process writes the filtered input image into output, and uninitialize and finalize
 * release it.
 */
package com.arcsoft.livebroadcast;

import android.content.Context;

public class ArcSpotlightBeauty extends ArcSpotlightBase {
	public enum BeautyFeature {
		SkinSoften,SkinBright
	}
	/**
	 * Numeric feature ids sent to native code; setFeatureLevel maps each BeautyFeature value to
	 * one, e.g. SkinBright becomes 2.
	 */
	private static final int SKINSOFTEN = 1;
	private static final int SKINBRIGHT = 2;
	private Context mContext;

	public ArcSpotlightBeauty(Context ctx){
		mContext = ctx;
		nativeObjectRef = nativeCreateEngine();
	}
	
    /**
     * The engine is destroyed only when the garbage collector finalizes this object, not by
     * uninitialize.
     */
    @Override  
    protected void finalize() throws Throwable {  
        nativeDestroyEngine(nativeObjectRef);   
        super.finalize();  
    } 
    public int initialize(){
    	return nativeInitial( mContext,nativeObjectRef );
    }
    public void uninitialize(){
    	nativeUninitial(nativeObjectRef);
    }
    public void setFeatureLevel(BeautyFeature feature, int level){
    	switch( feature){
    	case SkinSoften:
    		nativeSetFeatureLevel(SKINSOFTEN, level, nativeObjectRef);
    		break;
    	case SkinBright: 
    		nativeSetFeatureLevel(SKINBRIGHT, level, nativeObjectRef);
    		break;
    	}
    }
    public int process(ArcSpotlightOffscreen input, ArcSpotlightOffscreen output){
    	return nativeProcess(input, output, nativeObjectRef);
    }

	private native long   nativeCreateEngine();
	private native int    nativeInitial(Context ctx, long nEngineref);
	@Override
	public  native Object nativeGetVersion(long nEngineref);
	private native void   nativeUninitial(long nEngineref);
	private native void   nativeSetFeatureLevel(int fearueID, int level, long nEngineref);
	private native int    nativeProcess(ArcSpotlightOffscreen intput,ArcSpotlightOffscreen output,long nEngineref);
	private native void   nativeDestroyEngine(long nEngineref);
}
