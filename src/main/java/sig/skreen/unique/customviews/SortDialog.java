/*
 * Bottom sheet with a single-choice list of the sort types in the sort_type array. On open, it
 * checks the choice saved under SORT TYPE in share_pref, defaulting to the first row. A tap
 * notifies the SortListener, saves the row index and closes the sheet.
 */
package sig.skreen.unique.customviews;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import sig.skreen.unique.R;
import sig.skreen.unique.callbacks.SortListener;

public class SortDialog extends BottomSheetDialogFragment {
    SortListener sortListener;

    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final SharedPreferences prefs = getContext().getSharedPreferences("share_pref", Context.MODE_PRIVATE);

        // Index into sort_type, or 0 when nothing has been saved.
        int selectedType = prefs.getInt("SORT TYPE", 0);

        View view = View.inflate(getContext(), R.layout.sort_dialog_layout, null);
        dialog.setContentView(view);

        ListView listView = (ListView) view.findViewById(R.id.lv_sort_dialog);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.sort_type));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(selectedType, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, taps neither save the choice nor close the sheet.
                if (sortListener != null) {
                    sortListener.onSortSelected(view, position);
                    // Saved after notifying, so the listener cannot yet read the new value from
                    // preferences.
                    prefs.edit().putInt("SORT TYPE", position).apply();
                    dismiss();
                }
            }
        });
    }
}
