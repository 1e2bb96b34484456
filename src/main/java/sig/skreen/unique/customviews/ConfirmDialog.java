/*
 * Two-button confirmation dialog built from a custom layout inside a non-cancelable AlertDialog.
 * The constructor inflates the views and registers this object as the click handler for both
 * buttons. Chained setters fill in the title, icon and text and return this, and show displays the
 * dialog. Clicks are routed by view id to a ConfirmDialogListener, which decides whether to
 * dismiss.
 */
package sig.skreen.unique.customviews;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import sig.skreen.unique.R;

public class ConfirmDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private TextView titleView;
    private TextView negativeButton;
    private TextView positiveButton;
    private TextView contentView;
    private ConfirmDialogListener listener;
    private Context context;

    public ConfirmDialog(Context context) {
        this.context = context;
        initViews();
        // Both buttons share this handler, and onClick tells them apart by id.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog_layout, null);
        titleView = (TextView) view.findViewById(R.id.tv_confirm_dialog_title);
        contentView = (TextView) view.findViewById(R.id.tv_confirm_dialog_content);
        negativeButton = (TextView) view.findViewById(R.id.btn_confirm_dialog_negative);
        positiveButton = (TextView) view.findViewById(R.id.btn_confirm_dialog_positive);
        // Back presses and outside touches cannot close it, so one of the two listener callbacks
        // has to handle closing.
        dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view)
                .create();
    }

    public ConfirmDialog show() {
        dialog.show();
        return this;
    }

    public ConfirmDialog setIcon(int icon) {
        // Places the drawable to the left of the title text; 0 means no drawable.
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Must be set before the first click, since onClick calls the listener directly.
     */
    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }


    public ConfirmDialog setContent(String content){
        contentView.setText(content);
        return this;
    }

    public void dismiss() {
        // Closes the dialog through cancel; listener callbacks decide when to call this.
        dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_dialog_negative:
                listener.onNegativeClick(this);
                break;
            case R.id.btn_confirm_dialog_positive:
                listener.onPositiveClick(this);
                break;
        }
    }

    public interface ConfirmDialogListener {
        void onPositiveClick(ConfirmDialog dialog);

        void onNegativeClick(ConfirmDialog dialog);
    }
}
