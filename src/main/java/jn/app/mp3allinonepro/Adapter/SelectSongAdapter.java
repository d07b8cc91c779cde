/*
 * Binds Song objects to RecyclerView rows with name, artist, duration, file extension and album
 * art, and reports taps to a SongClickInteface. It also gives the first letter of each song name
 * as the fast-scroll label. The view holder finds its views and applies fonts once when created,
 * so onBindViewHolder only fills in data. getUri and getDuration convert ids and millisecond
 * lengths the same way as the merger song chooser above.
 */
package jn.app.mp3allinonepro.Adapter;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;
import jn.app.mp3allinonepro.View.FastScrollRecyclerView;
import jn.app.mp3allinonepro.interfaces.SongClickInteface;

public class SelectSongAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {

    Context mContext;
    LayoutInflater inflater;
    List<Song> songlist;
    SongClickInteface onRecyclerViewClick;
    /**
     * Album art base URI; a non-negative album id is appended to it in getUri.
     */
    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    DisplayMetrics displayMetrics;

    float dpHeight;
    float dpWidth;

    public SelectSongAdapter(Context context, List<Song> songlist) {
        this.mContext = context;
        this.songlist = songlist;
        // Pixels divided by density give dp, e.g. 1080 px wide at density 3.0 gives 360 dp.
        displayMetrics = context.getResources().getDisplayMetrics();

        dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        dpWidth = displayMetrics.widthPixels / displayMetrics.density;
    }


    /**
     * The id is the position itself, so it follows the list order rather than the song.
     */
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return songlist.size();
    }

    public Uri getUri(Long songid, Long albumid) {
        Uri uri;
        if (albumid < 0) {
            uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");

        } else {
            uri = ContentUris.withAppendedId(sArtworkUri, albumid);
        }
        return uri;
    }


    /**
     * Example: 185000 ms gives seconds 185 % 60 = 5, minutes 3 and hours 0, so "03:05". Any hour
     * count switches to HH:MM:SS.
     */
    public String getDuration(Long duration) {
        int dSeconds = (int) (duration / 1000) % 60;
        int dMinutes = (int) ((duration / (1000 * 60)) % 60);
        int dHours = (int) ((duration / (1000 * 60 * 60)) % 24);
        String durationInTime = "";

        if (dHours == 0) {
            durationInTime = String.format("%02d:%02d", dMinutes, dSeconds);
        } else if (dHours != 0) {
            durationInTime = String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds);
        }

        return durationInTime;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.song_list_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Any exception while binding, including from the extension or id parsing, stops the rest
        // of the row from being filled; the format is then cleared and the placeholder art shown.
        try {
            myViewHolder.songName.setText(songlist.get(i).getSongName());
            myViewHolder.artist.setText(songlist.get(i).getArtistName());
            myViewHolder.duration.setText(getDuration(songlist.get(i).getSongDuration()));


            // The listener captures the bind-time index i. setOnItemClickEvent must have been
            // called before a tap, or onRecyclerViewClick is null when dereferenced.
            myViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRecyclerViewClick.onSongListitemClicked(songlist.get(i), i);
                }
            });

            // Everything from the last dot to the end of the location is shown, e.g. ".mp3".
            myViewHolder.formate.setText(songlist.get(i).getLocation().substring(songlist.get(i).getLocation().lastIndexOf("."), songlist.get(i).getLocation().length()));
            Glide.with(myViewHolder.itemView.getContext()).load(getUri(songlist.get(i).getSongId(), songlist.get(i).getAlbumId()))
                    .placeholder(R.drawable.ic_default_image).
                    animate(android.R.anim.fade_in).crossFade().into(myViewHolder.SonginstanceArt);


        } catch (Exception e) {
            myViewHolder.formate.setText("");
            myViewHolder.SonginstanceArt.setImageResource(R.drawable.ic_default_image);
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one for all rows.
     */
    public void setOnItemClickEvent(SongClickInteface eventInterface) {
        this.onRecyclerViewClick = eventInterface;
    }

    // Short Initial Charecter
    @NonNull
    @Override
    public String getSectionName(int position) {

        // The first character of the song name is the section letter; an empty name would make
        // substring throw.
        return songlist.get(position).getSongName().substring(0, 1);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView songName, artist, duration, formate;
        ImageView SonginstanceArt, Songmore;
        RelativeLayout parentLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parentLayout);


            songName = (TextView) itemView.findViewById(R.id.songName);
            artist = (TextView) itemView.findViewById(R.id.songartist);
            duration = (TextView) itemView.findViewById(R.id.songduration);
            formate = (TextView) itemView.findViewById(R.id.songtypeformate);
            SonginstanceArt = (ImageView) itemView.findViewById(R.id.songImage);
            Songmore = (ImageView) itemView.findViewById(R.id.menuimage);


            // Fonts are applied here, once per holder, instead of on every bind.
            Constant.setFont(songName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(artist, "HelveticaNeue Light.ttf");
            Constant.setFont(duration, "HelveticaNeue Light.ttf");
            Constant.setFont(formate, "HelveticaNeue Light.ttf");

        }
    }
}
