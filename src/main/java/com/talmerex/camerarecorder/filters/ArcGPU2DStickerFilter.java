/*
 * Draws a 2D face sticker onto camera frames on the GPU with the ArcSpotlight sticker engine, then
 * passes the result to the base filter's pass-through shader. Each setter for context, sticker
 * path and resolution tries a lazy init, which only creates the engine once context, path and a
 * nonzero width and height are all set. Face data stored by setFaceInfoAndStatus is used in draw,
 * which runs on the GL thread. A change of size, rotation or facing rebuilds the engine under the
 * same lock that draw takes, so a rebuild and a frame's processing do not interleave.
 */
package com.talmerex.camerarecorder.filters;

import android.content.Context;
import android.util.Log;

import com.arcsoft.livebroadcast.ArcSpotlightFaceInfo;
import com.arcsoft.livebroadcast.ArcSpotlightFaceStatus;
import com.arcsoft.livebroadcast.ArcSpotlightSticker;

public class ArcGPU2DStickerFilter extends ArcGPUBaseFilter {

    private  ArcSpotlightSticker mArcSpotlightSticker = null;
    private  ArcSpotlightFaceInfo mArcSpotlightFaceInfo = null;
    private  ArcSpotlightFaceStatus mArcSpotlightFaceStatus = null;
    private String m2DStkResourcePath = null;
    private Context mContext =null;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mImageRotate = 0;
    private boolean mbIsCameraFacingFront = true;

    /**
     * Lock shared by draw and resetSticker around use and rebuild of the sticker engine.
     */
    private Object mResetSyncObject = new Object();

    public ArcGPU2DStickerFilter(ProgramTextureType programType){
        super(
                programType,
                "" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * aPosition;\n" +
                        "    vTextureCoord = (aTextureCoord).xy;\n" +
                        "}\n",
                        "" +
                        "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                        "}\n"
        );
    }
    private void init(){
        // If any precondition is missing this does nothing, leaving mbIsInitialized as it was.
        if(null !=m2DStkResourcePath && 0!=mImageWidth && 0!=mImageHeight && null !=mContext){
            Log.i("ArcFilter","mArcSpotlightSticker mImageWidth = " + mImageWidth + ", mImageHeight = " + mImageHeight + ",mImageRotate = " + mImageRotate + ", mbIsCameraFacingFront = " + mbIsCameraFacingFront );
            try {
                mArcSpotlightSticker = new ArcSpotlightSticker(mContext);
                final int res = mArcSpotlightSticker.initialize(mImageWidth, mImageHeight, mbIsCameraFacingFront, mImageRotate);
                // The template is applied whatever initialize returned; only a return of 0 marks
                // the filter initialized.
                mArcSpotlightSticker.setStickerTemplate(m2DStkResourcePath);
                if(res==0){

                    mbIsInitialized = true;
                }else{
                    mbIsInitialized = false;
                }
            } catch(NoClassDefFoundError e){
                e.printStackTrace();
                mArcSpotlightSticker = null;
            } catch (Exception e) {
                e.printStackTrace();
                mArcSpotlightSticker = null;
            }

        }
    }
    public void setContext(Context contxt){
        mContext = contxt;
        if(!mbIsInitialized){
            init();
        }
    }

    public void set2DStickerResPath( String resPathString){
        m2DStkResourcePath = resPathString;
        if(!mbIsInitialized){
            init();
        }else{
            // Once initialized, a new path only swaps the template without rebuilding the engine.
            if(null !=mArcSpotlightSticker){
                mArcSpotlightSticker.setStickerTemplate(m2DStkResourcePath);
            }
        }
    }

    public void setTextureResolution( int width, int height, int imgRotate, boolean cameraFacingFront ) {
        int tmpWidth;
        int tmpHeight;
        // Normalizes to landscape so width is the longer side; for example 720x1280 is stored as
        // 1280x720.
        if ( width > height ) {
            tmpWidth = width;
            tmpHeight = height;

        } else {
            tmpWidth = height;
            tmpHeight = width;
        }
        boolean bResetFilter = false;
        // Compares against the stored, already normalized values, so the same size in either
        // orientation does not trigger a reset.
        if (tmpWidth != mImageWidth ||
                tmpHeight != mImageHeight ||
                imgRotate != mImageRotate ||
                cameraFacingFront != mbIsCameraFacingFront) {
            bResetFilter = true;

        }

        mImageWidth = tmpWidth;
        mImageHeight = tmpHeight;
        mImageRotate = imgRotate;
        mbIsCameraFacingFront = cameraFacingFront;


        // Rebuild only an engine that exists; if not yet initialized, the init below tries with
        // the new values instead.
        if(mbIsInitialized && bResetFilter){
            resetSticker();
        }

        if(!mbIsInitialized){
            init();
        }
    }

    public void setFaceInfoAndStatus( ArcSpotlightFaceInfo faceInfo, ArcSpotlightFaceStatus faceStatus){
        mArcSpotlightFaceInfo = faceInfo;
        mArcSpotlightFaceStatus = faceStatus;
    }

    // Draw Function, support process, renderer in draw function, this method has opengl context.
    @Override
    public int draw( int textureId,float[] texmatrix, float fRotate_y, float fRotate_z){
        int tmpSrcTextureId = textureId;
        // Without face data or an engine, nothing is drawn and -1 is returned.
        if ( mArcSpotlightFaceInfo != null && mArcSpotlightFaceStatus != null && mArcSpotlightSticker != null ) {
            synchronized (mResetSyncObject) {
                // Checked again inside the lock so a call that acquires it after a failed rebuild
                // does not dereference null.
                int res = mArcSpotlightSticker == null ? -1
                        : mArcSpotlightSticker.process(mArcSpotlightFaceInfo, mArcSpotlightFaceStatus);
                if (res == 0) {
                    int[] desTextureId = new int[1];
                    // The output texture id is written into desTextureId[0].
                    int  nRet = mArcSpotlightSticker.renderRenderWithTexture(tmpSrcTextureId, mImageWidth, mImageHeight, true, 180, desTextureId, null);
                    if ( nRet == 0 ) {
                        // On success the sticker output replaces the source and both rotations are
                        // forced to 180; on failure the original texture and caller rotations are
                        // kept.
                        tmpSrcTextureId = desTextureId[0];

                        fRotate_y = 180.0f;
                        fRotate_z = 180.0f;
                    }

                }

            }
            // Reached even when process failed, so the unmodified frame is still drawn.
            return  super.draw(tmpSrcTextureId, texmatrix, fRotate_y, fRotate_z);

        }

        return  -1;

    }

    // The ArcSpotlight resource release
    @Override
    public void release(){
        if(null !=mArcSpotlightSticker){
            mArcSpotlightSticker.uninitialize();
            mArcSpotlightSticker = null;

        }
        // Cleared so that a later setter call runs init again.
        mbIsInitialized = false;

        super.release();
    }

    private void resetSticker(){
        synchronized (mResetSyncObject) {

            if (null != mArcSpotlightSticker) {
                mArcSpotlightSticker.uninitialize();
                mArcSpotlightSticker = null;
            }
            // Cleared before init so that a failed init leaves the filter marked uninitialized.
            mbIsInitialized = false;
            init();
        }

    }

}
