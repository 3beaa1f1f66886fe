/*
 * Stand-in for the ChipCloud library's ChipCloud view (package com.adroitandroid.chipcloud), which no
 * registry serves: only the members HomeFragment calls, handing the chips on to material's ChipGroup.
 */
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public class ChipCloud extends ChipGroup {
    private ChipListener chipListener;

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds one checkable chip per label, in order, so a chip's index is its label's position. */
    public void addChips(String[] labels) {
        for (String label : labels) {
            final int index = getChildCount();
            Chip chip = new Chip(getContext());
            chip.setText(label);
            chip.setCheckable(true);
            chip.setOnCheckedChangeListener((button, checked) -> {
                if (chipListener == null) {
                    return;
                }
                if (checked) {
                    chipListener.chipSelected(index);
                } else {
                    chipListener.chipDeselected(index);
                }
            });
            addView(chip);
        }
    }

    public void setChipListener(ChipListener chipListener) {
        this.chipListener = chipListener;
    }
}
