/*
 * Binds maps carrying the TITLE, ICON and NUMBER keys that HomeFragment uses to favorite-list
 * rows, each showing a title and a circular recipe picture. getView reuses a recycled row when one
 * is given, fills the title, then hands NUMBER to getImageFromStorageOrNot. That method picks the
 * picture source: an existing read-only file in the data directory, or else a network load plus a
 * DownloadTask.
 */
package com.seltaria.cakebrecipes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/*
* адаптер для избранных рецептов, отображает избранный рецепт
* */
public class ImageAapterFavorite extends ArrayAdapter<HashMap<String, Object>> {
    Context con;
    LayoutInflater mInflater;

    public ImageAapterFavorite(Context context, ArrayList<HashMap<String, Object>> arr) {
        super(context, R.layout.item_for_recipes_list, arr);
        mInflater = LayoutInflater.from(context);
        con = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is. Its picture is still replaced, because each Picasso call
        // on the same view cancels the earlier request and shows the placeholder first.
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_for_favor, parent, false);
        }
        CircleImageView img = (CircleImageView) view.findViewById(R.id.imageRecipe);
        TextView text0 = (TextView) view.findViewById(R.id.textTitle);
        String buf = String.valueOf(((HashMap) getItem(position)).get("ICON"));
        int resID = Integer.parseInt(buf);
        // TITLE is cast to CharSequence, so the map must hold a string there, as HomeFragment's
        // initFull puts in.
        text0.setText((CharSequence) getItem(position).get("TITLE"));
        getImageFromStorageOrNot(String.valueOf(((HashMap) getItem(position)).get("NUMBER")), img);
        return view;
    }




    public void getImageFromStorageOrNot(String num, final ImageView image) {
        String packege_name = con.getPackageName();
        File localFile = new File("data/data/" + packege_name + "/img" + num + ".jpg");
        // A missing or writable file takes the network path, and only an existing read-only file
        // is loaded from disk. The URL joins two string resources with images/img<num>.jpg.
        if (!localFile.exists() || (localFile.exists() & localFile.canWrite())) {
            String buf = "";
            buf += con.getText(R.string.url_for_recipes);
            buf += con.getText(R.string.path_to_database);
            buf += ("images/img" + num + ".jpg");

            Picasso.with(con).load(buf).fit().centerCrop().placeholder(R.drawable.empty_image).into(image);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(num, packege_name, image);
        } else if ((localFile.exists()) & !(localFile.canWrite())) {
            Picasso.with(con).load(localFile).placeholder(R.drawable.empty_image).fit().centerCrop().into(image);
        }
    }
}
