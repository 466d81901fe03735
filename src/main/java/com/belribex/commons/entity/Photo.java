package com.belribex.commons.entity;

/**
 * One gallery photo (a MediaStore.Images row). Photos are map keys and are looked up across
 * folders, so two photos with the same id and path are equal.
 */
public class Photo {
    private final int id;
    private final String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Photo)) {
            return false;
        }
        Photo other = (Photo) o;
        return id == other.id && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * id + (path == null ? 0 : path.hashCode());
    }
}
