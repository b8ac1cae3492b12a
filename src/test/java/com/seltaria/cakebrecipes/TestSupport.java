package com.seltaria.cakebrecipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/** Starts the app as a device would and reads the raw files the way the tests compare them. */
class TestSupport {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static HomeActivity home() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Clicks a navigation button and returns the fragment it shows. */
    static Fragment tab(HomeActivity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The intent of the activity that the last click started, after checking its class. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the last click started, as the device would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, started(from, type)).setup().get();
        idle();
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Number -> {category, title} of the raw recipe file, e.g. recipeFile("recipeen"). */
    static Map<String, String[]> recipeFile(String name) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("basedir"), "src/main/res/raw", name + ".txt"));
        Map<String, String[]> recipes = new LinkedHashMap<>();
        int first = name.endsWith("en") ? 500 : 0;
        for (int i = 2; i < lines.size(); i++) {
            if (lines.get(i).equals(String.format("%03d", first + recipes.size()))) {
                recipes.put(lines.get(i), new String[]{lines.get(i + 1), lines.get(i + 2)});
            }
        }
        return recipes;
    }

    static String numberOf(Map<String, String[]> recipes, String title) {
        for (Map.Entry<String, String[]> recipe : recipes.entrySet()) {
            if (recipe.getValue()[1].equals(title)) return recipe.getKey();
        }
        throw new AssertionError("no recipe titled " + title);
    }
}
