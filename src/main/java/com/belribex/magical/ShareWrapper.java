/*
 * Holds one ParcelData reference in a public field, null until set.
 */
package com.belribex.magical;

public final class ShareWrapper {

  public ParcelData info;
}
