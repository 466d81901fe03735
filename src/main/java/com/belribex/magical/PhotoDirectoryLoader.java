/*
 * Builds the gallery's folder list. loadDirectories takes the ContentResolver on the calling
 * thread, runs query on the disk-IO executor, and posts the resulting list back to the main thread
 * for the callback. query makes one pass over the cursor and adds each row's Photo both to its
 * bucket's folder and to the leading all-photos folder. Because the cursor is sorted newest first,
 * every folder's photo list stays in that order.
 */
package com.belribex.magical;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the gallery's photos from MediaStore.Images off the main thread and groups them by
 * bucket. The list starts with a folder of all photos; every list is newest first. The result is
 * delivered on the main thread.
 */
public final class PhotoDirectoryLoader {

    /**
     * The column order fixes the cursor indexes used in query: 0 id, 1 file path, 2 bucket id, 3
     * bucket name.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    public interface DirectoryLoadCallback {
        void onDirectoriesLoaded(List<PhotoDirectory> directories);
    }

    private PhotoDirectoryLoader() {
    }

    public static void loadDirectories(Activity activity, final DirectoryLoadCallback callback) {
        final ContentResolver resolver = activity.getContentResolver();
        AppTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                final List<PhotoDirectory> directories = query(resolver);
                AppTaskExecutor.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDirectoriesLoaded(directories);
                    }
                });
            }
        });
    }

    static List<PhotoDirectory> query(ContentResolver resolver) {
        // The all-photos folder has an empty id and name and is always first in the result.
        PhotoDirectory all = new PhotoDirectory("", "");
        // Insertion order is kept, so folders appear in the order their newest photo was met.
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives a list holding only the empty all-photos folder.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Photo photo = new Photo(cursor.getInt(0), cursor.getString(1));
                    String bucketId = cursor.getString(2);
                    PhotoDirectory directory = buckets.get(bucketId);
                    if (directory == null) {
                        // The folder name comes from the first, and therefore newest, row of that
                        // bucket.
                        directory = new PhotoDirectory(bucketId, cursor.getString(3));
                        buckets.put(bucketId, directory);
                    }
                    // The same Photo object is shared between its bucket and the all-photos
                    // folder.
                    directory.getPhotos().add(photo);
                    all.getPhotos().add(photo);
                }
            } finally {
                cursor.close();
            }
        }
        List<PhotoDirectory> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(buckets.values());
        return directories;
    }
}
