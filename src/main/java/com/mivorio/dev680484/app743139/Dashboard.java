package com.mivorio.dev680484.app743139;

/**
 * The home screen: the app's sections, with ads and the action bar.
 */
public class Dashboard extends DashboardActivity {
    @Override
    protected boolean isHomeActivity() {
        return true;
    }

    @Override
    protected String getActivityType() {
        return "Dashboard";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean shouldShowAds() {
        return true;
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }
}
