/*
 * Bottom sheet that lists the apps able to receive a shared image and sends the image to the one
 * tapped. setImage supplies the target path and bitmap before the sheet is shown. setupDialog
 * builds the app grid, and a tap stores the chosen app and starts ShareTask. In the background,
 * the task writes the bitmap to the path if no file is there and sets shareUri. Back on the UI
 * thread, it launches an explicit ACTION_SEND to that app, or shows a failure toast.
 */
package sig.skreen.unique.customviews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import sig.skreen.unique.R;
import sig.skreen.unique.adapters.ShareAppAdapter;
import sig.skreen.unique.utils.CommonUtils;

public class ShareDialog extends BottomSheetDialogFragment {
    private String mimeType;
    private String imagePath;
    private Bitmap bitmap;
    /**
     * Cached after the first successful preparation, so later taps skip the file work.
     */
    private Uri shareUri;
    private ResolveInfo selectedApp;
    private GridView appGrid;

    /**
     * An existing file is shared as is and never rewritten. Otherwise parent folders are created
     * and the bitmap is written as JPEG at quality 100.
     */
    private void prepareShareFile() throws IOException {
        File file = new File(imagePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            FileOutputStream outputStream = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            CommonUtils.scanMediaFile(getContext(), imagePath);
            outputStream.flush();
            outputStream.close();
        }
        // Set even when the file already existed, which marks the share as ready.
        shareUri = Uri.fromFile(new File(imagePath));
    }

    private void shareToApp(ResolveInfo info) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Naming the exact activity sends the intent straight to the chosen app without a chooser.
        shareIntent.setComponent(new ComponentName(info.activityInfo.packageName,
                info.activityInfo.name));
        getContext().startActivity(shareIntent);
        dismiss();
    }

    /**
     * Must be called before the sheet is shown, because ShareTask reads both fields.
     */
    public ShareDialog setImage(String path, Bitmap bitmap) {
        this.imagePath = path;
        this.bitmap = bitmap;
        return this;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.dialog_share_bottom_sheet, null);
        dialog.setContentView(view);
        // Matches the JPEG format that prepareShareFile writes.
        mimeType = "image/jpeg";

        final List<ResolveInfo> apps = CommonUtils.getShareActivities(getContext());

        appGrid = (GridView) view.findViewById(R.id.gridViewApps);
        appGrid.setAdapter(new ShareAppAdapter(getContext(), apps));
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // selectedApp is read in onPostExecute, after the background work finishes.
                selectedApp = apps.get(position);
                new ShareTask().execute();
            }
        });

        // The content view's parent is the bottom sheet container, whose layout params carry the
        // behavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        final CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // Skipped when the container has no BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // Swiping the sheet fully away also dismisses the fragment.
                        ShareDialog.this.dismiss();
                    }
                    // When the grid is scrolled past its first row, a drag is forced back to
                    // expanded, so the gesture scrolls the grid instead of pulling the sheet down.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        if (appGrid.getFirstVisiblePosition() > 0) {
                            ((BottomSheetBehavior) behavior)
                                    .setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });
        }
    }

    private class ShareTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.createLoadingDialog(getContext());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Skips the file work when an earlier tap already prepared it.
            if (shareUri == null) {
                try {
                    prepareShareFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // shareUri stays null when the file could not be written
            if (shareUri != null) shareToApp(selectedApp);
            else Toast.makeText(getContext(), R.string.show_image_save_failed, Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
        }
    }
}
