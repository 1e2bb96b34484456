/*
 * Photo grid with a selection mode. checkedItems marks selected rows by their adapter position,
 * and bindItem shows the check overlay only on those rows. Clicks and long clicks carry the
 * holder's current position to ItemActionListener, which decides what the tap means. setChecked,
 * toggleChecked, checkAll and clearChecked only change the map. The caller must call a notify
 * method afterwards so the overlays redraw. The items list is the caller's object, so removeItem
 * and clearItems change it for the caller too.
 */
package sig.skreen.unique.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MultiChoiceAdapter extends RecyclerView.Adapter {

    private final Activity activity;
    private final ArrayList<Photo> items;

    /**
     * Holds only true entries, because setChecked deletes a key instead of storing false. As a
     * result, size() always equals the number of selected rows.
     */
    private SparseBooleanArray checkedItems;

    private ItemActionListener listener;


    public MultiChoiceAdapter(Activity activity,
                              ArrayList<Photo> items,
                              ItemActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.checkedItems = new SparseBooleanArray();
        this.listener = listener;
    }

    // item count
    @Override
    public int getItemCount() {
        return items.size();
    }

    // item id
    @Override
    public long getItemId(int position) {
        // Uses the photo's id rather than its position; RecyclerView consults this only when
        // stable ids are enabled on the adapter.
        return items.get(position).getId();
    }

    public MultiChoiceViewHolder inflateView(ViewGroup parent, int viewType) {
        final View root = LayoutInflater.from(activity).inflate(R.layout.item_recyvle_view_multi_choice, null);
        return new MultiChoiceViewHolder(root);
    }

    /**
     * Unchecking deletes the key instead of storing false, which keeps getCheckedCount accurate.
     * For example, checking 2 and 5 and then unchecking 2 leaves size 1.
     */
    public void setChecked(int position, boolean checked) {
        if (checked) {
            checkedItems.put(position, checked);
        } else {
            checkedItems.delete(position);
        }
    }


    // bind view holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MultiChoiceViewHolder) holder, position);
    }

    public void bindItem(final MultiChoiceViewHolder holder, int position) {
        // Resets the tint because holders are recycled; otherwise a reused row keeps its old
        // colour until the new palette arrives.
        holder.seenDownloadLayout.setBackgroundResource(R.color.loading);
        Photo photo = items.get(position);
        Category category = photo.getCategory(activity);
        ImageLoader.getInstance().displayImage(CommonUtils.getImageUri(category.getName(), photo.getFilename(), AppPaths.mediumDir), holder.image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // tint the info bar with a color taken from the loaded image
                Palette.from(loadedImage).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        Palette.Swatch swatch = palette.getVibrantSwatch();
                        if (swatch != null) {
                            holder.seenDownloadLayout.setBackgroundColor(swatch.getRgb());
                            Logger.log("color", "onGenerated: " + swatch.getRgb());
                        }
                    }
                });
            }
        });
        holder.seenCount.setText(String.valueOf(photo.getSeen()));
        holder.downloadCount.setText(String.valueOf(photo.getDownload()));
        holder.photoName.setText(photo.getFilename());

        // SparseBooleanArray.get returns false for an absent key, so unselected rows hide the
        // overlay. This is set on every bind so that a recycled row never keeps the overlay of its
        // previous position.
        holder.checkLayout.setVisibility(checkedItems.get(position) ? View.VISIBLE : View.GONE);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("onClick: " + holder.getAdapterPosition());
                // getAdapterPosition is read at click time, not bind time, so it follows later
                // insertions or removals. It is -1 (NO_POSITION) while the row is being removed,
                // and the listener receives that value unchanged.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logger.log("onLongClick: ");
                listener.onItemLongClick(holder.getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true;
            }
        });
    }

    // create view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateView(parent, viewType);
    }


    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts selected rows only, because false entries are never stored.
     */
    public int getCheckedCount() {
        return checkedItems.size();
    }

    public void toggleChecked(int position) {
        // An absent key reads as false, so toggling an unselected position selects it and toggling
        // a selected one removes its key.
        setChecked(position, !checkedItems.get(position));
    }

    public void removeItem(int position) {
        items.remove(position);
        // notifyDataSetChanged rebinds every row instead of animating a single removal; the keys
        // in checkedItems are left as they are.
        notifyDataSetChanged();
    }


    public SparseBooleanArray getCheckedItems() {
        // Returns the live map held by this adapter, not a copy, so changes the caller makes to it
        // change the selection.
        return checkedItems;
    }


    public interface ItemActionListener {
        public void onItemClick(int itemPosition);

        public void onItemLongClick(int itemPosition);
    }

    public void checkAll() {
        // Marks each index from 0 to size minus 1. For 3 items that gives keys 0, 1 and 2, and
        // getCheckedCount then returns 3.
        for (int index = 0; index < items.size(); index++) {
            checkedItems.put(index, true);
        }
    }

    public void clearChecked() {
        // Empties the selection without redrawing; the caller must notify the adapter to hide the
        // overlays.
        checkedItems.clear();
    }


    public static class MultiChoiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Keeps the row's root view because the click and long-click listeners are attached to the
         * whole row, not just to the image.
         */
        private View rootView;
        private SquareImageView image;
        private TextView downloadCount;
        private TextView seenCount;
        private LinearLayout seenDownloadLayout;
        private TextView photoName;
        private RelativeLayout checkLayout;

        public MultiChoiceViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            image = (SquareImageView) rootView.findViewById(R.id.img_multi_choice);
            downloadCount = (TextView) rootView.findViewById(R.id.tv_multi_choice_download);
            seenCount = (TextView) rootView.findViewById(R.id.tv_multi_choice_seen);
            seenDownloadLayout = (LinearLayout) rootView.findViewById(R.id.layout_multi_choice_seen_download);
            photoName = (TextView) rootView.findViewById(R.id.tv_multi_choice_photo_name);
            checkLayout = (RelativeLayout) rootView.findViewById(R.id.layout_multi_choice_check);
        }
    }
}
