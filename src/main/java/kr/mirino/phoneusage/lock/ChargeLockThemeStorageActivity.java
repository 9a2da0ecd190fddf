/*
 * Lists charge lock themes from the server in a grid. onCreate inflates the layout, finds the grid
 * and starts ThemeListTask, which downloads and parses the list off the main thread. Back on the
 * main thread, the task either fills the grid through ThemeAdapter or shows a short failure toast.
 */
package kr.mirino.phoneusage.lock;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telredex.app.pts.adapter.ThemeAdapter;
import com.telredex.app.pts.network.ServerList;
import com.telredex.packet.pts.ThemeItem;

import demo.galmoori.datausage.R;

/**
 * The charge lock theme store: the server's themes in two columns; a tap applies one.
 */
public class ChargeLockThemeStorageActivity extends Activity {
    private GridView themeGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lock_theme_store_title);
        setContentView(R.layout.lock_activity_theme_storage);
        themeGrid = (GridView) findViewById(R.id.grid_theme);
        new ThemeListTask().execute();
    }

    static class ThemeList {
        /**
         * Gson fills this by field name, so the reply's array has to sit under a key named data.
         */
        ThemeItem[] data;
    }

    class ThemeListTask extends AsyncTask<Void, Void, ThemeItem[]> {
        @Override
        protected ThemeItem[] doInBackground(Void... params) {
            try {
                String json = ServerList.getServerPost("http://203.0.113.10:705/app_shop/applistener?req=req_theme_list");
                // Any failure while fetching or parsing, including a reply that is not the
                // expected object, ends in the catch and yields null.
                return new Gson().fromJson(json, ThemeList.class).data;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ThemeItem[] items) {
            // null also arrives when the reply parsed but carried no data array.
            if (items == null) {
                Toast.makeText(ChargeLockThemeStorageActivity.this, R.string.lock_theme_list_failed, Toast.LENGTH_SHORT).show();
            } else {
                themeGrid.setAdapter(new ThemeAdapter(ChargeLockThemeStorageActivity.this, items));
            }
        }
    }
}
