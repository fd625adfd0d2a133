/*
 * Builds the banner's layout in code: a bold title and up to three lines of content on the left,
 * and a close mark on the right. It sits in a Dialog whose window is at the top, spans the width,
 * does not dim, and lets touches outside pass to the activity. showMsgDialog can be called again
 * while the banner is shown, and it then only swaps the text. The public isShowing follows the
 * dialog and is reset by the dismiss listener, whatever closes it.
 */
package com.norralin.acrelapplication.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The in-app push message banner shown at the top of the current activity. A tap on the message
 * runs the view click, the close mark runs the cancel click. The activity behind stays usable.
 */
public class MsgDialog {

    public interface ClickListener {
        void onClick();
    }

    /** True while the banner is on screen. */
    public boolean isShowing;

    private final Activity activity;
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView contentView;
    private ClickListener viewClick;
    private ClickListener cancelClick;

    public MsgDialog(Activity activity) {
        // Has to be set before dp() is first called below, because dp reads this activity's
        // display metrics.
        this.activity = activity;
        int pad = dp(12);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        bg.setStroke(dp(1), Color.parseColor("#01ADA8"));
        root.setBackground(bg);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.parseColor("#222222"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.parseColor("#555555"));
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setMaxLines(3);
        texts.addView(titleView);
        texts.addView(contentView);
        // Zero width with weight 1 gives the text column all the width the close mark leaves.
        root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(Color.parseColor("#888888"));
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        close.setPadding(pad, 0, 0, 0);
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Only the text column is clickable for the view click, so a tap on the close mark never
        // opens the message.
        texts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewClick != null) {
                    viewClick.onClick();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a cancel listener set, closing is left to it, and the banner stays up
                // unless that listener dismisses it.
                if (cancelClick != null) {
                    cancelClick.onClick();
                } else {
                    dismissMsgDialog();
                }
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Outside touches do not close the banner; with NOT_TOUCH_MODAL below they reach the
        // activity instead.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // An empty GradientDrawable draws nothing, so only the rounded white root shows
            // instead of the default window frame.
            window.setBackgroundDrawable(new GradientDrawable());
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Removes the dim, so the activity behind is not darkened.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Also covers dismissals that bypass dismissMsgDialog, such as the back key on a
                // cancelable dialog.
                isShowing = false;
            }
        });
    }

    /** Shows the banner, or replaces the text of the one already showing. */
    public void showMsgDialog(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
        // The dialog is not shown over a finishing activity. isShowing then reads false below.
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
        isShowing = dialog.isShowing();
    }

    public void dismissMsgDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // Reset even when nothing was showing, so the flag is false after every call.
        isShowing = false;
    }

    public void setViewClick(ClickListener listener) {
        this.viewClick = listener;
    }

    public void setCancelClick(ClickListener listener) {
        this.cancelClick = listener;
    }

    private int dp(int v) {
        // For example, dp(12) at density 2.0 gives 24 px; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }
}
