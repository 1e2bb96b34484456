package sig.skreen.unique.adapters;

import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.w;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends w {

    /**
     * fragments and titles stay index-aligned: entry i of each belongs to the same page.
     */
    private List<m> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public SectionsPagerAdapter(r fm) {
        super(fm);
    }

    // fragment for a page
    @Override
    public m a(int position) {
        return fragments.get(position);
    }

    /**
     * Always add pages through here so both lists grow together.
     */
    public void addFragment(m fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    // page count
    @Override
    public int b() {
        return fragments.size();
    }

    // page title
    @Override
    public CharSequence b(int position) {
        return titles.get(position);
    }
}
