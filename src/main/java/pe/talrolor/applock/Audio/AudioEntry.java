package pe.talrolor.applock.Audio;

/**
 * A track offered by SelectAudioActivity. Two entries of one path are equal, so an entry from a
 * later search removes the one picked before it.
 */
public class AudioEntry {
    public String name;
    public String path;
    public long duration;
    boolean selected;

    public AudioEntry(String name, String path, long duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Equal by path alone, so the selected flag never affects lookup. A null path equals nothing,
     * itself included.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AudioEntry && path != null && path.equals(((AudioEntry) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
