/*
 * Builds the start screen from one blocking request to the site's settings.php. The request fills
 * the static channel list, and the stored "pos"+id flags pick out the favourites. A copy of the
 * channel list then feeds two channel adapters, and the favourites list feeds two favourite
 * adapters, one for each of four views. A text watcher passes each edit of the search field to the
 * first channel adapter's filter. The static lists and adapters are rebuilt on every onCreate and
 * read directly by other classes and tests.
 */
package com.android.ip.tv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Start screen: loads the channels and the settings from the site, rebuilds the favourites from
 * the stored flags and shows both, as lists and as tiles, with a search field over the channels.
 */
public class MainActivity extends Activity {

    // Адрес сайта; задаётся свойством urlWebsite
    public static String urlWebsite = System.getProperty("urlWebsite", "http://localhost:8080");
    /**
     * Both counters are overwritten only when the site's JSON parses. Offline, or when "ag" is
     * absent, they keep whatever an earlier launch in the same process left, starting from 0.
     */
    public static int countMyChanels = 0;
    public static int ag = 0;

    /**
     * taskListAL holds every channel in the site's order, and no other statement here changes it.
     * The channel adapters work on taskListALN instead.
     */
    public static ArrayList<BoxAdapter.Items> taskListAL;
    public static ArrayList<BoxAdapter.Items> taskListALTemp;
    public static ArrayList<BoxAdapter.Items> taskListALN;
    public static ArrayList<BoxAdapterFavorite.Items> taskListFavorite;

    public static BoxAdapter tListBoxAdapter;
    public static BoxAdapter tListBoxAdapter2;
    public static BoxAdapterFavorite tListBoxAdapterFavorite;
    public static BoxAdapterFavorite tListBoxAdapterFavorite2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These lists are created before the connectivity check, so the static fields are non-null
        // and empty even when the screen returns early offline.
        taskListAL = new ArrayList<BoxAdapter.Items>();
        taskListALTemp = new ArrayList<BoxAdapter.Items>();
        // The filter refills taskListALTemp and sets taskListALN to it, so both name one list.
        taskListALN = taskListALTemp;
        taskListFavorite = new ArrayList<BoxAdapterFavorite.Items>();

        Functions FN = new Functions();
        // Offline, the method returns before any adapter is set, so all four views are left
        // without an adapter.
        if (!FN.GetInetStatus(this)) {
            FN.ShowToast(this, getString(R.string.noInternet), Gravity.CENTER, Toast.LENGTH_LONG);
            return;
        }

        GetData getData = new GetData();
        // get() on the next line waits on this thread for the background result, so the lists are
        // complete before the adapters are built.
        getData.execute(urlWebsite + "/settings.php", "getChanels=1");
        try {
            // An empty answer (the FunctionsTest case of an unreachable site) makes the JSONObject
            // constructor throw, which lands in the catch and leaves every list empty.
            JSONObject respond = new JSONObject(getData.get());
            ag = respond.getInt("ag");
            countMyChanels = respond.getInt("countMyChanels");
            JSONArray chanels = respond.getJSONArray("chanels");
            SharedPreferences mSettings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
            for (int i = 0; i < chanels.length(); i++) {
                JSONObject c = chanels.getJSONObject(i);
                BoxAdapter.Items p = new BoxAdapter.Items(c.getString("name"), c.getString("url"),
                        c.getString("logo"), c.getString("id"), c.getBoolean("visible"));
                taskListAL.add(p);
                // posID is the favourite's 1-based place in site order, not in the order it was
                // starred. With only pos3 stored, channel 3 is the first match: size 0 gives posID
                // 1.
                if (mSettings.getBoolean("pos" + p.IDFromBase, false)) {
                    taskListFavorite.add(new BoxAdapterFavorite.Items(p.name, p.url, p.ImageLink, p.IDFromBase, taskListFavorite.size() + 1));
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop, and channels added before it stay. The code after the
            // catch still runs with that partial list.
            e.printStackTrace();
        }
        // The copy is taken after the try, so the adapters are built even when loading failed, and
        // filtering never touches taskListAL.
        taskListALTemp.addAll(taskListAL);

        tListBoxAdapter = new BoxAdapter(this, taskListALN, R.layout.item);
        tListBoxAdapter2 = new BoxAdapter(this, taskListALN, R.layout.item);
        tListBoxAdapterFavorite = new BoxAdapterFavorite(this, taskListFavorite, R.layout.item);
        tListBoxAdapterFavorite2 = new BoxAdapterFavorite(this, taskListFavorite, R.layout.item);
        ((AbsListView) findViewById(R.id.lvChanels)).setAdapter(tListBoxAdapter);
        ((AbsListView) findViewById(R.id.gvChanels)).setAdapter(tListBoxAdapter2);
        ((AbsListView) findViewById(R.id.lvFavorites)).setAdapter(tListBoxAdapterFavorite);
        ((AbsListView) findViewById(R.id.gvFavorites)).setAdapter(tListBoxAdapterFavorite2);

        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only tListBoxAdapter filters. The grid adapter was given the same list object
                // but is not asked to filter here.
                tListBoxAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
