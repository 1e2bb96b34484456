/*
 * Synchronises local data with the server. It first pushes recorded photo usage, then fetches
 * categories and photos changed since the stored update times and writes them into PhotoDatabase.
 * Completion is tracked by the static pendingCount: each request and each background write adds
 * one, each finish subtracts one, and SetupCallback.onComplete fires when the count returns to
 * zero.
 */
package sig.skreen.unique.network;

import okhttp3.ResponseBody;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.GsonBuilder;

import app.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sig.skreen.unique.callbacks.SetupCallback;
import sig.skreen.unique.model.Category;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.model.PhotoState;
import sig.skreen.unique.utils.CommonUtils;
import sig.skreen.unique.utils.LogDatabaseHelper;
import sig.skreen.unique.utils.PhotoDatabase;

public class DataSync {
    /**
     * Field order matters because static initialisers run top to bottom, so httpClient must exist
     * before dispatcher and apiService read it.
     */
    private static OkHttpClient httpClient = createHttpClient();
    private static Dispatcher dispatcher = httpClient.dispatcher();
    private static final ApiService apiService = new Retrofit.Builder()
            .baseUrl(ApiConfig.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()
            .create(ApiService.class);
    /**
     * Retrofit on Android delivers callbacks on the main thread, and the worker threads post their
     * decrements through runOnUiThread, so this counter is changed on one thread.
     */
    private static int pendingCount;

    /**
     * Cancels every queued and running call made through the shared client, including the fetches
     * and the usage upload.
     */
    public static void cancelAll() {
        dispatcher.cancelAll();
    }


    /**
     * The upload starts first but is not counted in pendingCount, so onComplete can run before the
     * upload finishes.
     */
    public static void sync(final Activity activity, final SetupCallback callback) {
        uploadUsageData(activity);
        pendingCount = 0;
        final PhotoDatabase photoDatabase = PhotoDatabase.getInstance(activity);
        final SharedPreferences prefs = activity.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        // The stored mark is the reformatted updated_at of the first category in the last
        // non-empty response. The literal is used until a category sync has saved one.
        String lastUpdate = prefs.getString("CATEGORY LAST UPDATE", "2017-02-20 08:26:09");

        try {
            // keeps the IOException handler below compilable
            if (false) {
                throw new IOException();
            }
            // Counts the category request; once the photo request is also counted, pendingCount is
            // 2.
            pendingCount++;
            fetchCategories(lastUpdate, new Callback<List<Category>>() {

                @Override
                public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                    if (response != null && response.body() != null) {
                        // Counts the background write before this response's own decrement below,
                        // so the total cannot reach zero while the thread is still writing. If
                        // categories answer first, the count goes 2, 3, then 2, and the thread's
                        // finish brings it to 1.
                        pendingCount++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<Category> categories = (ArrayList<Category>) response.body();
                                if (categories != null && categories.size() > 0) {
                                    for (int i = 0; i < categories.size(); i++) {
                                        Category category = categories.get(i);
                                        Logger.log("doInBackground: " + photoDatabase.insertOrUpdateCategory(category));
                                    }
                                    // Saves the first element's updated_at so the next fetch asks
                                    // from that time.
                                    prefs.edit().putString("CATEGORY LAST UPDATE", categories.get(0).getUpdatedAt()).apply();
                                }
                                // Posts the decrement to the UI thread so that pendingCount and
                                // the callback are handled there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTaskFinished(callback);
                                    }
                                });
                            }
                        }).start();
                    }
                    // Decrements for the request itself whether or not a body arrived. With a null
                    // body no thread starts, so this is the only decrement.
                    onTaskFinished(callback);
                }

                @Override
                public void onFailure(Call<List<Category>> call, Throwable t) {
                    // A failed request still counts as finished, so onComplete is not held back.
                    onTaskFinished(callback);
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            onTaskFinished(callback);
        }

        String lastPhotoUpdate = prefs.getString("PHOTO LAST UPDATE", "2017-02-20 08:26:09");
        try {
            // keeps the IOException handler below compilable
            if (false) {
                throw new IOException();
            }
            pendingCount++;
            fetchPhotos(lastPhotoUpdate, new Callback<List<Photo>>() {

                @Override
                public void onResponse(Call<List<Photo>> call, Response<List<Photo>> response) {
                    if (response != null && response.body() != null) {
                        pendingCount++;

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ArrayList<Photo> photos = (ArrayList<Photo>) response.body();
                                if (photos != null && photos.size() > 0) {
                                    // Runs all photo writes in one transaction, committed together
                                    // when endTransaction follows markTransactionSuccessful.
                                    photoDatabase.beginTransaction();
                                    for (int i = 0; i < photos.size(); i++) {
                                        Photo photo = photos.get(i);
                                        photoDatabase.insertOrUpdatePhoto(photo);
                                    }
                                    photoDatabase.markTransactionSuccessful();
                                    photoDatabase.endTransaction();
                                    // Same mark logic as for categories, kept under its own key so
                                    // the two feeds advance independently.
                                    prefs.edit().putString("PHOTO LAST UPDATE", photos.get(0).getUpdatedAt()).apply();
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onTaskFinished(callback);
                                    }
                                });
                            }
                        }).start();
                    }
                    onTaskFinished(callback);
                }

                @Override
                public void onFailure(Call<List<Photo>> call, Throwable t) {
                    onTaskFinished(callback);
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            onTaskFinished(callback);
        }
    }

    /**
     * Reads all stored PhotoState logs and, if there are any, posts them as one JSON array string.
     * Its outcome affects only the logs, never pendingCount or the SetupCallback.
     */
    private static void uploadUsageData(Context context) {

        final LogDatabaseHelper logDatabaseHelper = LogDatabaseHelper.getInstance(context);
        ArrayList<PhotoState> logs = logDatabaseHelper.getAllLogs();

        if (logs.size() > 0) {
            // Gson writes each PhotoState under its SerializedName keys, giving a string such as
            // [{"id":1,"photo_id":5,...}].
            String message = new GsonBuilder().create().toJsonTree(logs).getAsJsonArray().toString();
            try {
                // keeps the IOException handler below compilable
                if (false) {
                    throw new IOException();
                }
                uploadData(message, new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Logs are cleared only once the server accepts them; on a failure or an
                        // error response they stay for the next upload.
                        if (response.isSuccessful()) logDatabaseHelper.clearLogs();
                        // This is logged for any HTTP response, including error statuses that left
                        // the logs in place.
                        Logger.log("onResponse: Job succeed");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.log("onResponse: Job fail");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void fetchCategories(String lastUpdate, Callback<List<Category>> callback) {
        Call<List<Category>> call = apiService.fetchCategories(CommonUtils.getApiKey(), lastUpdate);
        call.enqueue(callback);
    }

    public static void fetchPhotos(String lastUpdate, Callback<List<Photo>> callback) {
        Call<List<Photo>> call = apiService.fetchPhotos(CommonUtils.getApiKey(), lastUpdate);
        call.enqueue(callback);
    }

    // Notifies the callback once every pending request and database task has finished
    private static void onTaskFinished(SetupCallback callback) {
        // Each call must match one earlier increment. An extra call would push the count below
        // zero, so zero would never be reached again in this sync.
        pendingCount--;
        if (pendingCount == 0) {
            callback.onComplete();
        }
    }

    private static OkHttpClient createHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing for any call made through this client.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }

    public static void uploadData(String message, Callback<ResponseBody> callback) {
        Call<ResponseBody> call = apiService.uploadPhotoData(CommonUtils.getApiKey(), message);
        call.enqueue(callback);
    }

}
