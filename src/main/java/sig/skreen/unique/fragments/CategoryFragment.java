/*
 * Shows all categories from the database as a two-column grid tab. The list is loaded in the
 * background through the base class, and a CategoryAdapter is built when it arrives.
 */
package sig.skreen.unique.fragments;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import java.util.ArrayList;

import sig.skreen.unique.adapters.CategoryAdapter;
import sig.skreen.unique.model.Category;

public class CategoryFragment extends BaseExploreFragment {

    private Context context;
    private ArrayList<Category> categories;
    private CategoryAdapter adapter;

    @Override
    void loadData() {
        categories = database.getAllCategories();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the layout manager in showData.
        this.context = context;
    }

    @Override
    void showData() {
        // A new adapter is built on every load, including after a refresh, so the grid shows the
        // latest query result.
        adapter = new CategoryAdapter(getActivity(), categories);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }
}
