/*
 * Plain holder for one note's title, lock flag and date string.
 */
package pe.talrolor.applock;

public class Note {
	
	String title;
	boolean locked;
	String date;
	
	public Note(String title, boolean locked, String date) {
		super();
		this.title = title;
		this.locked = locked;
		this.date = date;
	}
	

}
