package com.torvotec.voice.helper.loginAndVip.model;

/**
 * Server reply for account calls: code 200 is success (1 means the account exists), obj the user.
 */
public class ApiModel {
    /**
     * The code stays 0 when the reply never sets it, which matches neither 200 nor 1.
     */
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
