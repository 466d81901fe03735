package com.belribex.magical.edit.entity;

/**
 * 标识一个Bean.
 */

public interface IBean {
}
