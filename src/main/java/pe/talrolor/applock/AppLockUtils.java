/*
 * Holds process-wide static state shared between screens, plus two helpers. rescanMedia and
 * rescanMediaFiles both start the platform media scanner service for the external volume.
 * applyCustomFont reads a font name from a view's XML attributes, loads that typeface from the
 * assets folder and caches it by name. The audio selection fields are written by the audio
 * picker's adapter and activity.
 */
package pe.talrolor.applock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pe.talrolor.applock.Audio.AudioEntry;

public class AppLockUtils {
	public static int currentIndex = -1;
	/**
	 * Replaced, not filled, by SelectAudioActivity.returnResult, which points it at that
	 * activity's selectedEntries list.
	 */
	public static ArrayList<AudioEntry> selectedAudios = new ArrayList<>();
	/**
	 * File paths the audio adapter adds and removes on each row tap. Because they are static they
	 * outlive the picker, so rows whose path is here bind as checked on a later visit.
	 */
	public static ArrayList<String> selectedSongPaths = new ArrayList<>();

	// Asks the media provider to rescan the whole external volume; the file and root are not used.
	public static void rescanMedia(final Context context, File toBeScanned, String root) {
		Bundle args = new Bundle();
		args.putString("volume", "external");
		context.startService(new Intent().setComponent(
				new ComponentName("com.android.providers.media", "com.android.providers.media.MediaScannerService")).putExtras(
				args));
	}

	public static Map<String, Typeface> fontCache = new HashMap<>();

	public static void applyCustomFont(AttributeSet attrs, TextView textView) {
		// Layout preview has no asset fonts to load, so the view keeps its default typeface.
		if (textView.isInEditMode()) {
			return;
		}
		Context c = textView.getContext();
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.AnyTextView);

		Typeface typeface;
		String fontName = a.getString(R.styleable.AnyTextView_fontName);//assets font name

		// Each name is loaded from assets once per process. A failed load is not cached, so it is
		// tried again for the next view.
		if (fontCache.containsKey(fontName)) {
			typeface = fontCache.get(fontName);
		} else {
			try {
				// The path is the folder string plus the name, so a folder of fonts/ and a name of
				// a.ttf give fonts/a.ttf.
				typeface = Typeface.createFromAsset(textView.getContext().getAssets(),
						c.getString(R.string.assets_fonts_folder) + fontName);
			} catch (Exception e) {
				// The TypedArray must be recycled on this exit too, and the view keeps its current
				// typeface.
				a.recycle();
				return;
			}
			fontCache.put(fontName, typeface);
		}
		textView.setTypeface(typeface);
		a.recycle();
	}

	/**
	 * Does the same as rescanMedia, and both arguments are likewise ignored.
	 */
	public static void rescanMediaFiles(final Context context, File toBeScanned, String root) {
		Bundle args = new Bundle();
		args.putString("volume", "external");
		context.startService(new Intent().setComponent(new ComponentName("com.android.providers.media", "com.android.providers.media.MediaScannerService")).putExtras(args));
	}
	public static ArrayList<MediaItem> imageFolderItems = new ArrayList<>();
	public static ArrayList<MediaItem> previewImages = new ArrayList<>();

	public static String selectedVideoName = new String();
	public static String selectedVideoPath = new String();
	public static String shareFolderPath = new String();
}
