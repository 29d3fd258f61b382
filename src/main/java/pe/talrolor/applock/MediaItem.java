package pe.talrolor.applock;

/**
 * A row in the media lists; selected is separate from construction and starts false.
 */
public class MediaItem {
    public String name;
    public boolean isFolder;
    public String path;
    public boolean selected;
    public boolean locked;

    public MediaItem(String name, boolean isFolder, String path, boolean locked)
    {
        this.name = name;
        this.isFolder = isFolder;
        this.path = path;
        this.locked = locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected(){
        return selected;
    }
}
