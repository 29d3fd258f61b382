/*
 * Plain record for one album row: its display name, the path of its cover image, and its item
 * count already formatted as text.
 */
package pe.talrolor.applock.ImageSelect.model;

public class AlbumInfo {

    public String name;
    public String coverPath;
    public String count;

    public AlbumInfo(String name, String coverPath, String itemCount) {
        this.name = name;
        this.coverPath = coverPath;
        this.count = itemCount;
    }
}
