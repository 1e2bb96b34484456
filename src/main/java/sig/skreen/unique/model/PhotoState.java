/*
 * Usage record for one photo, read from the log database and sent to the server. It has only
 * setters because Gson reads the fields directly and writes them under the SerializedName keys,
 * such as photo_id, when a list is turned into a JSON array.
 */
package sig.skreen.unique.model;

import com.google.gson.annotations.SerializedName;

public class PhotoState {
    @SerializedName("id")
    private int id;
    @SerializedName("photo_id")
    private int photoId;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("seen")
    private int seen;
    @SerializedName("download")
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
