/*
 * Shows the viewing history as a two-column photo grid and offers a menu action that clears it
 * after confirmation. The database is obtained in onAttach and the list view in onCreateView.
 * onActivityCreated enables the menu and starts a background load, and when that load finishes a
 * GeneralAdapter over the loaded list is set on the grid. Clearing empties both the adapter and
 * the history table.
 */
package sig.skreen.unique.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import sig.skreen.unique.R;
import sig.skreen.unique.adapters.GeneralAdapter;
import sig.skreen.unique.customviews.ConfirmDialog;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.utils.PhotoDatabase;

public class HistoryFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private PhotoDatabase database;
    /**
     * Starts as an empty list so the clear menu item can check its size before the load finishes;
     * the load then replaces it.
     */
    private ArrayList<Photo> historyItems = new ArrayList<>();
    private GeneralAdapter adapter;

    private void loadHistory() {
        new HistoryLoadTask().execute();
    }

    /**
     * Reads the history off the main thread and binds it on the main thread in onPostExecute.
     */
    private class HistoryLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            historyItems = database.getHistory();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter is built for each load result.
            adapter = new GeneralAdapter(getActivity(), historyItems);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The positive button clears the adapter and the database, then shows a toast; both buttons
     * dismiss the dialog.
     */
    private void confirmClear() {
        new ConfirmDialog(context)
                .setTitle(getString(R.string.clear_dialog_title))
                .setIcon(R.drawable.ic_delete_white_24dp)
                .setContent(getString(R.string.clear_dialog_message))
                .setListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(ConfirmDialog dialog) {
                        // Reached only when historyItems is non-empty, which means the load has
                        // already replaced the initial empty list.
                        adapter.clearItems();
                        database.clearHistory();
                        Toast.makeText(context, getString(R.string.clear_all), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcv_general);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Getting the database on attach means it is ready before onActivityCreated starts the
        // load.
        this.database = PhotoDatabase.getInstance(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_history_clear_all:
                // An empty history only shows a toast.
                if (historyItems.size() > 0) {
                    confirmClear();
                } else {
                    Toast.makeText(context, getString(R.string.clear_no_photos), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Every menu item is reported as handled.
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        loadHistory();
    }
}
