/*
 * Binds notes to rows showing a shortened title and the date, each row with a delete button.
 * Deleting asks for confirmation, then removes the note from the folder's NotesDatabase by title
 * and from the list. The adapter and the notes field share one list, since ArrayAdapter keeps the
 * list it is given, so a removal updates both.
 */
package pe.talrolor.applock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

public class NoteAdapter extends ArrayAdapter<Note>{

	ArrayList<Note> notes;
	Typeface typeface;
	Activity activity ;
	String folder;
	public NoteAdapter(Activity context, int resource, ArrayList<Note> objects,String folder) {
		super(context, resource, objects);
		this.activity= context;
		this.notes = objects;
		this.folder = folder;
		typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/R-R.ttf");

	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View currentRow = convertView;
		
			if(convertView==null){
				// Inflating against parent with attachToRoot false keeps the row's layout
				// parameters without adding the row to the list.
				currentRow = ((LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.raw_item_notes, parent, false);
				
			}
			
			AnyTextView mTitle= (AnyTextView) currentRow.findViewById(R.id.textView1);
			mTitle.setTypeface(typeface);
			
			
			final Button btn_delete = (Button) currentRow.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							
							new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
							.setTitleText("Are you sure?")
							.setContentText("Won't be able to recover this note?")
							.setConfirmText("Yes,Delete it!")
							.setCancelText("No,Cancel!")
							.showCancelButton(true)
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
											
										// The position is read from the button's tag at confirm
										// time, not from the captured position, so the note
										// deleted is the one the button shows at that moment; a
										// new database handle is opened and closed for each
										// delete.
										NotesDatabase db = new NotesDatabase(activity,folder);
										// The note is looked up by tag before remove runs, because
										// removal shifts the later items in the shared list.
										db.deleteNote(notes.get((Integer)v.getTag()).title);
										db.close();
										remove(notes.get((Integer)v.getTag()));
									    setNotifyOnChange(true);
										notifyDataSetChanged();
										notifyDataSetInvalidated();
										sDialog.dismiss();
	
									}
								})
								.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
											sDialog.cancel();
	
									}
								})
								.show();
							
						}
					});
			
			AnyTextView content= (AnyTextView) currentRow.findViewById(R.id.textView2);
			String cont="";
			String title = notes.get(position).title;
			String date = notes.get(position).date;

			// Titles over 9 characters become their first 10 plus five dots, so a 12-character
			// title shows as 15 characters.
			if(title.length()>9){
				title =title.substring(0, 10)+".....";
			}
			 cont =date;

			
			mTitle.setText(title);
			content.setText(cont);
			content.setTypeface(typeface);
			
			// Set on every bind so a recycled button deletes the note it now shows.
			btn_delete.setTag(position);

			return currentRow;


	}

}
