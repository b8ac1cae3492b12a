/*
 * Keeps a shopping list of ingredient lines, stored one per line in the app-private file
 * "shoplist.txt", and shows it in a ListView where tapping a row toggles a full or empty cart
 * icon. onResume re-reads the file and builds a new adapter each time. Each delete button opens
 * DialogShoppingFragment with this fragment as target and request code 1 (all) or 2 (checked);
 * onActivityResult runs the matching delete when the dialog returns RESULT_OK with "what_click"
 * set to "yes". Deletes rewrite the file and switch to the empty-state layout once the list is
 * empty. Ads load unless a non-empty "numbers" string is stored in the "premium" preferences.
 */
package com.seltaria.cakebrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingFragment extends Fragment {
   View view;
   /**
    * Items of the shopping file in file order; the adapter renders rows from this list directly by
    * position, so it must stay in step with the file.
    */
   private ArrayList<String> foodName = new ArrayList<String>();
   private ArrayList<Integer> saveCheckList = new ArrayList<Integer>();
   ShoppingFragment.MyArrayAdapter myArrayAdapter;
   ListView shopList;
   RelativeLayout withIng, withLupa;
   ImageView back;
   /**
    * Positions checked at the last onStop or delete; the adapter constructor reads it to restore
    * checks, and null means nothing is checked.
    */
   List<Integer> itemCheckList;
   public static final String APP_PREFERENCES = "premium";
   public static final String APP_PREFERENCES_NUMBER = "numbers";
   SharedPreferences mSettings;
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState); //вызов метода родителя
   }
   
	@Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	   {
       view = inflater.inflate(R.layout.shopping_fragment, null); //инфлейтим разметку фрагмента
       
       // Premium users get the ad view hidden, everyone else gets a fresh ad request.
       if(readAndCheckPremium()==true)
       {
    	   AdView mAdView = (AdView) view.findViewById(R.id.adView);
    	   mAdView.setVisibility(View.INVISIBLE);
       }
       else{
    	    AdView mAdView = (AdView) view.findViewById(R.id.adView);
       	AdRequest adRequest = new AdRequest.Builder().build();
       	mAdView.loadAd(adRequest);
       }
       // Only fills foodName; the adapter and list layout are set up later in onResume.
       readRawTextFile();
       withIng = (RelativeLayout) view.findViewById(R.id.layoutWithIngr);
       withLupa = (RelativeLayout) view.findViewById(R.id.layoutWithLupa);
       back = (ImageView) view.findViewById(R.id.imageBack); 
       Button buttonAll = (Button) view.findViewById(R.id.buttonAll);
       Button buttonSelect = (Button) view.findViewById(R.id.buttonSelected);
       
      
       shopList = (ListView) view.findViewById(R.id.shoppingList);
       
       buttonAll.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			// "all" tells the dialog which question to ask; request code 1 routes the answer
     			// to onClickDelAll in onActivityResult.
     			Bundle args = new Bundle();
     	        args.putString("param1", "all");
     	        FragmentManager fmAll = getFragmentManager();
     	        DialogShoppingFragment dialogAll = new DialogShoppingFragment();
     	        dialogAll.setArguments(args);
     			dialogAll.setTargetFragment(ShoppingFragment.this, 1);
     	        dialogAll.show(fmAll, "dialog");
     		}
     	});
       
       buttonSelect.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Bundle args = new Bundle();
    	        args.putString("param1", "checked");
    	        FragmentManager fmAll = getFragmentManager();
    	        DialogShoppingFragment dialogAll = new DialogShoppingFragment();
    	        dialogAll.setArguments(args);
    			// Request code 2 routes a confirmed answer to onClickDelCheck.
    			dialogAll.setTargetFragment(ShoppingFragment.this, 2);
    	        dialogAll.show(fmAll, "dialog");
    		}
    	});
       
       Button search = (Button) view.findViewById(R.id.buttonFind);
        search.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The cast requires the host activity to be a HomeActivity.
    			HomeActivity home = (HomeActivity) getActivity();
    			home.openSearch();
    		}
    	});
           return view;
	   }
	
	public boolean readRawTextFile()
	{
		// Cleared first so repeated reads replace the list instead of appending duplicates.
		foodName.clear();
		try {
			// A missing file throws FileNotFoundException, an IOException, which is caught and
			// leaves foodName empty, so the empty state is shown.
			InputStream inputStream = getActivity().openFileInput("shoplist.txt");
			if ( inputStream != null ) {
				InputStreamReader inputReader = new InputStreamReader(inputStream);
				BufferedReader buffReader = new BufferedReader(inputReader);
				String line;
				// Each line becomes one item, with its line terminator stripped.
				while (( line = buffReader.readLine()) != null) {
					foodName.add(line);
				}
				inputStream.close() ;
			}
		}     
		catch (IOException e) {
		}
		return false;
}
	
	public void onClickDelCheck()
	{
		// Positions come back in ascending order.
		itemCheckList = myArrayAdapter.getCheckedItemPositions();
		if((itemCheckList.size()>0))
		{
			// Check marks are reset before removal because positions shift once items are removed.
			myArrayAdapter.unChecked(foodName);	
			// Removing from the highest index down keeps the remaining indices valid: with 5 items
			// and checked [1,3], index 3 goes first, then 1, whereas ascending order would remove
			// 1 and then the item originally at 4. num is an int, so remove(int index) is called,
			// not remove(Object).
			for(int i=itemCheckList.size()-1;i>=0;i--)
			{
				int num = itemCheckList.get(i);
				foodName.remove(num);
			}
			myArrayAdapter.notifyDataSetChanged();
        	shopList.setAdapter(myArrayAdapter);
        	
        	OutputStream outputStream;
        	try {
        	// Mode 0 is Context.MODE_PRIVATE, which truncates the file before the whole remaining
        	// list is written back.
        	outputStream = getActivity().openFileOutput("shoplist.txt", 0);
        	OutputStreamWriter osw = new OutputStreamWriter(outputStream);
        	for(int i=0;i<foodName.size();i++)
        	{
        		osw.write(foodName.get(i));
        		// A newline after every item lets readRawTextFile read back exactly the same
        		// lines.
        		osw.write("\n");
        	}
			osw.close();         
			} catch (Throwable t) {
			     Toast.makeText(HomeActivity.getAppContext(), "Exception: " + t.toString(), 1)
			     .show();
			 }
        }
		// Checked even when nothing was selected, so an already empty list still gets the
		// empty-state layout.
		if(foodName.size()==0)
		{
			withIng.setVisibility(View.INVISIBLE); 
			withLupa.setVisibility(View.VISIBLE);
			back = (ImageView) view.findViewById(R.id.imageBack);
			// Empty state: the shopping_back placeholder fills the background, with Picasso's
			// memory cache neither read nor written.
			Picasso.with(HomeActivity.getAppContext())
			.load("sgs")
			.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
			.placeholder(R.drawable.shopping_back)
			.fit()
			.centerCrop()
			.noFade()
			.into(back);	
		}
	}
	
	public void onClickDelAll()
	{
		itemCheckList = myArrayAdapter.getCheckedItemPositions();
		// The file is only rewritten when there were items; the empty-state views are switched
		// either way.
		if(foodName.size()>0 )
		{
			myArrayAdapter.unChecked(foodName);
        	foodName.clear();
        	myArrayAdapter.notifyDataSetChanged();
        	shopList.setAdapter(myArrayAdapter);
        	OutputStream outputStream;
        	try {
        	outputStream = getActivity().openFileOutput("shoplist.txt", 0);
        	OutputStreamWriter osw = new OutputStreamWriter(outputStream);
        		// Writing an empty string in mode 0 leaves an empty file, which reads back as an
        		// empty list.
        		osw.write("");
			osw.close();         
			} catch (Throwable t) {
			     Toast.makeText(HomeActivity.getAppContext(), "Exception: " + t.toString(), 1)
			     .show();
			 }
        }
		withIng.setVisibility(View.INVISIBLE); 
		withLupa.setVisibility(View.VISIBLE);
		back = (ImageView) view.findViewById(R.id.imageBack);
		Picasso.with(HomeActivity.getAppContext())
		.load("sgs")
		.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
		.placeholder(R.drawable.shopping_back)
		.fit()
		.centerCrop()
		.noFade()
		.into(back);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
		// A cancelled dialog or any other result code leaves the list unchanged.
		if(resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) {
			case 1: 
				// Comparing with the literal first avoids a NullPointerException when the extra is
				// absent; data itself must not be null.
				if("yes".equals(data.getStringExtra("what_click")))
				{
            		onClickDelAll(); 
            	}
				break;
			case 2:
				if("yes".equals(data.getStringExtra("what_click")))
				{
            		onClickDelCheck(); 
            	}
				break;
			default:
				break;
			}
		}
	}
	
	
	public void onResume()
    {
        super.onResume(); //вызов onResume родителя
        foodName.clear(); //очищаем фудлист и заполняем заново
        readRawTextFile();
        // A non-empty list gets the blurred background, the list layout and a new adapter, which
        // restores check marks from itemCheckList.
        if(foodName.size()>0)
        {
           	Picasso.with(HomeActivity.getAppContext())
       		.load(R.drawable.shopping_back_blur)
       		.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
       		.fit()
       		.centerCrop()
       		.noFade()
       		.into(back);

           	withIng.setVisibility(View.VISIBLE); 
           	withLupa.setVisibility(View.INVISIBLE);
           	myArrayAdapter = new ShoppingFragment.MyArrayAdapter(HomeActivity.getAppContext(),
	         		R.layout.item_recipe_shopping, R.id.textIngredient, foodName);
             shopList.setAdapter(myArrayAdapter);
             shopList.setOnItemClickListener(myOnItemClickListener);
        }
        else 
        {
        	Picasso.with(HomeActivity.getAppContext())
    		.load("sgs")
    		.memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
    		.placeholder(R.drawable.shopping_back)
    		.fit()
    		.centerCrop()
    		.noFade()
    		.into(back);
        	withIng.setVisibility(View.INVISIBLE); 
        	withLupa.setVisibility(View.VISIBLE);
        }
        // Re-evaluated on every resume so a change in premium status takes effect when the user
        // returns.
        if(readAndCheckPremium()==true)
        {
        	AdView mAdView = (AdView) view.findViewById(R.id.adView);
     	   mAdView.setVisibility(View.INVISIBLE);
        }
        else{
     	    AdView mAdView = (AdView) view.findViewById(R.id.adView);
        	AdRequest adRequest = new AdRequest.Builder().build();
        	mAdView.loadAd(adRequest);
        }
    }
	
	 public boolean readAndCheckPremium()
		{
			 // Premium means a non-empty stored string; a missing key is treated the same as an
			 // empty one.
			 String numbers = ""; 
			 mSettings = getActivity().getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
			 if (mSettings.contains(APP_PREFERENCES_NUMBER)) {
				 numbers = mSettings.getString(APP_PREFERENCES_NUMBER, "");
			 }
			 
			 if(numbers.length()!=0)
			 {
				 return true;
			 }
			 else{
				 return false;
			 } 
		}

    @Override
    public void onStop()
	{
    	super.onStop();
    	// The adapter stays null while every resume so far found an empty list; otherwise the
    	// checked positions are saved for the next adapter.
    	if(myArrayAdapter!=null)
		{
    	itemCheckList = myArrayAdapter.getCheckedItemPositions();
		}
    }

    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {
    		// The position is an index into foodName and into the adapter's check map.
    		myArrayAdapter.toggleChecked(position);
    	   }
    	
    };

    
    /**
     * Keeps check state in a map keyed by row position and draws rows from the outer foodName
     * list.
     */
    private class MyArrayAdapter extends ArrayAdapter<String> {
	        LayoutInflater mInflater;
	        Context con;
	        private HashMap<Integer, Boolean> myChecked = new HashMap<Integer, Boolean>();

	        public MyArrayAdapter(Context context, int resource, int textViewResourceId,
	                List<String> objects) {
	            super(context, resource, textViewResourceId, objects);
	            mInflater = LayoutInflater.from(context);
	            con = context;
	            // Each position is checked only if it appears in itemCheckList: with 3 items and
	            // itemCheckList [2], the map becomes {0:false, 1:false, 2:true}.
	            if (itemCheckList==null)
	            {
	            for (int i = 0; i < objects.size(); i++) {
	                    myChecked.put(i, false);
	                }
	            }
	            else 
	            { 
	            	for (int i = 0; i < objects.size(); i++) {
	                    myChecked.put(i, false);
	                    for (int j=0; j<itemCheckList.size(); j++)
	                    {
	                    	if(i==itemCheckList.get(j))
	                    	{
	                    		myChecked.put(i, true);
	                            break;
	                    	}
	                    }
	            	}
	            }
	        }

	        public void toggleChecked(int position) {
	            // Needs an entry for the position; the constructor creates entries 0..size-1.
	            if (myChecked.get(position))
	                myChecked.put(position, false);
	            else
	                myChecked.put(position, true);

	            notifyDataSetChanged();
	        }
	        
	        /**
	         * Only resets keys 0..objects.size()-1 and never removes keys, so the map keeps its
	         * size.
	         */
	        public void unChecked (List<String> objects) {
	        	 for (int i = 0; i < objects.size(); i++) {
	                 myChecked.put(i, false);
	             }
	        }

	        public List<Integer> getCheckedItemPositions() {
	        	List<Integer> checkedItemPositions = new ArrayList<Integer>();
	            // Walks keys 0..size-1, relying on keys being contiguous from 0; the result is
	            // ascending.
	            for (int i = 0; i < myChecked.size(); i++) {
	            	if (myChecked.get(i)) {
	            		checkedItemPositions.add(i);
	                }
	            }
	            return checkedItemPositions;
	        }

	        /**
	         * Maps checked positions to their item strings from foodName.
	         */
	        public ArrayList<String> getCheckedItems() {
	            ArrayList<String> checkedItems = new ArrayList<String>();
	            for (int i = 0; i < myChecked.size(); i++) {
	                if (myChecked.get(i)) {
	                    checkedItems.add(foodName.get(i));
	                }
	            }
	            return checkedItems;
	        }

	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {

	            // A recycled row is reused and only needs its text and icon reset.
	            View row = convertView;
	            if (row == null) {
	                row = mInflater.inflate(R.layout.item_recipe_shopping, parent, false);
	            }
	            TextView ingr = (TextView)row.findViewById(R.id.textIngredient);
	            ingr.setText(foodName.get(position));
	            ImageView cart = (ImageView) row.findViewById(R.id.imageCart);
	            

	            // If no entry exists for the position, the icon is left as the row already had it.
	            Boolean checked = myChecked.get(position);
	           
	            if (checked != null) {
	                if (checked) 
	                {
	                	cart.setImageResource(R.drawable.full_cart);
	                   
	                }
	                else{
	                	cart.setImageResource(R.drawable.empty_cart);
	                }

	            }
	            return row;
	        }

	    }
}
