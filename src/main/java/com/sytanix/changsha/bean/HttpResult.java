/*
 * Holds a response's type and message, which can be read only through toString.
 */
package com.sytanix.changsha.bean;

public class HttpResult {
    private String Type, Message;

    @Override
    public String toString() {
        return "HttpResult{" + Type + ", " + Message + "}";
    }
}
