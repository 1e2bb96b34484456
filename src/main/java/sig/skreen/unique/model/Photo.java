/*
 * Represents one photo record from the photo endpoint, with its category id and the seen and
 * download counters used for usage ordering. Gson fills it through the SerializedName keys, and
 * Parcelable lets it pass between Android components. Its category is looked up on demand from the
 * local PhotoDatabase, and its timestamp getters return reformatted strings.
 */
package sig.skreen.unique.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import sig.skreen.unique.utils.CommonUtils;
import sig.skreen.unique.utils.PhotoDatabase;

public class Photo implements Parcelable {
    @SerializedName("id")
    private int id;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("filename")
    private String filename;
    @SerializedName("seen")
    private int seen;
    @SerializedName("download")
    private int download;
    @SerializedName("visibility")
    private int visibility;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Parcelable factory that the platform calls to rebuild a Photo, or an array of them, from a
     * Parcel.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public int getId() {
        return id;
    }

    public Photo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A change to one method must
     * be mirrored in the other, or values land in the wrong fields.
     */
    protected Photo(Parcel in) {
        id = in.readInt();
        categoryId = in.readInt();
        filename = in.readString();
        seen = in.readInt();
        download = in.readInt();
        createdAt = in.readString();
        updatedAt = in.readString();
    }

    /**
     * Compares total usage, downloads plus views, in ascending order. For example, 3 downloads and
     * 2 views (5) against a photo with 1 and 3 (4) gives 1.
     */
    public int compareByUsage(Photo photo) {
        final int val1 = download + seen;
        final int val2 = photo.getDownload() + photo.getSeen();
        return val1 < val2 ? -1 : val1 > val2 ? 1 : 0;
    }

    /**
     * Queries the shared PhotoDatabase on every call with nothing cached in this object, so the
     * result is whatever category row is stored for categoryId at that moment.
     */
    public Category getCategory(Context context) {
        return PhotoDatabase.getInstance(context).getCategory(getCategoryId());
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }


    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getFilename() {
        return filename;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public int getSeen() {
        return seen;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDownload() {
        return download;
    }

    public int getVisibility() {
        return visibility;
    }

    public String getCreatedAt() {
        return CommonUtils.reformatDate(createdAt, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    public String getUpdatedAt() {
        return CommonUtils.reformatDate(updatedAt, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(filename);
        dest.writeInt(seen);
        dest.writeInt(download);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
    }
}
