/*
 * Requests one runtime permission at a time and reads its result back from the permission
 * callback. When Android says a rationale should be shown, requestPermission shows RationaleDialog
 * first, whose OK button makes the same request; otherwise it requests at once. If finishActivity
 * was set and the dialog is dismissed without OK, the dialog shows a toast and finishes the host
 * activity.
 */
package sig.skreen.unique.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import sig.skreen.unique.R;

public class PermissionUtils {

    /**
     * The answer reaches the activity's onRequestPermissionsResult with this requestCode,
     * whichever branch runs.
     */
    public static void requestPermission(AppCompatActivity activity,
                                         int requestCode, String permission,
                                         boolean finishActivity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            RationaleDialog.newInstance(requestCode, permission, finishActivity)
                    .show(activity.getSupportFragmentManager(), "RationaleDialog");
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
        }
    }

    /**
     * grantPermissions and grantResults must be the parallel arrays from the permission callback.
     * The first matching index decides the result, and an absent permission yields false; for
     * example, permissions [A, B] with results [denied, granted] give true for B.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        boolean result = false;
        int count = grantPermissions.length;
        for (int index = 0; index < count; index++) {
            if (permission.equals(grantPermissions[index])) {
                result = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
        return result;

    }

    public static class RationaleDialog extends DialogFragment {
        /**
         * When true, closing the dialog without pressing OK finishes the host activity.
         */
        private boolean finishActivity = false;

        /**
         * The values go into the arguments bundle so they are still there if the fragment is
         * recreated.
         */
        public static RationaleDialog newInstance(int requestCode, String permission,
                                                  boolean finishActivity) {
            Bundle args = new Bundle();
            args.putInt("requestCode", requestCode);
            args.putBoolean("finish", finishActivity);
            args.putString("permission", permission);

            RationaleDialog dialog = new RationaleDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = getArguments();
            final int requestCode = arguments.getInt("requestCode");
            // Read back from the arguments every time the dialog is built, so the flag is restored
            // after recreation.
            finishActivity = arguments.getBoolean("finish");
            final String permission = arguments.getString("permission");

            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{permission},
                                    requestCode);
                            // onDismiss also runs after OK closes the dialog, so clearing the flag
                            // keeps a granted request from finishing the activity.
                            finishActivity = false;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /**
         * Reached after OK, Cancel or a tap outside; only the Cancel or outside path still has
         * finishActivity set.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (finishActivity) {
                Toast.makeText(getActivity(), R.string.permission_required_toast, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }
}
