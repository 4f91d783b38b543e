package com.mivorio.dev680484.app743139;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioImageViewTest {

    /** A view holding a 600x400 image, measured in an AT_MOST box. */
    private static AspectRatioImageView measured(AttributeSet attrs, FrameLayout parent, int boxW, int boxH) {
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), attrs);
        view.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
        view.setPadding(10, 10, 10, 10);
        if (parent != null) {
            parent.addView(view);
        }
        view.measure(MeasureSpec.makeMeasureSpec(boxW, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(boxH, MeasureSpec.AT_MOST));
        return view;
    }

    private static AttributeSet flags(String flags) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatioFlags, flags).build();
    }

    private static void assertSize(int width, int height, AspectRatioImageView view) {
        assertEquals(width, view.getMeasuredWidth());
        assertEquals(height, view.getMeasuredHeight());
    }

    @Test
    public void sizesFollowTheImageRatioByFlag() {
        // Height follows width: 300 of room gives 200, plus padding.
        assertEquals(220, measured(flags("1"), null, 320, 1000).getMeasuredHeight());
        // Width follows height: 200 of room gives 300, plus padding.
        assertEquals(320, measured(flags("2"), null, 1000, 220).getMeasuredWidth());
        // Both fit the box: 300x300 of room gives 300x200.
        assertSize(320, 220, measured(flags("3"), null, 320, 320));
    }

    /** An ancestor with the id that the attributes name, of a fixed size. */
    private static FrameLayout pager(int size) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.setId(R.id.pager);
        parent.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        return parent;
    }

    @Test
    public void ancestorWithIdCapsTheRoom() {
        Robolectric.AttributeSetBuilder capped = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioFlags, "3")
                .addAttribute(R.attr.parentViewId, "@id/pager");
        // Ratios of 1 skip the cap, which would have left 380 here.
        assertSize(620, 420, measured(capped.build(), pager(400), 620, 1000));
        // Half of 800, less padding, leaves 380 of the offered 1000: 380x253.
        capped.addAttribute(R.attr.widthRatio, "0.5");
        assertSize(400, 273, measured(capped.build(), pager(800), 1000, 1000));
        // An id on no ancestor: the walk ends at the window's root, and the room stays uncapped.
        FrameLayout content = new FrameLayout(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(content);
        assertSize(1000, 673, measured(capped.build(), content, 1000, 1000));
    }
}
