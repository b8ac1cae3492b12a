/*
 * View binding for fragment_category. inflate builds the root, and the constructor looks up the
 * five buttons and the row container once, so every field refers to views inside this root.
 * Callers then read the views as fields.
 */
package com.seltaria.cakebrecipes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.seltaria.cakebrecipes.R;

/**
 * View binding of layout fragment_category: the general search button, the meal buttons and the
 * container of the category rows.
 */
public final class FragmentCategoryBinding {
    private final View root;
    public final Button buttonBreakfast, buttonDinner, buttonLunch, buttonSearchGeneral, buttonSupper;
    public final LinearLayout layoutCategories;

    private FragmentCategoryBinding(View root) {
        this.root = root;
        buttonBreakfast = root.findViewById(R.id.buttonBreakfast);
        buttonDinner = root.findViewById(R.id.buttonDinner);
        buttonLunch = root.findViewById(R.id.buttonLunch);
        buttonSearchGeneral = root.findViewById(R.id.buttonSearchGeneral);
        buttonSupper = root.findViewById(R.id.buttonSupper);
        layoutCategories = root.findViewById(R.id.layoutCategories);
    }

    public View getRoot() {
        return root;
    }

    public static FragmentCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and then adds the root to the parent itself when asked.
        // Passing attachToParent true with a null parent makes parent.addView throw a
        // NullPointerException.
        View root = inflater.inflate(R.layout.fragment_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentCategoryBinding(root);
    }
}
