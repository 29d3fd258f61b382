package pe.talrolor.applock;

import android.graphics.Bitmap;

/**
 * A row in the audio vault list. The last constructor argument is false for folders and true for
 * loaded tracks: it makes the row selectable for select-all and gives its art the lock border.
 */
public class AudioItem {
	public String path;
	public boolean isFile;
	public Bitmap artwork;
	public String name;
	public boolean selected;
	public boolean selectable;
	public boolean locked;

	/**
	 * flag sets both selectable and locked; they are separate fields, but this constructor never
	 * lets them differ.
	 */
	public AudioItem(String path, boolean isFile, Bitmap artwork, String name, boolean flag) {
		this.path = path;
		this.isFile = isFile;
		this.artwork = artwork;
		this.name = name;
		this.selectable = flag;
		this.locked = flag;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
}
