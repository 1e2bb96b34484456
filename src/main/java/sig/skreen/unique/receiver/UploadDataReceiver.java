package sig.skreen.unique.receiver;

import a.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.b_2;
import c.d_2;
import c.l;

import com.a.a.g;

import app.logging.a_2;

import java.io.IOException;
import java.util.ArrayList;

import sig.skreen.unique.model.PhotoState;
import sig.skreen.unique.network.DataSync;
import sig.skreen.unique.utils.LogDatabaseHelper;

/**
 * Repeats the usage upload done at the start of DataSync.sync; both read and clear the same
 * LogDatabaseHelper logs.
 */
public class UploadDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        a_2.a("received");
        final LogDatabaseHelper logDatabaseHelper = LogDatabaseHelper.getInstance(context);
        ArrayList<PhotoState> logs = logDatabaseHelper.getAllLogs();

        // An empty log list sends nothing.
        if (logs.size() > 0) {
            String message = new g().a().a(logs).l().toString();
            try {
                // keeps the IOException handler below compilable
                if (false) {
                    throw new IOException();
                }
                DataSync.uploadData(message, new d_2<ac>() {

                    @Override
                    public void a(b_2<ac> call, l<ac> response) {
                        // Cleared only after a response; a failed request keeps the logs for the
                        // next broadcast.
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
}
