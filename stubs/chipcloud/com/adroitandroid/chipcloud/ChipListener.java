/*
 * Stand-in for the ChipCloud library's ChipListener (package com.adroitandroid.chipcloud), which no
 * registry serves: only the members HomeFragment calls.
 */
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
