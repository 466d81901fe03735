package com.belribex.magical;

import java.util.List;

/**
 * Hands out a fixed fragment list; a null list counts as zero items.
 */
public final class FragmentListAdapter extends er {

  private List<eh> items;

  public FragmentListAdapter(em fm, List<eh> fragmentList) {
    super(fm);
    items = fragmentList;
  }

  @Override
  public int ʽ() {
    return items == null ? 0 : items.size();
  }

  @Override
  public eh ʻ(int position) {
    // A position at or past the end returns null. A negative position still throws from get.
    return items != null && items.size() > position ? items.get(position) : null;
  }
}
