/*
 * Feeds ratings to the app through a JSON file named by the firebase.database.file system
 * property. It checks average stars and post counts on the home card, the category showcase and a
 * category list. It also checks that these follow file changes only while shown, and that a
 * missing or broken file gives zeros. The ad tests open each screen that has an adView. Each ad
 * must load, the screens must log their analytics events, and a premium flag must hide every ad.
 * tearDown clears the property so later tests see no database.
 */
package com.seltaria.cakebrecipes;

import static com.seltaria.cakebrecipes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.StringJoiner;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Ratings from the database stand-in, ads and analytics on the screens that have them. */
@RunWith(RobolectricTestRunner.class)
public class RatingsAdsTest {

    /**
     * Star and count views of the five cells of a showcase row, index-aligned with
     * BrowsingTest.TITLES.
     */
    static final int[] STARS = {R.id.ratingBar, R.id.ratingBar2, R.id.ratingBar3, R.id.ratingBar4, R.id.ratingBar5};
    static final int[] COUNTS = {R.id.textKol1, R.id.textKol2, R.id.textKol3, R.id.textKol4, R.id.textKol5};

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.file");
    }

    static void useDatabase(String json) throws Exception {
        File file = File.createTempFile("database", ".json");
        // The file stays until the JVM exits, so each call within a test leaves one more temp file
        // until then.
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("firebase.database.file", file.getPath());
    }

    /** Even numbers have posts of 5 and 3 stars and one without stars: 8 / 2 gives 4 stars of "(3)". */
    static void assertRating(String number, View stars, View count) {
        // Posts exist only for even numbers, so parity picks the expected star text and count. The
        // number is also the assertion message, so a failure names the recipe.
        boolean posted = Integer.parseInt(number) % 2 == 0;
        assertEquals(number, posted ? "\u2605\u2605\u2605\u2605\u2606" : "\u2606\u2606\u2606\u2606\u2606", ((TextView) stars).getText().toString());
        assertEquals(number, posted ? "(3)" : "(0)", ((TextView) count).getText().toString());
    }

    @Test
    public void homeShowcaseAndListShowAverageStarsAndPostCount() throws Exception {
        // The prefix and suffix wrap every entry in the posts and user-posts objects. Each key is
        // a recipe number, even ones from 500 to 532.
        StringJoiner posts = new StringJoiner(", ", "{\"posts\": {\"user-posts\": {", "}}}");
        for (int number = 500; number < 534; number += 2) {
            posts.add("\"" + number + "\": {\"a\": {\"starCount\": 5}, \"b\": {\"starCount\": 3}, \"c\": {\"uid\": \"x\"}}");
        }
        useDatabase(posts.toString());
        HomeActivity activity = home();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertRating(home.numOfRecipe, home.getView().findViewById(R.id.ratingBar), home.getView().findViewById(R.id.textKol));

        Map<String, String[]> file = recipeFile("recipeen");
        ViewGroup rows = tab(activity, R.id.buttonCategories).getView().findViewById(R.id.mainLayout);
        for (int row = 1; row <= 6; row++) {
            for (int cell = 0; cell < 5; cell++) {
                View rowView = rows.getChildAt(row);
                // The recipe number is recovered from the cell's title; its parity then decides
                // which rating is expected.
                assertRating(numberOf(file, text(rowView, BrowsingTest.TITLES[cell])),
                        rowView.findViewById(STARS[cell]), rowView.findViewById(COUNTS[cell]));
            }
        }

        activity.openListCategory(1);
        RecipesListActivity list = follow(activity, RecipesListActivity.class);
        GridViewWithHeaderAndFooter grid = list.findViewById(R.id.recipesList);
        ListAdapter items = grid.getOriginalAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each item view is built fresh from the adapter, so every list entry is checked, not
            // only rows the grid has laid out.
            View item = items.getView(i, null, grid);
            assertRating(numberOf(file, text(item, R.id.textTitle)), item.findViewById(R.id.ratingBar), item.findViewById(R.id.textKol));
        }
    }

    /**
     * Gives first and second the same count of five-star posts. For example, count 2 gives {"p0":
     * {...}, "p1": {...}} under both numbers.
     */
    static String posts(String first, String second, int count) {
        StringJoiner posts = new StringJoiner(", ", "{", "}");
        for (int post = 0; post < count; post++) posts.add("\"p" + post + "\": {\"starCount\": 5}");
        return "{\"posts\": {\"user-posts\": {\"" + first + "\": " + posts + ", \"" + second + "\": " + posts + "}}}";
    }

    @Test
    public void homeAndListFollowDatabaseChangesOnlyWhileTheyAreShown() throws Exception {
        useDatabase("{}");
        HomeActivity activity = home();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        TextView homeCount = home.getView().findViewById(R.id.textKol);
        activity.openListCategory(1);
        // The list is built from the intent home started and set up by hand, so its controller can
        // later pause, stop and destroy it.
        ActivityController<RecipesListActivity> list = Robolectric.buildActivity(RecipesListActivity.class, started(activity, RecipesListActivity.class)).setup();
        String listed = String.valueOf(list.get().numRecipe.get(0));

        useDatabase(posts(home.numOfRecipe, listed, 1));
        // Two seconds of main-looper time lets the shown screens pick up the rewritten file, and
        // both report one post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("(1)", homeCount.getText().toString());
        assertEquals(1, (int) list.get().kolFeedsRecipe.get(0));

        // Home loses the container to the categories tab and the list is destroyed, so neither is
        // shown when the file grows to two posts.
        tab(activity, R.id.buttonCategories);
        list.pause().stop().destroy();
        useDatabase(posts(home.numOfRecipe, listed, 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("(1)", homeCount.getText().toString());
        assertEquals(1, (int) list.get().kolFeedsRecipe.get(0));
        tab(activity, R.id.buttonHome);
        // Going back to home brings the count up to date with the two posts.
        assertEquals("(2)", homeCount.getText().toString());
    }

    @Test
    public void absentOrUnreadableDatabaseLeavesEveryRatingAtZero() throws Exception {
        // null selects a path where no file exists, and the other value writes unparsable JSON;
        // both must leave every count at "(0)".
        for (String broken : new String[]{null, "{not json"}) {
            if (broken == null) System.setProperty("firebase.database.file", "no-such-database.json");
            else useDatabase(broken);
            HomeActivity activity = home();
            assertEquals("(0)", text(activity.findViewById(R.id.fragmentContainer), R.id.textKol));
            View row = ((ViewGroup) tab(activity, R.id.buttonCategories).getView().findViewById(R.id.mainLayout)).getChildAt(1);
            for (int count : COUNTS) assertEquals("(0)", text(row, count));
        }
    }

    /**
     * Opens category list 0 and the search activity, then switches through three tabs, collecting
     * the adView of each of the five screens.
     */
    static View[] adViews(HomeActivity activity) {
        activity.openListCategory(0);
        RecipesListActivity list = follow(activity, RecipesListActivity.class);
        activity.openCategory("");
        FindActivity find = follow(activity, FindActivity.class);
        return new View[]{tab(activity, R.id.buttonCategories).getView().findViewById(R.id.adView),
                tab(activity, R.id.buttonFavorites).getView().findViewById(R.id.adView),
                tab(activity, R.id.buttonShopping).getView().findViewById(R.id.adView),
                list.findViewById(R.id.adView), find.findViewById(R.id.adView)};
    }

    @Test
    public void everyScreenWithAnAdViewLoadsAnAdAndScreensLogTheirEvents() {
        HomeActivity activity = home();
        for (View ad : adViews(activity)) {
            assertEquals(View.VISIBLE, ad.getVisibility());
            // Once loaded, an ad view reads "Ad", found by its own id.
            assertEquals("Ad", text(ad, ad.getId()));
        }
        // Analytics events are read back from the log under the FirebaseAnalytics tag.
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(events.contains("msg='recipe_screen full_text=recipe screen'"));
        assertTrue(events.contains("msg='list_screen full_text=list screen'"));
    }

    @Test
    public void premiumHidesEveryAdAndAsksForNone() {
        HomeActivity activity = home();
        // The premium flag is set after home starts but before the five ad screens open, and each
        // of them must then hide its ad and show no text.
        activity.getSharedPreferences("premium", 0).edit().putString("numbers", "1").commit();
        for (View ad : adViews(activity)) {
            assertEquals(View.INVISIBLE, ad.getVisibility());
            assertEquals("", text(ad, ad.getId()));
        }
    }
}
