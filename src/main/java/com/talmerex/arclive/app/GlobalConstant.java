package com.talmerex.arclive.app;

public class GlobalConstant {
    /**
     * 录制视频存放目录, 与缩略图目录 "sdcard/temp/" 同在 sdcard 下
     */
    public static final String RECORD_VIDEO_PATH = "sdcard/arclive/";
}
