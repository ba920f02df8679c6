package com.android.ip.tv;

import android.os.AsyncTask;

/**
 * Sends a GET request to the site: the first parameter is the address, the second the query
 * ("name=value"). The result is the site's answer.
 */
public class GetData extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        // Both parameters are required; passing fewer throws ArrayIndexOutOfBoundsException.
        return new Functions().GetHTTP(params[0] + "?" + params[1]);
    }
}
