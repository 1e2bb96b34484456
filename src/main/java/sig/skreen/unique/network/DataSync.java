package sig.skreen.unique.network;

import a.ac;
import a.n;
import a.w;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import c.b_2;
import c.d_2;
import c.l;
import c.m;

import com.a.a.g;

import app.logging.a_2;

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
     * Static fields initialise in textual order, so the client must stay above the dispatcher and
     * apiService that read it.
     */
    private static w httpClient = createHttpClient();
    private static n dispatcher = httpClient.s();
    private static final ApiService apiService = new m.a_2()
            .a(ApiConfig.BASE_URL)
            .a(c.a.a.a_2.a())
            .a(httpClient)
            .a()
            .a(ApiService.class);
    private static int pendingCount;

    public static void cancelAll() {
        dispatcher.b();
    }


    public static void sync(final Activity activity, final SetupCallback callback) {
        // The usage upload runs on its own and never touches pendingCount, so its outcome does not
        // delay onComplete.
        uploadUsageData(activity);
        // Counts only this run's work; each fetch adds one before it starts.
        pendingCount = 0;
        final PhotoDatabase photoDatabase = PhotoDatabase.getInstance(activity);
        final SharedPreferences prefs = activity.getSharedPreferences("share_pref", 0);
        // The stored string is sent as last_update, or this default when nothing has been saved
        // yet.
        String lastUpdate = prefs.getString("CATEGORY LAST UPDATE", "2017-02-20 08:26:09");

        try {
            // keeps the IOException handler below compilable
            if (false) {
                throw new IOException();
            }
            pendingCount++;
            fetchCategories(lastUpdate, new d_2<List<Category>>() {

                @Override
                public void a(b_2<List<Category>> call, l<List<Category>> response) {
                    // With no body, no worker is started, and the single decrement below settles
                    // this request.
                    if (response != null && response.a() != null) {
                        // Raising the count before the decrement below keeps it above zero until
                        // the worker's writes finish. With both requests started it is 2; a body
                        // raises it to 3, the immediate decrement gives 2, and the worker's gives
                        // 1.
                        pendingCount++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<Category> categories = (ArrayList<Category>) response.a();
                                if (categories != null && categories.size() > 0) {
                                    for (int i = 0; i < categories.size(); i++) {
                                        Category category = categories.get(i);
                                        a_2.a("doInBackground: " + photoDatabase.insertOrUpdateCategory(category));
                                    }
                                    // The first element's updated time, already reformatted with a
                                    // space, becomes the next cursor.
                                    prefs.edit().putString("CATEGORY LAST UPDATE", categories.get(0).getUpdatedAt()).apply();
                                }
                                // The worker's decrement is posted to the UI thread, so an
                                // onComplete fired from it runs there.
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
                public void a(b_2<List<Category>> call, Throwable t) {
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
            fetchPhotos(lastPhotoUpdate, new d_2<List<Photo>>() {

                @Override
                public void a(b_2<List<Photo>> call, l<List<Photo>> response) {
                    if (response != null && response.a() != null) {
                        pendingCount++;

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ArrayList<Photo> photos = (ArrayList<Photo>) response.a();
                                if (photos != null && photos.size() > 0) {
                                    // All photos are written in one transaction and committed
                                    // together.
                                    photoDatabase.beginTransaction();
                                    for (int i = 0; i < photos.size(); i++) {
                                        Photo photo = photos.get(i);
                                        photoDatabase.insertOrUpdatePhoto(photo);
                                    }
                                    photoDatabase.markTransactionSuccessful();
                                    photoDatabase.endTransaction();
                                    // Same cursor rule as for categories, under its own key.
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
                public void a(b_2<List<Photo>> call, Throwable t) {
                    onTaskFinished(callback);
                }

            });
        } catch (IOException e) {
            e.printStackTrace();
            onTaskFinished(callback);
        }
    }

    private static void uploadUsageData(Context context) {

        final LogDatabaseHelper logDatabaseHelper = LogDatabaseHelper.getInstance(context);
        ArrayList<PhotoState> logs = logDatabaseHelper.getAllLogs();

        if (logs.size() > 0) {
            // The whole log list is sent as one string in the data field.
            String message = new g().a().a(logs).l().toString();
            try {
                // keeps the IOException handler below compilable
                if (false) {
                    throw new IOException();
                }
                DataSync.uploadData(message, new d_2<ac>() {

                    @Override
                    public void a(b_2<ac> call, l<ac> response) {
                        // Logs are cleared only once a response arrives; on failure they stay for
                        // the next upload.
                        logDatabaseHelper.clearLogs();
                        a_2.a("onResponse: Job succeed");
                    }

                    @Override
                    public void a(b_2<ac> call, Throwable t) {
                        a_2.a("onResponse: Job fail");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void fetchCategories(String lastUpdate, d_2<List<Category>> callback) {
        b_2<List<Category>> call = apiService.fetchCategories(CommonUtils.getApiKey(), lastUpdate);
        call.a(callback);
    }

    public static void fetchPhotos(String lastUpdate, d_2<List<Photo>> callback) {
        b_2<List<Photo>> call = apiService.fetchPhotos(CommonUtils.getApiKey(), lastUpdate);
        call.a(callback);
    }

    // Notifies the callback once every pending request and database task has finished
    private static void onTaskFinished(SetupCallback callback) {
        pendingCount--;
        if (pendingCount == 0) {
            callback.onComplete();
        }
    }

    private static w createHttpClient() {
        a.b.a_2 loggingInterceptor = new a.b.a_2();
        loggingInterceptor.a(a.b.a_2.a_3.NONE);
        w.a_2 httpClient = new w.a_2();
        httpClient.a(loggingInterceptor);
        return httpClient.a();
    }

    public static void uploadData(String message, d_2<ac> callback) {
        b_2<ac> call = apiService.uploadPhotoData(CommonUtils.getApiKey(), message);
        call.a(callback);
    }

}
