package sig.skreen.unique;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.logging.Logger;
import sig.skreen.unique.activities.MainActivity;
import sig.skreen.unique.storage.AppPaths;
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
        server = new CatalogueServer(new File(System.getProperty("catalogue", "stubs/catalogue")),
                System.getenv("KEYS_API_KEY"));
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
        // The folder of saved photos outlives the test
        File[] saved = new File(AppPaths.storageDir).listFiles();
        for (File file : saved == null ? new File[0] : saved) {
            file.delete();
        }
        ReflectionHelpers.<List<?>>getStaticField(Logger.class, "treeList").clear();
        ReflectionHelpers.setStaticField(Logger.class, "trees", new Logger.LogTree[0]);
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
        return main;
    }

    /** The grid of the explore tab at the index, once its data is shown. */
    public static RecyclerView tab(MainActivity main, int index) {
        Fragment explore = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        ViewPager pager = explore.getView().findViewById(R.id.explore_view_pager);
        pager.setCurrentItem(index);
        return grid(((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView(), R.id.rcv_base_explore);
    }

    /** The grid with the id in the view, once its data is shown. */
    public static RecyclerView grid(View root, int id) {
        RecyclerView grid = root.findViewById(id);
        waitFor("the grid's data", () -> grid.getAdapter() != null);
        return grid;
    }

    /** A view of the grid's item at the position, bound by the grid's adapter. */
    @SuppressWarnings("unchecked")
    public static View item(RecyclerView grid, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The photo names in the grid, in its order. */
    public static List<String> names(RecyclerView grid) {
        return names(grid, R.id.tv_general_photo_name);
    }

    /** The texts of the view with the id in each item of the grid, in its order. */
    public static List<String> names(RecyclerView grid, int id) {
        List<String> names = new ArrayList<>();
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            names.add(text(item(grid, position), id));
        }
        return names;
    }
}
