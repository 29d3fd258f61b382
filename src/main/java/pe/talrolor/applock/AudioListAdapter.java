/*
 * Backs a list of audio rows, each showing a shortened name, artwork and a toggle that mirrors the
 * item's selected flag. Selection lives in the AudioItem objects themselves: a touch on a row
 * flips the flag, select marks one item, and getCheckedItems collects the marked ones.
 * checkVisibility, set by the caller, shows or hides both the toggle and the touch area of every
 * row, so selection mode is switched by setting it and refreshing the list.
 */
package pe.talrolor.applock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AudioListAdapter extends BaseAdapter{
	
	List<AudioItem> items  ;
	LayoutInflater inflater;
	Context context;
	Typeface typeface;
	/**
	 * Starts as GONE, so rows show no toggle and take no row touches until the caller changes it.
	 */
	int checkVisibility = View.GONE ;
	RelativeLayout rowLayout;
	RelativeLayout highlightLayout;
	 int  screenWidth;
	 int screenHeight;
	public AudioListAdapter(Context context ,List<AudioItem> items ) {
		
		this.items= items;
		inflater =(LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		
		typeface= Typeface.createFromAsset(this.context.getAssets(), "fonts/R-R.ttf");
		screenWidth=pe.talrolor.applock.service.ForegroundAppUtils.screenWidth;
		screenHeight = pe.talrolor.applock.service.ForegroundAppUtils.screenHeight;
		// Art is square and scales with screen width: on a 1080-pixel screen, 1080*150/480 gives
		// 337 after integer division.
		artParams= new RelativeLayout.LayoutParams(screenWidth*150/480,screenWidth*150/480);

	}


	/**
	 * Marks only items flagged selectable and does not refresh the list, so callers must notify
	 * for the toggles to redraw.
	 */
	public void checkAll() {
		for(AudioItem item : items){
			if(item.selectable){
				item.setSelected(true);
			}
		}
		
	}
	
	public void select(int position){
		
		items.get(position).selected = true;
		notifyDataSetChanged();

	}
	
	
	/**
	 * Unmarks every item without refreshing the list.
	 */
	public void clearSelection(){
		
		for(AudioItem item : items)
			item.selected=false;
		
	}
	
	public void setCheckVisibility(int checkVisibility){
		this.checkVisibility = checkVisibility;
		
	}
	
	ArrayList<AudioItem> getCheckedItems(){
		
		ArrayList<AudioItem> checkedItems = new ArrayList<AudioItem>();
		
		for(AudioItem item : items){
			if(item.isSelected())
			checkedItems.add(item);
		}
		return checkedItems;	}
	
	@Override
	public int getCount() {

		return items.size();
	}
	/**
	 * These view fields are overwritten on each getView, so they refer only to the row bound last.
	 */
	ToggleButton toggleButton ;
	ImageView albumArt ;
	RelativeLayout.LayoutParams artParams;
	
	
	
	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		

		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.raw_item_audio, null );
			
		}
		
		AnyTextView nameText = (AnyTextView) convertView.findViewById(R.id.tv_name);
		nameText.setTypeface(typeface);
		toggleButton = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		
	
		
		toggleButton.setVisibility(checkVisibility );
		rowLayout=(RelativeLayout)convertView.findViewById(R.id.rl_all);
		highlightLayout=(RelativeLayout)convertView.findViewById(R.id.rlll);
		rowLayout.setVisibility(checkVisibility);
		// Returning true consumes every event, and the selected flag flips once per finger lift;
		// the position is read from the tag set below, so it follows the row's current binding
		// after recycling.
		rowLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					break;
				case MotionEvent.ACTION_UP:
					int pos = (Integer) v.getTag();
					items.get(pos).selected = !items.get(pos).selected  ;
					notifyDataSetChanged();
					break;
				default:
					break;
				}
				return true;
			}
			});

		
		String name = items.get(position).name;
		String shortName ="";
		// Names over 25 characters keep their first 24 plus "..", so a 30-character name shows as
		// 26 characters.
		if(name.length()>25)
			shortName = name.substring(0,24)+"..";
		else
			shortName =name;
		
		nameText.setText(shortName);

		albumArt = (ImageView)convertView.findViewById(R.id.imageView1);		


		albumArt.setImageBitmap(items.get(position).artwork);
		
		 	// The lock border is applied only when there is artwork. Rows without artwork have it
		 	// cleared, since the row may be recycled from a locked item.
		 	if(items.get(position).artwork!=null){
			 	if(items.get(position).locked){
			 		highlightLayout.setBackgroundResource(R.drawable.border_normal);
			 		
			 	}else{
			 		highlightLayout.setBackgroundResource(0);
			 		
			 	}
		 	}
		 	else{
		 		highlightLayout.setBackgroundResource(0);
		 		// Rows without artwork get a stock folder image decoded from resources on each
		 		// bind.
		 		albumArt.setImageBitmap( BitmapFactory.decodeResource(context.getResources(), R.drawable.music_folder));

		 	}
		 	rowLayout.setTag(position);
		 	albumArt.setLayoutParams(artParams);
		 	
		toggleButton.setTag(position);
		toggleButton.setChecked(items.get(position).selected);
 			
		return convertView;
	}

}
