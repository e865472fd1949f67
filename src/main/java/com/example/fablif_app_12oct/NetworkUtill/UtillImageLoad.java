/*
 * Downloads and decodes an image from a URL on a background thread, then passes the bitmap to an
 * AsyncImages callback on the main thread.
 */
package com.example.fablif_app_12oct.NetworkUtill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;

public class UtillImageLoad {

    public static class LoadNotifyImage extends
            AsyncTask<String, String, Bitmap> {

        public AsyncImages delegate = null;

        Bitmap bitmap;

        public LoadNotifyImage(AsyncImages async) {
            delegate = async;
        }

        @Override
        protected void onPreExecute() {
            bitmap = null;
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Only the first argument is used; it is URL-decoded, then spaces are re-encoded,
                // so "a%20b c" becomes "a b c" and then "a%20b%20c".
                String uri = URLDecoder.decode(args[0], "utf-8").replaceAll(" ",
                        "%20");

                InputStream in = (InputStream) new URL(uri).getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure while fetching or decoding leaves bitmap null, which is what the
            // delegate then receives.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            System.out.println("________******* image bitmap : " + image);
            delegate.processFinish(image);

        }

    }


}
