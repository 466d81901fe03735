/*
 * Holds a key, value and level; when key or value is null or empty, both become empty strings.
 */
package com.belribex.magical;

import android.text.TextUtils;

public final class ResourceInfo {

  public String key;

  public String value;

  public int level;

  public ResourceInfo(String key, String value, int level) {
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
      this.key = "";
      this.value = "";
    } else {
      this.key = key;
      this.value = value;
    }
    this.level = level;
  }
}
