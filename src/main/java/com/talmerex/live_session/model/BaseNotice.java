/*
 * Holds a notice's action, result code and result message, which the JsonUtil parsers fill in.
 */
package com.talmerex.live_session.model;

public class BaseNotice {
    public int mAction = 0;
    public String mResMsg = null;
    public int mResCode = 0;
}
