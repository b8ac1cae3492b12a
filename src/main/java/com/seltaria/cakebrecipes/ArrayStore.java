package com.seltaria.cakebrecipes;

import java.util.ArrayList;
import java.util.List;

/**
 * The language of the locale and the recipes of its recipe file, filled by HomeActivity.
 */
public class ArrayStore {
    static String language;
    static final List<Recipe> recipes = new ArrayList<>();

    public static String getLanguage() {
        return language;
    }

    public static List<Recipe> getRecipes() {
        return recipes;
    }

    public static class Recipe {
        private final int id;

        Recipe(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }
}
