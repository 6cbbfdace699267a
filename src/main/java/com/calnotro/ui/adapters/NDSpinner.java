package com.calnotro.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that reports a selection to its OnItemSelectedListener even when the position chosen
 * is the one already selected. A plain Spinner stays silent then, so choosing the same city again
 * (or the first city of a newly filled list) would not move the map.
 */
public class NDSpinner extends Spinner {

    public NDSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(final int position) {
        final boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected) {
            reportSelection(position);
        }
    }

    @Override
    public void setSelection(final int position, final boolean animate) {
        final boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected) {
            reportSelection(position);
        }
    }

    /**
     * The Spinner itself reports only a changed position, so the unchanged one is reported here.
     */
    private void reportSelection(final int position) {
        if (getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
