package com.seltaria.cakebrecipes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Launcher: one row of four buttons (home, categories, favourites, shopping list) over the
 * container that shows the chosen fragment, and the routes the fragments open.
 */
public class HomeActivity extends AppCompatActivity {

    private static Context appContext;
    // Kept, so that a fragment shown again keeps what it picked at random
    Fragment[] tabs = {new HomeFragment(), new CategoryFragment(), new FavoriteFragment(), new ShoppingFragment()};
    int[] tabButtons = {R.id.buttonHome, R.id.buttonCategories, R.id.buttonFavorites, R.id.buttonShopping};

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        AppContextHolder.context = appContext;
        ArrayStore.language = getResources().getConfiguration().locale.getLanguage();
        readRecipes();
        setContentView(R.layout.activity_home);
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (int i = 0; i < tabs.length; i++) {
            // After rotation, the tab shown before it comes back with its saved state
            if (restored != null && restored.getClass() == tabs[i].getClass()) tabs[i] = restored;
            final Fragment tab = tabs[i];
            findViewById(tabButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(tab, false);
                }
            });
        }
        if (savedInstanceState == null) show(tabs[0], false);
    }

    /**
     * A tab first leaves the search, so that no tab is both shown and kept on the back stack.
     */
    void show(Fragment fragment, boolean back) {
        FragmentManager manager = getSupportFragmentManager();
        if (!back) manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.fragmentContainer, fragment);
        if (back) transaction.addToBackStack(null);
        transaction.commit();
    }

    static boolean isRussianFile(String lang) {
        return lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az");
    }

    /**
     * The file name + "ru" or "en" for the language; a non-empty copy in the app data directory
     * is read before the raw resource.
     */
    static BufferedReader openLanguageFile(Context context, String name) {
        name += isRussianFile(ArrayStore.language) ? "ru" : "en";
        File localFile = new File("data/data/dil.pie_recipe/" + name + ".txt");
        InputStream inputStream;
        try {
            inputStream = localFile.length() > 0 ? new FileInputStream(localFile)
                    : context.getResources().openRawResource(context.getResources().getIdentifier(name, "raw", "dil.pie_recipe"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new BufferedReader(new InputStreamReader(inputStream));
    }

    /**
     * Fills ArrayStore with the numbers of the recipe file, from 0 or 500 up to the end number of
     * its second line.
     */
    void readRecipes() {
        ArrayStore.recipes.clear();
        try (BufferedReader reader = openLanguageFile(this, "recipe")) {
            reader.readLine();
            String line = reader.readLine();
            int end = Integer.parseInt(line.substring(5));
            int next = isRussianFile(ArrayStore.language) ? 0 : 500;
            while (next < end && (line = reader.readLine()) != null) {
                if (line.equals(String.format(Locale.ROOT, "%03d", next))) {
                    ArrayStore.recipes.add(new ArrayStore.Recipe(next++));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openRecipe(String num) {
        startActivity(new Intent(this, RecipeActivity.class).putExtra("numRecipe", num));
    }

    public void openListCategory(int num) {
        startActivity(new Intent(this, RecipesListActivity.class).putExtra("numCategory", num));
    }

    public void openSearch() {
        show(new CategorySearchFragment(), true);
    }

    /**
     * An empty code opens the search of all recipes, any other the list of that category.
     */
    public void openCategory(String code) {
        if (code.isEmpty()) startActivity(new Intent(this, FindActivity.class));
        else openListCategory(Integer.parseInt(code));
    }

    public void openSendRecipe() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.textSendRecipe));
        startActivity(Intent.createChooser(send, getString(R.string.textSendRecipe)));
    }
}
