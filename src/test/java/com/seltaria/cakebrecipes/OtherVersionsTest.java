/*
 * Checks KcalTableReader's choice of calorie table by locale, and how the ViewState singletons
 * name and hash themselves. Under the default locale the table has four entries and starts with
 * Flour. Under both ru and hy the first entry is the Russian one, so hy reads the Russian table.
 * ViewState.Idle and Active must print their names and hash to the hash codes of those name
 * strings.
 */
package com.seltaria.cakebrecipes;

import static com.seltaria.cakebrecipes.TestSupport.home;
import static org.junit.Assert.assertEquals;

import app.state.ViewState;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The classes from other versions: the calorie table reader and ViewState. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {

    /**
     * org.json throws JSONException if the array is empty or the first entry has no name field.
     */
    static String firstName(JSONArray table) throws Exception {
        return table.getJSONObject(0).getString("name");
    }

    @Test
    public void englishReadsTheEnglishCalorieTable() throws Exception {
        JSONArray table = new KcalTableReader(home()).loadKcalTable();
        assertEquals(4, table.length());
        assertEquals("Flour", firstName(table));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianReadsTheRussianCalorieTable() throws Exception {
        assertEquals("Мука", firstName(new KcalTableReader(home()).loadKcalTable()));
    }

    @Test
    @Config(qualifiers = "hy")
    public void armenianReadsTheRussianCalorieTable() throws Exception {
        assertEquals("Мука", firstName(new KcalTableReader(home()).loadKcalTable()));
    }

    @Test
    public void viewStatesNameThemselvesAndHashByName() {
        assertEquals("Idle", ViewState.Idle.INSTANCE.toString());
        assertEquals("Active", ViewState.Active.INSTANCE.toString());
        assertEquals("Idle".hashCode(), ViewState.Idle.INSTANCE.hashCode());
        assertEquals("Active".hashCode(), ViewState.Active.INSTANCE.hashCode());
    }
}
