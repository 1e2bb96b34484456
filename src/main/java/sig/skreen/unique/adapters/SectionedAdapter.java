/*
 * Wraps another RecyclerView.Adapter and inserts header rows into its grid. headers is keyed by
 * display position. setHeaders turns each header's position in the wrapped list into a display
 * position by adding the count of headers before it, and wrappedPosition maps back by subtracting
 * them. View type 0 is reserved for headers, and wrapped types are shifted up by one. The
 * constructor needs the RecyclerView to already have a GridLayoutManager, whose span lookup makes
 * each header fill a whole row.
 */
package sig.skreen.unique.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Updated only in onChanged. It starts true, so until the wrapped adapter first reports a full
     * change, headers are counted whatever the wrapped count is.
     */
    private boolean hasItems = true;
    private int headerLayoutId;
    private int headerTextId;
    private RecyclerView.Adapter wrappedAdapter;

    private SparseArray<Header> headers = new SparseArray<Header>();

    public SectionedAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        this.headerLayoutId = sectionResourceId;
        this.headerTextId = textResourceId;
        this.wrappedAdapter = baseAdapter;
        this.context = context;

        // refresh whenever the wrapped adapter's data changes
        this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                SectionedAdapter.this.notifyDataSetChanged();
            }
        });
        // headers span the whole row
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, for example, a header takes all 3 columns and every
                // wrapped item takes 1.
                return isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View view, int textResourceId) {
            super(view);
            titleView = (TextView) view.findViewById(textResourceId);
        }
    }

    public static class Header {
        int position;
        int originalPosition;
        CharSequence title;

        /**
         * position stays 0 until setHeaders computes it from originalPosition.
         */
        public Header(int originalPosition, CharSequence title) {
            this.originalPosition = originalPosition;
            this.title = title;
        }
    }

    // item count
    @Override
    public int getItemCount() {
        // For example, 10 photos and 2 headers give 12 rows; if the wrapped adapter is empty, the
        // count is 0 and the headers vanish as well.
        return hasItems ? wrappedAdapter.getItemCount() + headers.size() : 0;
    }


    // item id
    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index, so the first header gets
        // MAX_VALUE and the second gets MAX_VALUE minus 1.
        return isHeaderPosition(position) ? Integer.MAX_VALUE - headers.indexOfKey(position) : wrappedAdapter.getItemId(wrappedPosition(position));
    }

    // bind view holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            ((HeaderViewHolder) holder).titleView.setText(headers.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, wrappedPosition(position));
        }
    }

    /**
     * The array passed in is sorted in place, so the caller's array order changes.
     */
    public void setHeaders(Header[] headers) {
        this.headers.clear();

        // The sort is needed because the offset below counts the headers already placed, which is
        // correct only in ascending order.
        Arrays.sort(headers, new Comparator<Header>() {
            @Override
            public int compare(Header lhs, Header rhs) {
                return (lhs.originalPosition == rhs.originalPosition) ? 0 : ((lhs.originalPosition < rhs.originalPosition) ? -1 : 1);
            }
        });

        int offset = 0;
        for (Header header : headers) {
            // Example: headers at original positions 0 and 3 get display positions 0 and 4.
            // Display rows 1 to 3 then hold wrapped items 0 to 2, and row 5 holds wrapped item 3.
            header.position = header.originalPosition + offset;
            // append is the cheap path for SparseArray because the keys arrive in ascending order.
            this.headers.append(header.position, header);
            offset++;
        }

        notifyDataSetChanged();
    }

    // view type: 0 for headers, wrapped types shifted by one
    @Override
    public int getItemViewType(int position) {
        // The shift keeps 0 free for headers. This requires wrapped view types to be non-negative,
        // since a wrapped type of -1 would become 0.
        return isHeaderPosition(position) ? 0 : wrappedAdapter.getItemViewType(wrappedPosition(position)) + 1;
    }

    // create view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
            holder = new HeaderViewHolder(v, headerTextId);
        } else {
            // Undoes the +1 shift applied in getItemViewType.
            holder = wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
        }
        return holder;
    }

    /**
     * Trace with headers at display positions 0 and 4 and a position of 5: both headers are at or
     * before 5, so the offset is -2 and the result is wrapped index 3. A header position returns
     * -1.
     */
    public int wrappedPosition(int position) {
        int offset = 0;
        if (isHeaderPosition(position)) {
            return -1;
        } else {
            for (int iterate = 0; iterate < headers.size(); iterate++) {
                // The loop stops at the first header after the position, because the keys are in
                // ascending order.
                if (headers.valueAt(iterate).position <= position) {
                    offset--;
                } else {
                    break;
                }
            }
        }
        return position + offset;
    }

    public boolean isHeaderPosition(int position) {
        // SparseArray.get returns null for an absent key, so any position without a header reads
        // as an item.
        return headers.get(position) != null;
    }
}
