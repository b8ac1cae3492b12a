/*
 * Checks how each language picks its recipe and advice files and how convertToThree numbers
 * recipes in three classes. It also checks that a recipeen.txt written under the data folder is
 * read before the raw resource, and that an empty copy falls back to it. Screens under the ru and
 * uk qualifiers are checked against reciperu and adviseru, through the home card, showcase,
 * category list, search, recipe and favourites. search reaches FindActivity through openCategory
 * and types a query into its SearchView.
 */
package com.seltaria.cakebrecipes;

import static com.seltaria.cakebrecipes.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SearchView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Which file each language reads, its numbering, and the local copy in data/data/dil.pie_recipe. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAndFilesTest {

    /**
     * Deleted after every test, so a copy written by one test cannot change what the next one
     * reads.
     */
    final File localCopy = new File("data/data/dil.pie_recipe/recipeen.txt");

    @After
    public void tearDown() {
        localCopy.delete();
    }

    static FindActivity search(HomeActivity activity, String query) {
        activity.openCategory("");
        FindActivity find = follow(activity, FindActivity.class);
        ((SearchView) find.findViewById(R.id.action_search)).setQuery(query, false);
        return find;
    }

    @Test
    public void convertToThreeGivesTheFileNumberOfTheLanguage() {
        // Created without being attached to an activity; convertToThree only needs lang.
        HomeFragment home = new HomeFragment();
        CategoryFragment showcase = new CategoryFragment();
        RecipesListActivity list = new RecipesListActivity();
        home.lang = showcase.lang = list.lang = "en";
        // For en, "7" gives "507", while "512", already three digits, stays as it is.
        assertEquals("507", home.convertToThree("7"));
        assertEquals("507", showcase.convertToThree("7"));
        assertEquals("512", list.convertToThree("512"));
        home.lang = showcase.lang = list.lang = "kk";
        // For kk, numbers are left-padded with zeros to three digits: "7" gives "007", "42" gives
        // "042".
        assertEquals("007", home.convertToThree("7"));
        assertEquals("042", showcase.convertToThree("42"));
        assertEquals("007", list.convertToThree("7"));
    }

    @Test
    public void localCopyIsReadFirstAndAnUnknownCategoryShowsOnlyInItsList() throws Exception {
        String raw = new String(Files.readAllBytes(Paths.get(System.getProperty("basedir"), "src/main/res/raw/recipeen.txt")), "UTF-8");
        // The copy is the raw file with its Kol value changed from 534 to 535, plus one appended
        // recipe 534. The block's lines are number, category 7, title, a description, the
        // ingredients block and the directions block.
        Files.write(localCopy.toPath(), (raw.replace("Kol: 534", "Kol: 535")
                + "534\n7\nLocal cake\nServes 2.\nIngredients:\n1 g saffron\nDirections:\nBake it.\n").getBytes("UTF-8"));
        HomeActivity activity = home();
        ViewGroup rows = tab(activity, R.id.buttonCategories).getView().findViewById(R.id.mainLayout);
        // The new recipe's category 7 must not put it in any cell of showcase rows 1 to 6.
        for (int row = 1; row <= 6; row++) {
            for (int title : BrowsingTest.TITLES) assertNotEquals("Local cake", text(rows.getChildAt(row), title));
        }
        activity.openListCategory(7);
        RecipesListActivity list = follow(activity, RecipesListActivity.class);
        ListAdapter items = ((GridViewWithHeaderAndFooter) list.findViewById(R.id.recipesList)).getOriginalAdapter();
        // Category 7 holds only the appended recipe, so its list has exactly one item.
        assertEquals(1, items.getCount());
        assertEquals("Local cake", ((Map) items.getItem(0)).get("TITLE"));
        FindActivity find = search(activity, "saffron");
        // saffron occurs only in the appended ingredients, so a single hit numbered 534 shows the
        // search reads the local copy.
        assertEquals(1, find.adapter.getCount());
        assertEquals("534", find.adapter.getItem(0).get("NUMBER"));
        activity.openRecipe("534");
        // The directions view holds the block from the Directions: line to the end of the recipe.
        assertEquals("Directions:\nBake it.", text(follow(activity, RecipeActivity.class).getWindow().getDecorView(), R.id.textDirections));
    }

    @Test
    public void emptyLocalCopyFallsBackToTheRawFile() throws Exception {
        // An empty local file must not hide the recipes: an empty query lists every raw recipe,
        // and 507 still opens as Cherry pie.
        localCopy.createNewFile();
        HomeActivity activity = home();
        assertEquals(recipeFile("recipeen").size(), search(activity, "").adapter.getCount());
        activity.openRecipe("507");
        assertEquals("Cherry pie", text(follow(activity, RecipeActivity.class).getWindow().getDecorView(), R.id.textTitle));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianScreensReadTheRussianFiles() throws Exception {
        HomeActivity activity = home();
        Map<String, String[]> file = recipeFile("reciperu");
        View home = activity.findViewById(R.id.fragmentContainer);
        // Russian recipe numbers are below 500, unlike English ones.
        assertTrue(Integer.parseInt(numberOf(file, text(home, R.id.recipeTitle))) < 500);
        List<String> advice = Files.readAllLines(Paths.get(System.getProperty("basedir"), "src/main/res/raw/adviseru.txt"));
        assertTrue(advice.contains(text(home, R.id.textAdvise).trim()));

        View row = ((ViewGroup) tab(activity, R.id.buttonCategories).getView().findViewById(R.id.mainLayout)).getChildAt(1);
        assertEquals("Торты", text(row, R.id.nameCategory));
        // Element 0 of a record is its category; the first cell of showcase row 1 must hold a
        // category 0 recipe.
        assertEquals("0", file.get(numberOf(file, text(row, R.id.textRecipe1)))[0]);

        activity.openListCategory(1);
        RecipesListActivity list = follow(activity, RecipesListActivity.class);
        Set<String> shown = new HashSet<>(), expected = new HashSet<>();
        ListAdapter items = ((GridViewWithHeaderAndFooter) list.findViewById(R.id.recipesList)).getOriginalAdapter();
        for (int i = 0; i < items.getCount(); i++) shown.add((String) ((Map) items.getItem(i)).get("TITLE"));
        // Element 1 of a record is its title. The list for category 1 must show exactly the titles
        // of category 1 records, in any order.
        for (String[] recipe : file.values()) if (recipe[0].equals("1")) expected.add(recipe[1]);
        assertEquals(expected, shown);

        FindActivity find = search(activity, "мускат");
        assertEquals(2, find.adapter.getCount());
        // The Russian query matches two recipes, with 007 first.
        assertEquals("007", find.adapter.getItem(0).get("NUMBER"));

        activity.openRecipe("007");
        View recipe = follow(activity, RecipeActivity.class).getWindow().getDecorView();
        assertEquals("Вишнёвый пирог", text(recipe, R.id.textTitle));
        assertTrue(text(recipe, R.id.textIngredients).endsWith("щепотка мускатного ореха"));
        assertTrue(text(recipe, R.id.textDirections).startsWith("Приготовление:\nРазогрейте"));
        recipe.findViewById(R.id.buttonFavorite).performClick();
        // Favourites are stored as concatenated three-digit numbers. 512 is an English number, so
        // only 007 is listed under ru.
        activity.getSharedPreferences("myfavorites", 0).edit().putString("numbers", "512007").commit();
        FavoriteFragment favorites = (FavoriteFragment) tab(activity, R.id.buttonFavorites);
        assertEquals(1, favorites.adapter.getCount());
        assertEquals("Вишнёвый пирог", favorites.adapter.getItem(0).get("TITLE"));
    }

    @Test
    @Config(qualifiers = "uk")
    public void ukrainianReadsTheRussianFiles() throws Exception {
        HomeActivity activity = home();
        // The returned number is not used; only the lookup of the home title in the Russian file
        // is performed.
        numberOf(recipeFile("reciperu"), text(activity.findViewById(R.id.fragmentContainer), R.id.recipeTitle));
        FindActivity find = search(activity, "мускат");
        assertEquals(2, find.adapter.getCount());
        // Under uk the same query again gives two hits, the second numbered 021.
        assertEquals("021", find.adapter.getItem(1).get("NUMBER"));
    }
}
