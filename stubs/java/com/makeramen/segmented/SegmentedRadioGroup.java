/*
 * Stand-in for the segmented control library's SegmentedRadioGroup (not served by any
 * registry): a RadioGroup whose buttons act as one segmented control.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
