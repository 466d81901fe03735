package com.belribex.magical.entity;

/**
 * One page of the pro-introduction banner.
 */
public class ProIntroduceInfo {
}
