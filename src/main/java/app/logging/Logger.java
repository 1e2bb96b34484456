package app.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Debug logging that forwards each message to every tree in {@link #trees}.
 */
public final class Logger {
    private static final LogTree[] EMPTY_TREES = new LogTree[0];
    private static final List<LogTree> treeList = new ArrayList<LogTree>();
    /**
     * Starts empty, so log calls are dropped until a non-empty array is assigned. Being volatile,
     * a newly assigned array is seen by every thread, and a loop over it keeps the array it
     * started with.
     */
    static volatile LogTree[] trees = EMPTY_TREES;


    /**
     * Only fans each call out to every tree. Its writeLog is never reached because debug is
     * overridden and never calls prepareLog.
     */
    private static final LogTree FOREST = new LogTree() {
        @Override protected void writeLog(int priority, String tag, String message, Throwable t) {
            throw new AssertionError("Missing override for log method.");
        }

        @Override public void debug(String message, Object... args) {
            for (LogTree t : trees) {
                t.debug(message, args);
            }
        }


    };

    /**
     * Write a debug message to the log.
     *
     * @see android.util.Log#d(String, String)
     */
    public static void log(@NonNls String message, Object... args) {
        FOREST.debug(message, args);
    }

    /** Adds a tree that every later log call reaches. */
    public static void plant(LogTree tree) {
        synchronized (treeList) {
            treeList.add(tree);
            trees = treeList.toArray(EMPTY_TREES);
        }
    }


    /** A facade for handling logging calls. */
    public static abstract class LogTree {
        /**
         * Per thread, so threads that set tags at the same time do not take each other's tag.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<String>();

        private String getStackTraceString(Throwable t) {
            StringWriter sw = new StringWriter(256);
            PrintWriter pw = new PrintWriter(sw, false);
            t.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }

        /** Builds the final message and hands it to {@link #writeLog}. */
        private void prepareLog(int priority, Throwable t, String message, Object... args) {
            // Consume tag even when message is not loggable so that next message is correctly tagged.
            String tag = popTag();

            if (!isTagLoggable(tag, priority)) {
                return;
            }

            // An empty message counts as null. With no throwable it is dropped, and with one only
            // the stack trace is written.
            if (message != null && (message.length() == 0)) {
                message = null;
            }

            if ((message == null)) {
                if (t == null) {
                    return; // Swallow message if it's null and there's no throwable.
                }
                message = getStackTraceString(t);
            } else {
                // Formatting runs only when args are given, so a message containing '%' and no
                // args is logged as it is.
                if (args.length > 0) {
                    message = formatMessage(message, args);
                }
                if (t != null) {
                    message += "\n" + getStackTraceString(t);
                }
            }

            writeLog(priority, tag, message, t);
        }

        /**
         * Returns the tag set on this thread and clears it, so a tag applies to one message only.
         * Returns null when none is set.
         */
        String popTag() {
            String tag = explicitTag.get();
            if (tag != null) {
                explicitTag.remove();
            }
            return tag;
        }

        /** Write a log message to its destination. */
        protected abstract void writeLog(int priority, String tag, String message, Throwable t);


        /** Log a debug message with optional format args.  */

        public void debug(String message, Object... args) {
            prepareLog(Log.DEBUG, null, message, args);
        }

        /** @deprecated Use {@link #isTagLoggable(String, int)}. */
        @Deprecated
        protected boolean isLoggable(int priority) {
            // By default every priority is logged.
            return true;
        }

        /**
         * Return whether a message at {@code priority} or {@code tag} should be logged.
         */
        protected boolean isTagLoggable(String tag, int priority) {
            //noinspection deprecation
            return isLoggable(priority);
        }

        /**
         * String.format throws on a mismatch, e.g. "%d" with a String arg raises
         * IllegalFormatConversionException.
         */
        protected String formatMessage(String message, Object[] args) {
            //noinspection ImplicitArrayToString
            return String.format(message, args);
        }
    }

}
