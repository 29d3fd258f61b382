/*
 * Backs a three-column grid of videos and folders, with a play icon over each file cell. Video
 * thumbnails are loaded by the shared ImageLoader from the file path, with a stock video image
 * shown while loading, for empty URIs or on failure, and locked files get a border. Selection is
 * kept in each MediaItem's selected flag, written by the toggle listener, select and checkAll and
 * read by getCheckedItems, while checkVisibility controls whether the toggles show. Constructing
 * the adapter configures the process-wide ImageLoader before it builds the display options.
 */
package pe.talrolor.applock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoGridAdapter extends BaseAdapter{
	
	List<MediaItem> items  ;
	LayoutInflater inflater;
	Context context;
	Typeface typeface;
	int itemSize =0;
	int spacing =0;
	int checkVisibility = View.GONE ;
	RelativeLayout itemLayout;
	ImageView videoIcon ;
	public VideoGridAdapter(Context context ,List<MediaItem> items ) {
		
		this.items= items;
		inflater =(LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		
		typeface= Typeface.createFromAsset(this.context.getAssets(), "fonts/R-R.ttf");
		// Each square cell is a third of the full display width minus 2 pixels, so a 720-pixel
		// display gives 238.
		itemSize = (Resources.getSystem().getDisplayMetrics().widthPixels / 3)-2;
		layoutParams= new RelativeLayout.LayoutParams(itemSize,itemSize);
		
		initImageLoader(this.context);
		 // showImageOnLoading is set twice; the later call with the video image is the one kept,
		 // since each builder setter replaces the earlier value.
		 displayOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(0)
	        .showImageForEmptyUri(R.drawable.videoth)
			.showImageOnFail(R.drawable.videoth)
	        .cacheInMemory(true)
	        .cacheOnDisk(true) 
	        .considerExifParams(true)
	        .showImageOnLoading(R.drawable.videoth)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .build();
	}
	/**
	 * Configures the singleton loader with a 50 MiB disk cache whose file names are MD5 hashes of
	 * each URI, last-in-first-out task order so the newest requests load first, and one cached
	 * size per image in memory.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator()) 
			.diskCacheSize(50 * 1024 * 1024) 
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}


	/**
	 * Only file items are marked. The list is not refreshed here, so callers must notify to
	 * redraw.
	 */
	public void checkAll() {
		for(MediaItem item : items){
			if(item.isFile){
				item.setSelected(true);
			}
		}
		
	}
	
	/**
	 * Marks one item and redraws, unlike clearSelection and checkAll, which leave refreshing to
	 * the caller.
	 */
	public void select(int position){
		
		items.get(position).selected = true;
		notifyDataSetChanged();

	}
	
	
	/**
	 * Unmarks every item without refreshing the grid.
	 */
	public void clearSelection(){
		
		for(MediaItem item : items)
			item.selected=false;
		
	}
	
	public void setCheckVisibility(int checkVisibility){
		this.checkVisibility = checkVisibility;
		
	}
	
	/**
	 * Collects the items whose selected flag is set, in list order; the result is empty when
	 * nothing is marked.
	 */
	ArrayList<MediaItem> getCheckedItems(){
		
		ArrayList<MediaItem> checkedItems = new ArrayList<MediaItem>();
		
		for(MediaItem item : items){
			if(item.isSelected())
			checkedItems.add(item);
		}
		return checkedItems;	}
	
	@Override
	public int getCount() {

		return items.size();
	}
	/**
	 * Overwritten on each getView, so these refer only to the cell bound last.
	 */
	ToggleButton toggleButton ;
	ImageView thumbnail ;
	RelativeLayout.LayoutParams layoutParams;
	
	
	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	    DisplayImageOptions displayOptions;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		

		if(convertView == null){
			
			convertView = inflater.inflate(R.layout.raw_item_image, null );
			
		}
		
		AnyTextView nameText = (AnyTextView) convertView.findViewById(R.id.textView1);
		nameText.setTypeface(typeface);
		toggleButton = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
		
	
		
		toggleButton.setVisibility(checkVisibility );
		// A new listener replaces the one left on a recycled view, and it goes through the tag so
		// it reaches whichever item the view currently shows.
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				int pos = (Integer)buttonView.getTag();
				items.get(pos).setSelected(isChecked);
			}
		});

		String name = items.get(position).name;
		String shortName ="";
		// Names over 8 characters keep their first 9 plus "..", so a 12-character name shows as 11
		// and a 9-character name appears whole with ".." added.
		if(name.length()>8)
			shortName = name.substring(0,9)+"..";
		else
			shortName =name;
		
		nameText.setText(shortName);

		thumbnail = (ImageView)convertView.findViewById(R.id.imageButton1);		
		videoIcon = (ImageView)convertView.findViewById(R.id.videoic);		

		itemLayout = (RelativeLayout)convertView.findViewById(R.id.llp);
		// The icon is shown on every bind and hidden again for folders, so a cell recycled from a
		// folder does not keep it hidden for a file.
		videoIcon.setVisibility(View.VISIBLE);

		thumbnail.setLayoutParams(layoutParams);
		if( items.get(position).isFile ){
			nameText.setVisibility(View.INVISIBLE);
			if(items.get(position).locked){
				itemLayout.setBackgroundResource(R.drawable.border_normal);
				// The file scheme prefix lets ImageLoader read the video path from local storage.
				ImageLoader.getInstance().displayImage("file://"+items.get(position).path , thumbnail, displayOptions);
				
			}else{
				
				itemLayout.setBackgroundDrawable(null);
				
				ImageLoader.getInstance().displayImage("file://"+items.get(position).path , thumbnail, displayOptions);

			}
			
		}else{
			videoIcon.setVisibility(View.INVISIBLE);
			nameText.setVisibility(View.VISIBLE);
			itemLayout.setBackgroundDrawable(null);
			 // Folders are loaded through the drawable scheme without displayOptions, so they use
			 // the loader's default display options.
			 ImageLoader.getInstance().displayImage("drawable://2131165412", thumbnail);

		}
				
		// The tag must be set before setChecked, because setChecked can fire the listener, which
		// reads the tag to find its item and then writes back the same value.
		toggleButton.setTag(position);
		toggleButton.setChecked(items.get(position).selected);
 			
		return convertView;
	}

}
