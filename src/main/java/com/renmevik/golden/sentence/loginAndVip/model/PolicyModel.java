/*
 * Server reply with a status code, checked against the constants, a message, and policy text in
 * obj.privContent.
 */
package com.renmevik.golden.sentence.loginAndVip.model;

public class PolicyModel {
    public static final int ERRORCODE = 0;
    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;
    public int code;
    public PolicyModel.Obj obj;
    public String msg;

    public static class Obj {
        public String privContent;
    }
}
