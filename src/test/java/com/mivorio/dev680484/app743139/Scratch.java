package com.mivorio.dev680484.app743139;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Scratch {
    void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 20; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void walk() throws Exception {
        Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recycler);
        grid.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        System.out.println("home tap -> " + next);
        Activity gallery = Robolectric.buildActivity(Gallery217147.class, next).setup().get();
        shot(gallery, "gallery");
        RecyclerView g = gallery.findViewById(R.id.recycler);
        System.out.println("gallery children " + g.getChildCount());
        g.getChildAt(1).performClick();
        Intent next2 = shadowOf(gallery).getNextStartedActivity();
        System.out.println("gallery tap -> " + next2 + " " + next2.getExtras());
        Activity content = Robolectric.buildActivity(Gallery217147_Content.class, next2).setup().get();
        shot(content, "content");
    }
}
