/*
 * Shows the latest photos of each category that has photos in one two-column grid, split into
 * sections with headers. loadData flattens the photos of every category into one list and records
 * a header for each category at the index where its photos begin. showData wraps a GeneralAdapter
 * in a SectionedAdapter that places those headers.
 */
package sig.skreen.unique.fragments;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import java.util.ArrayList;

import sig.skreen.unique.R;
import sig.skreen.unique.adapters.GeneralAdapter;
import sig.skreen.unique.adapters.SectionedAdapter;
import sig.skreen.unique.model.Category;
import sig.skreen.unique.model.Photo;

public class NewFragment extends BaseExploreFragment {
    private ArrayList<SectionedAdapter.Header> sections = new ArrayList<>();

    private ArrayList<Photo> items = new ArrayList<>();

    @Override
    void loadData() {
        // Both lists are cleared first because a refresh calls loadData again on the same
        // fragment.
        items.clear();
        sections.clear();
        int photoCount = 0;
        ArrayList<Category> categories = database.getCategoriesWithPhotos();
        for (Category category : categories) {
            // A header's position is the number of photos added before its category. For example,
            // categories with 3 and 5 photos get headers at 0 and 3. A category with no latest
            // photos gets a header at the same index as the next category's.
            sections.add(new SectionedAdapter.Header(photoCount, category.getName()));
            ArrayList<Photo> latestPhotos = database.getLatestPhotos(category.getId());
            photoCount = photoCount + latestPhotos.size();

            for (Photo photo : latestPhotos) {
                items.add(photo);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    void showData() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        GeneralAdapter photoAdapter = new GeneralAdapter(getActivity(), items);
        // A typed array sized to the list, so toArray fills it and returns a Header array.
        SectionedAdapter.Header[] dummy = new SectionedAdapter.Header[sections.size()];

        // The sectioned adapter wraps the photo adapter and is the adapter the list displays.
        SectionedAdapter sectionedAdapter = new SectionedAdapter(getContext(), R.layout.item_grid_section, R.id.section_text, recyclerView, photoAdapter);
        sectionedAdapter.setHeaders(sections.toArray(dummy));
        recyclerView.setAdapter(sectionedAdapter);
    }
}
