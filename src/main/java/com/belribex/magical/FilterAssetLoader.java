/*
 * Builds filter categories from bundled assets. loadCategories lists each subfolder of
 * "filterCategories" and hands its path to loadCategory, which parses that folder's
 * filterCategory.json with Gson and links each filter item to files in the same folder. A folder
 * is skipped when it can't be listed, has no entries, yields empty JSON, or has an item whose url
 * or thumb names no file in it. The returned list is never null; it is empty when no folder loads.
 */
package com.belribex.magical;

import android.text.TextUtils;

import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;

public final class FilterAssetLoader {
  public static List<FilterCategory> loadCategories() {
    List<FilterCategory> categoryList = new ArrayList<>();
    String path = "filterCategories";
    String[] filterCategories = null;
    try {
      // A failed listing is only logged; the array stays null, so the method returns an empty
      // list.
      filterCategories = MagicalApplication.instance.getAssets().list(path);
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (filterCategories != null && filterCategories.length != 0) {
      for (String s : filterCategories) {
        String categoryFolder = path + File.separator + s;
        FilterCategory category = loadCategory(categoryFolder);
        if (category != null) {
          categoryList.add(category);
        }
      }
    }

    return categoryList;
  }

  private static FilterCategory loadCategory(String assetCategoryFolder) {
    String[] filterCategoryAssets = null;
    try {
      filterCategoryAssets = MagicalApplication.instance.getAssets().list(assetCategoryFolder);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (filterCategoryAssets == null || filterCategoryAssets.length == 0) {
      return null;
    }
    String json = AssetReader.readAsset(MagicalApplication.instance, assetCategoryFolder + "/" + "filterCategory.json");
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    FilterCategory result = (new Gson()).fromJson(json, FilterCategory.class);
    if (result != null) {
      for (FilterItem item : result.getFilterList()) {
        // Each item takes the category's label color, overwriting any color of its own.
        item.setLabelColor(result.getLabelColor());
        String itemFilePath = item.getUrl();
        String thumbFilePath = item.getThumb();
        boolean hasFilterFile = false;
        boolean hasThumbFile = false;
        // Names are matched exactly against the folder's entries; both the filter file and the
        // thumbnail must be found, or the whole category is dropped.
        for (String s : filterCategoryAssets) {
          if (itemFilePath.equals(s)) {
            item.setFilterPath(assetCategoryFolder + File.separator + s);
            hasFilterFile = true;
          }
          if (thumbFilePath.equals(s)) {
            item.setThumbPath(assetCategoryFolder + File.separator + s);
            hasThumbFile = true;
          }
        }
        if (!hasFilterFile || !hasThumbFile) {
          return null;
        }
      }
      return result;
    }
    return null;
  }
}
