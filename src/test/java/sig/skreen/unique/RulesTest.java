/*
 * Tests the rules the screens and background jobs depend on, without going through any screen. The
 * first test traces how SectionedAdapter places header rows among the photo rows of a two-column
 * grid. The second writes categories and photos into PhotoDatabase and checks which records are
 * hidden, how photos are ordered and what an update keeps. The third checks the markup that
 * CommonUtils.highlightText puts around a search match. The photo and category helpers build model
 * objects from JSON text, so each test only sets the fields it cares about.
 */
package sig.skreen.unique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sig.skreen.unique.adapters.MultiChoiceAdapter;
import sig.skreen.unique.adapters.SectionedAdapter;
import sig.skreen.unique.model.Category;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.utils.CommonUtils;
import sig.skreen.unique.utils.PhotoDatabase;

/** Rules the jobs rest on: the sections' positions, the stored records' visibility and order, the highlight. */
public class RulesTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    /**
     * Builds a Photo in category 1 through Gson, so it goes through the same field names as parsed
     * JSON; the text uses single quotes and unquoted names, which Gson's String parsing accepts.
     * The id also forms the filename.
     */
    private Photo photo(int id, int visibility, int seen, int download) {
        return gson.fromJson("{id:" + id + ", category_id:1, filename:'p" + id + "', visibility:" + visibility
                + ", seen:" + seen + ", download:" + download
                + ", created_at:'2020-01-01T00:00:00', updated_at:'2020-01-01T00:00:00'}", Photo.class);
    }

    private Category category(int id, String name, int visibility) {
        return gson.fromJson("{id:" + id + ", name:'" + name + "', cover:'c', visibility:" + visibility
                + ", created_at:'2020-01-01T00:00:00', updated_at:'2020-01-01T00:00:00'}", Category.class);
    }

    /**
     * Reduces photos to their ids so that assertions can compare order as well as content.
     */
    private static List<Integer> ids(List<Photo> photos) {
        List<Integer> ids = new ArrayList<>();
        photos.forEach(photo -> ids.add(photo.getId()));
        return ids;
    }

    @Test
    public void sectionedAdapterMapsPositionsAndIdsAroundItsHeaders() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ArrayList<Photo> photos = new ArrayList<>();
        for (int id = 11; id <= 15; id++) {
            photos.add(photo(id, 1, 0, 0));
        }
        // Five photos with ids 11 to 15 sit at wrapped positions 0 to 4.
        MultiChoiceAdapter wrapped = new MultiChoiceAdapter(activity, photos, null);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        SectionedAdapter adapter = new SectionedAdapter(activity, R.layout.item_grid_section, R.id.section_text, grid, wrapped);
        // given out of order, the headers are sorted: before photo 0 and photo 3
        adapter.setHeaders(new SectionedAdapter.Header[]{
                new SectionedAdapter.Header(3, "B"), new SectionedAdapter.Header(0, "A")});

        // Five photos plus two headers. Header A comes first, then photos 0, 1 and 2, then header
        // B at position 4, then photos 3 and 4 at positions 5 and 6.
        assertEquals(7, adapter.getItemCount());
        assertTrue(adapter.isHeaderPosition(0) && adapter.isHeaderPosition(4));
        assertEquals(Arrays.asList(-1, 0, 1, 2, -1, 3, 4), Arrays.asList(adapter.wrappedPosition(0),
                adapter.wrappedPosition(1), adapter.wrappedPosition(2), adapter.wrappedPosition(3),
                adapter.wrappedPosition(4), adapter.wrappedPosition(5), adapter.wrappedPosition(6)));
        // Header ids count down from Integer.MAX_VALUE in header order, so they stay apart from
        // the photo ids. Position 5 maps to wrapped position 3, which is photo id 14.
        assertEquals(Integer.MAX_VALUE, adapter.getItemId(0));
        assertEquals(Integer.MAX_VALUE - 1, adapter.getItemId(4));
        assertEquals(14, adapter.getItemId(5));
        assertEquals(0, adapter.getItemViewType(4));
        assertEquals(1, adapter.getItemViewType(5));
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // A header takes both spans of the two-column grid, while a photo takes one.
        assertEquals(2, spans.getSpanSize(4));
        assertEquals(1, spans.getSpanSize(5));

        // emptied, the wrapped list hides its headers too
        wrapped.clearItems();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void databaseHidesInvisibleRecordsAndOrdersPhotosByUsage() {
        PhotoDatabase database = PhotoDatabase.getInstance(app);
        database.insertOrUpdateCategory(category(1, "Shown", 1));
        database.insertOrUpdateCategory(category(2, "Hidden", 0));
        database.insertOrUpdatePhoto(photo(1, 1, 1, 1));
        database.insertOrUpdatePhoto(photo(2, 1, 0, 3));
        database.insertOrUpdatePhoto(photo(3, 0, 9, 9));
        // Usage is seen plus download: photo 1 has 2, photo 2 has 3 and photo 4 has 2. Photo 3 has
        // visibility 0, so it must never appear.
        database.insertOrUpdatePhoto(photo(4, 1, 2, 0));

        // seen plus download, ties in stored order
        assertEquals(Arrays.asList(2, 1, 4), ids(database.getAllPhotos()));
        // Marking an invisible photo has no visible effect: it is not reported as a favourite and
        // does not appear in the list.
        database.setFavourite(3);
        assertFalse(database.isFavourite(3));
        assertTrue(database.getFavourites().isEmpty());
        // A hidden category reads as an empty name. "n" matches both "Shown" and "Hidden", so the
        // single hit means the hidden one is filtered out of the search.
        assertEquals("", database.getCategoryName(2));
        assertEquals("Shown", database.getCategoryName(1));
        Cursor found = database.searchCategories("n");
        assertEquals(1, found.getCount());
        found.close();
        Cursor hidden = database.findCategoryByName("hidden");
        assertEquals(0, hidden.getCount());
        hidden.close();

        // an update keeps the favourite mark
        database.setFavourite(1);
        // Photo 1's usage rises to 8 (7 seen plus 1 download), which puts it ahead of photo 2 with
        // 3.
        database.insertOrUpdatePhoto(photo(1, 1, 7, 1));
        assertTrue(database.isFavourite(1));
        assertEquals(Arrays.asList(1, 2, 4), ids(database.getAllPhotos()));

        // Each of 50 random draws must hold the same three visible photos. Collecting the distinct
        // orders shows that the order is not fixed.
        Set<List<Integer>> orders = new HashSet<>();
        for (int draw = 0; draw < 50; draw++) {
            List<Integer> order = ids(database.getRandomPhotos());
            assertEquals(new HashSet<>(Arrays.asList(1, 2, 4)), new HashSet<>(order));
            orders.add(order);
        }
        assertTrue(orders.size() > 1);

        // dates in another form than the server's are stored as given
        Photo spaced = gson.fromJson("{id:5, category_id:1, visibility:1, created_at:'2020-01-01 00:00:00',"
                + " updated_at:'2020-01-02 00:00:00'}", Photo.class);
        database.insertOrUpdatePhoto(spaced);
        assertEquals("2020-01-02 00:00:00", spaced.getUpdatedAt());
        assertEquals(4, database.getAllPhotos().size());
    }

    @Test
    public void highlightMarksTheMatchAndItsCapitalisedForm() {
        String mark = "<b><font color=#ff4081>";
        // The matched text gets the mark around it. The second case shows that the capitalised
        // form "Ci" at the start is marked as well as the lowercase "ci".
        assertEquals("Na" + mark + "tur</font></b>e", CommonUtils.highlightText(app, "tur", "Nature"));
        assertEquals(mark + "Ci</font></b>ty " + mark + "ci</font></b>rcle",
                CommonUtils.highlightText(app, "ci", "City circle"));
    }
}
