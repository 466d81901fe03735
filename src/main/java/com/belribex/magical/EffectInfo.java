/*
 * Plain value holder: the constructor copies its five arguments into public mutable fields
 * unchanged.
 */
package com.belribex.magical;

public final class EffectInfo {

  public int type;
  public String title;
  public String summary;
  public int count;
  public String url;

  public EffectInfo(int type, String title, String summary, int count, String url) {
    this.type = type;
    this.title = title;
    this.summary = summary;
    this.count = count;
    this.url = url;
  }

}
