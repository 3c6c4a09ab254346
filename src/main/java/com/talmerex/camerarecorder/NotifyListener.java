/*
 * Receives recorder events forwarded by RecordJNI.PushCallBack: plain info, errors, and extended
 * info.
 */
package com.talmerex.camerarecorder;

public interface NotifyListener {
    public boolean onInfoEx(int mainInfoId, int subInfoId, int info, long pts, float level);
    public boolean onInfo(int mainInfoId, int subInfoId);
    public boolean onError(int mainErrorId, int subErrorId);
    
}
