/*
 * Pages through a fragment list held by reference; changes to that list affect the count and
 * lookups.
 */
package com.belribex.magical;

import java.util.List;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class FragmentListAdapter extends FragmentPagerAdapter {

  private List<Fragment> items;

  public FragmentListAdapter(FragmentManager fm, List<Fragment> fragmentList) {
    super(fm);
    items = fragmentList;
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Fragment getItem(int position) {
    // Returns null for a null list or a position at or past the end.
    return items != null && items.size() > position ? items.get(position) : null;
  }
}
