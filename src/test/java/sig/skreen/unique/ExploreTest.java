package sig.skreen.unique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sig.skreen.unique.activities.CategoryDetailActivity;
import sig.skreen.unique.activities.MainActivity;
import sig.skreen.unique.adapters.SectionedAdapter;
import stubserver.CatalogueServer;

/** Jobs 5 to 11: the explore tabs, pull to refresh, the category search and the category screen. */
public class ExploreTest extends AppTestBase {
    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();
    private static final List<String> ALL = Arrays.asList("brick_and_glass", "forest", "night",
            "orange", "purple_yellow", "sand", "sky_over_grass");

    /** The catalogue's picture in the file. */
    static Bitmap picture(String file) throws IOException {
        byte[] jpeg = Files.readAllBytes(Paths.get("stubs/catalogue", file));
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Whether the image view shows the picture (its colour a quarter in). */
    static boolean shows(ImageView view, Bitmap expected) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int a = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 4);
        int b = expected.getPixel(expected.getWidth() / 4, expected.getHeight() / 4);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static CategoryDetailActivity follow(MainActivity main) {
        return AppTestBase.follow(main, CategoryDetailActivity.class).get();
    }

    private static CategoryDetailActivity openCategory(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class)
                .putExtra("CATEGORY_NAME", name);
        return Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
    }

    private static void sortBy(CategoryDetailActivity detail, int choice, int checked) {
        shadowOf(detail).clickMenuItem(R.id.menu_category_sort);
        waitFor("the sort sheet", () -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.lv_sort_dialog);
        assertEquals(checked, list.getCheckedItemPosition());
        list.performItemClick(list.getAdapter().getView(choice, null, list), choice, choice);
        waitFor("the sheet to close", () -> !sheet.isShowing());
        ShadowDialog.reset();
    }

    @Test
    public void categoryTabShowsCoversAndNamesAndATapOpensTheCategory() throws Exception {
        MainActivity main = startApp();
        RecyclerView grid = tab(main, 0);
        assertEquals(3, grid.getAdapter().getItemCount());
        View abstractItem = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("Abstract", text(abstractItem, R.id.tv_recycle_view_category));
        ImageView cover = abstractItem.findViewById(R.id.img_recycle_view_category);
        Bitmap orange = picture("Abstract/orange.jpg");
        waitFor("the cover", () -> shows(cover, orange));

        cover.performClick();
        CategoryDetailActivity detail = follow(main);
        assertEquals("Abstract", detail.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("orange", "purple_yellow"),
                names(grid(detail.getWindow().getDecorView(), R.id.rcv_category_detail)));
    }

    @Test
    public void newTabShowsEachCategorysPhotosUnderItsHeader() throws Exception {
        RecyclerView grid = tab(startApp(), 1);
        SectionedAdapter adapter = (SectionedAdapter) grid.getAdapter();
        assertEquals(10, adapter.getItemCount());
        Map<String, List<String>> sections = new TreeMap<>();
        List<String> section = null;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            View view = item(grid, position);
            if (adapter.isHeaderPosition(position)) {
                section = new ArrayList<>();
                sections.put(text(view, R.id.section_text), section);
            } else {
                section.add(text(view, R.id.tv_general_photo_name));
            }
        }
        sections.values().forEach(Collections::sort);
        assertEquals("{Abstract=[orange, purple_yellow], City=[brick_and_glass, night], "
                + "Nature=[forest, sand, sky_over_grass]}", sections.toString());
        // a header takes a whole row
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
    }

    @Test
    public void popularTabPutsTheMostSeenPlusDownloadedFirst() throws Exception {
        server.addUsage(5, 3, 1);
        server.addUsage(2, 1, 0);
        RecyclerView grid = tab(startApp(), 2);
        List<String> names = names(grid);
        assertEquals(Arrays.asList("forest", "purple_yellow"), names.subList(0, 2));
        assertEquals(new HashSet<>(ALL), new HashSet<>(names));
        View first = item(grid, 0);
        assertEquals("3", text(first, R.id.tv_general_seen));
        assertEquals("1", text(first, R.id.tv_general_download));
    }

    @Test
    public void shuffleTabShowsAllPhotos() throws Exception {
        RecyclerView grid = tab(startApp(), 3);
        assertEquals(new HashSet<>(ALL), new HashSet<>(names(grid)));
    }

    @Test
    public void pullToRefreshSyncsAndReloadsAndTheButtonScrollsBackToTheTop() throws Exception {
        RecyclerView grid = tab(startApp(), 2);
        server.addUsage(7, 5, 0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) grid.getParent();
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor("the reload", () -> !refresh.isRefreshing());
        assertEquals("sky_over_grass", names(grid).get(0));

        FloatingActionButton top = ((View) refresh.getParent()).findViewById(R.id.fab_go_top_base_explore);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        grid.scrollToPosition(6);
        waitFor("the button", () -> top.getVisibility() == View.VISIBLE);
        top.performClick();
        waitFor("the top", () -> layout.findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void searchSuggestsMatchingCategoriesHighlightedOrANoResultRow() throws Exception {
        MainActivity main = startApp();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_category_search).getActionView();
        CursorAdapter suggestions = search.getSuggestionsAdapter();

        search.setQuery("zzz", false);
        assertEquals(1, suggestions.getCount());
        TextView empty = suggestions.getView(0, null, search).findViewById(R.id.textview_suggestion_item);
        assertEquals(main.getString(R.string.all_no_result), empty.getText().toString());
        assertEquals(Typeface.ITALIC, empty.getTypeface().getStyle());

        search.setQuery("tur", false);
        assertEquals(1, suggestions.getCount());
        View row = suggestions.getView(0, null, search);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.textview_suggestion_item)).getText();
        assertEquals("Nature", text.toString());
        ForegroundColorSpan highlight = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("tur", text.subSequence(text.getSpanStart(highlight), text.getSpanEnd(highlight)).toString());
        assertEquals(main.getColor(R.color.accent_color), highlight.getForegroundColor());

        row.performClick();
        CategoryDetailActivity detail = follow(main);
        assertEquals(3, grid(detail.getWindow().getDecorView(), R.id.rcv_category_detail).getAdapter().getItemCount());
    }

    @Test
    public void categoryScreenSortsByTheChosenColumnAndKeepsTheChoice() throws Exception {
        // a catalogue of Nature alone, where forest is the newest, sand the most seen and
        // sky_over_grass the most downloaded
        server.stop();
        File nature = new File(temporary.newFolder(), "Nature");
        nature.mkdir();
        for (String name : Arrays.asList("sky_over_grass", "sand", "forest")) {
            File copy = new File(nature, name + ".jpg");
            Files.copy(Paths.get("stubs/catalogue/Nature", copy.getName()), copy.toPath());
            copy.setLastModified(1600000000000L + nature.list().length * 60000L);
        }
        server = new CatalogueServer(nature.getParentFile(), System.getenv("KEYS_API_KEY"));
        server.start(PORT);
        server.addUsage(2, 5, 0);
        server.addUsage(3, 0, 9);
        startApp();
        CategoryDetailActivity detail = openCategory("Nature");
        RecyclerView grid = grid(detail.getWindow().getDecorView(), R.id.rcv_category_detail);
        assertEquals("forest", names(grid).get(0));

        sortBy(detail, 1, 0);
        assertEquals("sand", names(grid).get(0));
        sortBy(detail, 2, 1);
        assertEquals("sky_over_grass", names(grid).get(0));

        CategoryDetailActivity again = openCategory("Nature");
        assertEquals("sky_over_grass", names(grid(again.getWindow().getDecorView(), R.id.rcv_category_detail)).get(0));
        sortBy(again, 0, 2);
        assertEquals(Arrays.asList("forest", "sand", "sky_over_grass"),
                names(grid(again.getWindow().getDecorView(), R.id.rcv_category_detail)));

        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
        assertEquals(0, grid(openCategory("Nowhere").getWindow().getDecorView(), R.id.rcv_category_detail)
                .getAdapter().getItemCount());
        assertFalse(detail.isFinishing());
    }
}
