/*
 * Shows the user's favorite recipes as a list, with an ad banner unless a premium flag is stored.
 * onCreateView builds the list view and, through initFull, loads every recipe number, title and
 * drawable id for the device language from a recipe text file. Each onResume rereads the favorites
 * string from preferences, splits it into three-digit recipe codes, looks them up in that full
 * list and rebuilds the adapter. It then switches the background and the two hint layouts between
 * the filled and empty states. Taps open the recipe through HomeActivity, and the search button
 * asks HomeActivity to open search.
 */
package com.seltaria.cakebrecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteFragment extends Fragment {

    private static final String TITLE = "TITLE";
    private static final String ICON = "ICON";
    /**
     * Three-character recipe codes as stored in preferences, in saved order.
     */
    ArrayList<String> listFavor = new ArrayList<>();
    /**
     * Codes of the favorites actually shown, kept parallel to recipeNameList so that a list
     * position can be mapped back to its code.
     */
    ArrayList<String> listFavorOutput = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> recipeNameList;
    ListView foodList;
    View view;
    String lang;
    int end;
    int resID;
    /**
     * Recipe numbers from 500 up belong to the English file; numbers below it belong to the file
     * used for the uk, ru, kk and az locales.
     */
    int engNumStart=500;
    int itemname;
    SharedPreferences mSettings, mSettings2;
    public static final String APP_PREFERENCES = "myfavorites";
    public static final String APP_PREFERENCES_NUMBER = "numbers";
    public static final String APP_PREFERENCES2 = "premium";
    public static final String APP_PREFERENCES_NUMBER2 = "numbers";
    /**
     * Concatenated favorite codes, e.g. "003512" for recipes 003 and 512; it stays empty until
     * readAndCheck finds the preference.
     */
    String numbers = "";
    ImageAapterFavorite adapter;
    /**
     * Every recipe of the current language in ascending number order, filled by initFull;
     * initRecipe indexes it by recipe number minus the language's first number.
     */
    private ArrayList<HashMap<String, Object>> fullRecipeList = null;
    ImageView back;
    RelativeLayout withIng, withLupa;
    /**
     * Map keys written by initFull; they hold the same text as the private TITLE and ICON keys, so
     * initRecipe can read the entries back with literal strings.
     */
    public String ICONF = "ICON";
    public String TITLEF = "TITLE";
    public String NUMF = "NUMBER";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent; the view is kept in a field because onResume looks up the ad
        // banner in it again.
        view = inflater.inflate(R.layout.favorite_fragment, null);

        //      Ad    //
        boolean adfree = readAndCheckPremium();
        // A non-empty premium string hides the banner; otherwise a fresh ad request is loaded.
        // onResume repeats this check each time the fragment returns.
        if (adfree) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }


        foodList = view.findViewById(R.id.listFavor);
        // The header takes list position 0 and the footer the position after the last item, which
        // is why the click handler in initRecipe shifts and bounds positions.
        foodList.addHeaderView(createHeader());
        foodList.addFooterView(createFooter());
        // The language code selects the recipe file and the number range in initFull and
        // initRecipe, so it must be set before initFull runs.
        lang = getResources().getConfiguration().locale.getLanguage();
        back=view.findViewById(R.id.back);
        withIng=view.findViewById(R.id.layoutWithIngr);
        withLupa=view.findViewById(R.id.layoutWithLupa);
        // Loads fullRecipeList once per view creation; favorites are matched against it later, in
        // onResume.
        initFull();

        //  search  //


        Button search=(Button)view.findViewById(R.id.buttonFind);
        search.setOnClickListener (new View.OnClickListener(){
            public void onClick(View v){
            // The cast requires the hosting activity to be a HomeActivity.
            HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.openSearch();
            }
        });



        return view;
    }

    /**
     * Copies the favorites string from the myfavorites preferences into numbers; if the key is
     * absent, the previous value is kept.
     */
    public void readAndCheck() {
        mSettings = this.getActivity().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            // Получаем число из настроек
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
        }
    }

    /**
     * Rebuilds the shown favorites from numbers and fullRecipeList, then installs a new adapter
     * and click handler on foodList, replacing the previous ones on each call.
     */
    public void initRecipe() {

        listFavor.clear();
        listFavorOutput.clear();
        recipeNameList = new ArrayList<>();
        recipeNameList.clear();

        char[] buf = new char[3];
        String fileName;

        if (numbers != null) {
            // Integer division drops a trailing partial code, e.g. a 7-character string yields two
            // codes.
            for (int i = 0; i < numbers.length() / 3; i++) {
                numbers.getChars(i * 3, i * 3 + 3, buf, 0);
                fileName = new String(buf);
                listFavor.add(fileName);
            }
        }


        for (int i = 0; i < listFavor.size(); i++)
        {
            // Integer.parseInt throws NumberFormatException if a stored code is not numeric.
            int j = Integer.parseInt(listFavor.get(i)); //номер рецепта 3-значный

            /////////////текстовый(английский) файл содержит номера рецептов >=500
            if(j>=engNumStart) {
                //если язык не русский
                if (!(lang.equals("uk")) & !(lang.equals("ru"))& !(lang.equals("kk"))& !(lang.equals("az")))
                     j = j - engNumStart; //для fullRecipeList
                else
                    continue;

            // For English-range codes outside the uk, ru, kk and az locales, j is now the offset,
            // e.g. code 512 reads fullRecipeList index 12; English-range codes in those locales
            // were skipped by the continue above.
            resID = Integer.parseInt(String.valueOf(fullRecipeList.get(j).get("ICON")));
            HashMap<String, Object> listHM = new HashMap<String, Object>();
            listHM.put(TITLE, String.valueOf(fullRecipeList.get(j).get("TITLE")));
            listHM.put(ICON, resID);
            listHM.put(NUMF, String.valueOf(fullRecipeList.get(j).get("NUMBER")));
            recipeNameList.add(listHM);
            // Added together with the map so that positions in both lists stay aligned.
            listFavorOutput.add(listFavor.get(i));
            }
            //если рецепты на русском языке
            if(j<engNumStart && (lang.equals("uk")| lang.equals("ru")| lang.equals("kk")| lang.equals("az")))
            {
                // Codes below 500 are shown only in the uk, ru, kk and az locales, with the code
                // itself as the index; in other locales they match neither branch and are not
                // shown.
                resID = Integer.parseInt(String.valueOf(fullRecipeList.get(j).get("ICON")));
                HashMap<String, Object> listHM = new HashMap<String, Object>();
                listHM.put(TITLE, String.valueOf(fullRecipeList.get(j).get("TITLE")));
                listHM.put(ICON, resID);
                listHM.put(NUMF, String.valueOf(fullRecipeList.get(j).get("NUMBER")));
                recipeNameList.add(listHM);
                listFavorOutput.add(listFavor.get(i));
            }
        }
        adapter = new ImageAapterFavorite(HomeActivity.getAppContext(), recipeNameList);

        foodList.setAdapter(adapter);
        foodList.setTextFilterEnabled(true);
        foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemname = position;
                // Position 0 is the header, so item k of listFavorOutput sits at position k+1;
                // positions above the list size, such as the footer, are ignored.
                if (itemname <= listFavorOutput.size() & itemname != 0) {
                    HomeActivity basketActivity = (HomeActivity) getActivity();
                    basketActivity.openRecipe(listFavorOutput.get(itemname - 1));
                }
            }
        });

    }

    /**
     * Builds fullRecipeList by scanning the language's recipe text, preferring a copy in local
     * storage and falling back to the raw resource bundled with the app.
     */
    public void initFull(){
        String numRec;

        fullRecipeList = new ArrayList<>();
        ///открытие файлe с рецептами///
        int resID;
        File localFile;
        String fullName;
        InputStream in;
        ///выбор списка рецептов на языке приложения//////
        int j;
        // uk, ru, kk and az share the file whose recipes start at 0; every other language uses the
        // English file, whose recipes start at 500.
        if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) {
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
            // The first line is discarded; from the second line, the characters from index 5 on
            // are parsed as end, the exclusive upper recipe number, e.g. 150 after five leading
            // characters loads numbers up to 149.
            String s = br.readLine();
            s = br.readLine();
            if(s!=null)
                end= Integer.parseInt(s.substring(5, s.length()));
            else {
                // A local file with fewer than two lines is replaced by the bundled resource,
                // which is read the same way.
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
        // For the English file, end must exceed 500 or no recipe is loaded.
        for (i = j; i < end; i++) { ////цикл перебора всех рецептов
            numRec=String.valueOf(i);
            // Two pad steps always give three digits: 7 becomes 007, 42 becomes 042, and 512 is
            // unchanged.
            if(numRec.length()<3)
                numRec="0"+numRec;
            if(numRec.length()<3)
                numRec="0"+numRec;

            String s = null;
            try {
                // The reader only moves forward, so numbers must appear in ascending order; a
                // number that is not found consumes the rest of the file, and every later number
                // then finds nothing.
                while ((s = br.readLine()) != null) {
                    if (s.equals(numRec)) {
                        // After the number line, one line is skipped and the next holds the title.
                        s = br.readLine();
                        s = br.readLine(); // название рецепта
                        fullName = "img" + numRec;

                        HashMap<String, Object> listHM = new HashMap<String, Object>();
                        // getIdentifier returns 0 when no drawable named img plus the number
                        // exists.
                        resID = this.getResources().getIdentifier(fullName, "drawable", "dil.pie_recipe");
                        listHM.put(TITLEF, s);
                        listHM.put(ICONF, resID);
                        listHM.put(NUMF, numRec);
                        fullRecipeList.add(listHM);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads favorites and rebuilds the list on every resume, so changes made elsewhere show
        // up when the fragment returns.
        readAndCheck();
        initRecipe();

        // With favorites, the recipebackground placeholder and layoutWithIngr are shown; with
        // none, favorite_back and layoutWithLupa. The memory cache is neither read nor written for
        // this request.
        if(recipeNameList.size()>0){
            Picasso.with(HomeActivity.getAppContext())
                    .load("sfg")
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.recipebackground)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(back);
            withIng.setVisibility(View.VISIBLE);
            withLupa.setVisibility(View.INVISIBLE);
        }
        else {
            Picasso.with(HomeActivity.getAppContext())
                    .load("sfg")
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.favorite_back)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(back);
            withIng.setVisibility(View.INVISIBLE);
            withLupa.setVisibility(View.VISIBLE);
        }


        //      Ad    //
        boolean adfree = readAndCheckPremium();
        if (adfree) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

    }

    /**
     * Inflated with the application context from HomeActivity and no parent.
     */
    View createHeader() {
        View v = LayoutInflater.from(HomeActivity.getAppContext()).inflate(R.layout.transparent_header, null);
        return v;
    }

    View createFooter(){
        View v = LayoutInflater.from(HomeActivity.getAppContext()).inflate(R.layout.transparent_footer, null);
        return v;
    }

    /**
     * Returns true when the premium preferences hold a non-empty string under numbers; the local
     * variable shadows the favorites field, which stays untouched.
     */
    public boolean readAndCheckPremium() {
        boolean adfree=false;
        String numbers = "";

            mSettings2 = this.getActivity().getSharedPreferences(APP_PREFERENCES2, Context.MODE_PRIVATE);
            if (mSettings2.contains(APP_PREFERENCES_NUMBER2)) {
                // Получаем число из настроек
                numbers = mSettings2.getString(APP_PREFERENCES_NUMBER2, "");
            }

            if(numbers.length()!=0){
               adfree=true;
            }
        return adfree;
    }

}
