/*
 * Builds a screen whose content is a RecyclerView grid of section titles read from a string array
 * resource. Tapping a cell looks up the class name at the same index in a second array and starts
 * that activity. onCreate calls the base onCreate first, which applies the theme, and then
 * initializeActivity, which sets the layout. The adapter sends clicks through
 * GridItemClickListener back to this activity, so the titles array and the classes array must list
 * sections in the same order.
 */
package com.mivorio.dev680484.app743139;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays out the app's sections, R.array.activity_000_classes with their titles, as a grid; a tap
 * starts that section's activity.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity implements GridItemClickListener {
    private static final int COLUMNS = 2;

    @Override
    public String[] getActivityClasses() {
        // Indexed in step with R.array.activity_000_titles: cell n starts the class named by entry
        // n.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate so the theme is already set. It must also come before
        // findViewById, because it sets dashboard_main as the content.
        initializeActivity();
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, COLUMNS));
        // The titles array alone decides how many cells there are; the classes array is read only
        // when a cell is tapped.
        recyclerView.setAdapter(new SectionAdapter(getResources().getStringArray(R.array.activity_000_titles), this));
    }

    @Override
    public void onItemClick(int position) {
        String[] classes = getActivityClasses();
        // Rejects NO_POSITION (-1), which getAdapterPosition returns for a holder that is no
        // longer bound. It also rejects a tap past the end of a classes array shorter than the
        // titles.
        if (position < 0 || position >= classes.length) {
            return;
        }
        try {
            // Entries are simple class names, prefixed here with the application's package name
            // and a dot before loading.
            Class<?> c = Class.forName(getPackageName() + "." + classes[position]);
            ActivityStarter.start(this, new Intent(this, c));
        } catch (ClassNotFoundException e) {
            // A section without its class is not started.
        }
    }

    /**
     * Binds one title per cell and passes the one listener to every holder it creates.
     */
    static final class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionHolder> {
        private final String[] titles;
        private final GridItemClickListener listener;

        SectionAdapter(String[] titles, GridItemClickListener listener) {
            this.titles = titles;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        @Override
        public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView adds the view itself. The
            // layout's root must be a TextView, since onBindViewHolder casts itemView to one.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_grid_entry, parent, false);
            return new SectionHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(SectionHolder holder, int position) {
            ((TextView) holder.itemView).setText(titles[position]);
        }

        static final class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final GridItemClickListener listener;

            SectionHolder(View view, GridItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so a cell moved since
                // binding reports its current index.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
