/*
 * Robolectric tests of the main pager. setUp writes a three-skin database node into a temporary
 * folder and stores two keys as favourites in SkinsDB. It then starts MainActivity and advances
 * the looper until the skins arrive. Each test then lays out a grid, taps a cell and checks the
 * PreviewActivity intent, or reads the adapters and the interstitial counter.
 */
package com.sydarex.skins.noob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.sydarex.skins.noob.fragments.FavFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Three skins in the database, two of them favourited before: k1, then k3.
        StringBuilder json = new StringBuilder("{");
        // Counts down, so the JSON lists k3, k2, k1. The last entry closes the object instead of
        // adding a comma.
        for (int i = 3; i >= 1; i--) {
            String png = Looping.skinPng(folder.getRoot(), "s" + i);
            json.append("\"k").append(i).append("\": {\"id\": \"").append(i).append("\", \"previewUrl\": \"").append(png)
                    .append("\", \"skinUrl\": \"").append(png).append("\", \"downloads\": 5}").append(i > 1 ? "," : "}");
        }
        Looping.database(folder.getRoot(), json.toString());
        Context app = RuntimeEnvironment.getApplication();
        DB snappy = DBFactory.open(app, "SkinsDB");
        // Each favourite is written both ways, time to key and key to time. loadFav reads only the
        // key-to-time entry.
        snappy.put("1000", "k1");
        snappy.putLong("k1", 1000);
        snappy.put("2000", "k3");
        snappy.putLong("k3", 2000);
        snappy.close();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // loadSkins answers asynchronously, so the test waits on the looper clock until all three
        // skins are in.
        Looping.until(() -> MainActivity.skins.size() == 3);
    }

    private RecyclerView grid(androidx.fragment.app.Fragment fragment) {
        RecyclerView grid = fragment.getView().findViewById(R.id.mainRecycler);
        // Measuring and laying out at 480 by 800 creates the view holders that
        // findViewHolderForAdapterPosition returns.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    private Intent tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void gridShowsTheDatabaseSkinsAndOpensTheTappedOne() throws Exception {
        assertEquals("k1", MainActivity.skins.get(0).getKey());
        assertEquals("2", MainActivity.skins.get(1).getId());
        RecyclerView grid = grid(main.getSupportFragmentManager().getFragments().get(0));
        assertEquals(3, grid.getAdapter().getItemCount());
        ImageView preview = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.skinImage);
        // Waits until Picasso has set its drawable, which means the file: preview has loaded.
        Looping.until(() -> preview.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // Position 1 is k2, the middle key in database order.
        Skin opened = tap(grid, 1).getParcelableExtra("Skin");
        assertEquals("k2", opened.getKey());
        assertEquals(MainActivity.skins.get(1).getSkinUrl(), opened.getSkinUrl());
    }

    @Test
    public void favouritesShowTheStoredOnesNewestFirst() throws Exception {
        assertEquals(2, FavFragment.adapter.getItemCount());
        assertEquals("k3", FavFragment.adapter.getFavItem(0).getKey());
        assertEquals("k1", FavFragment.adapter.getFavItem(1).getKey());

        // The favourites page is fragment 1. Its position 1 holds k1, the older of the two, and
        // the intent marks it with fav 1.
        Intent next = tap(grid(main.getSupportFragmentManager().getFragments().get(1)), 1);
        assertEquals("k1", ((Skin) next.getParcelableExtra("Skin")).getKey());
        assertEquals(1, next.getIntExtra("fav", 0));
    }

    @Test
    public void everyInterCountMaxthTapShowsTheInterstitial() throws Exception {
        // With interCountMax at 2, the first tap leaves the counter at 1 and the second resets it
        // to 0. isLoading is still true afterwards, so the request from onCreate is pending.
        App.getSharedPreferences().edit().putInt("interCountMax", 2).apply();
        MainActivity.interCount = 0;
        RecyclerView grid = grid(main.getSupportFragmentManager().getFragments().get(0));
        tap(grid, 0);
        assertEquals(1, MainActivity.interCount);
        tap(grid, 0);
        assertEquals(0, MainActivity.interCount);
        assertTrue(MainActivity.interstitialAd.isLoading());
    }
}
