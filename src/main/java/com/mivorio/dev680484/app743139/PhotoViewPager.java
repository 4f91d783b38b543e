package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager {
    /**
     * State kept for the page being moved to; cleared once a page is selected.
     */
    Parcelable pageState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPage(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }
}
