/*
 * Robolectric tests start HomeActivity through home() and follow the screens it opens. Results are
 * checked against the English recipe file as loaded by recipeFile. Each map entry goes from a
 * recipe number to fields, where index 0 is the category code and index 1 is the title. numberOf
 * maps a shown title back to its number. started() yields the Intent that a click launched, and
 * its extras are compared with the expected number or category code.
 */
package com.seltaria.cakebrecipes;

import static com.seltaria.cakebrecipes.TestSupport.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Category showcase, search hub, recipe list and search, reached from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Category names in row order; a row's index doubles as its category code, so row 0 must show
     * recipes whose field 0 is "0".
     */
    static final int[] CATEGORIES = {R.string.textCategory1, R.string.textCategory2, R.string.textCategory3,
            R.string.textCategory4, R.string.textCategory5, R.string.textCategory6};
    static final int[] TITLES = {R.id.textRecipe1, R.id.textRecipe2, R.id.textRecipe3, R.id.textRecipe4, R.id.textRecipe5};

    @Test
    public void showcaseHasSixRowsOfFiveDistinctRecipesOfTheirCategory() throws Exception {
        HomeActivity activity = home();
        ViewGroup rows = tab(activity, R.id.buttonCategories).getView().findViewById(R.id.mainLayout);
        // The category rows are read as children 1 to 6; children 0 and 7 hold other views, giving
        // eight in all.
        assertEquals(8, rows.getChildCount());
        Map<String, String[]> file = recipeFile("recipeen");
        for (int row = 0; row < 6; row++) {
            View rowView = rows.getChildAt(row + 1);
            assertEquals(activity.getString(CATEGORIES[row]), text(rowView, R.id.nameCategory));
            Set<String> numbers = new HashSet<>();
            for (int title : TITLES) {
                String number = numberOf(file, text(rowView, title));
                assertEquals(String.valueOf(row), file.get(number)[0]);
                numbers.add(number);
            }
            // Five distinct numbers prove that no recipe repeats within a row.
            assertEquals(5, numbers.size());
        }
        // Child 3 is the row with index 2, so its More button must open numCategory 2.
        View row = rows.getChildAt(3);
        row.findViewById(R.id.buttonRecipe1).performClick();
        assertEquals(numberOf(file, text(row, R.id.textRecipe1)), started(activity, RecipeActivity.class).getStringExtra("numRecipe"));
        row.findViewById(R.id.buttonRecipe5).performClick();
        assertEquals(numberOf(file, text(row, R.id.textRecipe5)), started(activity, RecipeActivity.class).getStringExtra("numRecipe"));
        row.findViewById(R.id.buttonMore).performClick();
        assertEquals(2, started(activity, RecipesListActivity.class).getIntExtra("numCategory", -1));
    }

    @Test
    public void searchHubOpensSearchMealsAndCategoriesAndLogsEachSearch() {
        HomeActivity activity = home();
        activity.findViewById(R.id.findButton).performClick();
        // Runs the pending fragment transaction so the hub's view exists before it is read.
        idle();
        View hub = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        hub.findViewById(R.id.buttonSearchGeneral).performClick();
        started(activity, FindActivity.class);
        int[] meals = {R.id.buttonBreakfast, R.id.buttonLunch, R.id.buttonDinner, R.id.buttonSupper};
        // Each meal button is paired by index with its expected category code.
        int[] codes = {100, 102, 103, 101};
        for (int i = 0; i < meals.length; i++) {
            hub.findViewById(meals[i]).performClick();
            assertEquals(codes[i], started(activity, RecipesListActivity.class).getIntExtra("numCategory", -1));
        }
        ViewGroup rows = hub.findViewById(R.id.layoutCategories);
        // Six rows, one per category index 0 to 5.
        assertEquals(6, rows.getChildCount());
        for (int row = 0; row < 6; row++) {
            assertEquals(activity.getString(CATEGORIES[row]), text(rows.getChildAt(row), R.id.buttonCategory));
            rows.getChildAt(row).findViewById(R.id.buttonCategory).performClick();
            assertEquals(row, started(activity, RecipesListActivity.class).getIntExtra("numCategory", -1));
        }
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        for (String event : new String[]{"search_general", "search_breakfast", "search_lunch", "search_dinner", "search_supper"}) {
            // The trailing space after the name keeps one event name from matching a longer name
            // that starts with it.
            assertTrue(events, events.contains("msg='" + event + " "));
        }
    }

    @Test
    @Config(qualifiers = "ru")
    public void searchHubHidesMealButtonsForTheRussianFile() {
        HomeActivity activity = home();
        activity.openSearch();
        idle();
        View hub = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        for (int meal : new int[]{R.id.buttonBreakfast, R.id.buttonLunch, R.id.buttonDinner, R.id.buttonSupper}) {
            assertEquals(View.GONE, hub.findViewById(meal).getVisibility());
        }
        assertEquals(View.VISIBLE, hub.findViewById(R.id.buttonSearchGeneral).getVisibility());
    }

    @Test
    public void recipeListShowsExactlyItsCategoryAndOpensTheClickedRecipe() throws Exception {
        HomeActivity activity = home();
        Fragment showcase = tab(activity, R.id.buttonCategories);
        ((ViewGroup) showcase.getView().findViewById(R.id.mainLayout)).getChildAt(4).findViewById(R.id.buttonMore).performClick();
        RecipesListActivity list = follow(activity, RecipesListActivity.class);
        assertEquals(activity.getString(R.string.textCategory4), list.toolbar.getTitle());
        GridViewWithHeaderAndFooter grid = list.findViewById(R.id.recipesList);
        ListAdapter items = grid.getOriginalAdapter();
        Map<String, String[]> file = recipeFile("recipeen");
        Set<String> shown = new HashSet<>(), expected = new HashSet<>();
        for (int i = 0; i < items.getCount(); i++) {
            shown.add(text(items.getView(i, null, grid), R.id.textTitle));
        }
        for (String[] recipe : file.values()) {
            if (recipe[0].equals("3")) expected.add(recipe[1]);
        }
        // Compared as sets, so the order and duplicates in the grid are not checked.
        assertEquals(expected, shown);
        // The first numColumns positions are taken as the header row, so adapter item 2 sits at
        // offset + 2.
        int offset = grid.getNumColumns();
        grid.performItemClick(null, offset + 2, 0);
        assertEquals(numberOf(file, text(items.getView(2, null, grid), R.id.textTitle)),
                started(list, RecipeActivity.class).getStringExtra("numRecipe"));
        grid.performItemClick(null, 0, 0);
        // Clicks on the header and just past the last item must start nothing.
        grid.performItemClick(null, offset + items.getCount(), 0);
        assertNull(org.robolectric.Shadows.shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void searchFiltersByTitleThenIngredientAndOpensTheClickedRecipe() throws Exception {
        HomeActivity activity = home();
        activity.openSearch();
        idle();
        activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.buttonSearchGeneral).performClick();
        FindActivity find = follow(activity, FindActivity.class);
        ListView list = find.findViewById(R.id.recipeListFind);
        SearchView search = find.findViewById(R.id.action_search);
        Map<String, String[]> file = recipeFile("recipeen");
        // An empty query lists every recipe in the file.
        assertEquals(file.size(), find.adapter.getCount());

        // The upper-case query must match lower-case titles, so the filter is checked to ignore
        // case.
        search.setQuery("PIE", false);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < find.adapter.getCount(); i++) titles.add((String) find.adapter.getItem(i).get("TITLE"));
        Set<String> expected = new HashSet<>();
        for (String[] recipe : file.values()) if (recipe[1].toLowerCase().contains("pie")) expected.add(recipe[1]);
        assertEquals(expected, titles);

        // No title contains "nutmeg", so these two results come from ingredient matches, in this
        // order.
        search.setQuery("nutmeg", false);
        assertEquals(2, find.adapter.getCount());
        assertEquals("Cherry pie", find.adapter.getItem(0).get("TITLE"));
        assertEquals("Almond cookies", find.adapter.getItem(1).get("TITLE"));
        // Positions are shifted by one, so position 2 is Almond cookies (521), while 0 and 3 fall
        // outside the two results.
        list.performItemClick(null, 2, 0);
        assertEquals("521", started(find, RecipeActivity.class).getStringExtra("numRecipe"));
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 0);
        assertNull(org.robolectric.Shadows.shadowOf(find).getNextStartedActivity());

        // Clearing the query brings back the full list.
        search.setQuery("", false);
        assertEquals(file.size(), find.adapter.getCount());
        find.onBackPressed();
        assertTrue(find.isFinishing());
    }
}
