/*
 * Stores favorite filters and hidden category ids in two private SharedPreferences files. Each
 * list is kept as a size count plus one indexed key per entry, such as "category_id0" and
 * "filter_id0". Saving writes the count and entries 0 to n-1 in a single synchronous commit.
 * Loading reads the count back and rebuilds the list, using "" for any missing key.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.SharedPreferences;

import com.belribex.magical.edit.fragment.filter.entity.FilterFavor;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜设置
 *
 */
public final class FilterPrefs {

    private static final String spName_filter_favor = "sp_filter_favor";
    private static final String spKey_favors_size = "favors_size";
    private static final String sp_key_category = "category_id";
    private static final String sp_key_filter = "filter_id";

    public static boolean saveFavors(List<FilterFavor> favorList) {
        SharedPreferences preferences = MagicalApplication.instance
                .getSharedPreferences(spName_filter_favor, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        // When the list shrinks, keys past the new size stay in the file. Loading ignores them
        // because it stops at the stored size, for example reading 2 entries even if entries 2 to
        // 4 remain from an earlier save of 5.
        editor.putInt(spKey_favors_size, favorList.size());

        for (int i = 0; i < favorList.size(); i++) {
            editor.remove(sp_key_category + i);
            editor.remove(sp_key_filter + i);
            FilterFavor filterFavor = favorList.get(i);
            editor.putString(sp_key_category + i, filterFavor.getCategoryId());
            editor.putString(sp_key_filter + i, filterFavor.getFilterId());
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static List<FilterFavor> loadFavors() {
        SharedPreferences preferences = MagicalApplication.instance
                .getSharedPreferences(spName_filter_favor, Context.MODE_PRIVATE);

        List<FilterFavor> favorList = new ArrayList<>();
        favorList.clear();
        // A count that was never saved defaults to 0, which gives an empty list.
        int size = preferences.getInt(spKey_favors_size, 0);
        for (int i = 0; i < size; i++) {
            String categoryId = preferences.getString(sp_key_category + i, "");
            String filterId = preferences.getString(sp_key_filter + i, "");
            FilterFavor filterFavor = new FilterFavor(categoryId, filterId);
            favorList.add(filterFavor);
        }
        return favorList;
    }

    //SP for hide categories
    private static final String spName_filter_hidden = "sp_hide_filter_category";
    private static final String spKey_category_size = "category_size";
    /**
     * This key prefix matches the favorites prefix but lives in a separate preferences file, so
     * the two lists do not collide.
     */
    private static final String sp_key_hidden = "category_id";

    public static boolean saveHiddenCategories(List<String> hiddenIdList) {
        SharedPreferences preferences = MagicalApplication.instance
                .getSharedPreferences(spName_filter_hidden, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(spKey_category_size, hiddenIdList.size());

        for (int i = 0; i < hiddenIdList.size(); i++) {
            editor.remove(sp_key_hidden + i);
            editor.putString(sp_key_hidden + i, hiddenIdList.get(i));
        }
        return editor.commit();
    }

    public static List<String> loadHiddenCategories() {
        SharedPreferences preferences = MagicalApplication.instance
                .getSharedPreferences(spName_filter_hidden, Context.MODE_PRIVATE);

        List<String> idList = new ArrayList<>();

        int size = preferences.getInt(spKey_category_size, 0);
        for (int i = 0; i < size; i++) {
            String categoryId = preferences.getString(sp_key_hidden + i, "");
            idList.add(categoryId);
        }
        return idList;
    }

}
