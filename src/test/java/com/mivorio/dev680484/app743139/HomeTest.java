package com.mivorio.dev680484.app743139;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Dashboard startHome() {
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    @Test
    public void appStartsAtItsHomeScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Dashboard.class.getName(), info.activityInfo.name);

        Dashboard home = startHome();
        assertEquals("Calligraphy Gallery", home.getTitle().toString());
        RecyclerView grid = home.findViewById(R.id.recycler);
        assertEquals("Gallery", ((TextView) grid.getChildAt(0)).getText().toString());
    }
}
