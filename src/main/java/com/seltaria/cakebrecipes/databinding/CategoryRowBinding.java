/*
 * View binding for one category_row layout: it inflates the row and exposes its root and its
 * single category button.
 */
package com.seltaria.cakebrecipes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.seltaria.cakebrecipes.R;

/**
 * View binding of layout category_row: one category button.
 */
public final class CategoryRowBinding {
    private final View root;
    public final Button buttonCategory;

    private CategoryRowBinding(View root) {
        this.root = root;
        buttonCategory = root.findViewById(R.id.buttonCategory);
    }

    public View getRoot() {
        return root;
    }

    public static CategoryRowBinding inflate(LayoutInflater inflater) {
        // Inflated with a null parent and not attached, so the caller must add the returned root
        // to a container itself.
        return new CategoryRowBinding(inflater.inflate(R.layout.category_row, null, false));
    }
}
