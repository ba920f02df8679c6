package com.android.ip.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a logo, saves it as a PNG in app-private storage, and shows it in the row view's
 * tvImage.
 */
public class FileDownload extends AsyncTask<String, Void, Uri> {

    Context ctx;
    View view;
    String IDFromBase;


    public FileDownload(String ID, Context c, View v){
        IDFromBase = ID;
        ctx = c;
        view = v;


    }

    @Override
    protected Uri doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap logo ;
        String filename = urldisplay;
        Uri imgUri = null;

        try (InputStream in = new URL(urldisplay).openStream()) {
            logo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // при ошибке загружается логотип-заглушка
            // If the logo cannot be loaded, noLogo.png is fetched instead but saved under the
            // original file name. If both fail, it returns null.
            try (InputStream in = new URL(MainActivity.urlWebsite + "/logos/noLogo.png").openStream()) {
                logo = BitmapFactory.decodeStream(in);
            } catch (Exception ee) {
                Log.e("Error", ee.getMessage());
                ee.printStackTrace();
                return imgUri;
            }
        }

        // Data that does not decode is not saved, so the row tries again the next time it is bound.
        if (logo == null) {
            return imgUri;
        }

        try {
            System.out.println("urldisplay: " + urldisplay);
            String urlLogos = MainActivity.urlWebsite + "/logos/";
            filename = filename.substring(filename.indexOf(urlLogos) + urlLogos.length());
            System.out.println("FileName: " + filename);

            // MODE_PRIVATE replaces any existing file, so a logo downloaded twice is saved once.
            FileOutputStream fOut = ctx.openFileOutput(filename, Context.MODE_PRIVATE);

            // Quality 100 is ignored for PNG, which is lossless.
            if(logo.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                System.out.println("TRUE");
            }

            fOut.close();
            imgUri = Uri.parse(ctx.getFilesDir() + "/" + filename);
            System.out.println("uri: " + imgUri);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imgUri;


    }

    @Override
    protected void onPostExecute(Uri result){
        // The row view may have been reused for another channel in the meantime.
        if (IDFromBase.equals(view.getTag()))
            ((ImageView) view.findViewById(R.id.tvImage)).setImageURI(result);
    }




}
