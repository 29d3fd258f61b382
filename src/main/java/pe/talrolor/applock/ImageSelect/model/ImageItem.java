/*
 * Parcelable holder of a picked file's id, name, path and selection flag.
 */
package pe.talrolor.applock.ImageSelect.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked media file; travels back to the vault screens in the "images" extra.
 */
public class ImageItem implements Parcelable {

    public long id;
    public String name;
    public String path;
    public boolean selected;

    public ImageItem(long id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }

    /**
     * Reads in exactly the order writeToParcel writes: long, two strings, then a byte; changing
     * one order without the other would misread every field after the change.
     */
    protected ImageItem(Parcel in) {
        this(in.readLong(), in.readString(), in.readString(), in.readByte() != 0);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(path);
        // The boolean travels as byte 1 or 0 and is read back as "not 0".
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
