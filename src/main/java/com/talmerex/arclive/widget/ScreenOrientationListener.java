/*
 * An OrientationEventListener whose callback ignores every orientation reading, so enabling it
 * reports nothing.
 */
package com.talmerex.arclive.widget;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 监听屏幕旋转
 */
public class ScreenOrientationListener extends OrientationEventListener {

    public ScreenOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
    }
}
