/*
 * Recipe numbers travel as 3-character strings. readRecipe uses them to find the recipe's block in
 * the file, and favoritePosition uses them to find 3-character slots in the favourites string.
 * onCreate fills the views and the ingredient list first. It then wires two buttons: the favourite
 * toggle rewrites the preferences string and relabels itself through showFavorite, and the
 * shopping button appends the list that readRecipe built.
 */
package com.seltaria.cakebrecipes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One recipe of the language's recipe file (extra numRecipe, the 3-character number): title, image,
 * ingredients and directions. It adds or removes the recipe from the favourites and adds its
 * ingredients to the shopping list.
 */
public class RecipeActivity extends AppCompatActivity {

    /**
     * Preferences file whose single key below holds every favourite number joined with no
     * separator, for example "005512".
     */
    public static final String APP_PREFERENCES = "myfavorites";
    public static final String APP_PREFERENCES_NUMBER = "numbers";
    String numRecipe;
    /**
     * Filled by readRecipe with only the ingredient lines; the heading line goes to the screen but
     * not into this list.
     */
    ArrayList<String> ingredients = new ArrayList<>();
    Button buttonFavorite;
    SharedPreferences mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
        // Expected to be exactly three characters, such as "521"; the favourites slots and the
        // file's number lines depend on that length.
        numRecipe = getIntent().getStringExtra("numRecipe");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run after setContentView, since it writes into the text views, and before any
        // shopping click, which reads the list it fills.
        readRecipe();
        new ImageAapterSearch(this, new ArrayList<HashMap<String, Object>>())
                .getImageFromStorageOrNot(numRecipe, (ImageView) findViewById(R.id.imageRecipe));

        // Set before showFavorite on the next lines, which reads it.
        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        buttonFavorite = (Button) findViewById(R.id.buttonFavorite);
        showFavorite();
        buttonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
                int position = favoritePosition(numbers);
                // Toggles membership: with "005512" stored and numRecipe "512", position 3 cuts
                // out that slot and leaves "005"; with "005" stored, "512" is appended, giving
                // "005512".
                numbers = position < 0 ? numbers + numRecipe
                        : numbers.substring(0, position) + numbers.substring(position + 3);
                mSettings.edit().putString(APP_PREFERENCES_NUMBER, numbers).apply();
                showFavorite();
            }
        });

        findViewById(R.id.buttonShopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MODE_APPEND keeps earlier lines, so each click adds this recipe's ingredients
                // again; the writer is closed by try-with-resources before the toast.
                try (OutputStreamWriter osw = new OutputStreamWriter(openFileOutput("shoplist.txt", MODE_APPEND))) {
                    for (String ingredient : ingredients) {
                        osw.write(ingredient + "\n");
                    }
                    Toast.makeText(RecipeActivity.this, R.string.textAddedToShopping, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(RecipeActivity.this, "Exception: " + e, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The block of numRecipe: category, title, a note, the ingredients heading, ingredient lines up
     * to the textDirect line, then direction lines up to the next number.
     */
    void readRecipe() {
        // The following recipe's number ends the directions: "521" gives "522". After the last
        // recipe, the end of the file stops the loop instead.
        String next = String.format(Locale.ROOT, "%03d", Integer.parseInt(numRecipe) + 1);
        String textDirect = getString(R.string.textDirect);
        StringBuilder ingredientText = new StringBuilder(), directions = new StringBuilder(textDirect);
        try (BufferedReader reader = HomeActivity.openLanguageFile(this, "recipe")) {
            String line;
            while ((line = reader.readLine()) != null && !line.equals(numRecipe)) ;
            // Skips the line after the number, which holds the category.
            reader.readLine();
            ((TextView) findViewById(R.id.textTitle)).setText(reader.readLine());
            ((TextView) findViewById(R.id.textNote)).setText(reader.readLine());
            // First line after the note is the ingredients heading, shown but kept out of the
            // list.
            ingredientText.append(reader.readLine());
            while ((line = reader.readLine()) != null && !line.equals(textDirect)) {
                ingredients.add(line);
                ingredientText.append('\n').append(line);
            }
            while ((line = reader.readLine()) != null && !line.equals(next)) {
                directions.append('\n').append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.textIngredients)).setText(ingredientText);
        ((TextView) findViewById(R.id.textDirections)).setText(directions);
    }

    /**
     * Position of numRecipe among the 3-character numbers of the favourites string, or -1.
     */
    int favoritePosition(String numbers) {
        // Steps by three so a match can only start at a slot boundary: in "005512", "055" is never
        // found, although it occurs at index 1.
        for (int i = 0; i + 3 <= numbers.length(); i += 3) {
            if (numbers.startsWith(numRecipe, i)) return i;
        }
        return -1;
    }

    void showFavorite() {
        // With no favourites saved, the empty default gives -1 and the add label.
        boolean favorite = favoritePosition(mSettings.getString(APP_PREFERENCES_NUMBER, "")) >= 0;
        buttonFavorite.setText(favorite ? R.string.textRemoveFavorite : R.string.textAddFavorite);
    }
}
