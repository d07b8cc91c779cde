package jn.app.mp3allinonepro.Sections;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Genre;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;

/**
 * Genre names.
 */
public class GenreSection extends HeterogeneousAdapter.ListSection<Genre> {

    public static final int ID = 6214;

    public GenreSection(@NonNull List<Genre> data) {
        super(ID, data);
    }

    @Override
    public EnhancedViewHolder<Genre> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.instance_playlist, parent, false));
    }

    public static class ViewHolder extends EnhancedViewHolder<Genre> {

        private TextView genreName;

        public ViewHolder(View itemView) {
            super(itemView);
            genreName = (TextView) itemView.findViewById(R.id.instanceTitle);
            itemView.findViewById(R.id.instanceMore).setVisibility(View.GONE);
            itemView.findViewById(R.id.instanceAutoIndicator).setVisibility(View.GONE);
            Constant.setFont(genreName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        }

        @Override
        public void update(Genre item, int position) {
            genreName.setText(item.getGenreName());
        }
    }
}
