/*
 * Full-screen pager for browsing the photo list passed in the launching intent, starting at a
 * given position. initView reads the intent, records a "seen" event and a history entry for the
 * first photo, and binds the pager. The page listener repeats that bookkeeping and refreshes the
 * favourite menu item whenever the page changes. currentPhoto and isFavourite hold the state of
 * the visible page, and the menu handlers read them to toggle favourites, share, save to
 * storageDir, or return the favourite flag and position to the caller. setWallpaper passes a path
 * under originalDir to SetWallpaperActivity.
 */
package sig.skreen.unique.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import app.logging.Logger;
import sig.skreen.unique.R;
import sig.skreen.unique.adapters.PhotoPagerAdapter;
import sig.skreen.unique.customviews.HackyViewPager;
import sig.skreen.unique.customviews.ShareDialog;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.storage.AppPaths;
import sig.skreen.unique.utils.CommonUtils;
import sig.skreen.unique.utils.LogDatabaseHelper;
import sig.skreen.unique.utils.PermissionUtils;
import sig.skreen.unique.utils.PhotoDatabase;

import uk.co.senab.photoview.PhotoView;

public class ShowImageActivity extends AppCompatActivity {
    private HackyViewPager viewPager;
    private PhotoDatabase favouriteStore;
    private LogDatabaseHelper eventTracker;
    /**
     * Photos from the list_photo extra. Pager positions index into this list, so it must be
     * non-empty and must contain image_position.
     */
    private ArrayList<Photo> photoList;
    /**
     * Favourite state of currentPhoto. It is re-read from favouriteStore on every page change and
     * flipped by the favourite menu item.
     */
    private boolean isFavourite = false;
    private Photo currentPhoto;
    /**
     * Target path for saving and sharing, rebuilt on each menu selection. setWallpaper overwrites
     * it with a path under originalDir.
     */
    private String filePath;
    private Button wallpaperButton;
    /**
     * Kept from onCreateOptionsMenu so the page listener can update the favourite item.
     */
    private Menu optionsMenu;

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        eventTracker = LogDatabaseHelper.getInstance(this);
        favouriteStore = PhotoDatabase.getInstance(this);
        wallpaperButton = (Button) findViewById(R.id.btn_set_show_image);

        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent.
        int initialPosition = intent.getIntExtra("image_position", 0);
        photoList = intent.getParcelableArrayListExtra("list_photo");
        currentPhoto = photoList.get(initialPosition);
        Logger.log("initView: " + currentPhoto.getFilename());
        // The first photo is logged here because setCurrentItem runs before the page listener is
        // attached, so onPageSelected does not fire for it.
        eventTracker.incrementLog("seen", currentPhoto.getCategoryId(), currentPhoto.getId());
        favouriteStore.markHistory(currentPhoto.getId());

        viewPager = (HackyViewPager) findViewById(R.id.vpg_show_image);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, photoList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(initialPosition);

        // Read before the menu is created, so onCreateOptionsMenu can show the matching icon.
        isFavourite = favouriteStore.isFavourite(currentPhoto.getId());
    }

    private void setupPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPhoto = photoList.get(position);
                Logger.log("onPageSelected: " + currentPhoto.getFilename());
                isFavourite = favouriteStore.isFavourite(currentPhoto.getId());
                // Index 2 is treated as the favourite item, so menu_show_image must keep that item
                // in third place.
                MenuItem favouriteItem = optionsMenu.getItem(2);
                if (isFavourite) {
                    favouriteItem.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_favorite_white_24dp));
                    favouriteItem.setTitle(getString(R.string.menu_remove_from_fav));
                } else {
                    favouriteItem.setIcon(ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_favorite_border_white_24dp));
                    favouriteItem.setTitle(getString(R.string.menu_add_to_fav));
                }
                // Each page shown counts as one view and one history entry, including revisits
                // when swiping back.
                eventTracker.incrementLog("seen", currentPhoto.getCategoryId(), currentPhoto.getId());
                favouriteStore.markHistory(currentPhoto.getId());
            }
        });
    }

    private void downloadImage() {
        eventTracker.incrementLog("download", currentPhoto.getCategoryId(), currentPhoto.getId());
        Bitmap bitmap = CommonUtils.getBitmapFromView(currentPhotoView());
        // filePath must already be set by onOptionsItemSelected; on the permission path it still
        // holds the value from the download click. An existing file is never overwritten, but the
        // "download" event above is still recorded and the saved path is shown instead.
        File file = new File(filePath);
        if (!file.exists()) {
            CommonUtils.saveBitmap(this, bitmap, filePath);
        } else {
            Toast.makeText(this, getString(R.string.show_image_already_saved) +
                    filePath, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the visible page by tag: findViewWithTag(position) matches only if each page view is
     * tagged with its Integer position.
     */
    private PhotoView currentPhotoView() {
        int position = viewPager.getCurrentItem();
        View view = viewPager.findViewWithTag(position);
        return (PhotoView) view.findViewById(R.id.img_show_image_item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonUtils.finishWithAnimation(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image);
        // Must run before setupPageListener, which uses the viewPager that initView assigns.
        initView();
        setupPageListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_show_image, menu);
        // Only the favourite case is adjusted here; otherwise the icon and title from the menu
        // resource are left as they are.
        MenuItem favouriteItem = menu.getItem(2);
        if (isFavourite) {
            favouriteItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_white_24dp));
            favouriteItem.setTitle(getString(R.string.menu_remove_from_fav));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        PhotoView photoView = currentPhotoView();
        // Built before the switch so every action sees the current photo's path: storageDir, a
        // separator, the filename and ".jpg". For example, filename abc gives .../Skreen
        // Unique/abc.jpg.
        filePath = AppPaths.storageDir + File.separator + currentPhoto.getFilename() + ".jpg";

        switch (id) {
            case R.id.menu_item_add_to_fav:
                // Flips the flag, the store and this item's icon and title together, so the menu
                // stays in step with favouriteStore.
                if (!isFavourite) {
                    isFavourite = true;
                    favouriteStore.setFavourite(currentPhoto.getId());
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_white_24dp));
                    item.setTitle(getString(R.string.menu_remove_from_fav));
                    Toast.makeText(this, getString(R.string.msg_add_to_fav), Toast.LENGTH_SHORT).show();
                } else {
                    isFavourite = false;
                    favouriteStore.unsetFavourite(currentPhoto.getId());
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_favorite_border_white_24dp));
                    item.setTitle(getString(R.string.menu_add_to_fav));
                    Toast.makeText(this, getString(R.string.msg_remove_from_fav), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_item_share:
                // Shares the bitmap as drawn in the view; ShareDialog writes it to filePath only
                // when no file exists there.
                Bitmap shareBitmap = CommonUtils.getBitmapFromView(photoView);
                if (shareBitmap != null) {
                    new ShareDialog()
                            .setImage(filePath, shareBitmap)
                            .show(getSupportFragmentManager(), ShareDialog.class.getName());
                } else Toast.makeText(this,
                        getString(R.string.wallpaper_not_ready), Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_item_download:
                // Request code 0 is the one onRequestPermissionsResult handles, and the save
                // resumes there once permission is granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestPermission(this, 0, Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                } else downloadImage();
                break;
            case android.R.id.home:
                // Returns the launching intent itself with extra results, so the caller also
                // receives its own list_photo and other original extras back.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("KEY FAVOURITE", isFavourite);
                // The position of the photo on screen, which handleFavouriteResult removes.
                returnIntent.putExtra("image_position", viewPager.getCurrentItem());
                // setResult has to come before onBackPressed so the result is in place when the
                // activity finishes.
                setResult(RESULT_OK, returnIntent);
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the download request uses this code; any other code is ignored.
            case 0:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadImage();
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The View argument is not used. The captured bitmap only confirms that the image is
     * displayed. SetWallpaperActivity instead receives a file path under originalDir, built from
     * the category name and the filename.
     */
    public void setWallpaper(View view) {
        PhotoView photoView = currentPhotoView();
        Bitmap wallpaperBitmap = CommonUtils.getBitmapFromView(photoView);
        if (wallpaperBitmap == null) {
            Toast.makeText(this,
                    getString(R.string.wallpaper_not_ready), Toast.LENGTH_SHORT).show();
        } else {
            // A wallpaper request is counted as a download.
            eventTracker.incrementLog("download", currentPhoto.getCategoryId(), currentPhoto.getId());
            Intent intent = new Intent(this, SetWallpaperActivity.class);
            String categoryName = favouriteStore.getCategoryName(currentPhoto.getCategoryId());
            filePath = CommonUtils.getImageUri(categoryName,
                    currentPhoto.getFilename(), AppPaths.originalDir);
            intent.putExtra("file_path", filePath);
            intent.putExtra("photo_id", currentPhoto.getId());
            startActivity(intent);
        }
    }
}
