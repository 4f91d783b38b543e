/*
 * Robolectric tests of the home screen, Dashboard: that the launcher intent resolves to it, its
 * title and first grid cell, that its share item starts a chooser around a send intent, and how
 * ColumnGridLayoutManager picks a column count from the RecyclerView's laid-out width. Each
 * activity test builds a fresh Dashboard through startHome, so no state is carried between tests.
 */
package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * setup() drives the activity through create, start and resume, so its views and options menu
     * exist before a test reads them.
     */
    private Dashboard startHome() {
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    @Test
    public void appStartsAtItsHomeScreen() {
        // Limiting the MAIN/LAUNCHER intent to the app's own package checks the manifest's
        // launcher filter, not just the class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Dashboard.class.getName(), info.activityInfo.name);

        Dashboard home = startHome();
        assertEquals("Calligraphy Gallery", home.getTitle().toString());
        RecyclerView grid = home.findViewById(R.id.recycler);
        // The grid's first child is cast to TextView, so the first item must be a plain text view
        // reading "Gallery".
        assertEquals("Gallery", ((TextView) grid.getChildAt(0)).getText().toString());
    }

    @Test
    public void shareStartsChooserOfTheAppsSend() {
        Dashboard home = startHome();
        // clickMenuItem runs the activity's menu handling, and getNextStartedActivity then takes
        // the intent it started.
        shadowOf(home).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));
    }

    @Test
    public void columnCountMatchesIdealWidthOnceLaidOut() {
        Context context = RuntimeEnvironment.getApplication();
        // The ideal grid width, 320dp, shared by 2 columns: 160 px a column at this density.
        assertEquals(320, DeviceUtils.getIdealGridWidth(context));
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(context, 2);
        RecyclerView view = new RecyclerView(context);
        // Setting recyclerRef directly lets computeSpanCount read the view's width without going
        // through setLayoutManager.
        manager.recyclerRef = new WeakReference<>(view);

        // An unlaid view has width 0, so the count stays at the asked 2.
        assertEquals("no width yet", 2, manager.computeSpanCount(2));
        view.layout(0, 0, 1000, 100);
        // Trace: 1000/6 is about 167, off by 7 from 160, while 1000/7 is about 143 and 1000/5 is
        // 200, both further off.
        assertEquals("1000/6 is nearest to 160", 6, manager.computeSpanCount(2));
        // Each attach to a window starts over from the 2 columns that the grid was made with.
        manager.onAttachedToWindow(view);
        // A second attach must leave the same 6 columns that the 1000 px width gives.
        manager.onAttachedToWindow(view);
        assertEquals(6, manager.getSpanCount());
        view.layout(0, 0, 200, 100);
        // At 200 px, one column of 200 would be nearer 160 than two of 100, but the count is held
        // at the asked 2.
        assertEquals("never fewer than asked", 2, manager.computeSpanCount(2));
    }
}
