/*
 * Static helpers used across the app's screens. They read three values from a native library,
 * convert dp to pixels, get the screen size, extract a zip into a single file, and build HTML that
 * highlights a term. They also choose a local or remote image URI, open and close activities with
 * a slide animation, save a bitmap as a JPEG and announce it to the media scanner, and check the
 * network, dates and share targets. The class keeps no state of its own. Only saveBitmap calls
 * another method here, scanMediaFile.
 */
package sig.skreen.unique.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sig.skreen.unique.R;
import sig.skreen.unique.activities.ShowImageActivity;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.storage.AppPaths;

public class CommonUtils {

    static {
        // Runs once, when the class is first used, so any call here, even dpToPx, loads the native
        // library first; if the library cannot be loaded, class initialisation fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("keys-lib");
    }

    /**
     * This and the next two values come from the native library loaded above, with no Java
     * fallback.
     */
    public static native String getApiKey();

    public static native String getLinkFile();

    public static native String getBaseUrl();

    /**
     * Adding 0.5 before the cast rounds a non-negative result to the nearest pixel: 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.0, so 5, while 10 dp at density 2.625 gives 26.25 + 0.5,
     * which truncates to 26.
     */
    public static int dpToPx(Activity activity, int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns null when the view has no drawable or its drawable is not a BitmapDrawable, so
     * callers must check before using the result.
     */
    public static Bitmap getBitmapFromView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return bitmap;
    }

    /**
     * Returns the default display's width and height in pixels, as reported by getMetrics for this
     * activity's window manager.
     */
    public static Point getScreenSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Reads zipFile entry by entry and returns the File for location; directory entries only make
     * sure a directory exists and write nothing.
     */
    public static File unzip(String zipFile, String location) throws IOException {
        File zip = new File(zipFile);
        File destination = new File(location);
        ZipInputStream zipInputStream = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zip))
        );
        int BUFFER_SIZE = 8192;
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((ze = zipInputStream.getNextEntry()) != null) {
                // A directory entry checks the destination path itself, while a file entry checks
                // the destination's parent, so extracting to a not-yet-existing directory tree
                // creates it here.
                File unzipFile = (ze.isDirectory()) ? destination
                        : (destination.getParentFile());
                if (!unzipFile.isDirectory() && !unzipFile.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            unzipFile.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    continue;
                }
                // Every file entry is written to the destination file itself
                FileOutputStream fout = new FileOutputStream(destination);
                while ((count = zipInputStream.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                // Closed after each entry, so a later entry reopens and overwrites the same
                // destination file.
                fout.close();
            }
        } finally {
            // The zip stream is closed even when a directory cannot be made or a read fails; the
            // exception still propagates to the caller.
            zipInputStream.close();
        }
        return destination;
    }

    /**
     * Wraps every occurrence of text in source, in both its given form and its
     * first-letter-capitalised form, in bold font tags coloured with the accent colour. For
     * example, "cat" in "Cat and cat" wraps both words. The result is HTML for the caller to
     * render.
     */
    public static String highlightText(Context context, String text, String source) {
        // Masking with 0x00ffffff drops the alpha byte, so an opaque colour 0xFFFF4081 becomes the
        // hex string "ff4081".
        String hexColor = Integer.toHexString(ContextCompat.getColor(context,
                R.color.accent_color) & 0x00ffffff);
        String colorHl = "<b><font color=#" + hexColor + ">";

        // text must hold at least one character, or substring throws
        // StringIndexOutOfBoundsException.
        String textUpper = text.substring(0, 1).toUpperCase() +
                text.substring(1);
        String textReplaceUpper = source.replace(textUpper, colorHl + textUpper +
                "</font></b>");

        // The second pass is case-sensitive, so it only matches occurrences left as typed and does
        // not touch the capitalised matches already wrapped.
        return textReplaceUpper.replace(text, colorHl + text + "</font></b>");
    }

    public static String getImageUri(String path, String filename, String baseUrl) {
        File file = new File(AppPaths.storageDir + File.separator + filename + ".jpg");
        String imgUri = "file://" + file.getPath();
        if (!file.exists()) {
            imgUri = baseUrl + path + File.separator + filename + ".jpg";
        }

        return imgUri;
    }

    public static void showImages(Activity activity, int position, int requestCode,
                                  List<Photo> photos) {
        Intent intent = new Intent(activity, ShowImageActivity.class);
        intent.putExtra("image_position", position);
        // photos must be an ArrayList, or this cast throws ClassCastException.
        intent.putParcelableArrayListExtra("list_photo", (ArrayList<Photo>) photos);
        activity.startActivityForResult(intent, requestCode);
        // Must follow the start call so the slide animation applies to the transition just begun.
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

    }

    public static void startActivityWithAnimation(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    /**
     * Writes bitmap to path as a JPEG, making missing parent directories, and reports the outcome
     * in a toast; a null bitmap only shows the "not ready" toast.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String path) {
        if (bitmap != null) {
            try {
                new File(path).getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(path);
                // Quality 100 is the highest JPEG setting; the path is then handed to
                // scanMediaFile so it can appear in media apps.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                scanMediaFile(context, path);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.show_image_save_failed, Toast.LENGTH_SHORT).show();
                // Returning here skips the success toast below.
                return;
            }
            String message = context.getString(R.string.show_image_saved) + path;
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, R.string.wallpaper_not_ready,
                    Toast.LENGTH_SHORT).show();
    }

    public static void scanMediaFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    /**
     * Any visibility other than GONE, including INVISIBLE, becomes GONE; only GONE becomes
     * VISIBLE.
     */
    public static void toggleVisibility(View view) {
        view.setVisibility(view.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1. An IOException is printed and
     * swallowed. Neither stream is closed here, so the caller closes both.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        byte[] buff = new byte[1024];
        int len;
        try {
            while ((len = input.read(buff)) > 0) {
                output.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds but does not show the dialog; the caller calls show and later dismiss.
     */
    public static ProgressDialog createLoadingDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.all_loading));
        return dialog;

    }

    /**
     * Returns false when there is no active network, and true while one is connected or still
     * connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Parses originDate with originPattern and formats it with targetPattern, both in the default
     * locale; for example, patterns "yyyy-MM-dd" to "dd/MM/yyyy" just reorder the fields.
     */
    public static String reformatDate(String originDate, String originPattern,
                                      String targetPattern) {
        SimpleDateFormat originSdf = new SimpleDateFormat(originPattern,
                Locale.getDefault());
        SimpleDateFormat targetSdf = new SimpleDateFormat(targetPattern,
                Locale.getDefault());
        Date date = null;
        try {
            date = originSdf.parse(originDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A date in another form is kept as given.
            return originDate;
        }

        return targetSdf.format(date);
    }

    /**
     * Lists every activity that can receive an ACTION_SEND of a JPEG image, with no query flags.
     */
    public static List<ResolveInfo> getShareActivities(Context context) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        PackageManager packageManager = context.getPackageManager();
        return packageManager.queryIntentActivities(intent, 0);
    }

    /**
     * Finishes the activity with the same slide animation used when activities are opened here.
     */
    public static void finishWithAnimation(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }
}
