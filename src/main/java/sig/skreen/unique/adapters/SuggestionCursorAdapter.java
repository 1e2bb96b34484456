/*
 * Renders search suggestions from a cursor in a list. getView moves the cursor to the row and
 * reads the first from column. It shows that text with the current query highlighted as HTML, and
 * tapping the row passes the suggestion to OnSuggestionClickListener. A row whose text equals the
 * localized all_no_result string is a placeholder. It is drawn in italics with a different icon
 * and swallows all touches.
 */
package sig.skreen.unique.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import sig.skreen.unique.R;
import sig.skreen.unique.utils.CommonUtils;

public class SuggestionCursorAdapter extends SimpleCursorAdapter {

    private Cursor cursor;
    private Context context;
    private String[] fromColumns;
    private int[] toViewIds;
    private int layoutId;
    private String query;
    private OnSuggestionClickListener listener;

    public SuggestionCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, OnSuggestionClickListener listener) {
        super(context, layout, c, from, to, flags);
        // A separate reference is kept because getView reads the cursor directly; changeCursor
        // keeps it current.
        this.cursor = c;
        this.context = context;
        this.fromColumns = from;
        this.toViewIds = to;
        this.layoutId = layout;
        this.listener = listener;
    }


    // replaces the cursor and keeps a reference to it
    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        // super.changeCursor closes the old cursor, so without this line getView would keep
        // reading a closed cursor.
        this.cursor = c;
    }

    /**
     * The query is used only when rows are next bound, so it must be set before the list redraws
     * for the highlight to match.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (cursor == null) {
            // no cursor, so there is no view to show
        } else {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(layoutId, null);
            } else {
                view = convertView;
            }

            // Only the first from column and the first target view are used; any other mappings
            // are ignored by this getView.
            TextView text = (TextView) view.findViewById(toViewIds[0]);
            ImageView icon = (ImageView) view.findViewById(R.id.imageview_suggestion_item);
            if (cursor.moveToPosition(position)) {
                final String suggestion = cursor.getString(cursor.getColumnIndex(fromColumns[0]));
                if (suggestion.equals(context.getString(R.string.all_no_result))) {
                    // when there's no result at all
                    text.setText(suggestion);
                    text.setTypeface(null, Typeface.ITALIC);
                    // Returning true consumes every touch. A recycled row may still carry the
                    // click listener from an earlier real suggestion, and consuming touches keeps
                    // that listener from firing on the placeholder.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    icon.setImageResource(R.drawable.ic_crying_black_24dp);
                } else {
                    // Resets the typeface, since a recycled placeholder row would otherwise stay
                    // italic.
                    text.setTypeface(null, Typeface.NORMAL);
                    // Returning false passes touches on to click handling. This replaces the
                    // consuming listener a recycled placeholder row may still carry.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    // highlightText returns markup for the query inside the suggestion, and
                    // Html.fromHtml turns it into styled text.
                    text.setText(Html.fromHtml(CommonUtils.highlightText(context, query, suggestion)));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The suggestion is final so that this listener reports the text bound
                            // in this call, not whatever the cursor points at later.
                            listener.onSuggestionClick(suggestion);
                        }
                    });
                    icon.setImageResource(R.drawable.ic_search_black_24dp);
                }

            }

        }
        return view;
    }

    public interface OnSuggestionClickListener {
        public void onSuggestionClick(String suggestion);
    }
}
