/*
 * Holds one folder's id, display name and photo list, and takes its cover from the list's first
 * entry. Equality and hash use only the id, so a folder can key maps and sets while its name or
 * photos change.
 */
package com.belribex.commons.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A gallery folder (a MediaStore bucket) with its photos, newest first.
 */
public class PhotoDirectory {
    private final String id;
    private String name;
    private List<Photo> photos = new ArrayList<>();

    public PhotoDirectory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list itself, so the caller's edits change this folder.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    /** The newest photo's path, or null for an empty folder. */
    public String getCoverPath() {
        return photos == null || photos.isEmpty() ? null : photos.get(0).getPath();
    }

    @Override
    public boolean equals(Object o) {
        // Two folders whose ids are both null are equal; name and photos never take part.
        return o instanceof PhotoDirectory && (id == null ? ((PhotoDirectory) o).id == null : id.equals(((PhotoDirectory) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
