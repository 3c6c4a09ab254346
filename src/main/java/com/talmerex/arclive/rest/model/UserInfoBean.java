/*
 * Read-only holder for an account key and its secret, with no setters.
 */
package com.talmerex.arclive.rest.model;

public class UserInfoBean
{
    private String accessKey;
    private String accessSecret;

    public String getAccessKey()
    {
        return accessKey;
    }

    public String getAccessSecret()
    {
        return accessSecret;
    }
}
