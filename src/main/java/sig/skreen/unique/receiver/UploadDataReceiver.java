/*
 * Uploads pending photo usage logs whenever its broadcast arrives, separately from a full sync. It
 * reads every stored PhotoState, sends them all as one JSON array through DataSync.uploadData, and
 * clears the log store only on a successful response. With no logs it sends nothing.
 */
package sig.skreen.unique.receiver;

import okhttp3.ResponseBody;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.GsonBuilder;

import app.logging.Logger;

import java.io.IOException;
import java.util.ArrayList;

import sig.skreen.unique.model.PhotoState;
import sig.skreen.unique.network.DataSync;
import sig.skreen.unique.utils.LogDatabaseHelper;

public class UploadDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("received");
        final LogDatabaseHelper logDatabaseHelper = LogDatabaseHelper.getInstance(context);
        ArrayList<PhotoState> logs = logDatabaseHelper.getAllLogs();

        if (logs.size() > 0) {
            // Uses the same serialisation as DataSync's usage upload, so the server gets one
            // format from both senders.
            String message = new GsonBuilder().create().toJsonTree(logs).getAsJsonArray().toString();
            try {
                // keeps the IOException handler below compilable
                if (false) {
                    throw new IOException();
                }
                // enqueue returns at once, so onReceive finishes before the response arrives. The
                // callback keeps logDatabaseHelper so it can clear the logs later.
                DataSync.uploadData(message, new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Cleared only once the server accepts them; a failed request or an error
                        // response keeps the logs for the next broadcast.
                        if (response.isSuccessful()) logDatabaseHelper.clearLogs();
                        Logger.log("onResponse: Job succeed");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failure is only logged; the logs stay stored for a later broadcast or
                        // sync to send.
                        Logger.log("onResponse: Job fail");
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
