/*
 * Provides a shared base for explore tabs that show a grid list with pull-to-refresh and a
 * go-to-top button. Subclasses supply loadData, which LoadDataTask runs on a background thread,
 * and showData, which then runs on the main thread to bind the results to recyclerView. The load
 * runs once when the view is created and again after each swipe refresh. On a refresh the DataSync
 * sync is restarted, and the reload begins only from its completion callback. The database,
 * refresh layout, list and button fields are set in onViewCreated, so subclasses can rely on them
 * only from then on.
 */
package sig.skreen.unique.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import sig.skreen.unique.R;
import sig.skreen.unique.callbacks.SetupCallback;
import sig.skreen.unique.network.DataSync;
import sig.skreen.unique.utils.PhotoDatabase;

public abstract class BaseExploreFragment extends Fragment {
    protected PhotoDatabase database;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected FloatingActionButton fabGoTop;

    /**
     * Runs on the background thread of LoadDataTask with database already set, so it should only
     * fill fields; view work belongs in showData.
     */
    abstract void loadData();

    /**
     * Runs on the main thread after loadData returns, so it can read the fields loadData filled
     * and put an adapter on recyclerView.
     */
    abstract void showData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        database = PhotoDatabase.getInstance(getContext());
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_base_explore);
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_base_explore);
        fabGoTop = (FloatingActionButton) view.findViewById(R.id.fab_go_top_base_explore);

        // The first load starts only after every view is found, because showData and onPostExecute
        // use recyclerView and refreshLayout.
        new LoadDataTask().execute();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Any sync already running is cancelled before a new one starts, and the reload
                // waits for onComplete so the list is read after the sync has finished.
                DataSync.cancelAll();
                DataSync.sync(getActivity(), new SetupCallback() {
                    @Override
                    public void onComplete() {
                        new LoadDataTask().execute();
                    }
                });
            }
        });

        // Show the go-to-top button once the list is scrolled past the first rows
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The button shows once the first visible position is 3 or more and hides at 2 or
                // less. The visibility checks avoid repeated show or hide calls on every scroll
                // event. The cast assumes a GridLayoutManager, which each subclass here sets in
                // showData.
                if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 2 && fabGoTop.getVisibility() != View.VISIBLE) {
                    fabGoTop.show();
                } else if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() <= 2 && fabGoTop.getVisibility() == View.VISIBLE) {
                    fabGoTop.hide();
                }
            }
        });

        fabGoTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Pairs loadData in the background with showData and the end of the refresh spinner on the
     * main thread. A new instance is created for each run because an AsyncTask executes only once.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            loadData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showData();
            // Stops the spinner started by a swipe; it is also called after the initial load, when
            // no refresh was in progress.
            refreshLayout.setRefreshing(false);
        }
    }
}
