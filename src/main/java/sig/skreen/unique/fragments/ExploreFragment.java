/*
 * Hosts the explore screen: a ViewPager of four tabs (category, new, popular and shuffle) linked
 * to a TabLayout, plus a search box in the options menu that suggests category names. Views are
 * found in onViewCreated. onActivityCreated then builds the pager, gets the database and creates
 * the suggestions adapter, and only after that enables the options menu, so onCreateOptionsMenu
 * can attach that adapter to the SearchView. Each change of the query text runs a category search
 * and swaps the resulting cursor into the adapter. Choosing a suggestion opens
 * CategoryDetailActivity with the chosen name.
 */
package sig.skreen.unique.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import sig.skreen.unique.R;
import sig.skreen.unique.activities.CategoryDetailActivity;
import sig.skreen.unique.adapters.SectionsPagerAdapter;
import sig.skreen.unique.adapters.SuggestionCursorAdapter;
import sig.skreen.unique.utils.CommonUtils;
import sig.skreen.unique.utils.PhotoDatabase;

public class ExploreFragment extends Fragment {

    private Context context;
    private PhotoDatabase database;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SectionsPagerAdapter pagerAdapter;
    private SearchView searchView;
    private SuggestionCursorAdapter suggestionsAdapter;

    /**
     * Tabs are added in this order, so page index 2 is the popular list; PhotoListFragment types 0
     * and 1 choose all photos and random photos.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new CategoryFragment(), getString(R.string.tab_category_title));
        pagerAdapter.addFragment(new NewFragment(), getString(R.string.tab_new_title));
        pagerAdapter.addFragment(PhotoListFragment.newInstance(0), getString(R.string.tab_popular_title));
        pagerAdapter.addFragment(PhotoListFragment.newInstance(1), getString(R.string.tab_shuffle_title));
        viewPager.setAdapter(pagerAdapter);
        // Opens on the popular tab. An offscreen limit of 3 with four pages keeps every page alive
        // from any position, so switching tabs does not rebuild them and rerun their loads.
        this.viewPager.setCurrentItem(2);
        this.viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_explore, menu);

        MenuItem menuSearch = menu.findItem(R.id.menu_category_search);
        searchView = (SearchView) menuSearch.getActionView();

        // suggestionsAdapter is already set here only because setHasOptionsMenu is called after it
        // is created in onActivityCreated.
        searchView.setSuggestionsAdapter(suggestionsAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs a database query on the main thread for every change of the query text.
                Cursor cursor = database.searchCategories(s);

                // An empty result is replaced by a one-row cursor with id 0 whose name is the
                // no-result text, so the dropdown still shows a row. The empty cursor is closed
                // here because the adapter never takes it.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    MatrixCursor mc = new MatrixCursor(new String[]{"_id", "name"});
                    mc.addRow(new Object[]{0, getString(R.string.all_no_result)});
                    suggestionsAdapter.changeCursor(mc);
                } else {
                    // The adapter receives the query text along with the new cursor. As in
                    // CursorAdapter, changeCursor closes the cursor it replaces.
                    suggestionsAdapter.setQuery(s);
                    suggestionsAdapter.changeCursor(cursor);
                }

                return false;
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.explore_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.explore_view_pager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pager is set up here, after onViewCreated has found viewPager and tabLayout;
        // tabLayout takes its tab titles from the pager adapter.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        database = PhotoDatabase.getInstance(context);

        // Setup Search Suggestions list view
        suggestionsAdapter = new SuggestionCursorAdapter(getContext(),
                R.layout.item_searchview_suggestion, null,
                new String[]{"name"},
                new int[]{R.id.textview_suggestion_item},
                SuggestionCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, new SuggestionCursorAdapter.OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(String suggestion) {
                // A tapped suggestion opens the category detail screen keyed by its name and then
                // submits that name as the search query.
                Intent intent = new Intent(getContext(), CategoryDetailActivity.class);
                intent.putExtra("CATEGORY_NAME", suggestion);

                CommonUtils.startActivityWithAnimation(getActivity(), intent);

                searchView.setQuery(suggestion, true);
            }
        });
        // Enabled last, so the menu and its SearchView hookup are built only after
        // suggestionsAdapter and database exist.
        setHasOptionsMenu(true);
    }
}
