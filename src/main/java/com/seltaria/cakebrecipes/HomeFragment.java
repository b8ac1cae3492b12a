/*
 * Builds the home screen. It loads the recipe list for the user's language from a text file in the
 * app's data directory, or from a bundled raw resource, then picks one recipe and one advice entry
 * at random. It shows the recipe's title, its picture and a star rating that updates from the
 * database. Languages uk, ru, kk and az number recipes from 000 upward, while other languages use
 * numbers offset by engNumStart, so recipe keys are built from list indexes with convertToThree.
 * initFull must run before a recipe is picked, because it sets end from the file header and fills
 * fullRecipeList, which initRandomRecipe indexes. num0, numAdvise and lang survive recreation
 * through onSaveInstanceState, and the rating listener lives from onCreateView until
 * onDestroyView.
 */
package com.seltaria.cakebrecipes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

/*
* фрагмент главного окна, первого окна, на котором куча рецептов высвечивается
* здесь выбирается рецепт, который первый в приложении показывается, рецепты переводятся с файла на языке пользователя для экрана
* */
public class HomeFragment extends Fragment {

    /**
     * Kept across onCreateView calls while this fragment instance lives. When it is already set,
     * the layout is not inflated again and num0 keeps its value, so the same recipe is shown.
     */
    View view;
    /**
     * Map keys for each fullRecipeList entry. The search and favorite adapters read the same
     * literal keys "ICON", "TITLE" and "NUMBER".
     */
    public String ICONF = "ICON";
    public String TITLEF = "TITLE";
    public String NUMF = "NUMBER";
    int numAdvise, num0, engNumStart=500;//number aadvise, number main recipe
    /**
     * Read from the file header, this is the exclusive upper recipe number, so for English it
     * already includes the engNumStart offset (e.g. 620 covers numbers 500 to 619).
     */
    int end;//num of recipes
    public ArrayList<HashMap<String, Object>> fullRecipeList;
    String advise;
    /**
     * Three-digit recipe key passed to openRecipe. initFull leaves it at the last number it
     * scanned, and initRandomRecipe then replaces it with the key of the shown recipe.
     */
    String numOfRecipe;
    TextView kolStars;
    private FirebaseAnalytics mFirebaseAnalytics;
    private DatabaseReference mDatabase;
    private DatabaseReference myRef;
    private ValueEventListener starsListener;
    String lang;
    RatingBar stars;
    boolean fromWhere=false;//false - номер совета выбирается случайно, true - номер совета уже задан

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //читаем набор рецептов из файла для списка
        lang = getResources().getConfiguration().locale.getLanguage();//get language
        // Must come before the random pick, because the bound for num0 is derived from end, which
        // this call sets.
        initFull();//read recipie list from file
        if (view == null) {
            view = inflater.inflate(R.layout.home_screen_fragment, null);
            int kolRand;
            // The list for these four languages starts at recipe 000 and the English one at
            // engNumStart, so both bounds equal the list size minus two. For example, English end
            // 620 gives kolRand 118 and num0 from 0 to 117. A header count of 2 or less (502 or
            // less in English) makes nextInt throw.
            if (lang.equals("uk")|lang.equals("ru")|lang.equals("kk")|lang.equals("az")) kolRand=end-2;
            else kolRand=end-engNumStart-2;
            num0 = new Random().nextInt(kolRand);//random recipe
            // When fromWhere stays false, initAdvise replaces this value, because the real advice
            // count is only known after reading that file.
            numAdvise = new Random().nextInt(100) + 1;//random advise

            fromWhere=false;
            // After rotation or recreation in the same language, the recipe and advice saved in
            // onSaveInstanceState stay; another language has other numbers.
            if (savedInstanceState != null && lang.equals(savedInstanceState.getString("lang"))) {
                num0 = savedInstanceState.getInt("num0");
                numAdvise = savedInstanceState.getInt("numAdvise");
                fromWhere=true;
            }
        }
        else fromWhere=true;//the reused view keeps its advice
        //отправляем в firebase, что пользователь тут стоит
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(HomeActivity.getAppContext());
        Bundle bundle = new Bundle();
        bundle.putString("full_text", "recipe screen");

        mFirebaseAnalytics.logEvent("recipe_screen", bundle);//отправляем в analitics для статистки, паттерн такой: ключ ,  bundle{идентификатор, значение}

        //firebase для звёзд
        // Initialize Firebase Realtime Database.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The ratings node is a child named by a string resource, then user-posts. Its children
        // are keyed by three-digit recipe numbers such as those convertToThree returns.
        myRef = mDatabase.child(String.valueOf(getText(R.string.name_database_posts)))
                .child("user-posts");

        stars=(RatingBar) view.findViewById(R.id.ratingBar);
        kolStars=(TextView)view.findViewById(R.id.textKol);
        //find imageview background for home screen
        ImageView back = (ImageView) view.findViewById(R.id.imageBack);
        Picasso.with(HomeActivity.getAppContext()).load("sfdg")
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).placeholder(R.drawable.homebackground).fit().centerCrop().noFade().into(back);//загружаем хоть какую-то картинку
        //set image for this recipe
        ImageView image = (ImageView) view.findViewById(R.id.imageRecipe);
        // Uses the same key as the rating node, e.g. num0 7 becomes 007 for Russian and 507 for
        // English.
        getImageFromStorageOrNot(convertToThree(String.valueOf(num0)),image);
        //initialized first rand recipe for home screen
        initRandomRecipe();
        //initialized advise for home screen
        initAdvise();
        //show advise
        TextView textAdvise = (TextView) view.findViewById(R.id.textAdvise);
        // advise is only filled once initAdvise has run, so this must stay below that call.
        textAdvise.setText(advise);

        Button findButton = (Button) view.findViewById(R.id.findButton);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openSearch();
            }
        });
        Button buttonRecipe = (Button) view.findViewById(R.id.buttonRecipe);
        buttonRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).openRecipe(numOfRecipe);
            }
        });

        Button buttonSend = (Button) view.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //проверяем есть ли инет
                ConnectivityManager cm =
                        (ConnectivityManager) HomeActivity.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, so that case is
                // checked before isConnected is called.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (!isConnected) Toast.makeText(HomeActivity.getAppContext(), getText(R.string.noInternetConnection), Toast.LENGTH_LONG).show();//toast if no internet
                else ((HomeActivity) getActivity()).openSendRecipe();
            }
        });


        //для установки количества звёзд на окне
        // Removed in onDestroyView; the next onCreateView adds it again.
        starsListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Recomputed on every update from the current num0, so the rating matches the
                // recipe picked for this view.
                String recipeNum=convertToThree(String.valueOf(num0));
                if (dataSnapshot.hasChild(recipeNum))//если ключ есть
                {
                    DataSnapshot user=dataSnapshot.child(recipeNum);
                    //посчитать кол-во лайков
                    int kolFeeds = (int) user.getChildrenCount();
                    Map<String, Object> posts = (Map<String, Object>) user.getValue();
                    Object[] postulates = posts.values().toArray();
                    float count=0;
                    int rated=0;//posts with a starCount, the average's divisor
                    for (int k=0; k< kolFeeds; k++)
                    {
                        // Posts lacking starCount are skipped and do not enter the divisor. For
                        // example, ratings 4 and 5 plus one unrated post show (3) and 4.5 stars.
                        if (((HashMap) postulates[k]).get("starCount") == null) continue;
                        // The database returns whole numbers as Long, so the cast is to long.
                        long buf = (long) ((HashMap) postulates[k]).get("starCount");
                        count+=buf;
                        rated++;
                    }
                    kolStars.setText("("+String.valueOf(kolFeeds)+")");
                    // Avoids dividing by zero when no post has a rating, in which case zero stars
                    // are shown.
                    float kol=rated==0 ? 0 : count/rated;
                    stars.setStar(kol);
                }
                else
                {
                    kolStars.setText("(0)");
                    stars.setStar(0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with addValueEventListener in onCreateView, so updates stop writing into the views
        // of a destroyed layout and listeners do not pile up across recreations.
        myRef.removeEventListener(starsListener);
    }

    /**
     * Fills fullRecipeList from the recipe text file. It prefers the copy in the data directory
     * and falls back to the raw resource when that file is absent or has no header line. A single
     * forward-only reader is used: the first line is skipped, the second holds end after a
     * five-character prefix, and each recipe number line is followed by one skipped line and then
     * the title. Numbers must appear in ascending order; if one is missing, the scan reaches end
     * of file and no later recipe is added.
     */
    public void initFull() {
        fullRecipeList = new ArrayList<>();
        int resID;
        File localFile;
        InputStream inputStream;
        int j=0;
        // These four language codes share the reciperu file and start numbering at 0, while the
        // others start at engNumStart.
        if (lang.equals("uk")|lang.equals("ru")|lang.equals("kk")|lang.equals("az")) {
            j=0;
            resID = this.getResources().getIdentifier("reciperu", "raw", "dil.pie_recipe");
            localFile = new File("data/data/dil.pie_recipe/reciperu.txt");
        }
        else {
            j=engNumStart;
            resID = this.getResources().getIdentifier("recipeen", "raw", "dil.pie_recipe");
            localFile = new File("data/data/dil.pie_recipe/recipeen.txt");
        }

        try {
            inputStream = new FileInputStream(localFile);
        } catch (FileNotFoundException e) {
            inputStream = this.getResources().openRawResource(resID);
            e.printStackTrace();
        }


        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader buffReader = new BufferedReader(inputReader);
        String line, numRec;
        try {
            line = buffReader.readLine();//getting count of recipes to end value
            line = buffReader.readLine();
            if (line!=null) end = Integer.parseInt(line.substring(5, line.length()));
            else
            {
                //файл пустой - читаем из ресурсов
                buffReader.close();
                // An empty local file is replaced by the raw resource, whose two header lines are
                // read the same way.
                inputStream = this.getResources().openRawResource(resID);
                InputStreamReader inputReader1 = new InputStreamReader(inputStream);
                buffReader = new BufferedReader(inputReader1);
                line = buffReader.readLine();
                line = buffReader.readLine();
                end = Integer.parseInt(line.substring(5, line.length()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //now get all data for recipes list in the main activity
        outer:
        for (int i = j; i < end; i++) {
            numRec = String.valueOf(i);
            // Padding is applied twice, so 7 becomes 007 and 42 becomes 042. English numbers from
            // 500 up need none.
            if (numRec.length() < 3) {
                numRec = "0" + numRec;
            }
            if (numRec.length() < 3) {
                numRec = "0" + numRec;
            }
            numOfRecipe = numRec;

            try {
                while ((line = buffReader.readLine()) != null) {
                    if (line.equals(numRec)) {
                        buffReader.readLine();
                        line = buffReader.readLine();//title of recipe
                        //set image for this recip
                        String fullName = "img" + numRec;
                        HashMap<String, Object> listHM = new HashMap<>();
                        // getIdentifier returns 0 when no drawable has that name, so ICON can be
                        // 0.
                        resID = this.getResources().getIdentifier(fullName, "drawable", "dil.pie_recipe");
                        //put data into mas for adapter
                        listHM.put(TITLEF, line);// title
                        listHM.put(ICONF, resID);//  idefication picture
                        listHM.put(NUMF, numRec);//idefication number of recipe
                        fullRecipeList.add(listHM);
                        // Moving to the next number without rewinding the reader is what requires
                        // the file to list numbers in ascending order.
                        continue outer;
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
     * Loads one advice entry for the current language into advise. When fromWhere is false it
     * picks a new number from 1 to the header count minus one, adding engNumStart outside the four
     * languages; otherwise it keeps numAdvise. The entry runs from the second line after its
     * number marker up to, but not including, the marker of the next number, joined with newlines.
     */
    public void initAdvise() {
        advise = "";
        int maxAdvise=100;
        int resID;
        File localFile;
        InputStream inputStream;
        if (lang.equals("uk")|lang.equals("ru")|lang.equals("kk")|lang.equals("az")) {
            resID = this.getResources().getIdentifier("adviseru", "raw", "dil.pie_recipe");
            localFile = new File("data/data/dil.pie_recipe/adviseru.txt");
        }
        else {
            resID = this.getResources().getIdentifier("adviseen", "raw", "dil.pie_recipe");
            localFile = new File("data/data/dil.pie_recipe/adviseen.txt");
            // A kept English advice number below the offset is moved into the English range, e.g.
            // 7 becomes 507.
            if (numAdvise < engNumStart) numAdvise+=engNumStart;
        }

        try {
            inputStream = new FileInputStream(localFile);
        } catch (FileNotFoundException e) {
            inputStream = this.getResources().openRawResource(resID);
            e.printStackTrace();
        }

        InputStreamReader inputReader = new InputStreamReader(inputStream);
        BufferedReader buffReader = new BufferedReader(inputReader);
        String line, numAd, numAdNext;
        try {
            line = buffReader.readLine();
            line = buffReader.readLine();//count of advises
            if (line!=null) maxAdvise=Integer.parseInt(line.substring(5, line.length())) - 1;
            else
            {
                //файл пустой - читаем из ресурсов
                maxAdvise=100;
                buffReader.close();
                inputStream = this.getResources().openRawResource(resID);
                InputStreamReader inputReader1 = new InputStreamReader(inputStream);
                buffReader = new BufferedReader(inputReader1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }




        if (!fromWhere) {
            numAdvise = new Random().nextInt(maxAdvise) + 1;
            if (!(lang.equals("uk")|lang.equals("ru")|lang.equals("kk")|lang.equals("az"))) numAdvise+=engNumStart;
        }
        boolean canAdd=false;
        numAd = String.valueOf(numAdvise);
        // The next number marks where this entry ends. For example, numAdvise 7 gives markers 007
        // and 008, and 507 gives 507 and 508.
        numAdNext = String.valueOf(numAdvise + 1);
        if (numAd.length() < 3) {
            numAd = "0" + numAd;
        }
        if (numAd.length() < 3) {
            numAd = "0" + numAd;
        }
        if (numAdNext.length() < 3) {
            numAdNext = "0" + numAdNext;
        }
        if (numAdNext.length() < 3) {
            numAdNext = "0" + numAdNext;
        }
        //парсим совет от numAdvise до numAdvise+1, то есть получаем только один совет
        try {
            while ((line = buffReader.readLine()) != null) {
                if (line.equals(numAd)) {
                    buffReader.readLine();
                    line = buffReader.readLine();//first line of advise text
                    canAdd=true;
                }
                // Lines before the first marker are not added because canAdd is still false. The
                // loop ends at the marker of the next number or at end of file.
                if (line.equals(numAdNext)) {
                    break;
                }
                if (canAdd) advise+=(line+"\n");
            }
            buffReader.close();
        } catch (IOException e) {
        }
    }


    //interface updates on the back home screen

    public void initRandomRecipe() {
        // num0 indexes fullRecipeList directly because that list starts at the first recipe number
        // of the language, while convertToThree turns num0 into the matching key.
        numOfRecipe = convertToThree(String.valueOf(num0));
        TextView text0 = (TextView) view.findViewById(R.id.recipeTitle);
        String buf = String.valueOf(fullRecipeList.get(num0).get("TITLE"));
        text0.setText(buf);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // numAdvise is stored after initAdvise has added any English offset, so a restore feeds
        // initAdvise a final number.
        outState.putInt("numAdvise", numAdvise);
        outState.putInt("num0", num0);
        outState.putString("lang", lang);
    }

    /**
     * Turns a zero-based list index into a recipe key. For uk, ru, kk and az it pads to three
     * digits (7 to 007); otherwise it adds engNumStart (7 to 507). In that second branch the input
     * must be a plain integer string, or parseInt throws.
     */
    public String convertToThree(String num) {
        int numInt;
        if (lang.equals("uk")|lang.equals("ru")|lang.equals("kk")|lang.equals("az")) {
            if (num.length() < 3) {
                num = "0" + num;
            }
            if (num.length() < 3) {
                num = "0" + num;
            }
        }
        else {
            numInt=Integer.parseInt(num);
            num=String.valueOf(numInt+engNumStart);
        }
        return num;
    }

    /**
     * Shows the recipe picture: a blank drawable first, then either the local copy in the data
     * directory or a network image. The network URL is built from two string resources plus
     * images/img<num>.jpg, and that branch also starts a DownloadTask with the number, the package
     * name and the target view.
     */
    public void getImageFromStorageOrNot(String num, final ImageView image) {
        String packege_name = HomeActivity.getAppContext().getPackageName();
        File localFile = new File("data/data/" + packege_name + "/img" + num + ".jpg");
        Picasso.with(HomeActivity.getAppContext()).load(R.drawable.empty_image)
                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE).fit().noFade().centerCrop().into(image);
        // An existing but writable file is handled like a missing one, so only a read-only local
        // file is shown without going to the network.
        if (!localFile.exists() || (localFile.exists() & localFile.canWrite())) {
            String buf = "";
            buf += HomeActivity.getAppContext().getText(R.string.url_for_recipes);
            buf += HomeActivity.getAppContext().getText(R.string.path_to_database);
            buf += ("images/img" + num + ".jpg");
            Picasso.with(HomeActivity.getAppContext()).load(buf).fit().centerCrop().placeholder(R.drawable.empty_image).into(image);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(num, packege_name, image);
        } else if ((localFile.exists()) & !(localFile.canWrite())) {
            Picasso.with(HomeActivity.getAppContext()).load(localFile).placeholder(R.drawable.empty_image).fit().centerCrop().into(image);
        }
    }
}
