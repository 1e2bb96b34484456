/*
 * Shows either favourite photos (type 2) or viewing history (any other type) in a two-column grid,
 * and supports multi-select deletion through a support action mode. The type is read from the
 * arguments in onCreateView, and onActivityCreated starts a background load whose result builds a
 * MultiChoiceAdapter. A long press, or a tap while the action mode is open, toggles an item's
 * check overlay and checked state. The first toggle starts the action mode with an
 * ActionModeCallback that receives this fragment and the adapter. The clear menu item asks for
 * confirmation, then either wipes the whole list or deletes only the checked items, in both the
 * adapter and the database.
 */
package sig.skreen.unique.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import sig.skreen.unique.R;
import sig.skreen.unique.adapters.MultiChoiceAdapter;
import sig.skreen.unique.callbacks.ActionModeCallback;
import sig.skreen.unique.customviews.ConfirmDialog;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.utils.CommonUtils;
import sig.skreen.unique.utils.PhotoDatabase;

public class FavouriteFragment extends Fragment {

    private Context context;
    private ArrayList<Photo> favourites;
    private MultiChoiceAdapter adapter;
    private RecyclerView recyclerView;
    private PhotoDatabase database;
    /**
     * 2 selects favourites; any other value selects history.
     */
    private int fragmentType;
    /**
     * Non-null while selection mode is active; it decides whether a tap opens the photo or toggles
     * its selection.
     */
    private ActionMode actionMode;

    /**
     * Records whether every item is checked, so toggleSelectAll knows whether to check all or
     * clear all.
     */
    private boolean allSelected = false;

    private void loadFavourites() {
        new FavouriteLoadTask().execute();
    }

    private void updateActionModeTitle() {
        // The title counts the adapter's checked items, for example "3 selected"; actionMode must
        // already be open.
        actionMode.setTitle(adapter.getCheckedCount() + " selected");
    }

    /**
     * The type travels in the arguments, so it is restored when the system recreates the fragment.
     */
    public static FavouriteFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", type);
        FavouriteFragment fgm = new FavouriteFragment();
        fgm.setArguments(bundle);
        return fgm;
    }

    private class FavouriteLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The database is obtained here, so database is set only once this task has run; the
            // delete and clear handlers depend on that.
            database = PhotoDatabase.getInstance(context);
            if (fragmentType == 2) {
                favourites = database.getFavourites();
            } else {
                favourites = database.getHistory();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // adapter and the final list exist only after this runs, so the menu and selection
            // handlers that use them expect the load to have finished.
            adapter = new MultiChoiceAdapter(getActivity(), favourites,
                    new MultiChoiceAdapter.ItemActionListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (actionMode != null) {
                                toggleSelection(position);
                            } else {
                                int isFav;
                                // Passes 1 to the photo viewer for favourites and 0 for history,
                                // together with the whole list and the tapped position.
                                isFav = fragmentType == 2 ? 1 : 0;
                                CommonUtils.showImages(getActivity(), position, isFav, favourites);
                            }
                        }

                        @Override
                        public void onItemLongClick(int position) {
                            toggleSelection(position);
                        }
                    });
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Flips one item's overlay on screen and its checked state in the adapter. It then opens the
     * action mode on the first selection, or refreshes the title on later ones. The item's view is
     * looked up by position, so the item must be on screen.
     */
    private void toggleSelection(int position) {

        RelativeLayout layout = (RelativeLayout) recyclerView.getLayoutManager()
                .findViewByPosition(position)
                .findViewById(R.id.layout_multi_choice_check);
        CommonUtils.toggleVisibility(layout);
        adapter.toggleChecked(position);

        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback(this, adapter));
        } else {
            updateActionModeTitle();
        }

        // Kept in step for toggleSelectAll: for example, checking the last unchecked item of 5
        // makes the count 5 and sets this to true.
        allSelected = adapter.getCheckedCount() == favourites.size();
    }

    /**
     * Switches between all checked and none checked. Overlays on visible items are shown or hidden
     * first, then the adapter is checked or cleared, the title is updated and the flag is
     * inverted.
     */
    public void toggleSelectAll() {
        int state;
        for (int i = 0; i < favourites.size(); i++) {
            // If everything is already selected the overlays are hidden; otherwise they are shown.
            state = allSelected ? View.GONE : View.VISIBLE;
            View itemView = recyclerView.getLayoutManager().findViewByPosition(i);
            // Items scrolled off screen have no view to update
            if (itemView != null) {
                itemView.findViewById(R.id.layout_multi_choice_check).setVisibility(state);
            }
        }

        if (allSelected) {
            adapter.clearChecked();
        } else {
            adapter.checkAll();
        }

        updateActionModeTitle();
        allSelected = !allSelected;
    }

    /**
     * Hides the overlays of checked items that are still on screen, then clears the adapter's
     * checks and refreshes the title, which needs an open action mode.
     */
    public void clearSelection() {
        SparseBooleanArray checkedItems = adapter.getCheckedItems();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                View itemView = recyclerView.getLayoutManager().findViewByPosition(checkedItems.keyAt(i));
                if (itemView != null) {
                    RelativeLayout layout = (RelativeLayout) itemView
                            .findViewById(R.id.layout_multi_choice_check);

                    layout.setVisibility(View.GONE);
                }
            }
        }
        adapter.clearChecked();
        updateActionModeTitle();
    }

    /**
     * Dropping the reference makes the next tap open photos again and lets the next selection
     * start a new action mode.
     */
    public void clearActionMode() {
        if (actionMode != null) {
            actionMode = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables this fragment's options menu, which holds the clear item.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_general);

        // Read before onActivityCreated starts the load, which needs the type.
        fragmentType = getArguments().getInt("fragment_type");

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favourite, menu);
    }

    public void confirmClearAll() {
        // The message depends on the mode: it clears everything when no selection is active and
        // deletes only the selection otherwise.
        new ConfirmDialog(context)
                .setTitle(getString(R.string.all_delete))
                .setIcon(R.drawable.ic_delete_white_24dp)
                .setContent(actionMode == null ? getString(R.string.clear_dialog_message)
                        : getString(R.string.all_delete_selected_photos))
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(ConfirmDialog dialog) {
                        // With no action mode, the whole list and its matching table are cleared;
                        // otherwise only the checked items are deleted.
                        if (actionMode == null) {
                            adapter.clearItems();
                            if (fragmentType == 2) {
                                database.clearFavourites();
                            } else {
                                database.clearHistory();
                            }
                            Toast.makeText(context, getString(R.string.clear_all), Toast.LENGTH_SHORT).show();
                        } else {
                            deleteSelected();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Walks the checked entries from the highest position down. SparseBooleanArray keeps its keys
     * sorted, so removing later positions first keeps earlier positions valid. For example, with 1
     * and 4 checked, 4 is removed before 1. Each database id is read from the adapter before its
     * row is removed.
     */
    public void deleteSelected() {
        SparseBooleanArray checkedItems = adapter.getCheckedItems();
        for (int i = checkedItems.size() - 1; i >= 0; i--) {
            if (checkedItems.valueAt(i)) {
                if (fragmentType == 2) {
                    database.unsetFavourite((int) adapter.getItemId(checkedItems.keyAt(i)));
                } else {
                    database.clearHistoryItem((int) adapter.getItemId(checkedItems.keyAt(i)));
                }
                adapter.removeItem(checkedItems.keyAt(i));
            }
        }
        Toast.makeText(getActivity(), checkedItems.size() + " item deleted.", Toast.LENGTH_SHORT).show();
        // Ends selection mode; this needs an open action mode.
        actionMode.finish();
    }

    /**
     * Handles the viewer's result. When the photo was unfavourited, it is removed by position from
     * both the database and the adapter. A missing flag defaults to still favourite, and a missing
     * position defaults to 0.
     */
    public void handleFavouriteResult(Intent data) {
        boolean isFavourite = data.getBooleanExtra("KEY FAVOURITE", true);
        if (!isFavourite) {
            int position = data.getIntExtra("image_position", 0);
            database.unsetFavourite(favourites.get(position).getId());
            adapter.removeItem(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_favourite_clear_all:
                // An empty list only shows a toast instead of the dialog.
                if (favourites.size() > 0) {
                    confirmClearAll();
                } else {
                    Toast.makeText(context, getString(R.string.clear_no_photos), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Returns true for every item, so any selection is reported as handled here.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadFavourites();
    }
}
