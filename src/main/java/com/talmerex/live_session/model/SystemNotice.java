package com.talmerex.live_session.model;

/**
 * Notice carrying only action and message, read by parseSystemNotice.
 */
public class SystemNotice extends BaseNotice {
    // All cases have the same parameters as the BaseNotice
}
