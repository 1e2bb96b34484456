package sig.skreen.unique.network;

import a.ac;

import c.b.c_2;
import c.b.e;
import c.b.f;
import c.b.i;
import c.b.n;
import c.b.t;
import c.b_2;

import java.util.List;

import sig.skreen.unique.model.Category;
import sig.skreen.unique.model.Photo;

/**
 * Every call sends the key from CommonUtils as api-key; the fetch calls also pass the stored
 * cursor string as last_update.
 */
public interface ApiService {
    @n(a = "/api/photos/upload_data")
    @e
    b_2<ac> uploadPhotoData(
            @i(a = "api-key") String api_key,
            @c_2(a = "data") String data
    );

    @f(a = "/api/categories")
    b_2<List<Category>> fetchCategories(@i(a = "api-key") String api_key, @t(a = "last_update") String last_update);

    @f(a = "/api/photos")
    b_2<List<Photo>> fetchPhotos(@i(a = "api-key") String api_key, @t(a = "last_update") String last_update);
}
