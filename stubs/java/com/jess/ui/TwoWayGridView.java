/*
 * Stand-in for the TwoWayGridView library's grid (not served by any registry): shows an
 * adapter's items in the columns its layout gives and reports a tap on one.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Scrolls only vertically, as GridView does; the library's grid can also scroll horizontally.
 */
public class TwoWayGridView extends TwoWayAdapterView {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
