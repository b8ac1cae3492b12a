/*
 * Builds the home screen of recipe categories: one row per category, each showing five recipes
 * picked at random with their pictures, star ratings and review counts. onCreateView runs the
 * steps in a fixed order. initFull reads the recipe text file into fullRecipeList and fills six
 * per-category pools of numbers, initRandomNew draws five numbers from each pool into arrayRandom,
 * and initList supplies the row titles. formView then draws the rows from that shared state. It
 * draws once with zero ratings, then again when a single Firebase read fills kolFeedsRecipe and
 * kolStarsRecipe. Pictures come from a finished local download when one exists, otherwise from the
 * network, and a DownloadTask is started to save the file.
 */
package com.seltaria.cakebrecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hedgehog.ratingbar.RatingBar;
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
import java.util.Map;
import java.util.Random;

public class CategoryFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One map per recipe, in the order the file lists them. formView indexes this list directly
     * with the offsets in arrayRandom, so position p must hold the recipe numbered p plus the
     * start number. That holds only when every number from the start up to end is present in the
     * file.
     */
    public ArrayList<HashMap<String, Object>> fullRecipeList;
    /**
     * Keys for the maps in fullRecipeList. TITLEF and TITLE hold the same string, so formView can
     * read recipe titles with TITLE.
     */
    public String ICONF = "ICON";       //  имена колонок для адаптера
    public String TITLEF = "TITLE";
    public String NUMF = "NUMBER";
    /**
     * Keys for the maps in foodNameList; only TITLE is written there.
     */
    String ICON = "ICON";       //  имена колонок
    String TITLE = "TITLE";
    SharedPreferences mSettings;
    /**
     * Preferences file and key read by readAndCheckPremium; any non-empty string stored under the
     * key counts as premium.
     */
    public static final String APP_PREFERENCES = "premium";
    public static final String APP_PREFERENCES_NUMBER = "numbers";
    /**
     * Language code of the current locale. The codes uk, ru, kk and az select the Russian file
     * with numbers from 0; every other code selects the English file with numbers from
     * engNumStart.
     */
    String lang;
    /**
     * Exclusive upper bound for recipe numbers, read from the second line of the recipe file.
     */
    int end;
    /**
     * All three arrays are indexed [category][slot]. arrayRandom holds offsets (recipe number
     * minus the start number), kolFeedsRecipe holds post counts, and kolStarsRecipe holds average
     * stars for the same cell.
     */
    int[][] arrayRandom,kolFeedsRecipe;
    float[][] kolStarsRecipe;
    /**
     * English recipe numbers start here, so English offset 3 is recipe 503.
     */
    int engNumStart = 500;
    /**
     * Kept across onCreateView calls so the layout and the random picks are built only once.
     */
    View view;
    /**
     * Six category titles. Row i of this list matches arrayRandom[i], pool numRecipe i and the
     * index passed to openListCategory.
     */
    ArrayList<HashMap<String, Object>> foodNameList = new ArrayList<>();   //массив с заголовками для внешнего списка
    /**
     * Pools of offsets per category number 0 to 5. initFull fills them and initRandomNew removes
     * the picks from them.
     */
    ArrayList<Integer> numRecipe0 = new ArrayList<>();
    ArrayList<Integer> numRecipe1 = new ArrayList<>();
    ArrayList<Integer> numRecipe2 = new ArrayList<>();
    ArrayList<Integer> numRecipe3 = new ArrayList<>();
    ArrayList<Integer> numRecipe4 = new ArrayList<>();
    ArrayList<Integer> numRecipe5 = new ArrayList<>();
    private DatabaseReference mDatabase;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and loads data. Later calls return the cached view with the
        // same picks and ratings, while the analytics and ad code below run on every call.
        if (view == null)

        {

            view = LayoutInflater
                    .from(HomeActivity.getAppContext())
                    .inflate(R.layout.category_fragment_new, null);

            // lang must be set before initFull and convertToThree run, since both branch on it.
            lang = getResources().getConfiguration().locale.getLanguage();
            // Order matters: initRandomNew draws from the pools initFull fills, and formView reads
            // the results of all three init methods.
            initFull();

            // Six rows for the six categories and five slots per row. The int and float arrays
            // start at zero, which is what the first formView shows.
            arrayRandom = new int[6][5];
            kolFeedsRecipe = new int[6][5];
            kolStarsRecipe = new float[6][5];

            initRandomNew();
            initList();


            mDatabase = FirebaseDatabase.getInstance().getReference();
            DatabaseReference myRef = mDatabase.child(String.valueOf(getText(R.string.name_database_posts))).child("user-posts");
            // One read of the user-posts node. Its children are keyed by the same recipe keys
            // convertToThree produces.
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    for (int i = 0; i < arrayRandom.length; i++) {
                        for (int j = 0; j < arrayRandom[i].length; j++) {
                            // Turns the stored offset back into a database key, for example
                            // English offset 7 into "507" and Russian offset 7 into "007".
                            String recipeNum = convertToThree(String.valueOf(arrayRandom[i][j]));
                            if (dataSnapshot.hasChild(recipeNum)) {
                                DataSnapshot recipe = dataSnapshot.child(recipeNum);

                                // Every post of the recipe is counted, including those without
                                // stars, and the count is shown in brackets under the rating.
                                int kolFeeds = (int) recipe.getChildrenCount();
                                long buf ;
                                float count = 0;

                                // Each child value is cast to a HashMap. The loop below walks the
                                // values array with kolFeeds as its bound, which equals the number
                                // of children.
                                Map<String, Object> posts = (Map<String, Object>) recipe.getValue();

                                Object[] array = posts.values().toArray();


                                // Only posts with a starCount count in the divisor. Ratings 5
                                // and 4 plus one post without stars give 9 / 2 = 4.5.
                                int rated = 0;
                                for (int k = 0; k < kolFeeds; k++) {
                                    if (((HashMap<String, Object>) array[k]).get("starCount") != null) {
                                        buf = (long) ((HashMap<String, Object>) array[k]).get("starCount");
                                        count += buf;
                                        rated++;
                                    }
                                }

                                kolFeedsRecipe[i][j] = kolFeeds;
                                float kol = rated == 0 ? 0 : count / rated;
                                kolStarsRecipe[i][j] = kol;
                            } else {
                                kolFeedsRecipe[i][j] = 0;
                                kolStarsRecipe[i][j] = 0;
                            }
                        }
                    }

                    // Redraws the whole list with the loaded ratings; formView clears the layout
                    // first, so rows are not doubled.
                    formView();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });


            // First draw happens right away, before the database answers, using the zeroed rating
            // arrays.
            formView();

            ImageView back = (ImageView) view.findViewById(R.id.imageBack);
            // The placeholder drawable is shown in the background view, and MemoryPolicy keeps
            // this image out of Picasso's memory cache.
            Picasso.with(HomeActivity.getAppContext())
                    .load("sfdg")
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.categories_background)
                    .fit().centerCrop().noFade()
                    .into(back);

        }





        // Runs on every onCreateView call, including those that reuse the cached view, so each
        // showing of the screen is logged.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.getAppContext());
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "recipe screen");
        mFirebaseAnalytics.logEvent("recipe_screen", bundle);

        // Premium users get an invisible ad view that still keeps its space in the layout. Other
        // users get a fresh ad request.
        if (readAndCheckPremium()) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setVisibility(View.INVISIBLE);
        }else{
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        }

        return view;
    }



    /**
     * Reads the recipe file line by line into fullRecipeList and the category pools. Each recipe
     * is a number line, a category line and a title line.
     */
    public void initFull() {
        InputStream inputStream;
        fullRecipeList = new ArrayList<HashMap<String, Object>>();
        int resID;
        File localFile;
        int startNum;

        // The language picks both the file and the number range. Russian-like locales use numbers
        // from 0, others use numbers from engNumStart.
        if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) { //если русская версия
            resID = getResources().getIdentifier("reciperu", "raw", "dil.pie_recipe");
            localFile = new File("data/data/dil.pie_recipe/reciperu.txt");
            startNum = 0;
        } else {
            resID = getResources().getIdentifier("recipeen", "raw", "dil.pie_recipe");
            localFile = new File("data/data/dil.pie_recipe/recipeen.txt");
            startNum = engNumStart;
        }

        // A copy in the app data folder is preferred. When it is missing, the bundled raw resource
        // is read instead.
        try {
            inputStream = new FileInputStream(localFile);
        } catch (FileNotFoundException e) {
            inputStream = getResources().openRawResource(resID);
            e.printStackTrace();
        }

        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader buffReader = new BufferedReader(inputReader);


        try {
            // The first line is skipped. The characters of the second line from index 5 on are the
            // bound: if they read "120", then end = 120.
            buffReader.readLine();
            String line = buffReader.readLine();

            // A local file without a second line is treated as unusable, and the header is read
            // from the bundled resource instead.
            if (line != null) {
                end = Integer.parseInt(line.substring(5, line.length()));
            } else {
                buffReader.close();
                inputStream = getResources().openRawResource(resID);
                inputReader = new InputStreamReader(inputStream);
                buffReader = new BufferedReader(inputReader);
                buffReader.readLine();
                line = buffReader.readLine();
                end = Integer.parseInt(line.substring(5, line.length()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The reader only moves forward, so recipes must appear in ascending order. A number that
        // is missing makes the search read to the end of the file, and every later number is then
        // not found either.
        for (int i = startNum; i < end; i++) {


            String numRec = String.valueOf(i);
            // Two padding steps give three digits: 7 becomes "07" and then "007", and 42 becomes
            // "042". English numbers from 500 on are unchanged.
            if(numRec.length()<3){
                numRec="0"+numRec;
            }
            if(numRec.length()<3){
                numRec="0"+numRec;
            }

            // koef equals startNum, so the stored offset is i minus the start: English 503 is
            // stored as 3, Russian 12 as 12.
            int koef;
            if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) { //если русская версия
                koef = 0;
            } else {
                koef = engNumStart;
            }


            try {

                String line;

                // поиск строки с номером рецепта
                while (true) {

                    line = buffReader.readLine();
                    if (line == null) {
                        break;
                    }

                    if (line.equals(numRec)) {
                        //Номер категории
                        int numTable = Integer.parseInt(buffReader.readLine());

                        switch (numTable) {
                            case 0:
                                numRecipe0.add(i - koef);
                                break;
                            case 1:
                                numRecipe1.add(i - koef);
                                break;
                            case 2:
                                numRecipe2.add(i - koef);
                                break;
                            case 3:
                                numRecipe3.add(i - koef);
                                break;
                            case 4:
                                numRecipe4.add(i - koef);
                                break;
                            case 5:
                                numRecipe5.add(i - koef);
                                break;
                            default:
                                break;

                        }


                        //Название рецепта
                        String textNameRecipe = buffReader.readLine();


                        //Имя файла с картинкой
                        String fullName = "img" + numRec;


                        HashMap<String, Object> listHM = new HashMap<String, Object>();
                        // getIdentifier returns 0 when no drawable named img plus the number
                        // exists, so ICONF can hold 0.
                        int id = getResources().getIdentifier(fullName, "drawable", "dil.pie_recipe");

                        listHM.put(TITLEF, textNameRecipe);
                        listHM.put(ICONF, id);
                        listHM.put(NUMF, numRec);

                        //Запись всего рецепта в полный список

                        fullRecipeList.add(listHM);

                        // Stops the search and moves to the next i. The reader stays just after
                        // the title line, so the next search starts there.
                        break;
                    }
                }
            } catch (IOException e) {

            }
        }
        try {
            buffReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Category titles in the order of category numbers 0 to 5 used in the recipe file.
     */
    public void initList() {

        // Clearing first keeps repeated calls from adding the titles twice.
        foodNameList.clear();

        HashMap<String, Object> listHM = new HashMap<String, Object>();
        listHM.put(TITLE, getText(R.string.textCategory1));
        foodNameList.add(listHM);

        HashMap<String, Object> listHM1 = new HashMap<String, Object>();
        listHM1.put(TITLE, getText(R.string.textCategory2));
        foodNameList.add(listHM1);

        HashMap<String, Object> listHM2 = new HashMap<String, Object>();
        listHM2.put(TITLE, getText(R.string.textCategory3));
        foodNameList.add(listHM2);

        HashMap<String, Object> listHM3 = new HashMap<String, Object>();
        listHM3.put(TITLE, getText(R.string.textCategory4));
        foodNameList.add(listHM3);

        HashMap<String, Object> listHM4 = new HashMap<String, Object>();
        listHM4.put(TITLE, getText(R.string.textCategory5));
        foodNameList.add(listHM4);

        HashMap<String, Object> listHM5 = new HashMap<String, Object>();
        listHM5.put(TITLE, getText(R.string.textCategory6));
        foodNameList.add(listHM5);

    }


    /**
     * Draws five different offsets per category at random. Each pick is removed from its pool, so
     * no recipe repeats within a row, and a later call would draw only from what is left. Each
     * pool needs at least five entries: once a pool is empty, nextInt(0) throws
     * IllegalArgumentException.
     */
    public void initRandomNew() {

        for (int j = 0; j < arrayRandom[0].length; j++) {
            // The bound is the current pool size: a pool of 8 gives an index of 0 to 7, then 0 to
            // 6 after the first removal.
            int index = new Random().nextInt(numRecipe0.size());
            int num = numRecipe0.get(index);
            arrayRandom[0][j] = num;
            numRecipe0.remove(index);
        }
        for (int j = 0; j < arrayRandom[1].length; j++) {
            int index = new Random().nextInt(numRecipe1.size());
            int num = numRecipe1.get(index);
            arrayRandom[1][j] = num;
            numRecipe1.remove(index);
        }
        for (int j = 0; j < arrayRandom[2].length; j++) {
            int index = new Random().nextInt(numRecipe2.size());
            int num = numRecipe2.get(index);
            arrayRandom[2][j] = num;
            numRecipe2.remove(index);
        }
        for (int j = 0; j < arrayRandom[3].length; j++) {
            int index = new Random().nextInt(numRecipe3.size());
            int num = numRecipe3.get(index);
            arrayRandom[3][j] = num;
            numRecipe3.remove(index);
        }
        for (int j = 0; j < arrayRandom[4].length; j++) {
            int index = new Random().nextInt(numRecipe4.size());
            int num = numRecipe4.get(index);
            arrayRandom[4][j] = num;
            numRecipe4.remove(index);
        }
        for (int j = 0; j < arrayRandom[5].length; j++) {
            int index = new Random().nextInt(numRecipe5.size());
            int num = numRecipe5.get(index);
            arrayRandom[5][j] = num;
            numRecipe5.remove(index);
        }


    }



    /**
     * Turns an offset into the recipe key used for image file names, database children and
     * openRecipe. Russian-like locales pad it to three digits ("5" gives "005"). Other locales add
     * engNumStart ("5" gives "505").
     */
    public String convertToThree(String num) {
        String newNum;
        newNum = num;
        int numInt;
        if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) { //если русская версия
            if (newNum.length() < 3) {
                newNum = "0" + newNum;
            }
            if (newNum.length() < 3) {
                newNum = "0" + newNum;
            }
        } else {
            numInt = Integer.parseInt(newNum);
            newNum = String.valueOf(numInt + engNumStart);
        }
        return newNum;
    }

    /**
     * Transparent spacer rows that formView puts above and below the category rows; both are
     * inflated without a parent.
     */
    View createHeader() {
        View v = LayoutInflater
                .from(HomeActivity.getAppContext())
                .inflate(R.layout.transparent_header, null);
        return v;
    }

    View createFooter() {
        View v = LayoutInflater
                .from(HomeActivity.getAppContext())
                .inflate(R.layout.transparent_footer, null);
        return v;
    }

    /**
     * Premium means the preferences hold a non-empty string under the numbers key. A missing key
     * counts the same as an empty one.
     */
    public boolean readAndCheckPremium() {
        String numbers = "";
        mSettings = getActivity().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
        }
        if (numbers.length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Repeats the ad check from onCreateView so that a change to the stored preference takes
     * effect whenever the fragment resumes.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (readAndCheckPremium()) {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView.setVisibility(View.INVISIBLE);
        } else {
            AdView mAdView = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }

    }


    /**
     * Shows the picture for recipe key num. A finished local file is loaded from disk. Otherwise
     * the picture is loaded from the server URL and a DownloadTask saves it under the same file
     * name for later showings.
     */
    public void getImageFromStorageOrNot(final String num, ImageView image, Context context) {
        String packageName = context.getPackageName();
        File localFile;


        localFile = new File("data/data/" + packageName + "/img" + num + ".jpg");
        // скачанный файл помечается только для чтения, иначе загрузка не завершена
        if (localFile.exists() & !localFile.canWrite()) {
            boolean flag_exist = localFile.exists();

            if (flag_exist & !localFile.canWrite()) {

                Picasso.with(context)
                        .load(localFile)
                        .placeholder(R.drawable.empty_image)
                        .resize(256, 256)
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                        .into(image);
            }

        } else {
            String uri;

            // Server address from two string resources plus images/img<num>.jpg; DownloadTask
            // builds the same address.
            uri = "" + context.getText(R.string.url_for_recipes) + HomeActivity.getAppContext().getText(R.string.path_to_database) + "images/img" + num + ".jpg";

            Picasso.with(context)
                    .load(uri)
                    .resize(256, 256)
                    .centerCrop()
                    .placeholder(R.drawable.empty_image)
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .into(image);

            // Arguments in the order DownloadTask reads them: key, package name, image view.
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(num, packageName, image);

        }
    }

    /**
     * Rebuilds the whole list from foodNameList, arrayRandom, fullRecipeList and the rating
     * arrays. It runs once right away and again from the database listener.
     */
    public void formView() {

        LinearLayout main = (LinearLayout) view.findViewById(R.id.mainLayout);
        // Clearing first lets the second call replace the rows instead of adding a second set.
        main.removeAllViews();

        View header = createHeader();
        main.addView(header);

        // getText and getActivity need an attached fragment, and the database listener can answer
        // after detach. In that case only the header and footer are added.
        if (isAdded()) {
            for (int i = 0; i < foodNameList.size(); i++) {

                Context context = HomeActivity.getAppContext();
                View rowView = LayoutInflater.from(context).inflate(R.layout.item_for_category_list, null);

                Button buttonMore = (Button) rowView.findViewById(R.id.buttonMore);
                buttonMore.setText(getText(R.string.textMore));

                // The row index is captured for the More button, which opens the full list of that
                // category.
                final int index = i;
                buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((HomeActivity) getActivity()).openListCategory(index);
                    }
                });

                TextView nameCategory = (TextView) rowView.findViewById(R.id.nameCategory);
                nameCategory.setText((CharSequence) foodNameList.get(i).get(TITLE));

                //*******************РЕЦЕПТ 1
                ImageView image = (ImageView) rowView.findViewById(R.id.imageRecipe1);
                // Image files are named after the recipe key, such as img007.jpg or img507.jpg, so
                // the offset goes through convertToThree first.
                getImageFromStorageOrNot(convertToThree(String.valueOf(arrayRandom[i][0])), image, context);

                //*******************РЕЦЕПТ 2
                ImageView image2 = (ImageView) rowView.findViewById(R.id.imageRecipe2);
                getImageFromStorageOrNot(convertToThree(String.valueOf(arrayRandom[i][1])), image2, context);

                //*******************РЕЦЕПТ 3
                ImageView image3 = (ImageView) rowView.findViewById(R.id.imageRecipe3);
                getImageFromStorageOrNot(convertToThree(String.valueOf(arrayRandom[i][2])), image3, context);

                //*******************РЕЦЕПТ 4
                ImageView image4 = (ImageView) rowView.findViewById(R.id.imageRecipe4);
                getImageFromStorageOrNot(convertToThree(String.valueOf(arrayRandom[i][3])), image4, context);

                //*******************РЕЦЕПТ 5
                ImageView image5 = (ImageView) rowView.findViewById(R.id.imageRecipe5);
                getImageFromStorageOrNot(convertToThree(String.valueOf(arrayRandom[i][4])), image5, context);


                //*******************ЗВЕЗДОЧКИ 1
                RatingBar rating1 = (RatingBar) rowView.findViewById(R.id.ratingBar);
                rating1.setStar(kolStarsRecipe[i][0]);
                //*******************ЗВЕЗДОЧКИ 2
                RatingBar rating2 = (RatingBar) rowView.findViewById(R.id.ratingBar2);
                rating2.setStar(kolStarsRecipe[i][1]);
                //*******************ЗВЕЗДОЧКИ 3
                RatingBar rating3 = (RatingBar) rowView.findViewById(R.id.ratingBar3);
                rating3.setStar(kolStarsRecipe[i][2]);
                //*******************ЗВЕЗДОЧКИ 4
                RatingBar rating4 = (RatingBar) rowView.findViewById(R.id.ratingBar4);
                rating4.setStar(kolStarsRecipe[i][3]);
                //*******************ЗВЕЗДОЧКИ 5
                RatingBar rating5 = (RatingBar) rowView.findViewById(R.id.ratingBar5);
                rating5.setStar(kolStarsRecipe[i][4]);

                //*******************КОЛИЧЕСТВО ЗВЕЗДОЧЕК 1
                TextView kolStars1 = (TextView) rowView.findViewById(R.id.textKol1);
                // Post count in brackets, for example "(3)".
                kolStars1.setText("(" + String.valueOf(kolFeedsRecipe[i][0]) + ")");
                //*******************КОЛИЧЕСТВО ЗВЕЗДОЧЕК 2
                TextView kolStars2 = (TextView) rowView.findViewById(R.id.textKol2);
                kolStars2.setText("(" + String.valueOf(kolFeedsRecipe[i][1]) + ")");
                //*******************КОЛИЧЕСТВО ЗВЕЗДОЧЕК 3
                TextView kolStars3 = (TextView) rowView.findViewById(R.id.textKol3);
                kolStars3.setText("(" + String.valueOf(kolFeedsRecipe[i][2]) + ")");
                //*******************КОЛИЧЕСТВО ЗВЕЗДОЧЕК 4
                TextView kolStars4 = (TextView) rowView.findViewById(R.id.textKol4);
                kolStars4.setText("(" + String.valueOf(kolFeedsRecipe[i][3]) + ")");
                //*******************КОЛИЧЕСТВО ЗВЕЗДОЧЕК 5
                TextView kolStars5 = (TextView) rowView.findViewById(R.id.textKol5);
                kolStars5.setText("(" + String.valueOf(kolFeedsRecipe[i][4]) + ")");


                ///******************** НАЗВАНИЕ 1
                TextView title1 = (TextView) rowView.findViewById(R.id.textRecipe1);
                // The offset is used as a list position, which relies on the position rule noted
                // at fullRecipeList.
                title1.setText((String) fullRecipeList.get(arrayRandom[i][0]).get(TITLE));

                ///******************** НАЗВАНИЕ 2
                TextView title2 = (TextView) rowView.findViewById(R.id.textRecipe2);
                title2.setText((String) fullRecipeList.get(arrayRandom[i][1]).get(TITLE));

                ///******************** НАЗВАНИЕ 3
                TextView title3 = (TextView) rowView.findViewById(R.id.textRecipe3);
                title3.setText((String) fullRecipeList.get(arrayRandom[i][2]).get(TITLE));

                ///******************** НАЗВАНИЕ 4
                TextView title4 = (TextView) rowView.findViewById(R.id.textRecipe4);
                title4.setText((String) fullRecipeList.get(arrayRandom[i][3]).get(TITLE));

                ///******************** НАЗВАНИЕ 5
                TextView title5 = (TextView) rowView.findViewById(R.id.textRecipe5);
                title5.setText((String) fullRecipeList.get(arrayRandom[i][4]).get(TITLE));


                //НАЖАТИЕ НА 1-ую кнопку
                final int index1 = i;
                Button button = (Button) rowView.findViewById(R.id.buttonRecipe1);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The offset is read from arrayRandom when the button is clicked, not when
                        // the row is built.
                        String num = convertToThree(String.valueOf(arrayRandom[index1][0]));
                        ((HomeActivity) getActivity()).openRecipe(num);
                    }
                });

                //НАЖАТИЕ НА 2-ую кнопку
                final int index2 = i;
                Button button2 = (Button) rowView.findViewById(R.id.buttonRecipe2);
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = convertToThree(String.valueOf(arrayRandom[index2][1]));
                        ((HomeActivity) getActivity()).openRecipe(num);
                    }
                });


                //НАЖАТИЕ НА 3-ую кнопку
                final int index3 = i;
                Button button3 = (Button) rowView.findViewById(R.id.buttonRecipe3);
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = convertToThree(String.valueOf(arrayRandom[index3][2]));
                        ((HomeActivity) getActivity()).openRecipe(num);
                    }
                });

                //НАЖАТИЕ НА 4-ую кнопку
                final int index4 = i;
                Button button4 = (Button) rowView.findViewById(R.id.buttonRecipe4);
                button4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String num = convertToThree(String.valueOf(arrayRandom[index4][3]));
                        ((HomeActivity) getActivity()).openRecipe(num);
                    }
                });

                //НАЖАТИЕ НА 5-ую кнопку
                Button button5 = (Button) rowView.findViewById(R.id.buttonRecipe5);
                // A named listener class with the same behavior as the four anonymous ones above.
                button5.setOnClickListener(new FifthRecipeClickListener(this, i));


                main.addView(rowView);

            }
        }
        View footer = createFooter();
        main.addView(footer);
    }

    /**
     * Static, so it holds the fragment only through its own field. It reads arrayRandom at click
     * time for slot 4 of its row.
     */
    static class FifthRecipeClickListener implements View.OnClickListener {
        final CategoryFragment fragment;

        final int index;

        FifthRecipeClickListener(CategoryFragment fragment, int i) {
            this.fragment = fragment;
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            ((HomeActivity) this.fragment.getActivity()).openRecipe(this.fragment.convertToThree(String.valueOf(this.fragment.arrayRandom[this.index][4])));
        }
    }
}
