/*
 * Builds a progress dialog in code, with no layout file. It shows a spinner and an optional white
 * label in a vertical box with a dark, rounded background. The dialog's own window is made
 * transparent, so only the box shows. It cannot be cancelled unless setCancellable(true) is
 * called. The builder methods return this so calls can be chained.
 */
package library.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small floating progress box: a spinner with an optional label under it, on a dark rounded
 * background. Build it with create(...).setStyle(...).setLabel(...), then show() and dismiss().
 */
public class ProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final TextView label;

    private ProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp of padding, e.g. 32 px at density 2; the label gets half of it above.
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        // Semi-transparent black as ARGB, so the screen behind shows faintly through the box.
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setPadding(0, pad / 2, 0, 0);
        // Hidden until setLabel is given text, so a box without a label holds only the spinner.
        label.setVisibility(View.GONE);
        box.addView(label);
        dialog.setContentView(box);
        // Without a transparent window background, the dialog's default frame would show around
        // the rounded box.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
    }

    public static ProgressHUD create(Context context) {
        return new ProgressHUD(context);
    }

    /** Only the indeterminate spinner exists. */
    public ProgressHUD setStyle(Style style) {
        // The style argument is ignored because only one style exists.
        return this;
    }

    public ProgressHUD setLabel(String text) {
        label.setText(text);
        // null hides the label; an empty string keeps it visible but blank.
        label.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public ProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public ProgressHUD show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Safe to call when the dialog is not shown or was already dismissed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
