/*
 * Lists RecordingFilter choices as single-choice rows. Each row shows the filter's label, with the
 * available space for its value on a second, caption-styled line.
 */
package com.evvalor.androideye.data;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.R;

import com.evvalor.utilities.MemoryUtils;
import com.evvalor.utilities.ViewUtils2;

import java.util.List;

public class RecordingFilterAdapter extends ArrayAdapter<RecordingFilter> {
    public RecordingFilterAdapter(Context context, List<RecordingFilter> objects) {
        super(context, android.R.layout.simple_list_item_single_choice, android.R.id.text1, objects);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // The superclass inflates or reuses the row and sets the label through toString; that text
        // is then replaced with the two-line version.
        final View row = super.getView(position, rowView, parent);

        final RecordingFilter filter = getItem(position);

        final SpannableStringBuilder title = new SpannableStringBuilder(filter.getLabel());
        title.append('\n');

        // start is taken after the newline so that only the size text gets the caption style; for
        // example, label "SD" gives a span from 3 to the end.
        final int start = title.length();
        // Available bytes are looked up from the filter's value on every getView call, so the row
        // reflects the space at bind time.
        title.append(MemoryUtils.formatBytes(getContext(), MemoryUtils.getAvailableBytes(filter.getValue())));
        title.setSpan(new TextAppearanceSpan(getContext(), R.style.TextAppearance_AppCompat_Caption), start, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView textView = (TextView) ViewUtils2.findChildView(row, android.R.id.text1);
        textView.setText(title);

        return row;
    }
}
