/*
 * Drives HomeActivity under Robolectric and checks the home fragment. The recipe of the day must
 * match a title in the English recipe file. Its rating count starts at "(0)", and its advice must
 * be a line of the English advice file. The tab buttons swap fragments in R.id.fragmentContainer.
 * The recipe, send and search buttons are clicked, and the activity or fragment each one brings up
 * is checked. A last test calls initAdvise directly for advice 1 to 5.
 */
package com.seltaria.cakebrecipes;

import static com.seltaria.cakebrecipes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsRecipeOfTheDayAndAdvice() throws Exception {
        HomeActivity activity = home();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        View view = home.getView();
        String title = text(view, R.id.recipeTitle);
        // The number that numberOf finds for the shown title in the recipeen file must equal the
        // fragment's numOfRecipe.
        assertEquals(home.numOfRecipe, numberOf(recipeFile("recipeen"), title));
        assertEquals("(0)", text(view, R.id.textKol));
        // Paths.get throws if the basedir system property is unset, so the run must set it to the
        // directory holding src/main.
        List<String> advice = Files.readAllLines(Paths.get(System.getProperty("basedir"), "src/main/res/raw/adviseen.txt"));
        // initAdvise leaves a trailing newline on the advice (see the last test), so the shown
        // text is trimmed before it is compared with whole file lines.
        assertTrue(advice.contains(text(view, R.id.textAdvise).trim()));
    }

    @Test
    public void navigationShowsEachTabAndKeepsTheRecipeOfTheDay() {
        HomeActivity activity = home();
        // The title is read before any tab switch, so the home fragment reached again through its
        // tab can be checked for the same recipe.
        String title = text(activity.findViewById(R.id.fragmentContainer), R.id.recipeTitle);
        assertTrue(tab(activity, R.id.buttonCategories) instanceof CategoryFragment);
        assertTrue(tab(activity, R.id.buttonFavorites) instanceof FavoriteFragment);
        assertTrue(tab(activity, R.id.buttonShopping) instanceof ShoppingFragment);
        Fragment home = tab(activity, R.id.buttonHome);
        assertTrue(home instanceof HomeFragment);
        assertEquals(title, text(home.getView(), R.id.recipeTitle));
    }

    @Test
    public void homeButtonsOpenRecipeSearchAndSend() {
        HomeActivity activity = home();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        String title = text(home.getView(), R.id.recipeTitle);

        home.getView().findViewById(R.id.buttonRecipe).performClick();
        // The started RecipeActivity must carry the home card's recipe number and show the same
        // title.
        RecipeActivity recipe = follow(activity, RecipeActivity.class);
        assertEquals(home.numOfRecipe, recipe.numRecipe);
        assertEquals(title, text(recipe.getWindow().getDecorView(), R.id.textTitle));

        home.getView().findViewById(R.id.buttonSend).performClick();
        // The send button starts a chooser, and the wrapped intent in EXTRA_INTENT is ACTION_SEND.
        // Taking it here also empties the queue of started activities for the null check below.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same button must show the no-internet toast and start
        // nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.getView().findViewById(R.id.buttonSend).performClick();
        assertEquals(activity.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        home.getView().findViewById(R.id.findButton).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof CategorySearchFragment);
        activity.onBackPressed();
        idle();
        // assertSame rather than instanceof: back must return the very fragment instance shown
        // before the search, not a new one.
        assertSame(home, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer));
    }

    @Test
    public void eachAdviceIsReadUpToTheNextNumber() throws Exception {
        HomeFragment home = (HomeFragment) home().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        List<String> file = Files.readAllLines(Paths.get(System.getProperty("basedir"), "src/main/res/raw/adviseen.txt"));
        home.fromWhere = true;
        for (int advice = 1; advice <= 5; advice++) {
            home.numAdvise = advice;
            home.initAdvise();
            // English advice numbers are 500 plus the index, so advice 3 looks for the line "503".
            // The expected advice is the file line two below that number, plus a newline. For
            // example, if "503" is at index 10, the line at index 12 is expected.
            assertEquals(file.get(file.indexOf(String.valueOf(500 + advice)) + 2) + "\n", home.advise);
        }
    }
}
