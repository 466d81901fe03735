package com.belribex.magical.edit.entity;

/**
 * The servers' JSON envelope {code, msg, data}; code 0 means success.
 */
public class NetBean<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
