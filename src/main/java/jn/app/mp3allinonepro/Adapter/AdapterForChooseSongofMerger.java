/*
 * Fills an AdapterView with songs to choose for merging, one row per Song showing name, artist, a
 * formatted duration, the file extension and Glide-loaded album art. getView builds each row and
 * reads the Song at that position. getUri and getDuration turn the song's ids into an artwork
 * content URI and its millisecond length into a clock string. getCount and getItem read straight
 * from the list given to the constructor, so its size and order decide the rows.
 */
package jn.app.mp3allinonepro.Adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.Utils.Constant;

public class AdapterForChooseSongofMerger extends BaseAdapter {
    Context chooseSongForMergeActivity;
    List<Song> songlist;

    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

    LayoutInflater inflater;

    public AdapterForChooseSongofMerger(Activity chooseSongForMergeActivity, List<Song> songlist) {
        this.chooseSongForMergeActivity = chooseSongForMergeActivity;
        this.songlist = songlist;

        // The inflater is fetched once from the activity and reused by every getView call.
        inflater = (LayoutInflater) chooseSongForMergeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songlist.size();
    }

    @Override
    public Object getItem(int i) {
        return songlist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The passed-in view is replaced, so each call inflates a fresh song_list_item row.
        view = inflater.inflate(R.layout.song_list_item, viewGroup, false);

        TextView songName = (TextView) view.findViewById(R.id.songName);
        TextView artist = (TextView) view.findViewById(R.id.songartist);
        TextView duration = (TextView) view.findViewById(R.id.songduration);
        TextView formate = (TextView) view.findViewById(R.id.songtypeformate);
        ImageView SonginstanceArt = (ImageView) view.findViewById(R.id.songImage);
        ImageView menuImage = (ImageView) view.findViewById(R.id.menuimage);

        Constant.setFont(songName, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(artist, "HelveticaNeue Light.ttf");
        Constant.setFont(duration, "HelveticaNeue Light.ttf");
        Constant.setFont(formate, "HelveticaNeue Light.ttf");
        // Any exception here leaves the remaining fields at their layout defaults and skips the
        // art load, and the row is still returned. Causes include a location without a dot or a
        // null id or duration being unboxed.
        try {


            songName.setText(songlist.get(i).getSongName());
            artist.setText(songlist.get(i).getArtistName());
            duration.setText(getDuration(songlist.get(i).getSongDuration()));
            // The extension keeps its dot, e.g. "/music/a.song.mp3" gives ".mp3" from the last
            // dot. With no dot, lastIndexOf returns -1 and substring throws.
            formate.setText(songlist.get(i).getLocation().substring(songlist.get(i).getLocation().lastIndexOf("."), songlist.get(i).getLocation().length()));
            Glide.with(view.getContext()).load(getUri(songlist.get(i).getSongId(), songlist.get(i).getAlbumId()))
                    .placeholder(R.drawable.ic_default_image).
                    animate(android.R.anim.fade_in).crossFade().into(SonginstanceArt);

        } catch (Exception e) {
        }


        return view;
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
     * Example: 3725000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and hours 1, formatted
     * "01:02:05". 185000 ms has zero hours and gives "03:05".
     */
    public String getDuration(Long duration) {
        int dSeconds = (int) (duration / 1000) % 60;
        int dMinutes = (int) ((duration / (1000 * 60)) % 60);
        // Hours wrap at 24, so a 25-hour length shows as 01.
        int dHours = (int) ((duration / (1000 * 60 * 60)) % 24);
        String durationInTime = "";

        if (dHours == 0) {
            durationInTime = String.format("%02d:%02d", dMinutes, dSeconds);
        } else if (dHours != 0) {
            durationInTime = String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds);
        }

        return durationInTime;
    }
}
