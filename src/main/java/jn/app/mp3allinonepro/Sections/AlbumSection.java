package jn.app.mp3allinonepro.Sections;

import android.content.ContentUris;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jn.app.mp3allinonepro.Adapter.EnhancedViewHolder;
import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.AlbumActivity;
import jn.app.mp3allinonepro.Fragment.Navigate;
import jn.app.mp3allinonepro.Model.Album;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;

/**
 * Albums with their artist and number of songs; a tap opens the album's songs.
 */
public class AlbumSection extends HeterogeneousAdapter.ListSection<Album> {

    public static final int ID = 7562;
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    public AlbumSection(@NonNull List<Album> data) {
        super(ID, data);
    }

    @Override
    public EnhancedViewHolder<Album> createViewHolder(HeterogeneousAdapter adapter, ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_list_item, parent, false));
    }

    public class ViewHolder extends EnhancedViewHolder<Album> implements View.OnClickListener {

        private TextView albumName, detail;
        private ImageView albumArt;
        private Album reference;

        public ViewHolder(View itemView) {
            super(itemView);
            albumName = (TextView) itemView.findViewById(R.id.ArtistName);
            detail = (TextView) itemView.findViewById(R.id.noofsongtext);
            albumArt = (ImageView) itemView.findViewById(R.id.ArtistImage);
            itemView.findViewById(R.id.menuimage).setVisibility(View.GONE);
            Constant.setFont(albumName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(detail, "HelveticaNeue Light.ttf");
            itemView.setOnClickListener(this);
        }

        @Override
        public void update(Album item, int position) {
            reference = item;
            albumName.setText(item.getAlbumName());
            detail.setText(item.getArtistName() + "   |   " + item.getNoofsongs() + " Song");
            Glide.with(itemView.getContext())
                    .load(ContentUris.withAppendedId(sArtworkUri, item.getAlbumId()))
                    .placeholder(R.drawable.ic_default_image)
                    .into(albumArt);
        }

        @Override
        public void onClick(View v) {
            Navigate.to(v.getContext(), AlbumActivity.class, "album", reference);
        }
    }
}
