/*
 * Builds a plain-text share whose subject is the app's name and whose text comes from the
 * share_app_text resource, wrapped in a chooser titled by share_using.
 */
package com.mivorio.dev680484.app743139;

import android.content.Context;
import android.content.Intent;

public final class ShareIntents {
    private ShareIntents() {
    }

    /**
     * A chooser of an ACTION_SEND that shares the app's name and store link.
     */
    public static Intent createShareIntent(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // share_app_text is formatted with the app name as its first argument and the package name
        // as its second.
        send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, context.getString(R.string.app_name), context.getPackageName()));
        return Intent.createChooser(send, context.getString(R.string.share_using));
    }
}
