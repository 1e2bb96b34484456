/*
 * Declares the Retrofit endpoints that DataSync calls. Every call sends the key in an api-key
 * header. The two fetches pass the stored last-update time as the last_update query, and the
 * upload sends its JSON as a form field named data.
 */
package sig.skreen.unique.network;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Call;

import java.util.List;

import sig.skreen.unique.model.Category;
import sig.skreen.unique.model.Photo;

public interface ApiService {
    @POST("/api/photos/upload_data")
    @FormUrlEncoded
    Call<ResponseBody> uploadPhotoData(
            @Header("api-key") String api_key,
            @Field("data") String data
    );

    @GET("/api/categories")
    Call<List<Category>> fetchCategories(@Header("api-key") String api_key, @Query("last_update") String last_update);

    @GET("/api/photos")
    Call<List<Photo>> fetchPhotos(@Header("api-key") String api_key, @Query("last_update") String last_update);
}
