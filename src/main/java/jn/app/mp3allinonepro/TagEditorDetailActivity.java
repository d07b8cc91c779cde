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
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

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
            Tag tag = file.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, newTitle);
            tag.setField(FieldKey.ARTIST, newArtist);
            tag.setField(FieldKey.ALBUM, newAlbum);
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
