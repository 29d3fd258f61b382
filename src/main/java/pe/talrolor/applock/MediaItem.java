/*
 * Plain holder for one listed media entry: its path, its name, whether it is a file, whether it is
 * locked, and a selection flag that starts false.
 */
package pe.talrolor.applock;

public class MediaItem {
    public String path;
    public boolean isFile;
    public String name;
    public boolean selected;
    public boolean locked;

    public MediaItem(String path, boolean isFile, String name, boolean locked)
    {
        this.path = path;
        this.isFile = isFile;
        this.name = name;
        this.locked = locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected(){
        return selected;
    }
}
