package sig.skreen.unique.activities;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;

import sig.skreen.unique.R;
import sig.skreen.unique.utils.CommonUtils;

/**
 * Shows the image at the "file_path" extra and sets it as the device wallpaper.
 */
public class SetWallpaperActivity extends AppCompatActivity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        imageView = (ImageView) findViewById(R.id.img_set_wallpaper);

        ImageLoader.getInstance().loadImage(getIntent().getStringExtra("file_path"), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Toast.makeText(SetWallpaperActivity.this, R.string.all_fail_load_image, Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btn_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = CommonUtils.getBitmapFromView(imageView);
                if (bitmap == null) {
                    Toast.makeText(SetWallpaperActivity.this, R.string.wallpaper_not_ready, Toast.LENGTH_SHORT).show();
                } else {
                    new SetWallpaperTask().execute(bitmap);
                }
            }
        });
    }

    /**
     * Sets the wallpaper off the main thread behind a loading dialog, then closes the screen.
     */
    private class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = CommonUtils.createLoadingDialog(SetWallpaperActivity.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            try {
                WallpaperManager.getInstance(SetWallpaperActivity.this).setBitmap(bitmaps[0]);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            progressDialog.cancel();
            Toast.makeText(SetWallpaperActivity.this,
                    done ? R.string.wallpaper_set : R.string.wallpaper_failed, Toast.LENGTH_SHORT).show();
            if (done) {
                CommonUtils.finishWithAnimation(SetWallpaperActivity.this);
            }
        }
    }
}
