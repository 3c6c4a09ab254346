/*
 * Wraps a native sticker engine whose handle, kept in this class's own field, is the first
 * argument of every native call. The constructor creates the engine; initialize gives it frame
 * width, height, mirroring, camera orientation and the Context, and setStickerTemplate loads a
 * template by file path. process passes face info and status to the engine, and two render methods
 * draw into an output offscreen image, from either an offscreen camera frame or an integer texture
 * id with explicit size. finalize destroys the engine.
 */
package com.arcsoft.livebroadcast;

import android.content.Context;

public class ArcSpotlightSticker extends ArcSpotlightBase{
	private Context mContext = null;
	/**
	 * Declared here and set by the constructor; every method in this class reads this field.
	 */
	private long  nativeObjectRef;
	
	public ArcSpotlightSticker(Context ctx){
		mContext = ctx;
		nativeObjectRef = nativeCreateEngine();
	}
	
	public int initialize( int Width, int Height, boolean IsMirrored,int CameraOrientation )
	{
		return nativeInitialize(nativeObjectRef, Width, Height, IsMirrored, CameraOrientation, mContext);
	}
	public void uninitialize( ) {
		 nativeUninitialize(nativeObjectRef);
	}
	/**
	 * Destruction waits for garbage collection; uninitialize alone leaves the engine allocated.
	 */
	@Override  
    protected void finalize() throws Throwable {  
        nativeDestroyEngine(nativeObjectRef);   
        super.finalize();  
    } 
	public int setStickerTemplate( String strTemplateFilePath )
	{
		return nativeSetStickerTemplate(nativeObjectRef, strTemplateFilePath);
	}
	public int process( ArcSpotlightFaceInfo faceInfo, ArcSpotlightFaceStatus status )
	{
		return nativeProcess(nativeObjectRef, faceInfo, status);
	}
	/**
	 * The camera frame reaches native code typed as a plain Object, along with mirroring,
	 * orientation and the faceIds array.
	 */
	public int renderWithImageData( ArcSpotlightOffscreen cameraImage,boolean isMirrored,int cameraOrientation,int[] faceIds,
						                                     ArcSpotlightOffscreen outputImage)
	{
		return nativeRenderWithImageData(nativeObjectRef, cameraImage, isMirrored, cameraOrientation, faceIds, outputImage); 
	}
    
	/**
	 * Width and height travel with the texture id, since only an integer id is passed rather than
	 * an image object.
	 */
	public int  renderRenderWithTexture( final int cameraTexture, final int width, final int height, boolean isMirrored, int cameraOrientation, int[] faceIds	,ArcSpotlightOffscreen  pOutputImage)
	{
		return nativeRenderWithTexture(nativeObjectRef, cameraTexture, width, height, isMirrored,cameraOrientation,faceIds,pOutputImage);
	}
	private native long nativeCreateEngine();
	@Override
	public  native Object nativeGetVersion(long nEngineref);
	private native int nativeInitialize( long nEngineref,int Width, int Height, boolean IsMirrored,int CameraOrientation ,Context ctx );
    private native void nativeUninitialize( long nEngineref);
    private native int nativeSetStickerTemplate( long nEngineref,String strTemplateFilePath );
    private native int nativeProcess( long nEngineref,ArcSpotlightFaceInfo faceInfo,ArcSpotlightFaceStatus status );
    private native int nativeRenderWithTexture( long nEngineref,int cameraTexture, int width, int height, boolean isMirrored,int cameraOrientation,int[] faceIds,ArcSpotlightOffscreen pOutputImage);
    private native int nativeRenderWithImageData( long nEngineref,Object cameraImage,boolean isMirrored,int cameraOrientation,int[] faceIds,ArcSpotlightOffscreen outputImage );
    private native void nativeDestroyEngine( long nEngineref);
	
}
