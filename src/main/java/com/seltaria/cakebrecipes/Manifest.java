/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code references.
 */
package com.seltaria.cakebrecipes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "dil.pie_recipe.permission.C2D_MESSAGE";
    }
}
