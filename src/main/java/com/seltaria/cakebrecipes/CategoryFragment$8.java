package com.seltaria.cakebrecipes;

import android.view.View;

/**
 * Click handler that opens the fifth recipe of category row index.
 */
class CategoryFragment$8 implements View.OnClickListener {
    final CategoryFragment fragment;

    final int index;

    CategoryFragment$8(CategoryFragment fragment, int i) {
        this.fragment = fragment;
        this.index = i;
    }

    /**
     * The number is read and converted on click, so it reflects arrayRandom at that moment.
     */
    @Override
    public void onClick(View v) {
        ((HomeActivity) this.fragment.getActivity()).openRecipe(this.fragment.convertToThree(String.valueOf(this.fragment.arrayRandom[this.index][4])));
    }
}
