package sig.skreen.unique.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import sig.skreen.unique.R;
import sig.skreen.unique.adapters.GeneralAdapter;
import sig.skreen.unique.callbacks.SortListener;
import sig.skreen.unique.customviews.SortDialog;
import sig.skreen.unique.utils.CommonUtils;
import sig.skreen.unique.utils.PhotoDatabase;

/**
 * Photos of the category named by the "CATEGORY_NAME" extra, in the order picked in SortDialog.
 */
public class CategoryDetailActivity extends AppCompatActivity {
    /**
     * The column each entry of sort_type sorts by, in the same order.
     */
    private static final String[] SORT_COLUMNS = {"created_at", "seen", "download"};

    private PhotoDatabase database;
    private RecyclerView recyclerView;
    // Stays -1, which no category has, when the name is not found: the grid is then empty.
    private int categoryId = -1;

    private void loadPhotos(int sortType) {
        recyclerView.setAdapter(new GeneralAdapter(this,
                database.getPhotosByCategory(categoryId, SORT_COLUMNS[sortType])));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        String categoryName = getIntent().getStringExtra("CATEGORY_NAME");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(categoryName);

        database = PhotoDatabase.getInstance(this);
        Cursor cursor = database.findCategoryByName(categoryName.toLowerCase());
        if (cursor.moveToFirst()) {
            categoryId = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();

        recyclerView = (RecyclerView) findViewById(R.id.rcv_category_detail);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        loadPhotos(getSharedPreferences("share_pref", Context.MODE_PRIVATE).getInt("SORT TYPE", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_category_sort:
                SortDialog sortDialog = new SortDialog();
                sortDialog.setSortListener(new SortListener() {
                    @Override
                    public void onSortSelected(View view, int position) {
                        loadPhotos(position);
                    }
                });
                sortDialog.show(getSupportFragmentManager(), SortDialog.class.getName());
                break;
            case android.R.id.home:
                CommonUtils.finishWithAnimation(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
