/*
 * Lays several lists end to end in one RecyclerView. Each ListSection owns a list and an id, and
 * that id doubles as the view type of its rows. A flat adapter position is mapped to a section and
 * an index inside it by walking the sections in the order they were added. getItemViewType,
 * onBindViewHolder and the fast-scroll label all use this same mapping. When every list is empty
 * and an empty state is set, a single row of type EMPTY_ID stands in for the data.
 */
package jn.app.mp3allinonepro.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.View.FastScrollRecyclerView;
import jn.app.mp3allinonepro.View.LibraryEmptyState;

/**
 * A RecyclerView adapter built of sections, one after another, each with its own rows; when every
 * section is empty it shows the empty state, if one is set.
 */
public class HeterogeneousAdapter extends RecyclerView.Adapter<EnhancedViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * View type of the lone empty-state row, returned whenever a position falls in no section.
     */
    private static final int EMPTY_ID = -1;
    private final List<ListSection> sections = new ArrayList<>();
    private LibraryEmptyState emptyState;

    /**
     * Returns the adapter itself so sections can be chained, as in new
     * HeterogeneousAdapter().addSection(a).addSection(b).
     */
    public HeterogeneousAdapter addSection(ListSection section) {
        sections.add(section);
        notifyDataSetChanged();
        return this;
    }

    public void setEmptyState(LibraryEmptyState emptyState) {
        this.emptyState = emptyState;
        notifyDataSetChanged();
    }

    private int dataCount() {
        int count = 0;
        for (ListSection section : sections) {
            count += section.getData().size();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        int count = dataCount();
        // With no data and an empty state set, one row is reported so the empty state gets a slot;
        // with no empty state, an empty library shows no rows.
        return count == 0 && emptyState != null ? 1 : count;
    }

    /**
     * The section holding this adapter position; position becomes the index inside it.
     */
    private ListSection sectionAt(int[] position) {
        // Walks the sections in order, subtracting each size. With sizes 3 and 5 and position 4: 4
        // is not below 3, so it becomes 1, which is below 5, giving the second section at index 1.
        // A position past all data, such as the empty-state row, yields null.
        for (ListSection section : sections) {
            if (position[0] < section.getData().size()) return section;
            position[0] -= section.getData().size();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        ListSection section = sectionAt(new int[]{position});
        return section == null ? EMPTY_ID : section.getId();
    }

    @Override
    public EnhancedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The first section whose id equals viewType builds the holder; any other type, such as
        // EMPTY_ID, is taken as the empty-state row.
        for (ListSection section : sections) {
            if (section.getId() == viewType) return section.createViewHolder(this, parent);
        }
        return emptyState.createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(EnhancedViewHolder holder, int position) {
        int[] index = {position};
        ListSection section = sectionAt(index);
        // The empty-state row has no section, so nothing is bound to it.
        if (section != null) {
            holder.update(section.getData().get(index[0]), index[0]);
        }
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        int[] index = {position};
        ListSection section = sectionAt(index);
        if (section == null) return "";
        String name = String.valueOf(section.getData().get(index[0]));
        // The label is the upper-cased first character of the item's toString, e.g. an album named
        // "blue train" gives "B"; an empty string gives an empty label.
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }

    /**
     * One kind of row over a list that the section keeps by reference.
     */
    public static abstract class ListSection<Type> {

        private final int id;
        private final List<Type> data;

        public ListSection(int id, List<Type> data) {
            this.id = id;
            this.data = data;
        }

        public int getId() {
            return id;
        }

        public List<Type> getData() {
            return data;
        }

        /**
         * Called from onCreateViewHolder when the view type is this section's id; the holder then
         * receives this section's items through update.
         */
        public abstract EnhancedViewHolder<Type> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent);
    }
}
