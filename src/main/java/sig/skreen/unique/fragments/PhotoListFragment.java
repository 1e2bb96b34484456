/*
 * Shows one photo-grid tab whose content depends on the type argument: type 0 loads all photos and
 * type 1 loads random photos, both through the base class's background load. The type is read from
 * the arguments before the base view is inflated, so it is set before onViewCreated starts the
 * first load.
 */
package sig.skreen.unique.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import sig.skreen.unique.adapters.GeneralAdapter;
import sig.skreen.unique.model.Photo;

public class PhotoListFragment extends BaseExploreFragment {

    private ArrayList<Photo> items;
    private GeneralAdapter adapter;
    private Context context;
    private int fragmentType;

    /**
     * The type travels in the arguments, so it survives fragment recreation.
     */
    public static PhotoListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", type);
        PhotoListFragment fgm = new PhotoListFragment();
        fgm.setArguments(bundle);
        return fgm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentType = getArguments().getInt("fragment_type");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void loadData() {
        // Runs again on every refresh and replaces the list. A type other than 0 or 1 leaves items
        // as it was.
        switch (fragmentType) {
            case 0:
                items = database.getAllPhotos();
                break;
            case 1:
                items = database.getRandomPhotos();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    void showData() {
        // A new adapter is built for each load, so the grid binds the latest list.
        adapter = new GeneralAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }


}
