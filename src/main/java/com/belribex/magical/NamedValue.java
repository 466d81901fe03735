/*
 * Pairs a name with a size; a null or empty name is stored as an empty string.
 */
package com.belribex.magical;

import android.text.TextUtils;

public final class NamedValue {

  public String name;
  public int size;

  public NamedValue(final String name, final int size) {
    if (TextUtils.isEmpty(name)) {
      this.name = "";
    } else {
      this.name = name;
    }
    this.size = size;
  }
}
