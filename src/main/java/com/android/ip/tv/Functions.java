/*
 * Small helpers shared across the app. It can show a toast, check network status, draw a random
 * number, read a URL into a string with a blocking call, and show or hide a progress dialog. The
 * dialog field links progressDialogShow and progressdialogHide, so hiding acts on the dialog shown
 * last.
 */
package com.android.ip.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class Functions {

    String TAG = "mylog";
    public ProgressDialog dialog;
    // Функция вывода toast-сообщения
    public void ShowToast(Context activity, String text, int Grav, int Duration){
        // Any duration other than LENGTH_SHORT is shown as a long toast.
        boolean longDuration = true;
        if(Duration == Toast.LENGTH_SHORT)
            longDuration = false;
        Toast toast = Toast.makeText(activity, text, (longDuration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Grav, 0, 0);
        toast.show();
    }

    public boolean GetInetStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A null result means there is no active network, which returns false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public int GetRandomValue(int Min, int Max) {
        Random r = new Random();
        // Both ends are included. With Min 1 and Max 3, nextInt(3) gives 0 to 2, and adding 1
        // gives 1 to 3. If Max is less than Min, the bound is zero or negative and nextInt throws
        // IllegalArgumentException.
        int num = r.nextInt(Max - Min + 1) + Min;
        Log.d(TAG, ": " + Min + " " + num);

        return num;
    }

    /**
     * This is a blocking read, so it must run off the main thread, where Android rejects network
     * calls. Any failure is only logged: the result is the text read so far, or "" if nothing was
     * read.
     */
    public String GetHTTP(String urlAddress) {
        URL url = null;
        HttpURLConnection urlConnection = null;
        String text = "";
        try {
            url = new URL(urlAddress);

            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream in = urlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);


            // Reads one character at a time with the platform's default charset and appends each
            // to the result string.
            int data = isw.read();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();

                System.out.print(current);
                text += current;
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return text;
    }

    public void progressDialogShow(Activity activity, String hint, Integer delay){
        dialog = new ProgressDialog(activity);
        dialog.setMessage(hint);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();

        // A delay of 0 leaves the dialog open until progressdialogHide is called. A null delay
        // throws here on unboxing.
        if(delay != 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, delay);
        }
    }

    public void progressdialogHide(){
        // A failure to dismiss is swallowed. For example, if no dialog was ever shown, the field
        // is still null.
        try{
            dialog.dismiss();
        }catch (Exception e) {
            e.fillInStackTrace();
        }
    }

}
