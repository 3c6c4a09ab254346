/*
 * Exposes a package-wide version number that is zero unless code assigns mVersion.
 */
package com.talmerex.camerarecorder;

class VersionInfo {

    static int mVersion = 0;
    
    public static final int getVersion()
    {
        return mVersion;
    }
}
