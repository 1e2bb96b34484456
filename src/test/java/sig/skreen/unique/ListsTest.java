package sig.skreen.unique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sig.skreen.unique.activities.MainActivity;
import sig.skreen.unique.activities.ShowImageActivity;
import sig.skreen.unique.adapters.MultiChoiceAdapter;
import sig.skreen.unique.fragments.ExploreFragment;
import sig.skreen.unique.fragments.FavouriteFragment;
import sig.skreen.unique.fragments.HistoryFragment;
import sig.skreen.unique.model.Photo;
import sig.skreen.unique.utils.PhotoDatabase;

/** The main screen's navigation, and jobs 17 and 18: the favourites and history screens. */
public class ListsTest extends AppTestBase {
    private MainActivity main;
    private PhotoDatabase database;

    private void start(int... photoIds) throws Exception {
        main = startApp();
        database = PhotoDatabase.getInstance(main);
        for (int id : photoIds) {
            database.setFavourite(id);
            database.markHistory(id);
        }
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private RecyclerView open(int navigationItem) {
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(navigationItem);
        waitFor("the screen", () -> shown() != null && shown().getView() != null);
        return grid(shown().getView(), R.id.rcv_general);
    }

    private static List<String> photos(RecyclerView grid) {
        return names(grid, R.id.tv_multi_choice_photo_name);
    }

    private static List<Integer> ids(List<Photo> photos) {
        return Arrays.asList(photos.stream().map(Photo::getId).toArray(Integer[]::new));
    }

    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** Answers the confirm dialog that the click opens, and returns its message. */
    private String confirm(View button, boolean positive) {
        ShadowDialog.reset();
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_confirm_dialog_content)).getText().toString();
        dialog.findViewById(positive ? R.id.btn_confirm_dialog_positive : R.id.btn_confirm_dialog_negative).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        return message;
    }

    private View clearAllButton() {
        return main.findViewById(R.id.menu_favourite_clear_all);
    }

    @Test
    public void navigationShowsEachScreenWithItsMenu() throws Exception {
        start(1);
        assertTrue(shown() instanceof ExploreFragment);
        assertNotNull(menu().findItem(R.id.menu_category_search));

        assertEquals(Collections.singletonList("orange"), photos(open(R.id.nav_favourites)));
        assertTrue(shown() instanceof FavouriteFragment);
        waitFor("the favourites menu", () -> menu().findItem(R.id.menu_favourite_clear_all) != null);
        assertNull(menu().findItem(R.id.menu_category_search));

        database.unsetFavourite(1);
        assertEquals(Collections.singletonList("orange"), photos(open(R.id.nav_history)));

        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.nav_explore);
        waitFor("the explore tabs", () -> shown() instanceof ExploreFragment);
        waitFor("the search", () -> menu().findItem(R.id.menu_category_search) != null);
    }

    @Test
    public void photoUnfavouritedInTheViewerIsGoneFromTheFavouritesAfterUp() throws Exception {
        start(1, 2);
        RecyclerView grid = open(R.id.nav_favourites);
        assertEquals(Arrays.asList("orange", "purple_yellow"), photos(grid));

        grid.getLayoutManager().findViewByPosition(0).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(1, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, request).setup().get();
        // swiped on to the second photo, which is then un-favourited
        ((ViewPager) viewer.findViewById(R.id.vpg_show_image)).setCurrentItem(1);
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_add_to_fav, 0);
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());

        shadowOf(main).receiveResult(request, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(Collections.singletonList("orange"), photos(grid));
        assertEquals(Collections.singletonList(1), ids(database.getFavourites()));
    }

    @Test
    public void favouritesSelectAllDeleteSelectedAndClearAllEachBehindAConfirmDialog() throws Exception {
        start(1, 2, 3);
        RecyclerView grid = open(R.id.nav_favourites);
        MultiChoiceAdapter adapter = (MultiChoiceAdapter) grid.getAdapter();
        View first = grid.getLayoutManager().findViewByPosition(0);
        first.performLongClick();
        waitFor("the action mode", () -> main.findViewById(R.id.menu_acm_select_all) != null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_multi_choice_check).getVisibility());
        assertEquals(1, adapter.getCheckedCount());

        main.findViewById(R.id.menu_acm_select_all).performClick();
        assertEquals(3, adapter.getCheckedCount());
        main.findViewById(R.id.menu_acm_select_all).performClick();
        assertEquals(0, adapter.getCheckedCount());
        assertEquals(View.GONE, first.findViewById(R.id.layout_multi_choice_check).getVisibility());

        // in the action mode a tap selects
        grid.getLayoutManager().findViewByPosition(1).performClick();
        grid.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals(main.getString(R.string.all_delete_selected_photos),
                confirm(main.findViewById(R.id.menu_acm_clear_multi), true));
        assertEquals(Collections.singletonList("orange"), photos(grid));
        assertEquals(Collections.singletonList(1), ids(database.getFavourites()));
        assertEquals("2 item deleted.", ShadowToast.getTextOfLatestToast());

        waitFor("the menu", () -> clearAllButton() != null);
        assertEquals(main.getString(R.string.clear_dialog_message), confirm(clearAllButton(), false));
        assertEquals(1, adapter.getItemCount());
        confirm(clearAllButton(), true);
        assertEquals(0, adapter.getItemCount());
        assertTrue(database.getFavourites().isEmpty());
        assertEquals(main.getString(R.string.clear_all), ShadowToast.getTextOfLatestToast());

        clearAllButton().performClick();
        assertEquals(main.getString(R.string.clear_no_photos), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyDeletesTheSelectedAndClearsAllBehindAConfirmDialog() throws Exception {
        start(1, 2, 3);
        database.clearFavourites();
        RecyclerView grid = open(R.id.nav_history);
        assertEquals(Arrays.asList("orange", "purple_yellow", "brick_and_glass"), photos(grid));

        grid.getLayoutManager().findViewByPosition(0).performLongClick();
        waitFor("the action mode", () -> main.findViewById(R.id.menu_acm_clear_multi) != null);
        confirm(main.findViewById(R.id.menu_acm_clear_multi), true);
        assertEquals(Arrays.asList("purple_yellow", "brick_and_glass"), photos(grid));
        assertEquals(Arrays.asList(2, 3), ids(database.getHistory()));

        waitFor("the menu", () -> clearAllButton() != null);
        confirm(clearAllButton(), true);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(database.getHistory().isEmpty());
        assertFalse(database.isFavourite(1));
    }

    @Test
    public void historyFragmentClearAllBeforeItsListLoadsSaysThereIsNothingToClear() throws Exception {
        start(1);
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new HistoryFragment()).commitNow();
        waitFor("the history menu", () -> menu().findItem(R.id.menu_history_clear_all) != null);
        menu().performIdentifierAction(R.id.menu_history_clear_all, 0);
        assertEquals(main.getString(R.string.clear_no_photos), ShadowToast.getTextOfLatestToast());

        loads.forEach(Runnable::run);
        waitFor("the history", () -> ((RecyclerView) shown().getView().findViewById(R.id.rcv_general)).getAdapter() != null);
        menu().performIdentifierAction(R.id.menu_history_clear_all, 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_dialog_content);
        assertEquals(main.getString(R.string.clear_dialog_message), message.getText().toString());
    }
}
