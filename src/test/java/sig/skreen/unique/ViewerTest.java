/*
 * Tests the full-screen photo viewer reached from the popular tab, with its menu actions and the
 * wallpaper screen. Every test first opens the viewer on the first popular photo and waits until
 * its picture is shown. Swiping pages through photos and records each one as seen and in the
 * history. The favourite item follows whichever photo is on screen. Download goes through the
 * storage permission flow before writing a file, and share sends that same file. The wallpaper
 * button hands the original image's path to SetWallpaperActivity. The tests read their results
 * from the database, the usage log, toasts, started intents and Robolectric shadows.
 */
package sig.skreen.unique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sig.skreen.unique.activities.SetWallpaperActivity;
import sig.skreen.unique.activities.ShowImageActivity;
import sig.skreen.unique.customviews.HackyViewPager;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.model.PhotoState;
import sig.skreen.unique.storage.AppPaths;
import sig.skreen.unique.utils.LogDatabaseHelper;
import sig.skreen.unique.utils.PhotoDatabase;

/** Jobs 12 to 16: the viewer, favourite, download, share and wallpaper. */
public class ViewerTest extends AppTestBase {
    /**
     * The storage permission that the download flow requests. It is granted to the app and echoed
     * back in simulated permission results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    private final PhotoDatabase database = PhotoDatabase.getInstance(app);

    /** Opens the first photo of the popular tab (orange, then purple_yellow) and waits for it. */
    private ShowImageActivity openViewer() throws Exception {
        // The expected picture is loaded first, so the wait below can compare the viewer's image
        // with it.
        Bitmap orange = ExploreTest.picture("Abstract/orange.jpg");
        View first = tab(startApp(), 2).getLayoutManager().findViewByPosition(0);
        first.findViewById(R.id.imageGridView).performClick();
        ShowImageActivity viewer = follow((android.app.Activity) first.getContext(), ShowImageActivity.class).get();
        waitFor("the photo", () -> ExploreTest.shows(shown(viewer), orange));
        return viewer;
    }

    private static ImageView shown(ShowImageActivity viewer) {
        HackyViewPager pager = viewer.findViewById(R.id.vpg_show_image);
        // Each page view is tagged with its position, so the current item's tag finds the page on
        // screen.
        return pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.img_show_image_item);
    }

    private static MenuItem menuItem(ShowImageActivity viewer, int id) {
        return ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static void select(ShowImageActivity viewer, int id) {
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // The condition already holds, so this only gives waitFor its turn before the test reads
        // the menu's effects.
        waitFor("the menu action", () -> true);
    }

    private static List<Integer> ids(List<Photo> photos) {
        List<Integer> ids = new ArrayList<>();
        photos.forEach(photo -> ids.add(photo.getId()));
        return ids;
    }

    /**
     * Reads the "photo_id" and "seen" fields of each PhotoState through its Gson form. It returns
     * 0 when the photo has no entry in the usage log.
     */
    private static int seen(int photoId) {
        for (PhotoState state : LogDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllLogs()) {
            if (new com.google.gson.Gson().toJsonTree(state).getAsJsonObject().get("photo_id").getAsInt() == photoId) {
                return new com.google.gson.Gson().toJsonTree(state).getAsJsonObject().get("seen").getAsInt();
            }
        }
        return 0;
    }

    /**
     * Touch down at x 250, ten moves of 20 pixels each over 100 ms down to x 50, then lift. A
     * leftward drag moves the pager to the next page.
     */
    private static void swipeLeft(View pager) {
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, 250 - step * 20, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, 50, y, 0));
    }

    @Test
    public void swipingCountsEachPhotoShownAsSeenAndAddsItToTheHistory() throws Exception {
        ShowImageActivity viewer = openViewer();
        // Opening the viewer already counts photo 1 as seen once and puts it in the history.
        assertTrue(ShadowLog.getLogsForTag("SkreenUnique").stream().anyMatch(log -> log.msg.equals("initView: orange")));
        assertEquals(1, seen(1));
        assertEquals(List.of(1), ids(database.getHistory()));

        HackyViewPager pager = viewer.findViewById(R.id.vpg_show_image);
        swipeLeft(pager);
        // Photo 2 is counted and added to the history only after the pager has settled on page 1.
        waitFor("the next photo", () -> pager.getCurrentItem() == 1);
        assertEquals(1, seen(2));
        assertEquals(List.of(1, 2), ids(database.getHistory()));
    }

    @Test
    public void favouriteItemTogglesThePhotoInTheFavourites() throws Exception {
        ShowImageActivity viewer = openViewer();
        // The same menu item toggles: it adds the photo, retitles itself to "remove" and shows a
        // toast. A second press reverses both.
        select(viewer, R.id.menu_item_add_to_fav);
        assertTrue(database.isFavourite(1));
        assertEquals(app.getString(R.string.menu_remove_from_fav), menuItem(viewer, R.id.menu_item_add_to_fav).getTitle());
        assertEquals(app.getString(R.string.msg_add_to_fav), ShadowToast.getTextOfLatestToast());

        select(viewer, R.id.menu_item_add_to_fav);
        assertFalse(database.isFavourite(1));
        assertEquals(app.getString(R.string.menu_add_to_fav), menuItem(viewer, R.id.menu_item_add_to_fav).getTitle());

        // the item follows the photo on screen
        database.setFavourite(2);
        ((HackyViewPager) viewer.findViewById(R.id.vpg_show_image)).setCurrentItem(1);
        assertEquals(app.getString(R.string.menu_remove_from_fav), menuItem(viewer, R.id.menu_item_add_to_fav).getTitle());
    }

    @Test
    public void downloadAsksForTheStoragePermissionThenWritesAJpeg() throws Exception {
        ShowImageActivity viewer = openViewer();
        File saved = new File(AppPaths.storageDir, "orange.jpg");

        select(viewer, R.id.menu_item_download);
        // Download on its own only requests the permission, with request code 0. The test then
        // plays the platform's answers into onRequestPermissionsResult.
        assertEquals(0, shadowOf(viewer).getLastRequestedPermission().requestCode);
        viewer.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // a cancelled request answers with no permission at all
        viewer.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists());

        // The permission is granted to the app as well as reported in the result, so that checks
        // made after the result also pass.
        shadowOf(app).grantPermissions(STORAGE);
        viewer.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.show_image_saved) + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // The saved file must decode as an image at the picture's width of 240, which shows that
        // real image bytes were written.
        assertEquals(240, BitmapFactory.decodeByteArray(java.nio.file.Files.readAllBytes(saved.toPath()), 0,
                (int) saved.length()).getWidth());

        // A second download finds the file already there and reports its path with a different
        // message.
        select(viewer, R.id.menu_item_download);
        assertEquals(app.getString(R.string.show_image_already_saved) + saved.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadShowsTheRationaleFirstWhenThePlatformAsksForIt() throws Exception {
        ShowImageActivity viewer = openViewer();
        // When the platform says a rationale is due, download shows an explanation dialog first.
        // Its positive button then makes the actual permission request, and the viewer stays open.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        select(viewer, R.id.menu_item_download);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_rationale), shadowOf(rationale).getMessage().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the request", () -> shadowOf(viewer).getLastRequestedPermission() != null);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void shareSendsTheWrittenFileToTheAppPickedInTheSheet() throws Exception {
        // Registers one activity that accepts ACTION_SEND for image/jpeg. The share sheet
        // therefore lists exactly one app and the test knows which component to expect.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName target = new ComponentName("org.example.gallery", "org.example.gallery.Receive");
        packages.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/jpeg");
        packages.addIntentFilterForActivity(target, filter);
        ShowImageActivity viewer = openViewer();

        select(viewer, R.id.menu_item_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView apps = sheet.findViewById(R.id.gridViewApps);
        assertEquals(1, apps.getAdapter().getCount());
        // Picking the app closes the sheet and starts an intent aimed at that component.
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        waitFor("the share", () -> !sheet.isShowing());

        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(target, sent.getComponent());
        assertEquals("image/jpeg", sent.getType());
        // The stream extra must point at the file the download path writes in the storage
        // directory, and the file must not be empty.
        File file = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(AppPaths.storageDir, "orange.jpg"), file);
        assertTrue(file.length() > 0);
    }

    @Test
    public void wallpaperButtonSetsTheOriginalImageAsTheWallpaper() throws Exception {
        ShowImageActivity viewer = openViewer();
        viewer.findViewById(R.id.btn_set_show_image).performClick();
        Intent intent = shadowOf(viewer).peekNextStartedActivity();
        // The wallpaper screen receives the original image's full path as the "file_path" extra
        // and not a cached copy.
        assertEquals(AppPaths.originalDir + "Abstract/orange.jpg", intent.getStringExtra("file_path"));
        SetWallpaperActivity screen = follow(viewer, SetWallpaperActivity.class).get();
        ImageView image = screen.findViewById(R.id.img_set_wallpaper);
        Bitmap orange = ExploreTest.picture("Abstract/orange.jpg");
        waitFor("the image", () -> ExploreTest.shows(image, orange));

        screen.findViewById(R.id.btn_set_wallpaper).performClick();
        waitFor("the wallpaper", screen::isFinishing);
        assertEquals(app.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // One pixel of the source picture at 60,90 is compared with the wallpaper's quarter point,
        // which checks that the wallpaper holds the orange picture.
        assertEquals(orange.getPixel(60, 90), wallpaper.getPixel(wallpaper.getWidth() / 4, wallpaper.getHeight() / 4));
    }

    @Test
    public void wallpaperScreenWithoutItsImageSaysItIsNotReady() throws Exception {
        ShowImageActivity viewer = openViewer();
        viewer.findViewById(R.id.btn_set_show_image).performClick();
        // The server is stopped and both image caches are cleared, so the wallpaper screen has no
        // way to load its image.
        server.stop();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        SetWallpaperActivity screen = follow(viewer, SetWallpaperActivity.class).get();
        waitFor("the failure", () -> app.getString(R.string.all_fail_load_image).equals(ShadowToast.getTextOfLatestToast()));
        // Pressing set without a loaded image shows a "not ready" toast and keeps the screen open.
        screen.findViewById(R.id.btn_set_wallpaper).performClick();
        assertEquals(app.getString(R.string.wallpaper_not_ready), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
