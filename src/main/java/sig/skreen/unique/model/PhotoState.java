package sig.skreen.unique.model;

import com.a.a.a.c_2;

/**
 * Per-photo seen and download values linked to a category; this class has setters only and no
 * getters.
 */
public class PhotoState {
    @c_2(a = "id")
    private int id;
    @c_2(a = "photo_id")
    private int photoId;
    @c_2(a = "category_id")
    private int categoryId;
    @c_2(a = "seen")
    private int seen;
    @c_2(a = "download")
    private int download;

    public void setId(int id) {
        this.id = id;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public void setDownload(int download) {
        this.download = download;
    }
}
