/*
 * Shows the favorite channels from the list it is given. Each row has the name, a logo (from the
 * cached file or fetched by FileDownload), and a filled star. Tapping the star asks for
 * confirmation. On "yes", the preference "pos"+IDFromBase is set to false, the entry at that
 * position is removed from MainActivity.taskListFavorite, and four adapters held by MainActivity
 * are refreshed so the main lists redraw their stars from the preference.
 */
package com.android.ip.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class BoxAdapterFavorite extends BaseAdapter {
    public String IDFromBaseGlobal = "";
    Context ctx;
    LayoutInflater lInflater;
    /**
     * The list is untyped, and getItems casts each element to Items, so an element of any other
     * type throws ClassCastException when its row is read.
     */
    ArrayList objects;
    int _resurceFile;
    public ImageView btnChanel;
    public ImageView btnFavorite;
    public String pos;
    public String NameS;
    public Boolean mPos;

    BoxAdapterFavorite(Context context, ArrayList<Items> Items, int resurceFile) {
        ctx = context;
        objects = Items;
       _resurceFile = resurceFile;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // поиск по идентификатору
    public int getItemById(String ID) {
        for (int i = 0; i < objects.size(); i++) {
            Items p = getItems(i);
            System.out.println(ID + " " + p.IDFromBase);
            if(TextUtils.equals(ID, p.IDFromBase)) {
                return i;
            }
        }
        return -1;
    }



    // пункт списка
    @Override
    public View getView(final int position, View convertView,final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(_resurceFile, parent, false);
        }

        Items p = getItems(position);
        pos = String.valueOf(position);

        btnChanel = view.findViewById(R.id.tvImage);
        btnFavorite = view.findViewById(R.id.tvImageFavorite);
        SharedPreferences mSettings = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        IDFromBaseGlobal = p.IDFromBase;
        mPos = mSettings.getBoolean("pos" + IDFromBaseGlobal,false);
        // Every row here is a favorite, so the filled star is set no matter what mPos read.
        btnFavorite.setImageResource(R.drawable.star02);

        ((TextView) view.findViewById(R.id.tvChanelName)).setText(p.name);


        String urlLogos = MainActivity.urlWebsite + "/logos/";
        String filename = p.ImageLink;
        // Derives the file name the same way as BoxAdapter and FileDownload, so all three share
        // one cached logo file per channel.
        filename = filename.substring(filename.indexOf(urlLogos) + urlLogos.length());
        String imgUri = ctx.getFilesDir() + "/" + filename;
        view.setTag(p.IDFromBase);

        File f = new File(imgUri);

        if (f.exists()){
            ((ImageView) view.findViewById(R.id.tvImage)).setImageURI(Uri.parse(imgUri));
        }
        else
        {
            new FileDownload(p.IDFromBase, ctx, view).execute(p.ImageLink);
        }

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, and the dialog later deletes by that
                // position.
                deleteFromFaivorits(position);
            }
        });


        return view;
    }



    private void deleteFromFaivorits(int position){

        final AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
        ad.setTitle(ctx.getString(R.string.needsConfirm));
        ad.setMessage(ctx.getString(R.string.deleteFromFavorits));
        ad.setPositiveButton(ctx.getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                Items p = getItems(position);

                IDFromBaseGlobal = p.IDFromBase;
                System.out.println(position + " " + p.posID + " " + getItems(position).name);
                SharedPreferences mSettings = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                mPos = mSettings.getBoolean("pos" + IDFromBaseGlobal,false);
                SharedPreferences.Editor editor = mSettings.edit();
                mPos = false;
                editor.putBoolean("pos" + IDFromBaseGlobal,mPos);
                editor.apply();

                System.out.println("Size:" + MainActivity.taskListFavorite.size());
                // Removes by position, not by ID, so this relies on this adapter's rows being in
                // the same order as MainActivity.taskListFavorite.
                MainActivity.taskListFavorite.remove(position);
                System.out.println("Size:" + MainActivity.taskListFavorite.size());

                mSettings = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);
                mPos = mSettings.getBoolean("pos" + IDFromBaseGlobal,false);

                // All four adapters are refreshed because the main lists read each star from the
                // preference just cleared.
                MainActivity.tListBoxAdapterFavorite.notifyDataSetChanged();

                MainActivity.tListBoxAdapter.notifyDataSetChanged();

                MainActivity.tListBoxAdapterFavorite2.notifyDataSetChanged();
                MainActivity.tListBoxAdapter2.notifyDataSetChanged();

                System.out.println("pos" + IDFromBaseGlobal + " " + mPos);
            }
        });
        ad.setNegativeButton(ctx.getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                System.out.println("NO selected");
            }
        });
        ad.setCancelable(true);
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                System.out.println("Nothing selected");
            }
        });

        ad.show();

    }


    Items getItems(int position) {
        return ((Items) getItem(position));
    }

    public static class Items {
        String name, url, ImageLink, IDFromBase;
        Integer posID;

        Items(String _describe, String _url, String _ImageLink, String _IDFromBase, Integer _posID) {
            name = _describe;
            url = _url;
            ImageLink = _ImageLink;
            IDFromBase = _IDFromBase;
            posID = _posID;
        }
    }

}
