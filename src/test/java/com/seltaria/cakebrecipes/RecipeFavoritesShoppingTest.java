/*
 * Opens recipes from HomeActivity and checks the recipe screen, favourites and shopping list. The
 * recipe screen shows the recipe split into title, ingredients and directions. Its buttons toggle
 * the number in the myfavorites preference and append the ingredients to shoplist.txt in the files
 * directory. The favourites tab lists only recipes numbered in the current language. The shopping
 * tab toggles row cart images and deletes checked or all rows only after a positive dialog answer.
 * Empty favourites and shopping tabs show a search prompt leading to CategorySearchFragment.
 */
package com.seltaria.cakebrecipes;

import static com.seltaria.cakebrecipes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecipeFavoritesShoppingTest {

    /**
     * Ingredient lines of recipe 507 in the English file, expected in the ingredients view and
     * once per click in shoplist.txt.
     */
    static final List<String> CHERRY_PIE = Arrays.asList("200 g flour", "2 eggs", "100 g sugar", "1 pinch of nutmeg");

    /**
     * Also used by ImageCacheTest to open a recipe by number.
     */
    static RecipeActivity openRecipe(HomeActivity activity, String number) {
        activity.openRecipe(number);
        return follow(activity, RecipeActivity.class);
    }

    static List<String> shoppingFile(Context context) throws Exception {
        // Reads shoplist.txt, one ingredient per line.
        return Files.readAllLines(new File(context.getFilesDir(), "shoplist.txt").toPath());
    }

    @Test
    public void recipeShowsItsBlockAndTogglesFavouriteAndFillsShoppingList() throws Exception {
        HomeActivity activity = home();
        RecipeActivity recipe = openRecipe(activity, "507");
        View view = recipe.getWindow().getDecorView();
        assertEquals("Cherry pie", text(view, R.id.textTitle));
        assertEquals("Ingredients:\n" + String.join("\n", CHERRY_PIE), text(view, R.id.textIngredients));
        assertEquals("Directions:\nHeat the oven to 180 C.\nMix everything and bake for 30 minutes.", text(view, R.id.textDirections));

        view.findViewById(R.id.buttonFavorite).performClick();
        assertEquals("507", activity.getSharedPreferences("myfavorites", 0).getString("numbers", null));
        assertEquals(recipe.getString(R.string.textRemoveFavorite), text(view, R.id.buttonFavorite));
        view.findViewById(R.id.buttonFavorite).performClick();
        // A second click removes the number but leaves the key, holding an empty string.
        assertEquals("", activity.getSharedPreferences("myfavorites", 0).getString("numbers", null));

        view.findViewById(R.id.buttonShopping).performClick();
        // Two clicks append the ingredients twice; duplicates are kept.
        view.findViewById(R.id.buttonShopping).performClick();
        List<String> twice = new ArrayList<>(CHERRY_PIE);
        twice.addAll(CHERRY_PIE);
        assertEquals(twice, shoppingFile(recipe));

        Toolbar toolbar = recipe.findViewById(R.id.toolbar);
        // Every ImageView child of the toolbar is clicked, and the screen must then be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) toolbar.getChildAt(i).performClick();
        }
        assertTrue(recipe.isFinishing());
    }

    @Test
    public void favouritesListTheRecipesMadeFavouriteOfThisLanguage() {
        HomeActivity activity = home();
        openRecipe(activity, "512").findViewById(R.id.buttonFavorite).performClick();
        openRecipe(activity, "507").findViewById(R.id.buttonFavorite).performClick();
        String numbers = activity.getSharedPreferences("myfavorites", 0).getString("numbers", "");
        // 003 is below 500, outside the English numbering, so it must be skipped; the stored order
        // 512 then 507 is kept.
        activity.getSharedPreferences("myfavorites", 0).edit().putString("numbers", numbers + "003").commit();

        FavoriteFragment favorites = (FavoriteFragment) tab(activity, R.id.buttonFavorites);
        assertEquals(2, favorites.adapter.getCount());
        assertEquals("Lemon sponge cake", favorites.adapter.getItem(0).get("TITLE"));
        assertEquals("Cherry pie", favorites.adapter.getItem(1).get("TITLE"));
        assertEquals(View.VISIBLE, favorites.withIng.getVisibility());
        // Position 2 opens 507, the second item, so list positions run one ahead of adapter items.
        // Positions 0 and 3 fall outside the items and start nothing.
        favorites.foodList.performItemClick(null, 2, 0);
        assertEquals("507", started(activity, RecipeActivity.class).getStringExtra("numRecipe"));
        favorites.foodList.performItemClick(null, 0, 0);
        favorites.foodList.performItemClick(null, 3, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyFavouritesAndShoppingListShowTheSearchPrompt() {
        HomeActivity activity = home();
        for (int button : new int[]{R.id.buttonFavorites, R.id.buttonShopping}) {
            View view = tab(activity, button).getView();
            assertEquals(View.VISIBLE, view.findViewById(R.id.layoutWithLupa).getVisibility());
            assertEquals(View.INVISIBLE, view.findViewById(R.id.layoutWithIngr).getVisibility());
            // Both empty tabs must lead to the search fragment through buttonFind.
            view.findViewById(R.id.buttonFind).performClick();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CategorySearchFragment);
        }
    }

    /**
     * Builds the row view afresh and returns the resource id its cart image was created from.
     */
    static int cart(ListView list, int row) {
        ImageView cart = list.getAdapter().getView(row, null, list).findViewById(R.id.imageCart);
        return shadowOf(cart.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the button, runs pending work so the dialog exists, presses the chosen dialog button,
     * then runs its work.
     */
    static void answer(View view, int button, int which) {
        view.findViewById(button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void shoppingListTogglesRowsAndDeletesCheckedOrAllAfterConfirmation() throws Exception {
        HomeActivity activity = home();
        openRecipe(activity, "507").findViewById(R.id.buttonShopping).performClick();
        View view = tab(activity, R.id.buttonShopping).getView();
        ListView list = view.findViewById(R.id.shoppingList);
        assertEquals(4, list.getAdapter().getCount());
        // Row 0 is toggled twice and ends unchecked, while rows 1 and 3 are toggled once and show
        // full_cart.
        for (int row : new int[]{0, 1, 3, 0}) list.performItemClick(null, row, row);
        assertEquals(R.drawable.empty_cart, cart(list, 0));
        assertEquals(R.drawable.full_cart, cart(list, 1));
        assertEquals(R.drawable.empty_cart, cart(list, 2));
        assertEquals(R.drawable.full_cart, cart(list, 3));

        // The negative answer keeps all four rows. The positive one deletes checked rows 1 and 3
        // (eggs and nutmeg) from the file and the list, leaving flour and sugar.
        answer(view, R.id.buttonSelected, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, list.getAdapter().getCount());
        answer(view, R.id.buttonSelected, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("200 g flour", "100 g sugar"), shoppingFile(activity));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("100 g sugar", list.getAdapter().getItem(1));

        // Switching away and back rebuilds the tab from the file, and the remaining rows come back
        // unchecked.
        tab(activity, R.id.buttonHome);
        view = tab(activity, R.id.buttonShopping).getView();
        list = view.findViewById(R.id.shoppingList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(R.drawable.empty_cart, cart(list, 1));

        // Delete all also needs a positive answer; the emptied list then brings back the search
        // prompt.
        answer(view, R.id.buttonAll, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, shoppingFile(activity).size());
        answer(view, R.id.buttonAll, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shoppingFile(activity).size());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutWithLupa).getVisibility());
    }
}
