/*
 * Six named functions: logo, flash, camera, focus, grid and setting.
 */
package com.talmerex.arclive.app;

public enum FunctionEnum {
    LOGO, FLASH, CAMERA, FOCUS, GRID, SETTING
}
