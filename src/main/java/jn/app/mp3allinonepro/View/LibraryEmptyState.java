/*
 * Supplies the placeholder row for a list with no songs. createViewHolder inflates the
 * library_empty layout into a holder without attaching it to parent, and the holder's update
 * ignores its item and position, so binding never changes the row.
 */
package jn.app.mp3allinonepro.View;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.R;

/**
 * The row a list shows while it has no songs.
 */
public class LibraryEmptyState {

    private final Activity activity;

    public LibraryEmptyState(Activity activity) {
        this.activity = activity;
    }

    public EnhancedViewHolder createViewHolder(ViewGroup parent) {
        return new EnhancedViewHolder<Object>(LayoutInflater.from(activity).inflate(R.layout.library_empty, parent, false)) {
            @Override
            public void update(Object item, int position) {
            }
        };
    }
}
