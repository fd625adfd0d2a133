/*
 * Builds a centred horizontal row in code: a single-line title followed by an ImageView with 4 dp
 * left padding. setTextViewText and setImageResource write straight into those two children. The
 * click listener sits on the row itself, and the handler reads the listener field when fired, so
 * it can be set or replaced at any time and does nothing while null.
 */
package com.norralin.acrelapplication.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar centre view: the title text followed by an icon; a tap anywhere on it reaches the
 * item click listener (the playback screen opens its date picker).
 */
public class MyTitleView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private final TextView textView;
    private final ImageView imageView;
    private OnItemClickListener onItemClickListener;

    public MyTitleView(Context context) {
        this(context, null);
    }

    public MyTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#222222"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setSingleLine(true);
        imageView = new ImageView(context);
        // Converts 4 dp to pixels; at density 3 this gives 12 px of gap between the text and the
        // icon.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        imageView.setPadding(pad, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Passes the row itself, not the text or image child that was under the
                    // finger.
                    onItemClickListener.onItemClick(v);
                }
            }
        });
    }

    public void setTextViewText(String text) {
        textView.setText(text);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
