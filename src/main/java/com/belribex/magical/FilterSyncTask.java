/*
 * Brings the local pro filter directory in line with the server's category list. Server categories
 * whose ids are not single directory names are dropped. The rest are compared by id and equals
 * against the locally complete pro categories. New or changed categories are all downloaded into
 * the download directory before any is published into the pro directory. Finally the filtered
 * server list is saved as the pro json, and pro subdirectories whose names are not among its ids
 * are deleted.
 */
package com.belribex.magical;

import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FilterSyncTask implements Runnable {

    /**
     * The list is used as given. The constructor does not copy it, so run reads whatever the
     * caller's list holds.
     */
    final List<FilterCategory> categories;

    FilterSyncTask(List<FilterCategory> subscribeCategoryList) {
        this.categories = subscribeCategoryList;
    }

    @Override
    public void run() {
        // 已经下载的滤镜分类列表
        List<FilterCategory> existCategoryList = FilterCategoryLoader.loadProCategories();

        List<FilterCategory> serverCategories = new ArrayList<>();
        for (FilterCategory category : categories) {
            // Dropping bad ids here keeps them away from FilterCategoryStorage.resolveCategoryDir,
            // which would throw for them.
            if (isDirName(category.getCategoryId())) {
                serverCategories.add(category);
            }
        }

        List<FilterCategory> finalNeedDownloadCategories = new ArrayList<>();

        Map<String/*categoryId*/, FilterCategory> originCategoryMap = new HashMap<>();
        // 将本地的滤镜分类按id放入map
        for (FilterCategory filterCategory : existCategoryList) {
            originCategoryMap.put(filterCategory.getCategoryId(), filterCategory);
        }
        // 服务器上的分类，与本地存在的分类做下对比，新增或内容不同的分类需要下载
        for (FilterCategory category : serverCategories) {
            FilterCategory originC = originCategoryMap.get(category.getCategoryId());
            if (originC == null) {// 本地没有的分类
                finalNeedDownloadCategories.add(category);//需要单独下载这些滤镜列表
                continue;
            }
            // 文件不一样，也要更新
            if (!originC.equals(category)) {
                finalNeedDownloadCategories.add(category);//需要单独下载这些滤镜列表
            }
        }

        // 将所有需要更新的滤镜下载至download文件夹
        for (int i = 0; i < finalNeedDownloadCategories.size(); i++) {
            // The result of downloadCategory is ignored, and publishing runs even for a category
            // whose download returned false.
            FilterCategoryLoader.downloadCategory(finalNeedDownloadCategories.get(i));
        }
        //下载完成，转存到pro目录
        for (int i = 0; i < finalNeedDownloadCategories.size(); i++) {
            FilterCategoryStorage.publishCategory(finalNeedDownloadCategories.get(i));
        }

        //保存服务器的分类列表，并删除服务器上已没有的本地分类目录
        FilterCategoryStorage.saveProCategories(serverCategories);
        Set<String> categoriesId = new HashSet<>();
        for (FilterCategory category : serverCategories) {
            categoriesId.add(category.getCategoryId());
        }
        File dirPro = FilterCategoryStorage.getOrCreateDir(MagicalApplication.instance, FilterCategoryStorage.dirName_filter_pro);
        File[] files = dirPro.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Only directories are candidates, so the list json at the pro root is kept.
            if (files[i].isDirectory() && !categoriesId.contains(files[i].getName())) {
                FileUtils2.deleteDirectory(files[i].getAbsolutePath());
            }
        }


    }

    // 分类id须为单个目录名
    private static boolean isDirName(String categoryId) {
        // For example "spring" passes, while "", "..", "a/b" and any id containing the platform
        // separator fail.
        return categoryId != null && !categoryId.isEmpty()
                && !".".equals(categoryId) && !"..".equals(categoryId)
                && categoryId.indexOf('/') < 0 && categoryId.indexOf(File.separatorChar) < 0;
    }
}
