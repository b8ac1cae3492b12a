/*
 * Downloads one recipe picture in the background into the app data folder, under the file name
 * that getImageFromStorageOrNot checks. The file becomes read-only only after every byte has been
 * written, so a failed download leaves a writable file that is not taken as finished. A cancelled
 * task deletes its partial file.
 */
package com.seltaria.cakebrecipes;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask extends AsyncTask<Object, Integer, File> {

    ImageView iv;
    File localFile;

    protected void onPreExecute() {
    }

    /**
     * args are the recipe key, the package name and the image view. Errors are swallowed, and the
     * file is returned whether or not the download finished.
     */
    protected File doInBackground(Object... args) {
        iv = (ImageView) args[2];
        Context context = HomeActivity.getAppContext();

        localFile = new File("data/data/" + args[1] + "/img" + args[0] + ".jpg");
        InputStream input = null;
        OutputStream output = null;
        try {
            String uri;

            uri = "" + context.getText(R.string.url_for_recipes) + context.getText(R.string.path_to_database) + "images/img" + args[0] + ".jpg";


            URL url = new URL(uri);
            URLConnection conection = url.openConnection();
            conection.connect();
            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = conection.getContentLength();
            // download the file
            input = new BufferedInputStream(url.openStream(),
                    8192);

            // The file exists and stays writable from here until the download completes.
            output = new FileOutputStream(localFile);

            byte data[] = new byte[256];
            long total = 0;
            int count;
            // Copies 256 bytes at a time. The percent published after each chunk is, for example,
            // 4096 of 8192 bytes giving 50.
            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    return null;
                }
                total += count;
                // writing data to file
                output.write(data, 0, count);
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress((int) ((total * 100) / lenghtOfFile));
            }

            // flushing output
            output.flush();
            // closing streams
            output.close();
            input.close();
            // read-only marks a completed download
            localFile.setReadOnly();

        } catch (Exception e) {
        } finally {
            // A cancelled or failed download closes its streams too.
            try {
                // Closing again in finally also releases the streams when the loop returns early
                // on cancel or when an exception stops the copy.
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception e) {
            }
        }

        return localFile;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(File result) {
        if (result.exists()) {
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the partial file is
     * removed.
     */
    protected void onCancelled() {
        localFile.delete();
    }
}
