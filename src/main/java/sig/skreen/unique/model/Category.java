/*
 * Holds one category as Gson builds it from the server's JSON, with SerializedName keys mapping
 * snake_case fields such as created_at. Serializable lets it travel in a Bundle or Intent, and its
 * timestamp getters return reformatted strings instead of the raw stored values.
 */
package sig.skreen.unique.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import sig.skreen.unique.utils.CommonUtils;

public class Category implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("cover")
    private String cover;
    @SerializedName("visibility")
    private int visibility;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Passes the server value through CommonUtils.reformatDate, from a pattern with a 'T'
     * separator to a space-separated one. The result has the same form as the last-update mark
     * that DataSync stores.
     */
    public String getCreatedAt() {
        return CommonUtils.reformatDate(createdAt, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    public String getUpdatedAt() {
        return CommonUtils.reformatDate(updatedAt, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }
}
