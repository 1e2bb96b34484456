package sig.skreen.unique.callbacks;

import android.support.v7.view.b_2;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import sig.skreen.unique.R;
import sig.skreen.unique.adapters.MultiChoiceAdapter;
import sig.skreen.unique.fragments.FavouriteFragment;

/**
 * Forwards actions from menu_action_mode to the FavouriteFragment host. Unknown item ids are
 * ignored but still reported as handled.
 */
public class ActionModeCallback implements b_2.a_2 {
    private MultiChoiceAdapter adapter;
    private FavouriteFragment host;

    public ActionModeCallback(FavouriteFragment host, MultiChoiceAdapter adapter) {
        this.adapter = adapter;
        this.host = host;
    }

    @Override
    public boolean a(b_2 mode, Menu menu) {
        MenuInflater inflater = mode.a();
        inflater.inflate(R.menu.menu_action_mode, menu);
        mode.b("1 selected");
        return true;
    }

    @Override
    public boolean b(b_2 mode, Menu menu) {
        return false;
    }

    @Override
    public boolean a(b_2 mode, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_acm_select_all:
                host.toggleSelectAll();
                break;
            case R.id.menu_acm_clear_multi:
                host.confirmClearAll();
                break;
        }
        return true;
    }

    @Override
    public void a(b_2 mode) {
        host.clearSelection();
        host.clearActionMode();
    }
}
