/*
 * A base for dashboard screens. On creation it either hides the action bar or finds this
 * activity's position in the list of activity classes, loads content ads when the subclass asks,
 * and tells AdManager the activity was created. The options menu adds an always-visible share
 * item; this class handles share itself, passes other items to OptionsHandler and then to the
 * superclass.
 */
package com.mivorio.dev680484.app743139;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    /**
     * Index of this class in getActivityClasses(); it stays -1 when no entry matches or when the
     * action bar is hidden.
     */
    int currentIndex = -1;
    private ImageView backgroundImage;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            if (this.currentIndex == -1) {
                final String[] activityClasses = getActivityClasses();
                final String className = this.getClass().getName();
                final String packageName = this.getPackageName();
                int i = -1;
                // Entries are names relative to the package, and the first entry whose
                // package-qualified name equals this class's name wins.
                for (int index = 0, count = activityClasses.length; index < count; index++) {
                    final String activityClass = activityClasses[index];
                    if (className.equals(packageName + "." + activityClass)) {
                        i = index;
                        break;
                    }
                }
                this.currentIndex = i;
            }
        }

        if (this.shouldShowAds()) {
            // The layout set by the subclass must contain contentAdLayout.
            LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
            AdManager.loadAds(this, contentAdLayout, AdSettings.Placement.CONTENT);
        }

        // Called on every creation, whether or not ads are shown.
        AdManager.notifyActivityCreated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = this.getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // Added after inflation, so it sits beside the inflated menu items.
        MenuItem sharedItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (sharedItem != null) {
            sharedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            sharedItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected abstract boolean shouldShowAds();
    protected abstract boolean shouldHideActionBar();

    protected void onDestroy() {
        super.onDestroy();
        // Drops the drawable references when the activity ends.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.share) {
            startActivity(ShareIntents.createShareIntent(this));
            return true;
        }

        if (!OptionsHandler.handleOptionsItem(this, item)) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }
}
