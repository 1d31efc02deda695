/*
 * Common reply envelope; BaseService counts code 0 as success and any other code as a server
 * error.
 */
package com.valrera.android.xsbusi.module;

public class BaseRespBean {
    public int code;
    public String msg;
}
