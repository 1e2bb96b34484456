/*
 * Shows Category objects as RecyclerView cards. Each holder loads the category's cover from the
 * medium-size directory through the shared ImageLoader and tints the title strip with the vibrant
 * colour Palette finds in that image. Tapping the image opens CategoryDetailActivity, passing the
 * category name. The adapter stores the caller's list itself rather than a copy, so changes to
 * that list show only after a notify call.
 */
package sig.skreen.unique.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import sig.skreen.unique.R;
import sig.skreen.unique.activities.CategoryDetailActivity;
import sig.skreen.unique.customviews.SquareImageView;
import sig.skreen.unique.model.Category;
import sig.skreen.unique.storage.AppPaths;
import sig.skreen.unique.utils.CommonUtils;

/**
 * Extends the raw Adapter type, so onBindViewHolder must cast; the cast holds because
 * onCreateViewHolder only ever returns CategoryViewHolder.
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<Category> items;

    public CategoryAdapter(Activity activity, ArrayList<Category> items) {
        this.activity = activity;
        this.items = items;
    }

    // item count
    @Override
    public int getItemCount() {
        return items.size();
    }

    public CategoryViewHolder inflateView(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's root use the RecyclerView's
        // layout params while leaving the adding of the view to RecyclerView.
        View root = LayoutInflater.from(activity).inflate(R.layout.item_recycle_view_category, parent, false);
        return new CategoryViewHolder(root);
    }

    // bind view holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        // The position must be below items.size(), which holds as long as every change to the
        // shared list is followed by a notify call.
        holder.bind(items.get(position));
    }

    // create view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateView(parent, viewType);
    }


    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private SquareImageView image;
        private TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);
            image = (SquareImageView) itemView.findViewById(R.id.img_recycle_view_category);
            title = (TextView) itemView.findViewById(R.id.tv_recycle_view_category);
        }

        void bind(final Category category) {
            // Holders are recycled, so the strip is reset to the loading colour first. Without
            // this, a reused card would keep the previous category's tint until the new palette
            // arrives.
            title.setBackgroundResource(R.color.loading);
            ImageLoader.getInstance().displayImage(CommonUtils.getImageUri(category.getName(), category.getCover(), AppPaths.mediumDir), image, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // tint the title with a color taken from the loaded image
                    Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // Palette may find no vibrant swatch; in that case the title keeps the
                            // loading colour set above.
                            Palette.Swatch swatch = palette.getVibrantSwatch();
                            if (swatch != null)
                                title.setBackgroundColor(swatch.getRgb());
                        }
                    });
                }
            });
            title.setText(category.getName());
            // The listener is replaced on every bind and captures this bind's category, so a
            // recycled card opens the category it now shows.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CategoryDetailActivity.class);
                    // The detail screen receives only the category's name, under the key
                    // CATEGORY_NAME, not the Category object itself.
                    intent.putExtra("CATEGORY_NAME", category.getName());
                    CommonUtils.startActivityWithAnimation(activity, intent);
                }
            });
        }
    }
}
