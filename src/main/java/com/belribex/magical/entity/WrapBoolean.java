package com.belribex.magical.entity;

/**
 * A boolean that a callee can set for its caller.
 */
public class WrapBoolean {

    private boolean value;

    public WrapBoolean() {
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
