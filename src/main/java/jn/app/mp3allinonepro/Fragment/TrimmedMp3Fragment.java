package jn.app.mp3allinonepro.Fragment;

import java.util.List;

import jn.app.mp3allinonepro.Adapter.HeterogeneousAdapter;
import jn.app.mp3allinonepro.Model.Song;
import jn.app.mp3allinonepro.MyApplication;
import jn.app.mp3allinonepro.Sections.SaveTrimSection;
import jn.app.mp3allinonepro.interfaces.Menuclick;

/**
 * The trimmed songs; their rows' "set as contact ringtone" is passed on to the given Menuclick, or
 * to the activity when the framework recreated this tab.
 */
public class TrimmedMp3Fragment extends SavedSongsFragment implements Menuclick {
    private final Menuclick menuclick;

    public TrimmedMp3Fragment() {
        this(null);
    }

    public TrimmedMp3Fragment(Menuclick menuclick) {
        super(MyApplication.TRIMMED_AUDIO_PATH);
        this.menuclick = menuclick;
    }

    @Override
    HeterogeneousAdapter.ListSection<Song> createSection(List<Song> songs) {
        SaveTrimSection section = new SaveTrimSection(songs);
        section.setinstance(this);
        return section;
    }

    @Override
    public void clickOnmenu(String name) {
        (menuclick != null ? menuclick : (Menuclick) getActivity()).clickOnmenu(name);
    }
}
