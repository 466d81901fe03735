package com.belribex.magical.entity;

/**
 * Plain server answer: code 0 is success, msg an optional message.
 */
public class ErrorResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
