package sig.skreen.unique.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import sig.skreen.unique.R;
import sig.skreen.unique.fragments.ExploreFragment;
import sig.skreen.unique.fragments.FavouriteFragment;

/**
 * Main screen opened by SplashActivity: the explore tabs, the favourites and the history, picked
 * in the bottom navigation.
 */
public class MainActivity extends AppCompatActivity {

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.main_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_favourites:
                        showFragment(FavouriteFragment.newInstance(2));
                        break;
                    case R.id.nav_history:
                        // Any type other than 2 lists the history.
                        showFragment(FavouriteFragment.newInstance(1));
                        break;
                    default:
                        showFragment(new ExploreFragment());
                }
                return true;
            }
        });
        if (savedInstanceState == null) {
            showFragment(new ExploreFragment());
        }
    }

    /**
     * The favourites list opens the viewer with request code 1; its result tells whether the
     * photo on screen is still a favourite.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (requestCode == 1 && resultCode == RESULT_OK && fragment instanceof FavouriteFragment) {
            ((FavouriteFragment) fragment).handleFavouriteResult(data);
        }
    }
}
