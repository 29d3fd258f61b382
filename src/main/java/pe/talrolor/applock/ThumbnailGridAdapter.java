/*
 * Backs a three-column grid of images and folders. Files show a thumbnail loaded by the shared
 * ImageLoader from the file path, with a border when locked; folders show a fixed drawable and
 * their name. Selection is stored in each MediaItem's selected flag, written by the toggle
 * listener, select and checkAll and read by getCheckedItems. checkVisibility decides whether the
 * toggles show, and every constructor call configures the process-wide ImageLoader.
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
public class ThumbnailGridAdapter extends BaseAdapter{
	
	List<MediaItem> items;
	LayoutInflater inflater;
	Context context;
	Typeface typeface;
	int itemSize =0;
	int spacing =0;
	int checkVisibility = View.GONE;
	RelativeLayout itemLayout;

	public ThumbnailGridAdapter(Context context ,List<MediaItem> items ) {
		
		this.items= items;
		inflater =(LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		typeface= Typeface.createFromAsset(this.context.getAssets(), "fonts/R-R.ttf");
		// Each square cell is a third of the full display width minus 2 pixels, so a 1080-pixel
		// display gives 358.
		itemSize = (Resources.getSystem().getDisplayMetrics().widthPixels / 3)-2;
		layoutParams= new RelativeLayout.LayoutParams(itemSize,itemSize);
		layoutParams.setMargins(0, 0, 0, 0);
		
		 // A resource id of 0 shows no image while loading, for empty URIs or on failure; images
		 // are cached in memory and on disk and decoded at a power-of-two sample size.
		 displayOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(0)
	        .showImageForEmptyUri(0)
	        .showImageOnFail(0)
	        .cacheInMemory(true)
	        .cacheOnDisk(true) 
	        .considerExifParams(true)
	        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .build();
		initImageLoader(this.context);


	}

	/**
	 * Configures the singleton loader with a 50 MiB disk cache whose file names are MD5 hashes of
	 * each URI, last-in-first-out task order so the most recently requested images load first, and
	 * one cached size per image in memory.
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


	public void clearSelection(){
		
		for(MediaItem item : items)
			item.selected=false;
		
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
	 * Only file items are marked. The list is not refreshed here.
	 */
	public void checkAll() {
		for(MediaItem item : items){
			if(item.isFile){
				item.setSelected(true);
			}
		}
		
	}
	
	public void setCheckVisibility(int checkVisibility){
		this.checkVisibility = checkVisibility;
		
	}
	
	ArrayList<MediaItem> getCheckedItems(){
		
		ArrayList<MediaItem> checkedItems = new ArrayList<MediaItem>();
		
		for(MediaItem item : items){
			if(item.isSelected())
			checkedItems.add(item);
		}
		return checkedItems;
	}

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
		// Names over 8 characters keep their first 8 plus "..", so a 12-character name shows as
		// 10.
		if(name.length()>8)
			shortName = name.substring(0,8)+"..";
		else
			shortName =name;
		
		nameText.setText(shortName);

		thumbnail = (ImageView)convertView.findViewById(R.id.imageButton1);		
		thumbnail.setLayoutParams(layoutParams);
		itemLayout = (RelativeLayout)convertView.findViewById(R.id.llp);
		if(items.get(position).isFile ){
			toggleButton.setEnabled(true);
			nameText.setVisibility(View.INVISIBLE);
			
			if(items.get(position).locked){
				itemLayout.setBackgroundResource(R.drawable.border_normal);
				// The file scheme prefix lets ImageLoader read the path from local storage.
				ImageLoader.getInstance().displayImage("file://"+items.get(position).path , thumbnail, displayOptions);
				
			}else{
				itemLayout.setBackgroundDrawable(null);

				ImageLoader.getInstance().displayImage("file://"+items.get(position).path , thumbnail, displayOptions);

			}
			
		}else{
			// Folders cannot be checked; the file branch enables the toggle again for a recycled view.
			toggleButton.setEnabled(false);;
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
