/*
 * Holds an id and an address string, used as a nested response result.
 */
package com.talmerex.live_session.model;

public class CreateLiveChatBaseInfo {
    public String id;
    public String address;
}
