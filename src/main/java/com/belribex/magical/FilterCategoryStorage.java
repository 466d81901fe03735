/*
 * Keeps the on-disk layout of filter categories under AppFilesDir.getRootDir. There are four
 * sibling directories (filterCategories and its _pro, _download and _temp variants), each holding
 * one subdirectory per category id with filter files, thumbnails and an encrypted
 * filterCategory.json. resolveFilterItems compares a category's item list with the files present:
 * it sets paths on ready items and returns the rest, which loaders use to decide completeness.
 * publishCategory and cleanUnusedFiles move downloads into place and prune stale files. The json
 * save and read methods are static synchronized, so they share one class-wide lock.
 */
package com.belribex.magical;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.belribex.magical.edit.fragment.filter.entity.FilterCategory;
import com.belribex.magical.edit.fragment.filter.entity.FilterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonSyntaxException;

/**
 * 加载、储存FilterCategory对象
 *
 */
public final class FilterCategoryStorage {

    private static final String _filterCategories = "filterCategories";

    /**
     * The same name is used for the per-category json inside each category directory and for the
     * whole-list json at the root of the pro directory.
     */
    static final String fileName_categoryJson = "filterCategory.json";
    /**
     * The pro directory holds the server category list json at its root and one subdirectory per
     * subscribed category.
     */
    static final String dirName_filter_pro = _filterCategories + "_pro";
    private static final String dirName_filter_download = _filterCategories + "_download";
    private static final String dirName_filter_temp = _filterCategories + "_temp";

    /**
     * 返回filterCategories目录下滤镜文件完整的分类
     */
    public static List<FilterCategory> loadCategories() {
        List<FilterCategory> categoryList = new ArrayList<>();
        File filterCategoryDir =
                getOrCreateDir(MagicalApplication.instance, _filterCategories);
        // Each entry of the directory is tried, and entries whose json cannot be read are dropped
        // by readCategories.
        List<FilterCategory> categories = readCategories(filterCategoryDir);

        for (FilterCategory category : categories) {
            // 只添加没有缺失滤镜的分类
            if (listFilterItems(category).isEmpty()) {
                categoryList.add(category);
            }
        }
        return categoryList;
    }

    // 根据路径 读取该文件夹中所有子目录的分类
    public static List<FilterCategory> readCategories(File dir) {
        List<FilterCategory> categories = new ArrayList<>();
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, which is treated like
        // an empty directory.
        if (files == null || files.length == 0) return categories;

        for (File file : files) {
            String absolutePath = file.getAbsolutePath();
            FilterCategory category = readCategory(absolutePath + File.separator + fileName_categoryJson);
            if (category != null) {
                categories.add(category);
            }
        }
        return categories;
    }

    // 获取filterCategories目录下每一个分类的文件夹
    public static File getCategoryDir(FilterCategory category) {
        // Resolving the directory also creates it if needed, so even a lookup leaves an empty
        // category directory behind.
        return resolveCategoryDir(getOrCreateDir(MagicalApplication.instance, _filterCategories), category);
    }

    // 分类文件夹必须是baseDir的直接子目录，不存在就会被创建
    private static File resolveCategoryDir(File baseDir, FilterCategory category) {
        String categoryId = category.getCategoryId();
        File file = new File(baseDir, categoryId);
        // Rejects ids that do not resolve to a direct child of baseDir. For example, "a/b" gives
        // parent baseDir/a and throws IllegalArgumentException, so no caller can reach outside the
        // base directory.
        if (".".equals(categoryId) || "..".equals(categoryId) || !baseDir.equals(file.getParentFile())) {
            throw new IllegalArgumentException("Invalid category id: " + categoryId);
        }
        if (!file.exists()) {
            // mkdir is enough because getOrCreateDir has already created baseDir; its result is
            // not checked.
            file.mkdir();
        }
        return file;
    }

    // 获取pro目录下每一个分类的文件夹
    private static File getProCategoryDir(FilterCategory category) {
        return resolveCategoryDir(getOrCreateDir(MagicalApplication.instance, dirName_filter_pro), category);
    }

    // 获取temp目录下每一个分类的文件夹
    public static File getTempCategoryDir(FilterCategory category) {
        return resolveCategoryDir(getOrCreateDir(MagicalApplication.instance, dirName_filter_temp), category);
    }

    // 获取存放每一个需要下载的分类的文件夹 dirName_filter_download
    public static File getDownloadCategoryDir(FilterCategory category) {
        return resolveCategoryDir(getOrCreateDir(MagicalApplication.instance, dirName_filter_download), category);
    }

    // 获取一个文件夹，根据名字，不存在就会被创建
    public static File getOrCreateDir(Context context, String dirName) {
        // All filter dirs are direct children of AppFilesDir.getRootDir(context).
        String dirPath = AppFilesDir.getRootDir(context).getAbsolutePath() + File.separator + dirName;
        File dir = new File(dirPath);
        // ensure dir existed
        if (!dir.exists()) {
            // mkdirs creates missing parents too. A failure is not reported, and callers get a
            // File that may not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static List<FilterItem> listFilterItems(FilterCategory filterCategory) {
        return resolveFilterItems(filterCategory, getCategoryDir(filterCategory), false);
    }

    public static List<FilterItem> listProFilterItems(FilterCategory filterCategory) {
        return resolveFilterItems(filterCategory, getProCategoryDir(filterCategory), false);
    }

    public static List<FilterItem> listTempFilterItems(FilterCategory filterCategory) {
        // Only the temp variant also looks in the filterCategories directory.
        return resolveFilterItems(filterCategory, getTempCategoryDir(filterCategory), true);
    }

    // 返回分类中文件缺失或校验失败的滤镜，已就绪的滤镜会设置好文件路径
    private static List<FilterItem> resolveFilterItems(FilterCategory category,
                                             File dir, boolean needCheck) {
        List<FilterItem> assetItemList = new ArrayList<>();
        if (category == null) {
            return assetItemList;
        }
        // The directory was created by resolveCategoryDir, so it normally exists when listed.
        File[] listFiles = dir.listFiles();

        // 需要时同时查找filterCategories目录下该分类的文件
        if (needCheck) {
            File categoryDir = getCategoryDir(category);
            // Files from both directories are indexed by name. On a name clash the
            // filterCategories copy replaces the temp entry in the map, so its MD5 is the one
            // checked.
            if (!categoryDir.equals(dir)) {
                File[] listFiles2 = categoryDir.listFiles();
                int length1 = listFiles.length;
                listFiles = Arrays.copyOf(listFiles, length1 + listFiles2.length);
                System.arraycopy(listFiles2, 0, listFiles, length1, listFiles2.length);
            }
        }

        Map<String, File> fileNameIndex = new HashMap<>();
        for (File file : listFiles) {
            fileNameIndex.put(file.getName(), file);
        }
        for (FilterItem item : category.getFilterList()) {
            // Each item picks up the category's label color as a side effect, even items that turn
            // out to be missing.
            item.setLabelColor(category.getLabelColor());
            String filterFileName = URLUtil.guessFileName(item.getUrl(), null, null);
            // An empty thumb becomes "", which marks the thumbnail as ready.
            String thumbName = TextUtils.isEmpty(item.getThumb()) ?
                    "" : URLUtil.guessFileName(item.getThumb(), null, null);
            boolean filterPathIsOk = false;
            boolean thumbPathIsOk = false;
            // A filter is ready only when its file exists, its MD5 is non-empty and the MD5
            // matches, so an item without an MD5 is always reported missing.
            if (fileNameIndex.keySet().contains(filterFileName) && !TextUtils.isEmpty(item.getMd5())
                    && item.getMd5().equals(CryptoUtil.computeMd5(fileNameIndex.get(filterFileName)))) {
                // The path is built from dir, the directory being checked.
                item.setFilterPath(dir.getAbsolutePath() + File.separator + filterFileName);
                filterPathIsOk = true;
            }
            if (fileNameIndex.keySet().contains(thumbName)) {
                item.setThumbPath(dir.getAbsolutePath() + File.separator + thumbName);
                thumbPathIsOk = true;
            }
            if (TextUtils.isEmpty(thumbName)) {// 没有缩略图时视为缩略图已就绪
                thumbPathIsOk = true;
            }
            // Items that are not fully ready, whether the filter, the thumbnail or both, go into
            // the returned list.
            if (filterPathIsOk && thumbPathIsOk) {
            } else {
                assetItemList.add(item);
            }
        }
        return assetItemList;
    }

    // 把下载好的滤镜从download目录转存到pro目录
    public static void publishCategory(FilterCategory filterCategory) {
        File categoryDir = getDownloadCategoryDir(filterCategory);
        File proCategoryDir = getProCategoryDir(filterCategory);
        // 将download目录的所有文件复制至pro目录
        FileUtils2.copyDirectory(categoryDir.getAbsolutePath(), proCategoryDir.getAbsolutePath());
        cleanUnusedFiles(filterCategory, proCategoryDir);
        // 删除download目录
        FileUtils2.deleteDirectory(categoryDir.getAbsolutePath());
    }

    // 不在分类json中的文件，删掉
    public static void cleanUnusedFiles(FilterCategory filterCategory, File dir) {
        if (filterCategory == null) {
            return;
        }
        File[] listFiles = dir.listFiles();
        Set<String> validFileName = new HashSet<>();
        // 忽略掉大分类的json
        validFileName.add(FilterCategoryStorage.fileName_categoryJson);
        // 将分类中所有滤镜文件与缩略图都计入有效名称表
        for (FilterItem item : filterCategory.getFilterList()) {
            String filterFileName = URLUtil.guessFileName(item.getUrl(), null, null);
            String filterThumbName = URLUtil.guessFileName(item.getThumb(), null, null);
            validFileName.add(filterFileName);
            validFileName.add(filterThumbName);
        }

        for (File file : listFiles) {
            if (!validFileName.contains(file.getName())) {
                file.delete();
            }
        }
    }

    /**
     * Saved into the download directory so that publishCategory or installCategory carries it into
     * the final directory with the files.
     */
    public static synchronized boolean saveCategoryJson(FilterCategory category) {
        // example : filterCategories_download/<categoryId>/filterCategory.json
        String path = getDownloadCategoryDir(category).getAbsolutePath()
                + File.separator + fileName_categoryJson;
        // Returns whatever FileUtils2.saveObjectEncrypted reports.
        return saveJson(category, path);
    }

    public static synchronized boolean saveProCategories(List<FilterCategory> categories) {
        // example : filterCategories_pro/filterCategory.json
        String path = getOrCreateDir(MagicalApplication.instance, dirName_filter_pro).getAbsolutePath()
                + File.separator + fileName_categoryJson;
        return saveJson(categories, path);
    }

    private synchronized static boolean saveJson(Object object, String path) {
        // The parent directory's name is passed along as the name. For a category json that is the
        // category id; for the pro list it is the pro directory's name.
        String name = new File(path).getParentFile().getName();
        return FileUtils2.saveObjectEncrypted(object, path, name);
    }

    // 读取json文件中的分类
    private synchronized static FilterCategory readCategory(String jsonPath) {
        FilterCategory category = null;
        try {
            File file = new File(jsonPath);
            String absolutePath = file.getAbsolutePath();
            String nameForDecrypt = file.getParentFile().getName();
            String fileContent = FileUtils2.readEncryptedFile(absolutePath);
            // Only malformed json is caught, giving null. Other exceptions from reading the file
            // reach the caller.
            category = new Gson().fromJson(fileContent, FilterCategory.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return category;
    }

    // 获取存放在本地的分类
    static synchronized List<FilterCategory> readCategoryList(String jsonPath) {

        List<FilterCategory> categoryList = null;
        try {
            File file = new File(jsonPath);
            String absolutePath = file.getAbsolutePath();
            String nameForDecrypt = file.getParentFile().getName();
            String fileContent = FileUtils2.readEncryptedFile(absolutePath);
            // The TypeToken keeps the element type, so Gson builds FilterCategory objects instead
            // of maps.
            categoryList = new Gson().fromJson(fileContent,
                    new TypeToken<List<FilterCategory>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Null when the json is malformed, which loadProCategories treats as no categories.
        return categoryList;
    }
}
