package com.belribex.magical.entity;

/**
 * Settings of one ad slot.
 */
public class AdConfigInfo {
}
