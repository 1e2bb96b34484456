/*
 * Shows Photo items in a grid. Each row displays the photo's medium-size image, its seen and
 * download counts and its file name. The info bar is tinted with the vibrant colour Palette
 * extracts from the loaded image. Tapping an image passes its bind-time position and the whole
 * item list to CommonUtils.showImages. The items list is the caller's own object, so clearItems
 * also empties the list the caller holds.
 */
package sig.skreen.unique.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import sig.skreen.unique.R;
import sig.skreen.unique.customviews.SquareImageView;
import sig.skreen.unique.model.Category;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.storage.AppPaths;
import sig.skreen.unique.utils.CommonUtils;

import app.logging.Logger;

public class GeneralAdapter extends RecyclerView.Adapter {

    private final ArrayList<Photo> items;
    private final Activity activity;

    public GeneralAdapter(Activity activity, ArrayList<Photo> items) {
        this.activity = activity;
        this.items = items;
    }

    // item count
    @Override
    public int getItemCount() {
        return items.size();
    }

    public GeneralViewHolder inflateView(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so RecyclerView supplies default layout params when it adds
        // the row.
        final View root = LayoutInflater.from(activity).inflate(R.layout.item_recycle_view_general, null);
        return new GeneralViewHolder(root);
    }

    // bind view holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GeneralViewHolder) holder, position);
    }

    /**
     * Both parameters are final because the anonymous listeners capture them. Here position is the
     * index at bind time, while holder.getAdapterPosition() returns the row's current index when
     * the click happens.
     */
    public void bindItem(final GeneralViewHolder holder, final int position) {
        // Resets the tint before the new image loads, since a recycled holder still shows the
        // colour from its previous photo.
        holder.seenDownloadLayout.setBackgroundResource(R.color.loading);
        Photo photo = items.get(position);
        Category category = photo.getCategory(activity);
        // The URI is built by CommonUtils from the photo's category name and file name under the
        // medium-size directory.
        ImageLoader.getInstance().displayImage(CommonUtils.getImageUri(category.getName(), photo.getFilename(), AppPaths.mediumDir), holder.image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // tint the info bar with a color taken from the loaded image
                Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        Palette.Swatch swatch = palette.getVibrantSwatch();
                        if (swatch != null)
                            holder.seenDownloadLayout.setBackgroundColor(swatch.getRgb());
                    }
                });
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(holder.getAdapterPosition() + "");
                Logger.log(position + "");
                // Passes the bind-time position, a fixed 0 and the full item list; the list is the
                // same object this adapter displays.
                CommonUtils.showImages(activity, position, 0, items);
            }
        });

        // String.valueOf is needed here because setText(int) would treat the count as a string
        // resource id and look up a resource instead.
        holder.seenCount.setText(String.valueOf(photo.getSeen()));
        holder.downloadCount.setText(String.valueOf(photo.getDownload()));
        holder.photoName.setText(photo.getFilename());
    }

    // create view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateView(parent, viewType);
    }


    /**
     * items.clear() empties the caller's list too, and notifyDataSetChanged makes RecyclerView
     * re-read the count, now 0, and drop every row.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views once per holder so that binding does not repeat the
     * findViewById lookups.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {

        private SquareImageView image;
        private TextView downloadCount;
        private TextView seenCount;
        private LinearLayout seenDownloadLayout;
        private TextView photoName;

        public GeneralViewHolder(View itemView) {
            super(itemView);
            image = (SquareImageView) itemView.findViewById(R.id.imageGridView);
            downloadCount = (TextView) itemView.findViewById(R.id.tv_general_download);
            seenCount = (TextView) itemView.findViewById(R.id.tv_general_seen);
            seenDownloadLayout = (LinearLayout) itemView.findViewById(R.id.layout_seen_download);
            photoName = (TextView) itemView.findViewById(R.id.tv_general_photo_name);
        }
    }
}
