/*
 * Inflates its own layout into itself and exposes the text and progress views as fields for
 * callers to update. The text given in XML is copied into the inflated text view.
 */
package com.evvalor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvalor.apps.coachseye.free.R;

/**
 * A tappable row of a card: its text (set in layouts with android:text), and a spinner shown
 * while the row's action runs.
 */
public class CardViewActionButton extends FrameLayout {
    public final TextView textView;
    public final ProgressBar progressView;

    public CardViewActionButton(Context context) {
        this(context, null);
    }

    public CardViewActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this FrameLayout makes the inflated views its children, which the two
        // lookups below need.
        LayoutInflater.from(context).inflate(R.layout.widget_card_action_button, this, true);
        textView = findViewById(R.id.cardActionText);
        progressView = findViewById(R.id.cardActionProgress);
        setClickable(true);
        setFocusable(true);

        // Reads only android:text; when the attribute is absent getText returns null and the
        // layout's own text stays.
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = attributes.getText(0);
        attributes.recycle();
        if (text != null) {
            textView.setText(text);
        }
    }
}
