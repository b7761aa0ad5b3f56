/*
 * Public-field holder for a status code, a message and nested privContent text, with the same
 * status constants as AdConfigModel.
 */
package com.torvotec.voice.helper.loginAndVip.model;

public class PolicyModel {

    public int code;
    public String msg;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
    public static final int SUCCESSCODE = 200;
    public static final int ERRORCODE = 0;
    public static final int USEREXISTCODE = 1;
}
