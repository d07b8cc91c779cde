package jn.app.mp3allinonepro;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.Model.Library;
import jn.app.mp3allinonepro.Model.Song;

/**
 * Edits the title, artist and album of the song given as "Song": Save writes them into the file's
 * tags and its MediaStore row, then rescans the library.
 */
public class TagEditorDetailActivity extends BaseActivity implements View.OnClickListener {
    private Song song;
    private EditText title, artist, album;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_editor_detail);
        setTitle(R.string.tag_editor);
        song = getIntent().getParcelableExtra("Song");
        title = (EditText) findViewById(R.id.TagTitleEditText);
        artist = (EditText) findViewById(R.id.TagArtistEditText);
        album = (EditText) findViewById(R.id.TagAlbumEditText);
        title.setText(song.getSongName());
        artist.setText(song.getArtistName());
        album.setText(song.getAlbumName());
        findViewById(R.id.TagSaveButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String newTitle = title.getText().toString().trim();
        if (newTitle.isEmpty()) {
            Toast.makeText(this, "Title can not be empty", Toast.LENGTH_SHORT).show();
            return;
        }
        String newArtist = artist.getText().toString().trim();
        String newAlbum = album.getText().toString().trim();
        try {
            AudioFile file = AudioFileIO.read(new File(song.getLocation()));
            List<Tag> tags = new ArrayList<>();
            if (file instanceof MP3File && ((MP3File) file).hasID3v1Tag()) {
                // The ID3v1 tag is kept in step; an MP3 with only that tag first gets an ID3v2
                // tag made from it, so the fields it held stay.
                MP3File mp3 = (MP3File) file;
                if (!mp3.hasID3v2Tag()) mp3.setID3v2Tag(mp3.getID3v1Tag());
                tags.add(mp3.getID3v1Tag());
            }
            tags.add(file.getTagOrCreateAndSetDefault());
            for (Tag tag : tags) {
                tag.setField(FieldKey.TITLE, newTitle);
                tag.setField(FieldKey.ARTIST, newArtist);
                tag.setField(FieldKey.ALBUM, newAlbum);
            }
            file.commit();
        } catch (Exception e) {
            Toast.makeText(this, "Tags could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, newTitle);
        values.put(MediaStore.Audio.Media.ARTIST, newArtist);
        values.put(MediaStore.Audio.Media.ALBUM, newAlbum);
        getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                song.getSongId()), values, null, null);
        Library.scanAll(this);
        finish();
    }
}
