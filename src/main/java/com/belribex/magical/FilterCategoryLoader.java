/*
 * Builds the list of filter categories and downloads missing filter files. loadAllCategories puts
 * categories stored on disk, newest download first, ahead of the categories read from assets.
 * loadProCategories reads the saved pro category list and accepts it only if every category is
 * complete. installCategory and downloadCategory fetch each missing filter file and thumbnail into
 * the category's download directory and check the filter file's MD5. installCategory then copies
 * the files into the final or temp directory and deletes the download directory. isFilterAvailable
 * tells whether a filter's path points at an existing file or at an asset.
 */
package com.belribex.magical;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.belribex.magical.edit.fragment.filter.entity.FilterBean;
import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 滤镜种类加载/下载
 *
 */
public final class FilterCategoryLoader {

    /**
     * 获取所有的滤镜种类。filterCategories目录下的种类按下载时间排序在前，其后为FilterAssetLoader读取的种类
     */
    public static List<FilterCategory> loadAllCategories() {
        List<FilterCategory> categoryList = new ArrayList<>();
        final List<FilterCategory> assetCategory = FilterAssetLoader.loadCategories();
        // 从filterCategories目录读取
        final List<FilterCategory> filterCombineCategory = FilterCategoryStorage.loadCategories();
        // 滤镜按下载时间排序
        Collections.sort(filterCombineCategory, new Comparator<FilterCategory>() {
            @Override
            public int compare(FilterCategory o1, FilterCategory o2) {
                // Arguments are reversed for descending order: download times 200 and 100 compare
                // as 100 vs 200, so the category downloaded at 200 comes first.
                return Long.compare(o2.getDownloadTime(), o1.getDownloadTime());
            }
        });
        categoryList.addAll(filterCombineCategory);
        categoryList.addAll(assetCategory);
        return categoryList;
    }

    /**
     * 返回滤镜pro目录下保存的分类列表
     * @return 滤镜分类列表，若有分类的滤镜文件不完整则返回空列表
     */
    public static List<FilterCategory> loadProCategories() {
        // The result is all or nothing. A category is kept only when listProFilterItems reports no
        // missing or MD5-failing items. The first incomplete category makes the method return an
        // empty list, dropping those already added. A null list from readCategoryList also yields
        // an empty list.
        List<FilterCategory> categoryList = new ArrayList<>();
        File filterProCategoryDir =
                FilterCategoryStorage.getOrCreateDir(MagicalApplication.instance,FilterCategoryStorage.dirName_filter_pro);
        String filterProJsonPath = filterProCategoryDir.getAbsolutePath()
                + File.separator + FilterCategoryStorage.fileName_categoryJson;
        List<FilterCategory> saveCategories = FilterCategoryStorage.readCategoryList(filterProJsonPath);
        if (saveCategories != null) {
            for (FilterCategory filterCategory : saveCategories) {
                if (FilterCategoryStorage.listProFilterItems(filterCategory).isEmpty()) {
                    categoryList.add(filterCategory);
                } else {
                    return new ArrayList<>();
                }
            }
        }
        return categoryList;
    }

    /**
     * 下载某个滤镜分类缺失的滤镜文件与缩略图
     * @return 是否下载成功
     */
    public static boolean installCategory(FilterCategory filterCategory, boolean downloadTrue_unzipTemp_false) {
        List<FilterItem> filterItemList;
        // When true, missing items are checked against the filterCategories directory and the
        // download time is stamped. When false, they are checked against the temp directory and
        // the time is left unchanged.
        if (downloadTrue_unzipTemp_false) {
            // 检查filterCategories目录中缺失的滤镜
            filterItemList = FilterCategoryStorage.listFilterItems(filterCategory);
            filterCategory.setDownloadTime(System.currentTimeMillis());
        } else {
            // 检查temp目录中缺失的滤镜
            filterItemList = FilterCategoryStorage.listTempFilterItems(filterCategory);
        }
        // 保存分类的json文件
        FilterCategoryStorage.saveCategoryJson(filterCategory);
        // 分类文件的下载目录
        File categoryDir = FilterCategoryStorage.getDownloadCategoryDir(filterCategory);
        // 下载所有缺失的滤镜文件
        for (FilterItem filterItem : filterItemList) {
            // 滤镜文件名
            String fileFileName = URLUtil.guessFileName(filterItem.getUrl(), null, null);
            // 滤镜缩略图文件名
            String fileThumbName = URLUtil.guessFileName(filterItem.getThumb(), null, null);
            try {
                // An item with no URL skips the filter download; an item with no thumb skips the
                // thumbnail.
                if (!TextUtils.isEmpty(filterItem.getUrl())) {
                    // Refuses names that would not land directly inside categoryDir, and aborts
                    // the whole install.
                    if (!isPlainFileName(categoryDir, fileFileName)) {
                        return false;
                    }
                    FileUtils2.downloadFile(filterItem.getUrl(), categoryDir.getAbsolutePath(), fileFileName);
                    // A missing MD5 counts as a mismatch. Either case returns false before the
                    // copy step, so nothing reaches the target directory.
                    if (TextUtils.isEmpty(filterItem.getMd5())
                            || !filterItem.getMd5().equals(CryptoUtil.computeMd5(new File(categoryDir, fileFileName)))) {
                        return false;
                    }
                }
                if (!TextUtils.isEmpty(filterItem.getThumb())) {
                    if (!isPlainFileName(categoryDir, fileThumbName)) {
                        return false;
                    }
                    FileUtils2.downloadFile(filterItem.getThumb(), categoryDir.getAbsolutePath(), fileThumbName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any download or hashing error aborts the install the same way.
                return false;
            }
        }
        // 转存到目标目录并清理多余文件
        if (downloadTrue_unzipTemp_false) {
            File downloadDir = FilterCategoryStorage.getDownloadCategoryDir(filterCategory);
            File unzipDir = FilterCategoryStorage.getCategoryDir(filterCategory);
            FileUtils2.copyDirectory(downloadDir.getAbsolutePath(), unzipDir.getAbsolutePath());
            FilterCategoryStorage.cleanUnusedFiles(filterCategory, unzipDir);
            FileUtils2.deleteDirectory(downloadDir.getAbsolutePath());
        } else {
            File downloadDir = FilterCategoryStorage.getDownloadCategoryDir(filterCategory);
            File unzipDir = FilterCategoryStorage.getTempCategoryDir(filterCategory);
            FileUtils2.copyDirectory(downloadDir.getAbsolutePath(), unzipDir.getAbsolutePath());
            FilterCategoryStorage.cleanUnusedFiles(filterCategory, unzipDir);
            FileUtils2.deleteDirectory(downloadDir.getAbsolutePath());
        }
        return true;
    }

    // 下载pro分类中缺失的滤镜文件到download目录，单个滤镜出错时继续下载其余滤镜
    public static boolean downloadCategory(FilterCategory filterCategory) {
        List<FilterItem> filterItemList;
        // Missing items are judged against the pro directory. Files land in the download directory
        // and stay there until FilterCategoryStorage.publishCategory moves them.
        filterItemList = FilterCategoryStorage.listProFilterItems(filterCategory);
        filterCategory.setDownloadTime(System.currentTimeMillis());
        // 保存分类的json文件
        FilterCategoryStorage.saveCategoryJson(filterCategory);
        // 分类文件的下载目录
        File categoryDir = FilterCategoryStorage.getDownloadCategoryDir(filterCategory);
        for (FilterItem filterItem : filterItemList) {
            // 滤镜文件名
            String fileFileName = URLUtil.guessFileName(filterItem.getUrl(), null, null);
            // 滤镜缩略图文件名
            String fileThumbName = URLUtil.guessFileName(filterItem.getThumb(), null, null);
            try {
                // A bad filter name skips that whole item, including its thumbnail, and the loop
                // goes on.
                if (!isPlainFileName(categoryDir, fileFileName)) {
                    continue;
                }
                FileUtils2.downloadFile(filterItem.getUrl(), categoryDir.getAbsolutePath(), fileFileName);
                // Unlike the other checks, an MD5 failure stops the loop and returns false for the
                // whole category.
                if (TextUtils.isEmpty(filterItem.getMd5())
                        || !filterItem.getMd5().equals(CryptoUtil.computeMd5(new File(categoryDir, fileFileName)))) {
                    return false;
                }
                // A bad thumbnail name skips only the thumbnail; the filter file is already
                // downloaded by then.
                if (!isPlainFileName(categoryDir, fileThumbName)) {
                    continue;
                }
                FileUtils2.downloadFile(filterItem.getThumb(), categoryDir.getAbsolutePath(), fileThumbName);
            } catch (Exception e) {
                // Exceptions are logged and the loop continues with the next item, so the method
                // can still return true with some files missing.
                e.printStackTrace();
            }
        }
        return true;
    }

    // 文件名须为dir下的单个文件名
    private static boolean isPlainFileName(File dir, String fileName) {
        // The name must resolve to a direct child of dir. For example, "a.png" has parent dir and
        // passes, while "sub/a.png" has parent dir/sub and fails.
        return !TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)
                && dir.equals(new File(dir, fileName).getParentFile());
    }

    public static boolean isFilterAvailable(FilterBean filterBean) {
        if (filterBean == null || TextUtils.isEmpty(filterBean.getFilterPath())) {
            return false;
        }
        boolean filterItemInside = false;
        String path = filterBean.getFilterPath();
        if (path.startsWith("file://") || path.startsWith("/")) {
            filterItemInside = true;
        }
        if (filterItemInside) {
            return new File(path.startsWith("file://") ? path.substring("file://".length()) : path).exists();
        } else {
            // Any other path counts as an asset. The file name guessed from it must appear under
            // filterCategories/<categoryId> in the APK assets.
            String assetCategoryDir = "filterCategories" + File.separator + filterBean.getCategoryId();
            try {
                for (String fileName : MagicalApplication.instance.getAssets().list(assetCategoryDir)) {
                    String guessFileName = URLUtil.guessFileName(filterBean.getFilterPath(), null, null);
                    if (fileName.equals(guessFileName)) {
                        return true;
                    }
                }
            } catch (IOException e) {
                // A failed asset listing is logged and reported as unavailable.
                e.printStackTrace();
            }
            return false;
        }
    }
}
