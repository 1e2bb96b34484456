/*
 * Pages through full-size photos. instantiateItem inflates a page and starts an asynchronous load
 * of the original-size image. A progress bar is visible while the load runs, and on completion the
 * bitmap goes into a zoomable PhotoView. On failure the bar is hidden and a toast is shown. Each
 * page's view doubles as its page key: instantiateItem returns it, isViewFromObject compares by
 * identity and destroyItem removes it from the container.
 */
package sig.skreen.unique.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import sig.skreen.unique.R;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.storage.AppPaths;
import sig.skreen.unique.utils.CommonUtils;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * This initial empty list is replaced in the constructor, so the adapter pages over the
     * caller's list object.
     */
    private List<Photo> items = new ArrayList<>();
    private Context context;

    private LayoutInflater inflater;

    public PhotoPagerAdapter (Context context, List<Photo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    // instantiate the page at the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // get show image
        Photo item = items.get(position);

        // get category name
        String categoryName = item.getCategory(context).getName();

        // get uri
        String uri = CommonUtils.getImageUri(categoryName, item.getFilename(), AppPaths.originalDir);

        // get the view
        View view = inflater.inflate(R.layout.item_viewpager_show_image, null);

        // get widget
        final PhotoView photoView = (PhotoView) view.findViewById(R.id.img_show_image_item);
        // The views are final because the loading listener uses them after instantiateItem has
        // returned.
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_show_image_item);


        // load image
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // The bar is hidden on both the success and the failure path, so it never stays
                // visible once loading ends.
                progressBar.setVisibility(View.GONE);

                // put image
                photoView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, R.string.all_fail_load_image, Toast.LENGTH_SHORT).show();
            }
        });

        // The page must be in the container before it is returned, because ViewPager expects
        // instantiateItem to have added it.
        container.addView(view);

        // Tagging the view with its index lets code that holds only the page view find out which
        // position it shows.
        view.setTag(position);

        return view;
    }

    // remove the page view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View)object);
    }

    // whether the view belongs to the page object
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == o;
    }

    // page count
    @Override
    public int getCount() {
        return items.size();
    }
}
