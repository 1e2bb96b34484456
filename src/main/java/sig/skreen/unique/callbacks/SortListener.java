/*
 * Receives the row view and index chosen in SortDialog's list.
 */
package sig.skreen.unique.callbacks;

import android.view.View;

public interface SortListener {
    void onSortSelected(View view, int position);
}
