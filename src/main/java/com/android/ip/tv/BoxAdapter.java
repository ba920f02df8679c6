/*
 * Binds a list of channel rows and lets the user mark channels as favorites. Each row shows the
 * channel name, a logo read from the app's files directory or fetched by FileDownload, and a star
 * that reflects the boolean preference "pos"+IDFromBase in the "Settings" preferences. Tapping the
 * star either toggles the favorite at once or, for the first rows when MainActivity.ag is 1, opens
 * a popup that can also send a bad-channel report through GetData. A toggle updates
 * MainActivity.taskListFavorite and the preference, then refreshes the favorites adapter. The
 * filter matches names in MainActivity.taskListAL and publishes the matches to
 * MainActivity.taskListALN.
 */
package com.android.ip.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class BoxAdapter extends BaseAdapter implements Filterable {
    /**
     * Holds the ID of the row most recently bound or toggled. getView and addOrDeleteFromFaivorits
     * both overwrite it, as they do btnFavorite, pos, NameS and mPos.
     */
    public String IDFromBaseGlobal = "";
    Context ctx;
    LayoutInflater lInflater;
    ArrayList<Items> objects;
    int _resurceFile;
    public ImageView btnFavorite;
    public String pos;
    public String NameS;
    public Boolean mPos;


    /**
     * Only the list reference is stored, so the adapter shows whatever the caller later adds to or
     * removes from that list.
     */
    BoxAdapter(Context context, ArrayList<Items> Items, int resurceFile) {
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
        // The id is the position, so a row's id changes when rows before it are added or removed.
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place, and only a missing row is inflated. Every value set
        // below must therefore be set on both branches of each condition, or old data stays
        // visible.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(_resurceFile, parent, false);
        }

        Items p = getItems(position);
        pos = String.valueOf(position);

        ((TextView) view.findViewById(R.id.tvChanelName)).setText(p.name);

        String urlLogos = MainActivity.urlWebsite + "/logos/";
        String filename = p.ImageLink;
        filename = filename.substring(filename.indexOf(urlLogos) + urlLogos.length());
        String imgUri = ctx.getFilesDir() + "/" + filename;
        // Names the channel this row shows now; a download started for an earlier one checks it.
        view.setTag(p.IDFromBase);

        File f = new File(imgUri);

        // A cached logo is shown directly. Otherwise a download starts, and it sets the image only
        // if the view's tag still equals this ID when it finishes.
        if (f.exists()){
            ((ImageView) view.findViewById(R.id.tvImage)).setImageURI(Uri.parse(imgUri));
        }
        else
        {
            new FileDownload(p.IDFromBase, ctx, view).execute(p.ImageLink);
        }

        // Sets the same path again whether or not the file exists yet. When the download finishes,
        // it sets the image itself.
        Uri imgUriR = Uri.parse(ctx.getFilesDir() + "/" + filename);
        ((ImageView) view.findViewById(R.id.tvImage)).setImageURI(imgUriR);


        NameS = p.name + " " + pos;

        btnFavorite = view.findViewById(R.id.tvImageFavorite);

        SharedPreferences mSettings = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        IDFromBaseGlobal = p.IDFromBase;

        // A channel that was never toggled has no key, so it reads as not a favorite.
        mPos = mSettings.getBoolean("pos" + IDFromBaseGlobal,false);

        if (mPos) {
            btnFavorite.setImageResource(R.drawable.star02);
        } else {
            btnFavorite.setImageResource(R.drawable.star01);
        }

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured per bind, so the listener acts on the row bound
                // here. The next bind of a recycled view replaces the listener. With
                // countMyChanels 3 and ag 1, positions 0 to 3 open the popup and later ones toggle
                // directly.
                if(position < MainActivity.countMyChanels + 1 && MainActivity.ag == 1)
                    showPopupMenu(v, position);
                else
                    addOrDeleteFromFaivorits(position, v);
            }
        });

        System.out.println(p.name + " " + p.Visible);
        // Visible is a Boolean, so comparing it with false unboxes it, and a null value throws
        // here. Hidden rows stay in the list and keep their positions, but their view is collapsed
        // with GONE.
        if(p.Visible == false)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
        return view;
    }


    /**
     * The lookup goes through the IDFromBase of the row at position.
     */
    private boolean isFavorite(int position){
        Items p = getItems(position);
        SharedPreferences mSettings = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Reads the same key that addOrDeleteFromFaivorits writes, and defaults to false.
        return mSettings.getBoolean("pos" + p.IDFromBase,false);
    }


    /**
     * Flips the favorite state of the row at pos. The state is read from preferences, not from the
     * star icon. The favorites list changes first and the inverted flag is saved after it. view is
     * the tapped star or the popup's anchor, and findViewById on a view returns the view itself
     * when its id matches.
     */
    private void addOrDeleteFromFaivorits(int pos, View view){
        Items p = getItems(pos);

        IDFromBaseGlobal = p.IDFromBase;

        mPos = isFavorite(pos);

        btnFavorite = view.findViewById(R.id.tvImageFavorite);

        Functions FN = new Functions();

        if (mPos) {
            btnFavorite.setImageResource(R.drawable.star01);

            System.out.println("Size " + MainActivity.taskListFavorite.size());
            int i;
            int toRemove = -1;
            // Scans the whole list and keeps the last index whose IDFromBase matches, so only one
            // entry is removed even if the ID appears twice. If nothing matches, toRemove stays -1
            // and the list is left unchanged.
            for (i = 0; i < MainActivity.taskListFavorite.size(); i++) {
                System.out.println(i + " " + MainActivity.taskListFavorite.get(i).IDFromBase + " c " + IDFromBaseGlobal);
                if (TextUtils.equals(MainActivity.taskListFavorite.get(i).IDFromBase, IDFromBaseGlobal)) {
                    toRemove = i;
                }

            }
            System.out.println(toRemove);
            if(toRemove != -1) {
                MainActivity.taskListFavorite.remove(toRemove);
            }

            for (i = 0; i < MainActivity.taskListFavorite.size(); i++) {
                System.out.println(i + " " + MainActivity.taskListFavorite.get(i).IDFromBase + " c " + IDFromBaseGlobal);
            }

            FN.ShowToast(ctx, ctx.getString(R.string.chanellDeletedFromFavorits, p.name), Gravity.BOTTOM, Toast.LENGTH_SHORT);

        } else {
            btnFavorite.setImageResource(R.drawable.star02);
            // The new entry's posID is one past the current size. With 2 favorites it gets 3.
            MainActivity.taskListFavorite.add(new BoxAdapterFavorite.Items(p.name, p.url, p.ImageLink, p.IDFromBase, MainActivity.taskListFavorite.size() + 1));

            FN.ShowToast(ctx, ctx.getString(R.string.chanellAddedToFavorits, p.name), Gravity.BOTTOM, Toast.LENGTH_SHORT);
        }

        mPos = !mPos;

        SharedPreferences mSettings = ctx.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next isFavorite call already sees the new value.
        editor.putBoolean("pos" + IDFromBaseGlobal,mPos);
        editor.apply();

        // Only the favorites list is redrawn here, because the star in this row was already set
        // above.
        MainActivity.tListBoxAdapterFavorite.notifyDataSetChanged();
    }



    private void showPopupMenu(final View v, final int pos) {
        PopupMenu popupMenu  = new PopupMenu(ctx, v);
        popupMenu .inflate(R.menu.pop_up_menu);

        // Item 0 is titled to match the current state, so the same menu entry either removes or
        // adds.
        boolean isFav = isFavorite(pos);

        popupMenu.getMenu().getItem(0).setTitle("Удалить из избранного");
        if(!isFav) {
            popupMenu.getMenu().getItem(0).setTitle("Добавить в избранное");
        }



        // наши итемы
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;
                // item1 toggles, item2 asks before reporting the channel, and item3 only shows a
                // toast. Returning false for any other id leaves the click unhandled.
                switch (item.getItemId()) {
                    case R.id.item1:
                        addOrDeleteFromFaivorits(pos, v);

                        result = true;
                        break;
                    case R.id.item2:
                        final AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
                        ad.setTitle("Проблемы с каналом?");
                        ad.setMessage("Канал не работает или работает плохо?");
                        ad.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                // The row is looked up when the user confirms, so a list that
                                // changed since the popup opened can yield a different channel.
                                Items p = getItems(pos);

                                String urlGet = MainActivity.urlWebsite + "/settings.php";

                                GetData getData = new GetData() {
                                    // The site's answer is shown once the request finishes, so the
                                    // UI thread never waits for it. If it fails, the answer is
                                    // empty and the user is told the report was not sent.
                                    @Override
                                    protected void onPostExecute(String respond) {
                                        if (respond.isEmpty())
                                            respond = ctx.getString(R.string.reportNotSent);
                                        Toast.makeText(ctx.getApplicationContext(), respond, Toast.LENGTH_LONG).show();
                                        Log.d("mylog", respond);
                                    }
                                };
                                // Passes the settings URL and a "badChanelID=<ID>" parameter to
                                // GetData.
                                getData.execute(urlGet, "badChanelID=" + p.IDFromBase);
                            }
                        });
                        ad.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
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


                        result = true;
                        break;
                    case R.id.item3:
                        result = true;
                        Toast.makeText(ctx.getApplicationContext(), "Вы выбрали PopupMenu 3", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        popupMenu.setOnDismissListener(new  PopupMenu.OnDismissListener (){
            @Override
            public void onDismiss(PopupMenu menu) {
                System.out.println("меню скрыто");
            }
        });

        popupMenu.show();
    }


    Items getItems(int position) {
        return ((Items) getItem(position));
    }

    /**
     * A channel row. name is what the filter searches, and Visible decides whether the row is
     * shown or collapsed.
     */
    public static class Items {
        String name, url, ImageLink, IDFromBase;
        Boolean Visible;

        Items(String _describe, String _url, String _ImageLink, String _IDFromBase, Boolean _Visible) {
            name = _describe;
            url = _url;
            ImageLink = _ImageLink;
            IDFromBase = _IDFromBase;
            Visible = _Visible;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results are published to MainActivity.taskListALN on the UI thread. This
                // adapter's own objects reference is not replaced here.
                MainActivity.taskListALN = (ArrayList<Items>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Items> FilteredArrList = new ArrayList<Items>();

                // Lowercases both sides, so matching ignores case. An empty constraint matches
                // every name, because indexOf("") is 0. A null constraint throws on toString.
                constraint = constraint.toString().toLowerCase();
               System.out.println("   taskListAL.size() " + constraint);
                // taskListALTemp is cleared and refilled on each pass, and that same list object
                // is returned as results.values. Once published, taskListALN refers to it, so the
                // next filtering pass changes the published list as well.
                MainActivity.taskListALTemp.clear();
               System.out.println(MainActivity.taskListAL.size());
                for (int i = 0; i < MainActivity.taskListAL.size(); i++) {
                    System.out.println(constraint + " " + MainActivity.taskListAL.get(i).name.toLowerCase());
                    if (MainActivity.taskListAL.get(i).name.toLowerCase().indexOf(constraint.toString()) != -1) {
                        MainActivity.taskListALTemp.add(MainActivity.taskListAL.get(i));
                    }
                }
               System.out.println(MainActivity.taskListALTemp.size());


                results.count = MainActivity.taskListALTemp.size();
                results.values = MainActivity.taskListALTemp;

                return results;
            }
        };
    }

}
