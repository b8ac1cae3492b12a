/*
 * Provides recipe search for the device language: the full recipe list is shown first and is
 * narrowed as the user types. onCreate runs initFull, which loads every recipe's number, title and
 * drawable id into fullRecipeList and, through printList, shows them. readAllFile then captures
 * each recipe's ingredient block in fullText, and buildSearch wires up the SearchView. Each query
 * change rebuilds recipeNameList, the list the adapter holds, from title matches and ingredient
 * matches, and a tap starts RecipeActivity with the chosen number. An ad banner is shown unless a
 * premium flag is stored.
 */
package com.seltaria.cakebrecipes;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class FindActivity extends AppCompatActivity {

    String lang;
    Toolbar toolbar;
    /**
     * Recipes numbered from 500 come from the English file; the file for uk, ru, kk and az starts
     * at 0.
     */
    int engNumStart=500;
    ImageAapterSearch adapter;
    /**
     * Backing list of the adapter, so it is cleared and refilled in place rather than replaced;
     * initFull first fills it with the same map objects as fullRecipeList.
     */
    private ArrayList<HashMap<String, Object>> recipeNameList;
    private ArrayList<HashMap<String, Object>> fullRecipeList = null;
    /**
     * Exclusive upper recipe number, read from the file's second line.
     */
    int end;
    SharedPreferences mSettings;
    public static final String APP_PREFERENCES = "premium";
    public static final String APP_PREFERENCES_NUMBER = "numbers";
    private static final String TITLE = "TITLE";
    private static final String ICON = "ICON";
    public String ICONF = "ICON";
    public String TITLEF = "TITLE";
    public String NUMF = "NUMBER";
    private ListView foodList;
    /**
     * The lines of each recipe, from its number line through the line equal to
     * R.string.textDirect, in file order; findRecipe scans it by index.
     */
    ArrayList<String> fullText=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);


        //      Ad    //
        boolean adfree = readAndCheckPremium();
        // A non-empty premium string hides the banner; otherwise an ad is requested.
        if (adfree) {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(0xffffffff);
        toolbar.setTitle(R.string.text_search);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must be read before initFull and readAllFile, which choose the file and the numbering
        // from it.
        lang = this.getResources().getConfiguration().locale.getLanguage();

        // Created before initFull, which clears and fills it, and before printList hands it to the
        // adapter.
        recipeNameList = new ArrayList<>();

        // Order matters: initFull creates the adapter that buildSearch's listener notifies, and
        // readAllFile fills fullText before any query can reach findRecipe.
        initFull();
        readAllFile();
        buildSearch();

        //Открываем клавиатуру
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

    }

    /**
     * Reads the language's recipe file, local copy first and bundled resource otherwise. It adds
     * each recipe's title, drawable id and three-digit number to both fullRecipeList and
     * recipeNameList, then calls printList.
     */
    public void initFull(){

    recipeNameList.clear();

    String numRec;
    fullRecipeList = new ArrayList<>();
    int resID;
    File localFile;
    String fullName;
    InputStream in;
    ///выбор списка рецептов на языке приложения//////
    int j;
        if(lang.equals("uk")|lang.equals("ru")|lang.equals("kk")|lang.equals("az")) {
        resID = this.getResources().getIdentifier("reciperu", "raw", "dil.pie_recipe");
        localFile= new File ("data/data/dil.pie_recipe/reciperu.txt");
        j=0;
    } else {
        resID = this.getResources().getIdentifier("recipeen", "raw", "dil.pie_recipe");
        localFile = new File("data/data/dil.pie_recipe/recipeen.txt");
        j=engNumStart;
    }
    ///загружаем файл с рецептами из памяти телефона, если он есть
    try {
        in = new FileInputStream(localFile);
    }  catch (FileNotFoundException e){
       //иначе берем из пакета приложения
        in = this.getResources().openRawResource(resID);
        e.printStackTrace();
    }
    InputStreamReader reader = new InputStreamReader(in);
    BufferedReader br = new BufferedReader(reader);

    ///во второй строке файла указано кол-во рецептов///
    try {
        // The first line is skipped; the characters from index 5 of the second line are parsed as
        // end, e.g. 150 after five leading characters loads numbers up to 149. A local file with
        // fewer than two lines is replaced by the bundled resource.
        String s = br.readLine();
        s = br.readLine();
        if(s!=null)
            end= Integer.parseInt(s.substring(5, s.length()));
        else {
            br.close();
            in = this.getResources().openRawResource(resID);
            InputStreamReader reader2 = new InputStreamReader(in);
            br = new BufferedReader(reader2);
            s = br.readLine();
            String str=br.readLine();
            end= Integer.parseInt(str.substring(5, str.length()));
        }

    } catch (IOException e) {
        e.printStackTrace();
    }

    int i;
    // Numbers are padded to three digits (7 to 007, 42 to 042); the reader only moves forward, so
    // numbers must appear in ascending order, and a missing number consumes the rest of the file.
    for (i = j; i < end; i++) { ////цикл перебора всех рецептов
        numRec=String.valueOf(i);
        if(numRec.length()<3)
            numRec="0"+numRec;
        if(numRec.length()<3)
            numRec="0"+numRec;

        String s = null;
        try {
            while ((s = br.readLine()) != null) {
                if (s.equals(numRec)) {
                    // One line after the number is skipped; the next holds the title.
                    s = br.readLine();
                    s = br.readLine(); // название рецепта
                    fullName = "img" + numRec;

                    HashMap<String, Object> listHM = new HashMap<String, Object>();
                    resID = this.getResources().getIdentifier(fullName, "drawable", getApplicationContext().getPackageName());
                    listHM.put(TITLEF, s);
                    listHM.put(ICONF, resID);
                    listHM.put(NUMF, numRec);
                    fullRecipeList.add(listHM);
                    // The same map goes into both lists, so the initial display and the full list
                    // share entries.
                    recipeNameList.add(listHM);
                    break;
                }
            }
        } catch (IOException e) {
        }

    }
        try {
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // printList adds another header and footer to the list on every call.
        printList();
    }

    /**
     * Binds recipeNameList to the ListView and opens the tapped recipe.
     */
    public void printList() {
        foodList = (ListView) findViewById(R.id.recipeListFind);
        foodList.addHeaderView(createHeaderTransparent());
        foodList.addFooterView(createFooterTransparent());
        adapter = new ImageAapterSearch(this, recipeNameList);

        foodList.setAdapter(adapter);
        foodList.setTextFilterEnabled(true);
        foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so item k of recipeNameList is at position k+1; the
                // footer's position exceeds the list size and is ignored.
                if (position <= recipeNameList.size() & position != 0) {

                    //скрываем клавиатуру
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard opened in onCreate, and keeps it hidden if the user
                    // already closed it.
                    imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
                    String buf;
                    // The NUMBER value is the three-digit code, passed to RecipeActivity as
                    // numRecipe.
                    buf = String.valueOf(recipeNameList.get(position - 1).get("NUMBER"));
                    Intent recipeActivity = new Intent(FindActivity.this, RecipeActivity.class);
                    recipeActivity.putExtra("numRecipe", buf);
                    startActivity(recipeActivity);

                }
            }
        });
    }

    /**
     * Configures the SearchView expanded, with a hint and smaller text, and sends every text
     * change either to findRecipe or back to the full list.
     */
    public void buildSearch()
    {
        final SearchView searchView = (SearchView)findViewById(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            // Метод getSearchableInfo() возвращает конфигурационную информацию для указанного компонента,
            // который является аргументом. Это свойство представляет собой атрибутивный файл, который
            // содержится в вашем приложении.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        if (null != searchView) {
            searchView.setQueryHint(getText(R.string.findText));
            searchView.setIconifiedByDefault(true);

            // Expands the field at once, so typing can begin without tapping the icon.
            searchView.setIconified(false);

            // Walks the platform SearchView's child views by fixed indexes to reach its text
            // field; a different internal layout would make these casts fail.
            LinearLayout l1 = (LinearLayout) searchView.getChildAt(0);  //searchView
            LinearLayout l2 = (LinearLayout) l1.getChildAt(2);  //linearlayout

            LinearLayout l3 = (LinearLayout) l2.getChildAt(1);  ///linearlayout
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) l3.getChildAt(0); //autocomplete
            searchTextView.setTextSize(14F);

            searchView.setOnCloseListener(new SearchView.OnCloseListener(){

                @Override
                public boolean onClose(){
                    // Returning true consumes the close event, so the default handling does not
                    // clear and collapse the view.
                    return true;
                }

            });
        }

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Any non-empty text runs a search; an empty query refills recipeNameList with
                // every entry of fullRecipeList.
                if (newText.length() >= 1)
                    findRecipe(newText);
                else {  //если строка пустая добавляем полный список
                    recipeNameList.clear();
                    for(int i=0;i<fullRecipeList.size();i++){
                        recipeNameList.add(fullRecipeList.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
                // Returning false leaves the default suggestion handling to the SearchView.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

    }

    /**
     * Refills recipeNameList with recipes whose title contains the text, ignoring case, and with
     * the other recipes whose ingredient lines contain it, then notifies the adapter.
     */
    public void findRecipe(String findText)
    {
        String lowerName, lowerSearch, numRec, buf;

        recipeNameList.clear();

        ///ищем сначала в названиях рецептов
        int j=0;
        // The index j into fullText is shared by all recipes: both lists are in ascending number
        // order, so each block search resumes where the previous one stopped instead of starting
        // again at 0.
        for (int i = 0; i < fullRecipeList.size(); i++) {
            lowerSearch= String.valueOf(findText).toLowerCase();
            lowerName=String.valueOf(fullRecipeList.get(i).get("TITLE")).toLowerCase();
            if(!lowerName.contains(lowerSearch)) {
                // The recipe number comes from the list index: index 7 becomes 007 in the uk, ru,
                // kk and az locales, and 507 otherwise.
                numRec = String.valueOf(i);
                if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) {
                    if (numRec.length() < 3)
                        numRec = "0" + numRec;
                    if (numRec.length() < 3)
                        numRec = "0" + numRec;
                }
                else
                    numRec=String.valueOf(engNumStart+i);

                while(j<fullText.size()){
                    if (fullText.get(j).compareTo(numRec) == 0){  //нашли номер рецепта
                        // In each block, the line two after the number holds the title, matching
                        // the layout initFull reads.
                        String fullName=fullText.get(j+2);
                        // Skips five lines from the number line; the following lines are checked
                        // until the textDirect line ends the block.
                        j=j+5; //на название рецепта в разделе инргидиенты
                        while(fullText.get(j).compareTo(String.valueOf(getText(R.string.textDirect))) != 0) {

                            // Only the first matching line counts, so a recipe is added at most
                            // once.
                            if (fullText.get(j).toLowerCase().contains(lowerSearch)) {

                                HashMap<String, Object> listHM = new HashMap<String, Object>();
                                listHM.put(TITLEF, fullName);
                                int resID = this.getResources().getIdentifier("img"+numRec, "drawable", getApplicationContext().getPackageName());
                                listHM.put(ICONF,resID);
                                listHM.put(NUMF, numRec);
                                recipeNameList.add(listHM);

                                break;
                            }
                            j++;
                        }
                        // Stops scanning after this recipe's block, whether or not an ingredient
                        // matched.
                        break;
                    }
                    j++;
                }

            }
            else {
                // Title matches are copied into a new map; unlike ingredient matches, which store
                // an Integer id, the icon here is stored as its String form.
                HashMap<String, Object> listHM = new HashMap<String, Object>();
                buf=String.valueOf(fullRecipeList.get(i).get("ICON"));
                listHM.put(ICON, buf);
                buf = String.valueOf(fullRecipeList.get(i).get("TITLE"));
                listHM.put(TITLE, buf);
                buf = String.valueOf(fullRecipeList.get(i).get("NUMBER"));
                listHM.put("NUMBER", buf);
                recipeNameList.add(listHM);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed(){
        //закрываем клавиатуру
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // This hides the keyboard, if it is open, before leaving the screen.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onBackPressed();
    }

    View createHeaderTransparent(){
        View v = getLayoutInflater().inflate(R.layout.transparent_header, null);
        return v;
    }

    View createFooterTransparent(){
        View v = getLayoutInflater().inflate(R.layout.transparent_footer, null);
        return v;
    }

    /**
     * Returns true when the premium preferences hold a non-empty string under numbers.
     */
    public boolean readAndCheckPremium() {
        String numbers = "";
        boolean adfree=false;

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            // Получаем число из настроек
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
        }

        if(numbers.length()!=0){
            adfree=true;
        }
        return adfree;
    }

    /**
     * Collects into fullText each recipe's lines, from its number line through the line equal to
     * R.string.textDirect, expecting numbers in unbroken ascending order from 0 or 500.
     */
    public void readAllFile(){
        String numRec;
        int resID;
        File localFile;
        InputStream in;

        int j;
        ///выбор списка рецептов на языке приложения //////
        j=0;
        numRec=String.valueOf(j);
        if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) {
            resID = this.getResources().getIdentifier("reciperu", "raw", "dil.pie_recipe");
            localFile= new File ("data/data/dil.pie_recipe/reciperu.txt");
            if(numRec.length()<3) //первые сотни рецептов
                numRec="0"+numRec;
            if(numRec.length()<3) //десятки рецептов
                numRec="0"+numRec;
        } else {
            resID = this.getResources().getIdentifier("recipeen", "raw", "dil.pie_recipe");
            localFile = new File("data/data/dil.pie_recipe/recipeen.txt");
            numRec=String.valueOf(engNumStart+j);
        }
        ///загружаем файл с рецептами из памяти телефона, если он есть
        try {
            in = new FileInputStream(localFile);
        }  catch (FileNotFoundException e){
            //иначе берем из пакета приложения
            in = this.getResources().openRawResource(resID);
            e.printStackTrace();
        }
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(reader);
        ///////проверка, что файл не пустой///////////////////////////////////////
       try {
            // The first line serves only as a check: if it is missing, the bundled resource is
            // read instead; otherwise that line is discarded.
            String s = br.readLine();
            if(s==null) {
                br.close();
                in = this.getResources().openRawResource(resID);
                InputStreamReader reader2 = new InputStreamReader(in);
                BufferedReader br2 = new BufferedReader(reader2);
                br=br2;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean flagIngr = false;
        String s = null;
        try {
            while ((s = br.readLine()) != null) {

                // The number line starts a block and is itself stored, because flagIngr is tested
                // below on the same line.
                if (s.compareTo(numRec) == 0)
                    flagIngr = true;  //значит напоследующей строке начнется список ингридиентов

                // The end marker is stored, then the expected number moves to the next recipe,
                // e.g. from 003 to 004 or from 503 to 504. flagIngr stays false until that number
                // appears, so a skipped number ends collection for the rest of the file.
                if (s.compareTo(String.valueOf(getText(R.string.textDirect))) == 0) {
                    flagIngr = false;
                    fullText.add(s);
                    j++;
                    numRec = String.valueOf(j);
                    if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) {
                        if (numRec.length() < 3)
                            numRec = "0" + numRec;
                        if (numRec.length() < 3)
                            numRec = "0" + numRec;
                    } else
                        numRec = String.valueOf(engNumStart + j);
                }
                if (flagIngr)
                    fullText.add(s);


            }
            br.close();
        } catch (IOException e) {
        }
    }
}
