/*
 * Shows one recipe category as a grid with each recipe's average star rating and feedback count,
 * and opens a recipe when it is tapped. onCreate reads the category from the launching intent and
 * calls initFull, which loads every recipe from a language-specific text file (a copy in app
 * storage if present, otherwise the bundled raw resource) and keeps those in the category.
 * printList then hands them to the grid adapter. A Firebase listener fills two rating lists that
 * stay index-aligned with numRecipe and recipeNameList, then refreshes the adapter until onDestroy
 * detaches it. Ads load unless a non-empty premium value is stored in shared preferences.
 */
package com.seltaria.cakebrecipes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.squareup.picasso.Picasso;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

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

public class RecipesListActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private DatabaseReference mDatabase;
    private DatabaseReference myRef;
    private ValueEventListener ratingsListener;
    /**
     * Recipe numbers of the current category in file order, for example 7 or 503. Index i here
     * matches index i in recipeNameList and in both rating lists.
     */
    ArrayList<Integer> numRecipe;
    /**
     * Start of the non-local-language numbering: English recipes begin at 500, so recipe 503 sits
     * at index 3 of fullRecipeList.
     */
    int engNumStart = 500;
    /**
     * Average star rating per displayed recipe, 0 until the database reports one.
     */
    ArrayList<Float> kolStarsRecipe;
    /**
     * Number of posts per displayed recipe, shown in parentheses next to the stars.
     */
    ArrayList<Integer> kolFeedsRecipe;
    /**
     * Exclusive upper bound of the recipe numbers, read from the file's second line.
     */
    int end;
    /**
     * Grid rows for the adapter: string-valued ICON, TITLE and NUMBER entries for each recipe in
     * the category.
     */
    private ArrayList<HashMap<String, Object>> recipeNameList;
    /**
     * Every recipe found in the file, whatever its category, indexed by its number minus the
     * starting number.
     */
    private ArrayList<HashMap<String, Object>> fullRecipeList = null;
    /**
     * ICONF and TITLEF hold the same text as ICON and TITLE, so maps built with either key can be
     * read with the other.
     */
    public String ICONF = ICON;
    public String TITLEF = TITLE;
    public String NUMF = "NUMBER";
    private static final String TITLE = "TITLE";
    private static final String ICON = "ICON";
    GridViewWithHeaderAndFooter foodList;

    ImageAapter adapter;
    Context context;
    String lang;

    Toolbar toolbar;
    int recipeType;

    File[] arrayFile;

    SharedPreferences mSettings;
    /**
     * Preferences file and key read by readAndCheckPremium.
     */
    public static final String APP_PREFERENCES = "premium";
    public static final String APP_PREFERENCES_NUMBER = "numbers";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipes_list);

        numRecipe = new ArrayList<>();
        kolStarsRecipe = new ArrayList<>();
        kolFeedsRecipe = new ArrayList<>();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Logs one list_screen event each time the activity is created.
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "list screen");
        mFirebaseAnalytics.logEvent("list_screen", bundle);


        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Reference to the user posts
        myRef = mDatabase.child(String.valueOf(getText(R.string.name_database_posts))).child("user-posts");



        // A stored premium value hides the banner, and INVISIBLE keeps its space in the layout;
        // otherwise an ad request is loaded.
        if (readAndCheckPremium()){
            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.INVISIBLE);
        }
        else {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        context= this;

        // The language code picks the recipe file, the numbering start and the database key
        // format; uk, ru, kk and az share the local file.
        lang = getResources().getConfiguration().locale.getLanguage();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Category index 0 to 5 sent by the previous screen; any other value leaves the toolbar
        // title unset here.
        recipeType = getIntent().getIntExtra("numCategory", 0);

        switch (recipeType) {
            case 0:
                toolbar.setTitle(getString(R.string.textCategory1));
                break;
            case 1:
                toolbar.setTitle(getString(R.string.textCategory2));
                break;
            case 2:
                toolbar.setTitle(getString(R.string.textCategory3));
                break;
            case 3:
                toolbar.setTitle(getString(R.string.textCategory4));
                break;
            case 4:
                toolbar.setTitle(getString(R.string.textCategory5));
                break;
            case 5:
                toolbar.setTitle(getString(R.string.textCategory6));
                break;
        }

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        // initFull must run before printList, which gives recipeNameList to the adapter, and
        // before the listener, which writes into the rating lists that initFull sizes.
        initFull();
        arrayFile = new File[recipeNameList.size()];

        setSupportActionBar(toolbar);

        // listen click on the navigation (back) icon
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        printList();



        // get the rating for every recipe
        ratingsListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // initFull puts one zero in each rating list per entry of numRecipe, so set(i) is
                // always in range. The listener repeats this on every database change until
                // onDestroy removes it.
                for (int i = 0; i<numRecipe.size(); i++) {
                    // Database keys differ by language: local languages use three-digit
                    // zero-padded numbers (7 becomes "007"), while others use the plain number,
                    // such as "503".
                    String recipeNum = convertToThree(String.valueOf(numRecipe.get(i)));
                    if (dataSnapshot.hasChild(recipeNum)) {
                        DataSnapshot recipe = dataSnapshot.child(recipeNum);
                        // The average divides by the posts with a starCount only. For example,
                        // three posts rated 5, 4 and unrated give 9 / 2 = 4.5.
                        int kolFeeds = (int) recipe.getChildrenCount();
                        // Each child of the recipe node is one post map, and the values array has
                        // getChildrenCount entries, so j stays in range.
                        Map<String, Object> posts = (Map<String, Object>) recipe.getValue();
                        Object[] array = posts.values().toArray();
                        float count = 0;
                        int rated = 0;
                        for (int j = 0; j < kolFeeds; j++) {
                            if (((HashMap) array[j]).get("starCount") != null) {
                                // The database returns whole numbers as Long, hence the long cast
                                // before adding to the float sum.
                                long buf = (long) ((HashMap) array[j]).get("starCount");
                                count += (float) buf;
                                rated++;
                            }
                        }
                        kolFeedsRecipe.set(i, kolFeeds);
                        float kol = rated == 0 ? 0 : count / rated;
                        kolStarsRecipe.set(i, kol);
                    } else {
                        kolFeedsRecipe.set(i, 0);
                        kolStarsRecipe.set(i, 0f);
                    }
                }

                // Redraws the visible cells so the new stars and counts appear.
                adapter.notifyDataSetChanged();

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    public void printList() {
        // Getting reference to the grid
        foodList = (GridViewWithHeaderAndFooter) findViewById(R.id.recipesList);
        // Adding header and footer views to the list
        foodList.addHeaderView(createHeaderTransparent());
        foodList.addFooterView(createFooterTransparent());

        adapter = new ImageAapter(this, recipeNameList);
        foodList.setAdapter(adapter);

        foodList.setTextFilterEnabled(true);

        // listen click list item
        foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // ignore clicks outside the recipe items
                if (position < numRecipe.size()) {
                    int num;
                    // Same language test as initFull. For local languages the recipe number is
                    // also the fullRecipeList index; for others 500 is subtracted, so recipe 503
                    // reads index 3.
                    if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) {
                        num = numRecipe.get(position);
                    } else {
                        num = numRecipe.get(position) - engNumStart;
                    }
                    // Sends the zero-padded number string, such as "503" or "007", as the
                    // numRecipe extra.
                    String buf = String.valueOf(fullRecipeList.get(num).get(NUMF));

                    Intent recipeActivity = new Intent(RecipesListActivity.this, RecipeActivity.class);
                    recipeActivity.putExtra("numRecipe", buf);
                    startActivity(recipeActivity);
                }

            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaching here stops onDataChange from touching the adapter after the activity is gone.
        myRef.removeEventListener(ratingsListener);
        super.onDestroy();
    }

    /**
     * Fills fullRecipeList with every recipe from the start number up to end, numRecipe with those
     * in recipeType, then recipeNameList plus one zeroed rating entry for each of those. The file
     * holds a skipped line, a line whose text after the fifth character is end, and then, for each
     * recipe, its three-digit number, its category and its title.
     */
    public void initFull() {
        recipeNameList = new ArrayList<>();
        recipeNameList.clear();
        numRecipe.clear();

        fullRecipeList = new ArrayList<>();

        int resID;
        int j = 0;
        File f;
        InputStream inputStream;

            // Local-language recipes are numbered from 0 and others from engNumStart. The raw
            // resource lookup names the dil.pie_recipe package, and the stored copy is looked for
            // under that package's data directory.
            if (lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az")) {
                resID = getResources().getIdentifier("reciperu", "raw", "dil.pie_recipe");
                f = new File("data/data/dil.pie_recipe/reciperu.txt");
            } else {
                j = engNumStart;
                resID = getResources().getIdentifier("recipeen", "raw", "dil.pie_recipe");
                f = new File("data/data/dil.pie_recipe/recipeen.txt");
            }


        // If there is no copy in storage, the raw resource bundled with the app is read instead.
        try {
            inputStream = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            inputStream = getResources().openRawResource(resID);
            e.printStackTrace();
        }

        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader buffReader = new BufferedReader(inputReader);
        String line;
        String chapter;
        try {
            // skip the first line
            buffReader.readLine();
            // the second line holds the upper bound of the recipe numbers
            line = buffReader.readLine();
            if (line!=null) {
                // Everything after the first five characters is parsed as end, so five leading
                // characters followed by 120 give end 120.
                end = Integer.parseInt(line.substring(5, line.length()));
            } else {
                // An empty stored copy yields a null second line, so the reader is reopened on the
                // raw resource and the two header lines are read again.
                buffReader.close();
                inputStream = getResources().openRawResource(resID);
                inputReader = new InputStreamReader(inputStream);
                buffReader = new BufferedReader(inputReader);
                buffReader.readLine();
                line = buffReader.readLine();
                end = Integer.parseInt(line.substring(5, line.length()));
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        for (int i = j; i < end; i++){
            String numRec = String.valueOf(i);
            // Pads to three digits: 7 becomes "007", 42 becomes "042", and 503 stays as it is.
            if (numRec.length() < 3) {
                numRec = "0" + numRec;
            }
            if (numRec.length() < 3) {
                numRec = "0" + numRec;
            }
            try {
                // The search resumes where the last match ended, so recipes must appear in
                // ascending order. A number missing from the file consumes the rest of it, and no
                // later number is found either.
                while ((line = buffReader.readLine()) != null) {
                    if (line.equals(numRec)) {
                        chapter = buffReader.readLine();
                        // Only recipes of the requested category enter numRecipe, but every recipe
                        // found goes into fullRecipeList.
                        if (recipeType == Integer.parseInt(chapter)) {
                            numRecipe.add(i);
                        }
                        line = buffReader.readLine();
                        String fullName = "img" + numRec;
                        HashMap<String, Object> listHM = new HashMap<>();
                        // Drawable named img plus the padded number, or 0 when the app has no such
                        // drawable.
                        resID = getResources().getIdentifier(fullName, "drawable", getApplicationContext().getPackageName());


                        listHM.put(TITLEF, line);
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
            buffReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Copies the category's recipes as strings into the grid rows and adds one zero rating and
        // one zero count per row, so the rating lists match numRecipe in length.
        for (int i = 0; i < numRecipe.size(); i++){
            HashMap<String, Object> listHM = new HashMap<>();
            int item = numRecipe.get(i);
            // The fullRecipeList index is the number minus the start number, which matches only
            // while every number from the start was found in order.
            if (!(lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az"))) {
                item = item - engNumStart;
            }
            String buf = String.valueOf(fullRecipeList.get(item).get(ICONF));
            listHM.put(ICON, buf);

            buf = String.valueOf(fullRecipeList.get(item).get(TITLEF));
            listHM.put(TITLE, buf);

            buf = String.valueOf(fullRecipeList.get(item).get(NUMF));
            listHM.put(NUMF, buf);

            recipeNameList.add(listHM);

            kolFeedsRecipe.add(0);
            kolStarsRecipe.add(0f);
        }

    }

    /**
     * Formats a recipe number as a database key. For uk, ru, kk and az it pads to three digits
     * ("7" becomes "007"); otherwise parsing and reprinting drops any leading zeros ("007" becomes
     * "7").
     */
    public String convertToThree(String num){
        String newNum;
        newNum = num;
        if ((lang.equals("uk") | lang.equals("ru") | lang.equals("kk") | lang.equals("az"))){
            if (newNum.length() < 3) {
                newNum = "0" + newNum;
            }
            if (newNum.length() < 3) {
                newNum = "0" + newNum;
            }
        } else {
            int numInt = Integer.parseInt(newNum);
            newNum = String.valueOf(numInt);
        }
        return newNum;
    }

    /**
     * Create a transparent header view
     * @return header view
     */
    View createHeaderTransparent() {
        final View v = getLayoutInflater().inflate(R.layout.transparent_header_toolbar, null);
        return v;
    }

    View createFooterTransparent() {
        final View v = getLayoutInflater().inflate(R.layout.transparent_footer, null);
        return v;
    }



    //adapter
    private class ImageAapter extends ArrayAdapter<HashMap<String, Object>> {

        LayoutInflater mInflater;

        Context con;

        /**
         * Wraps recipeNameList itself, so an adapter position also indexes the rating lists kept
         * in the activity.
         */
        public ImageAapter(Context context, ArrayList<HashMap<String, Object>> objects) {
            super(context, R.layout.item_for_recipes_list, objects);
            this.mInflater = LayoutInflater.from(context);
            this.con = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            ViewHolder holder;

            // A new cell is inflated once and keeps its child views in a ViewHolder tag, which
            // recycled cells reuse.
            if (v == null) {
                v = mInflater.inflate(R.layout.item_for_recipes_list, parent, false);

                holder = new ViewHolder();
                holder.stars = (RatingBar) v.findViewById(R.id.ratingBar);
                holder.textKol = (TextView) v.findViewById(R.id.textKol);
                holder.imageView = (ImageView) v.findViewById(R.id.imageRecipe);
                holder.textView = (TextView) v.findViewById(R.id.textTitle);

                v.setTag(holder);
            } else {
                // get holder back...much faster than inflate
                holder = (ViewHolder) v.getTag();
            }

            // The position indexes the rating lists, which initFull sized to match recipeNameList.
            holder.stars.setStar(kolStarsRecipe.get(position));
            holder.textKol.setText("("+String.valueOf(kolFeedsRecipe.get(position)+")"));

            // Images are looked up by the zero-padded NUMBER value, not by the stored ICON
            // resource id.
            getImageFromStorageOrNot(String.valueOf(((HashMap) getItem(position)).get(NUMF)), holder.imageView);

            holder.textView.setText((String)((HashMap) getItem(position)).get(TITLE));

            return v;

        }

        private class ViewHolder {
            ImageView imageView;
            TextView textView;
            RatingBar stars;
            TextView textKol;
        }
    }

    /**
     * Only an existing file that canWrite reports as not writable is loaded from storage. A
     * missing or writable file is loaded from a URL built from two string resources, and
     * DownloadTask is started with the number, the package name and the view.
     */
    public void getImageFromStorageOrNot(String num, ImageView image) {
        String packege_name = context.getPackageName();
        String photoNumber = num;

        File f = new File("data/data/" + packege_name + "/img" + photoNumber + ".jpg");

        if ((f != null && !f.exists())|(f.exists() & f.canWrite())) {
            String imageLink;

            imageLink = getText(R.string.url_for_recipes) + String.valueOf(getText(R.string.path_to_database)) + "images/img" + photoNumber + ".jpg";

            Picasso.with(context)
                    .load(imageLink)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.empty_image)
                    .into(image);


            DownloadTask downloadTask = new DownloadTask();

            downloadTask.execute(photoNumber, packege_name, image);

        } else if (f.exists() & !f.canWrite()) {
            Picasso.with(context)
                    .load(f)
                    .placeholder(R.drawable.empty_image)
                    .fit()
                    .centerCrop()
                    .into(image);
        }

    }


    /**
     * Premium means the numbers key in the premium preferences holds a non-empty string; a missing
     * key counts as empty.
     */
    public boolean readAndCheckPremium(){
        String numbers = "";
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
            numbers = mSettings.getString(APP_PREFERENCES_NUMBER,"");
        }

        return numbers.length() != 0;
    }


}
