/*
 * Keeps the per-user drawing state for a live chat view: vertex and texture coordinates, the
 * YuvRenderTool that draws them, rotation, the target Rect, and the latest frame split into
 * separate Y, U and V planes. setPicData copies a frame in while holding the object's monitor. The
 * plane getters return those same buffers, so a reader synchronized on the object never sees a
 * half-copied frame. mbNeedChangeRect starts true, so the first check after construction reports a
 * pending layout change.
 */
package com.talmerex.camerarecorder;

import android.graphics.Rect;

import com.talmerex.camerarecorder.gles.YuvRenderTool;

import java.nio.ByteBuffer;

public class LiveChatUserInfo {
    private long lUserId;
    private int iUserType;
    private float[] squareVertices;
    private float[] textureVertices;
    private YuvRenderTool drawProgram;
    private int dataRotation;
    private ByteBuffer mFrame_Y = null;
    private ByteBuffer mFrame_U = null;
    private ByteBuffer mFrame_V = null;
    private Rect mRect = null;
    private boolean mbNeedChangeRect;

    LiveChatUserInfo(long lUserID, int iUserType, Rect rect) {
        this.lUserId = lUserID;
        this.iUserType = iUserType;
        this.squareVertices = null;
        this.textureVertices = null;
        this.drawProgram = null;
        mFrame_Y = null;
        mFrame_U = null;
        mFrame_V = null;
        mRect = rect;
        mbNeedChangeRect = true;
    }

    public void setVertexCoords(float[] verts) {
        squareVertices = verts;
    }

    public void setTextureVertices(float[] verts) {
        textureVertices = verts;
    }

    public void setDrawProgram(YuvRenderTool dp) {
        drawProgram = dp;
    }

    /**
     * Copies one planar frame laid out as the full Y plane, then the quarter-size U plane, then
     * the V plane. For 640x480, ysize is 307200, uvsize is 76800 and 460800 bytes are required. A
     * frame shorter than that, or whose stated length exceeds the array, is dropped silently and
     * the previous planes stay.
     */
    public void setPicData(byte[] dispData, int iDataLen, int iWidth, int iHeight) {
        int iOffset = 0;
        int ysize = iWidth * iHeight;
        // Integer division makes odd dimensions round the chroma size down; 3x3 gives ysize 9 and
        // uvsize 2.
        int uvsize = ysize / 4;

        int datasize = ysize + uvsize + uvsize;
        if (iDataLen < datasize || dispData.length < iDataLen) {
            return;
        }

        synchronized (this)
        {
            // (Re)allocate the planes on first use or when the picture size changes
            if (mFrame_Y == null || mFrame_U == null || mFrame_V == null
                    || mFrame_Y.capacity() != ysize) {
                mFrame_Y = ByteBuffer.allocate(ysize);
                mFrame_U = ByteBuffer.allocate(uvsize);
                mFrame_V = ByteBuffer.allocate(uvsize);
            }

            // Buffers whose capacity matches are reused, so there is no allocation per frame. A
            // rotated size with the same area, such as 480x640 after 640x480, keeps the same
            // buffers. Clearing resets each position to zero before the put.
            mFrame_Y.clear();
            mFrame_U.clear();
            mFrame_V.clear();
            
            mFrame_Y.put(dispData, iOffset, ysize);
            iOffset += ysize;

            mFrame_U.put(dispData, iOffset, uvsize);
            iOffset += uvsize;

            mFrame_V.put(dispData, iOffset, uvsize);
            iOffset += uvsize;

            // Each plane is rewound so consumers read from the start rather than from the end
            // position left by put.
            mFrame_Y.position(0);
            mFrame_U.position(0);
            mFrame_V.position(0);
        }
        return;
    }

    public long getUserId() {
        return lUserId;
    }

    public int getUserType() {
        return iUserType;
    }

    public float[] getVertexCoords() {
        return squareVertices;
    }

    public float[] getTextureVertices() {
        return textureVertices;
    }

    public YuvRenderTool getDrawProgram() {
        return drawProgram;
    }

    public ByteBuffer getFrameData_Y() {
        return mFrame_Y;
    }

    public ByteBuffer getFrameData_U() {
        return mFrame_U;
    }

    public ByteBuffer getFrameData_V() {
        return mFrame_V;
    }

    public Rect getRect() {
        return mRect;
    }

    public void setRect(Rect mRect) {
        this.mRect = mRect;
    }

    public boolean isNeedChangeRect() {
        return mbNeedChangeRect;
    }

    public void setNeedChangeRect(boolean mbNeedChangeRect) {
        this.mbNeedChangeRect = mbNeedChangeRect;
    }

    public int getDataRotation() {
        return dataRotation;
    }

    public void setDataRotation(int dataRotation) {
        this.dataRotation = dataRotation;
    }
}
