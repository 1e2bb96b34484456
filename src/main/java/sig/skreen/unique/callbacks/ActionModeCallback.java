/*
 * Contextual action bar for multi-selection in FavouriteFragment. It forwards the select-all and
 * clear actions to the fragment and resets the fragment's selection when the mode ends.
 */
package sig.skreen.unique.callbacks;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import sig.skreen.unique.R;
import sig.skreen.unique.adapters.MultiChoiceAdapter;
import sig.skreen.unique.fragments.FavouriteFragment;

public class ActionModeCallback implements ActionMode.Callback {
    private MultiChoiceAdapter adapter;
    private FavouriteFragment host;

    public ActionModeCallback(FavouriteFragment host, MultiChoiceAdapter adapter) {
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_action_mode, menu);
        // The mode starts with one item selected, so the title begins at one.
        mode.setTitle("1 selected");
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_acm_select_all:
                host.toggleSelectAll();
                break;
            case R.id.menu_acm_clear_multi:
                host.confirmClearAll();
                break;
        }
        // Every click is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The selection is cleared before the fragment drops its reference to the mode.
        host.clearSelection();
        host.clearActionMode();
    }
}
