/*
 * Splash screen that waits for connectivity, then starts a data sync and opens MainActivity. While
 * offline, checkConnection shows a non-cancelable dialog that rechecks on the positive button and
 * closes the app on the negative one. On the first launch, MainActivity opens only after the sync
 * callback fires; on later launches it opens at once while the sync continues. The first-launch
 * flag lives in the share_pref preferences, which onCreate loads before any check runs.
 */
package sig.skreen.unique.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import sig.skreen.unique.R;
import sig.skreen.unique.customviews.ConfirmDialog;
import sig.skreen.unique.callbacks.SetupCallback;
import sig.skreen.unique.network.DataSync;
import sig.skreen.unique.utils.CommonUtils;

public class SplashActivity extends AppCompatActivity {
    private SharedPreferences preferences;

    private void checkFirstLaunch() {
        DataSync.sync(this, new SetupCallback() {
            @Override
            public void onComplete() {
                // On the first launch, the flag is cleared before MainActivity opens. On later
                // launches it is already false, so completion opens nothing.
                if (preferences.getBoolean("FIRST LAUNCH", true)) {
                    preferences.edit().putBoolean("FIRST LAUNCH", false).apply();
                    openMainActivity();
                }
            }
        });
        // Later launches do not wait for the sync to finish.
        if (!preferences.getBoolean("FIRST LAUNCH", true)) {
            openMainActivity();
        }
    }

    private void openMainActivity() {
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    public void checkConnection() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            new ConfirmDialog(this)
                    .setTitle(getString(R.string.connection_dialog_title))
                    .setIcon(R.drawable.ic_no_internet_white_24dp)
                    .setContent(getString(R.string.connection_dialog_message))
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onPositiveClick(ConfirmDialog dialog) {
                            // Connectivity is rechecked on each press, and the dialog stays open
                            // until a connection exists.
                            if (CommonUtils.isNetworkAvailable(getBaseContext())) {
                                dialog.dismiss();
                                checkFirstLaunch();
                            } else {
                                Toast.makeText(getBaseContext(),
                                        getString(R.string.connection_dialog_toast),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNegativeClick(ConfirmDialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        } else {
            checkFirstLaunch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Must be assigned before checkConnection, which reaches it through checkFirstLaunch.
        preferences = getBaseContext().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
        checkConnection();
    }
}
