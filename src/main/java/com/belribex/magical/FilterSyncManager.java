/*
 * Starts a sync of the subscribed filter categories. It requests the list through
 * SubscribedFilterLoader, tagged with TAG. When the response carries a non-null list,
 * FilterSyncTask runs on a newly created thread, so the comparison, downloads and file moves
 * happen outside the callback.
 */
package com.belribex.magical;

import com.belribex.magical.edit.entity.NetBean;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;

import java.util.List;

/**
 * 用来同步数据而存在的类
 */

public class FilterSyncManager {

    /**
     * The simple class name, passed as the request tag.
     */
    public static final String TAG = FilterSyncManager.class.getSimpleName();

    public static void syncCategories() {
        SubscribedFilterLoader.loadSubscribedFilters(MagicalApplication.instance, TAG,
                new NetBeanCallback<NetBean<List<FilterCategory>>>() {
                    @Override
                    public void handleData(NetBean<List<FilterCategory>> bean) {
                        super.handleData(bean);
                        // A null data list ends the sync without touching local files.
                        final List<FilterCategory> categoryList = bean.getData();
                        if (categoryList != null) {
                            // 如果拿到了服务器中的滤镜种类，单开一个线程来对比并下载
                            new Thread(new FilterSyncTask(categoryList)).start();

                        }
                    }
                });
    }
}
