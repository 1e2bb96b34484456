package app.logging;

import android.util.Log;

/** Writes each message to Android's log under its priority and tag. */
public class AndroidLogTree extends Logger.LogTree {
    /** The tag of a message that was given none. */
    private static final String DEFAULT_TAG = "SkreenUnique";

    @Override
    protected void writeLog(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag != null ? tag : DEFAULT_TAG, message);
    }
}
