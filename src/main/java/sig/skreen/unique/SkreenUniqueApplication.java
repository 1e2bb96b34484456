/*
 * Sets up process-wide services once when the application process starts. It builds the shared
 * ImageLoader's defaults and initialises it, opens the PhotoDatabase and LogDatabaseHelper
 * singletons, and plants an AndroidLogTree into Logger. It then schedules an inexact repeating
 * broadcast to UploadDataReceiver on the elapsed-realtime clock. That broadcast first fires about
 * an hour from now and then roughly every hour after that.
 */
package sig.skreen.unique;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.logging.AndroidLogTree;
import app.logging.Logger;
import sig.skreen.unique.receiver.UploadDataReceiver;
import sig.skreen.unique.utils.LogDatabaseHelper;
import sig.skreen.unique.utils.PhotoDatabase;

/**
 * Project : SkreenUnique
 * Package : sig.skreen.unique
 */
public class SkreenUniqueApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // These become the defaults for every displayImage call that passes no options of its own.
        // They show a loading placeholder, keep results in both memory and disk caches, and rotate
        // images by their EXIF orientation.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayImageOptions)
                .memoryCacheSizePercentage(15)
                .build();

        // This init must run before any adapter calls ImageLoader.getInstance().displayImage or
        // loadImage, since the loader refuses work until it has a configuration.
        ImageLoader.getInstance().init(config);
        PhotoDatabase.getInstance(this).open();
        LogDatabaseHelper.getInstance(this).open();
        // Logger starts with an empty tree array, so any Logger.log call made before this line
        // reaches no tree and is dropped.
        Logger.plant(new AndroidLogTree());

        // Uploads the usage log now and then, also when no sync runs.
        PendingIntent uploadIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, UploadDataReceiver.class), 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, uploadIntent);
    }
}
