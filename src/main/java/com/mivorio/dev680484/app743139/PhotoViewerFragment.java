/*
 * Shows one photo page with its title and caption, taking every value from the arguments Bundle so
 * a recreated fragment rebuilds the same page. The image is requested from a BitmapLoader. A
 * cached drawable is shown at once; otherwise an ImageLoadTask fills the view later, but only if
 * the view's tag still holds this path. setCaptionVisible records the caption state in the
 * arguments and, while a view exists, shows or hides the caption panel, with or without a fade.
 */
package com.mivorio.dev680484.app743139;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption. The image is registered
 * for the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * Argument keys, written by newInstance and read back by onCreateView and setCaptionVisible.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_SHOW_CAPTION = "show_caption";

    /**
     * Handed in by newInstance; a fragment that the system recreates makes its own.
     */
    private BitmapLoader loader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean showCaption, BitmapLoader loader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_SHOW_CAPTION, showCaption);
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only when the fragment was not built through newInstance. The activity is already
        // attached by onCreate, so the loader can be made here.
        if (loader == null) {
            loader = BitmapLoader.create(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // A missing flag counts as visible.
        captionPanel.setVisibility(args.getBoolean(ARG_SHOW_CAPTION, true) ? View.VISIBLE : View.GONE);

        final ImageView image = view.findViewById(R.id.image);
        String path = args.getString(ARG_PATH);
        // The view is tagged with its path before loading, so ImageLoadTask can check that the
        // view still wants this image when the load ends.
        image.setTag(path);
        BitmapDrawable cached = loader.load(path, new ImageLoadTask(image, path));
        // A cache hit is applied synchronously. Clearing the tag turns any later callback for this
        // path into a no-op, because ImageLoadTask compares the tag first.
        if (cached != null) {
            image.setImageDrawable(cached);
            image.setTag(null);
        }
        registerForContextMenu(image);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets setCaptionVisible detect that no view exists, and stops the old view hierarchy
        // being held while the fragment lives on.
        captionPanel = null;
    }

    /**
     * Shows or hides the title and caption; animate fades them.
     */
    public void setCaptionVisible(boolean show, boolean animate) {
        // Kept in the arguments only, so a view that the pager rebuilds starts in this state.
        getArguments().putBoolean(ARG_SHOW_CAPTION, show);
        // Captured in a final local so the end action below acts on this panel even if the field
        // is cleared before the fade ends.
        final View panel = captionPanel;
        if (panel == null) {
            return;
        }
        // Stops any running fade first, so an earlier hide's end action does not later set GONE on
        // a panel that is now being shown.
        panel.animate().cancel();
        if (!animate) {
            panel.setAlpha(1f);
            panel.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (show) {
            // Starts from transparent so the fade-in runs from alpha 0 to 1.
            panel.setAlpha(0f);
            panel.setVisibility(View.VISIBLE);
            panel.animate().alpha(1f);
        } else {
            // The panel becomes GONE only after the fade to 0 finishes. Alpha is then reset to 1,
            // so the panel is at full opacity when it is next made visible without animation.
            panel.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    panel.setVisibility(View.GONE);
                    panel.setAlpha(1f);
                }
            });
        }
    }
}
