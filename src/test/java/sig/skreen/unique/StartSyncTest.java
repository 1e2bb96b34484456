/*
 * Tests the start-up path and the background data work against a local stub server driven by
 * AppTestBase. The splash screen either waits for a first sync or opens MainActivity at once, and
 * shows a retry dialog when there is no network. DataSync stores the catalogue and moves two date
 * cursors kept in shared preferences. The usage counts that LogDatabaseHelper collects are
 * uploaded during a sync and by an hourly alarm, and are kept whenever the upload fails. The last
 * test checks which Logger messages reach the platform log.
 */
package sig.skreen.unique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.logging.Logger;
import sig.skreen.unique.activities.MainActivity;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.network.DataSync;
import sig.skreen.unique.utils.LogDatabaseHelper;
import sig.skreen.unique.utils.PhotoDatabase;

/** Jobs 1 to 4 and 19: the start, the offline dialog, the sync, the usage upload and the log. */
public class StartSyncTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same usage log singleton that the app writes to, so counts added here are the ones the
     * app uploads.
     */
    private final LogDatabaseHelper usageLog = LogDatabaseHelper.getInstance(app);

    private PhotoDatabase database() {
        return PhotoDatabase.getInstance(app);
    }

    private Photo storedPhoto(int id) {
        return database().getAllPhotos().stream().filter(p -> p.getId() == id).findFirst().get();
    }

    /**
     * The flag turns true only in DataSync's completion callback, so the caller continues only
     * after the sync has reported back.
     */
    private static void sync(Activity activity) {
        AtomicBoolean done = new AtomicBoolean();
        DataSync.sync(activity, () -> done.set(true));
        waitFor("the sync", done::get);
    }

    /**
     * Exact match on a message under the app's log tag. The upload tests use it to notice a failed
     * upload, which has no other visible effect.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("SkreenUnique").stream().anyMatch(item -> item.msg.equals(message));
    }

    private void setOnline(boolean online) {
        // A null active network means offline. Online is a connected Wi-Fi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    @Test
    public void firstLaunchWaitsForTheSyncAndALaterOneOpensAtOnce() throws Exception {
        Activity splash = launch().get();
        waitFor("the first sync", splash::isFinishing);
        // MainActivity opens once the catalogue is stored
        assertEquals(7, database().getAllPhotos().size());
        follow(splash, MainActivity.class);

        // With the server stopped, the second launch can only finish at once if it does not wait
        // for a network round trip.
        server.stop();
        database().clearFavourites();
        Activity later = launch().get();
        assertTrue(later.isFinishing());
        follow(later, MainActivity.class);
    }

    @Test
    public void aBundledDatabaseThatFailsToUnpackIsNotOpenedEmptyAndIsTriedAgain() {
        // Closes the database and clears the static singleton through reflection, so the next
        // getInstance unpacks the bundled database again from nothing.
        database().close();
        ReflectionHelpers.setStaticField(PhotoDatabase.class, "instance", null);
        app.getDatabasePath("db.sqlite").delete();
        // a folder where the asset is copied to makes the copy fail
        File zip = new File(app.getFilesDir(), "db.sqlite.zip");
        zip.delete();
        zip.mkdir();
        // The failed copy must raise an error rather than hand out an empty database.
        assertThrows(IllegalStateException.class, this::database);

        // Once the blocking folder is gone, getInstance runs again and succeeds. That shows the
        // failed attempt did not leave a half-built instance in the singleton.
        zip.delete();
        database().open();
        assertTrue(database().getAllCategories().isEmpty());
    }

    @Test
    public void offlineDialogRetriesWithAToastAndClosesTheSplash() throws Exception {
        setOnline(false);
        Activity splash = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.connection_dialog_title),
                ((TextView) dialog.findViewById(R.id.tv_confirm_dialog_title)).getText().toString());

        // Retry while still offline only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.btn_confirm_dialog_positive).performClick();
        assertEquals(app.getString(R.string.connection_dialog_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Cancel closes both the dialog and the splash screen.
        dialog.findViewById(R.id.btn_confirm_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void retryOnceBackOnlineSyncsAndOpensTheMainScreen() throws Exception {
        setOnline(false);
        Activity splash = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The network comes back before Retry, so the press closes the dialog and starts the sync
        // that finishes the splash.
        setOnline(true);
        dialog.findViewById(R.id.btn_confirm_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        waitFor("the sync", splash::isFinishing);
        follow(splash, MainActivity.class);
    }

    @Test
    public void syncStoresTheCatalogueMovesBothCursorsAndBringsChanges() throws Exception {
        MainActivity main = startApp();
        assertEquals(3, database().getAllCategories().size());
        assertEquals(7, database().getAllPhotos().size());
        long newest;
        // The expected cursor is the newest modification time among the stub catalogue files,
        // formatted as the app stores it. Both the category cursor and the photo cursor must equal
        // it.
        try (Stream<java.nio.file.Path> files = Files.walk(Paths.get("stubs/catalogue"))) {
            newest = files.filter(Files::isRegularFile).mapToLong(f -> f.toFile().lastModified()).max().getAsLong();
        }
        String cursor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(newest);
        SharedPreferences prefs = app.getSharedPreferences("share_pref", 0);
        assertEquals(cursor, prefs.getString("CATEGORY LAST UPDATE", null));
        assertEquals(cursor, prefs.getString("PHOTO LAST UPDATE", null));

        // Usage that the server adds for photo 3 must reach the stored photo on the next sync.
        server.addUsage(3, 2, 1);
        sync(main);
        assertEquals(2, storedPhoto(3).getSeen());
        assertEquals(1, storedPhoto(3).getDownload());
        // The fixed-width date format sorts as text in time order, so a string comparison shows
        // that the cursor never moves backwards.
        assertTrue(prefs.getString("PHOTO LAST UPDATE", null).compareTo(cursor) >= 0);
    }

    @Test
    public void syncUploadsTheUsageLogAndKeepsItWhenTheServerFails() throws Exception {
        MainActivity main = startApp();
        // Two "seen" entries for the same key collapse into one row. The server therefore must
        // count 2 for it.
        usageLog.incrementLog("seen", 1, 1);
        usageLog.incrementLog("seen", 1, 1);
        usageLog.incrementLog("download", 1, 2);
        sync(main);
        waitFor("the upload", () -> server.seen(1) == 2 && server.download(2) == 1);
        waitFor("the log to clear", () -> usageLog.getAllLogs().isEmpty());

        // With the server down, the new entry must survive the failed upload and be the only row
        // left.
        server.stop();
        usageLog.incrementLog("seen", 2, 3);
        sync(main);
        waitFor("the failed upload", () -> logged("onResponse: Job fail"));
        assertEquals(1, usageLog.getAllLogs().size());
    }

    @Test
    public void scheduledAlarmUploadsTheUsageLogAndKeepsItWhenTheServerIsDown() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The app schedules an hourly repeating alarm at start; firing it by hand runs the upload
        // at once.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        usageLog.incrementLog("download", 2, 4);

        server.stop();
        alarms.fireAlarm(alarm);
        waitFor("the failed upload", () -> logged("onResponse: Job fail"));
        assertEquals(1, usageLog.getAllLogs().size());

        // The server is restarted on the same port, and the next alarm uploads the entry that was
        // kept.
        server.start(PORT);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        waitFor("the upload", () -> server.download(4) == 1);
        waitFor("the log to clear", () -> usageLog.getAllLogs().isEmpty());
    }

    @Test
    public void logMessagesReachAndroidsLogByTheTreeRules() {
        // A message with no arguments is logged as given, even with a percent sign in it. A
        // message with arguments is formatted. An empty message is dropped, so exactly two entries
        // appear.
        Logger.log("100% done");
        Logger.log("%d photos", 3);
        Logger.log("");
        List<String> messages = ShadowLog.getLogsForTag("SkreenUnique").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList("100% done", "3 photos"), messages);
    }
}
