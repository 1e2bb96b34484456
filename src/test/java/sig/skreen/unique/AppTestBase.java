package sig.skreen.unique;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.logging.Logger;
import sig.skreen.unique.activities.MainActivity;
import sig.skreen.unique.utils.LogDatabaseHelper;
import sig.skreen.unique.utils.PhotoDatabase;
import stubserver.CatalogueServer;

/**
 * Runs each test against the server stand-in on the port that pom.xml gives the app
 * (KEYS_BASE_URL), serving stubs/catalogue, and resets the app's singletons afterwards, since
 * Robolectric makes a new application for each test in the same class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final int PORT = 18080;
    protected CatalogueServer server;

    @Before
    public void startServer() throws Exception {
        server = new CatalogueServer(new File("stubs/catalogue"), System.getenv("KEYS_API_KEY"));
        server.start(PORT);
    }

    @After
    public void resetApp() {
        server.stop();
        PhotoDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        LogDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        ReflectionHelpers.setStaticField(PhotoDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(LogDatabaseHelper.class, "instance", null);
        ImageLoader.getInstance().destroy();
        ReflectionHelpers.<List<?>>getStaticField(Logger.class, "treeList").clear();
        ReflectionHelpers.setStaticField(Logger.class, "trees", new Logger.LogTree[0]);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup();
    }

    /** Starts the next activity that the given one started, as the system does. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Launches the app, waits through the first launch's sync and opens the main screen. */
    public static MainActivity startApp() throws Exception {
        Activity splash = launch().get();
        waitFor("the sync to open MainActivity", () -> splash.isFinishing());
        MainActivity main = follow(splash, MainActivity.class).get();
        waitFor("the tabs to load", () -> true);
        return main;
    }
}
