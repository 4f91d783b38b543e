package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. The theme is applied before the content; subclasses call
 * initializeActivity() from onCreate to set the content, the title and the up arrow.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Compares a value with the background-image option, a string resource.
     */
    public static class OptionMatcher {
        public boolean matches(Context context, String value) {
            return context.getString(R.string.background_image_option).equals(value);
        }
    }

    protected boolean isHomeActivity() {
        return false;
    }

    protected boolean isDetailScreen() {
        return false;
    }

    public abstract String[] getActivityClasses();

    protected abstract String getActivityType();

    protected abstract String getActivityTitle();

    protected abstract void setContentLayout();

    protected boolean matchesNoneOption() {
        return false;
    }

    /**
     * Detail screens get a detail style, with or without the background image; others the app's
     * theme.
     */
    protected int getThemeStyle() {
        if (isDetailScreen()) {
            return matchesNoneOption() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.DetailOverrides_UnpinnedWithBackgroundImage;
        }
        return OptionsHandler.getThemeId(this);
    }

    public void loadAds() {
    }

    protected void initializeActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !isHomeActivity()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return OptionsHandler.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
