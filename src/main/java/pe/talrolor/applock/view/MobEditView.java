/*
 * An EditText that takes its typeface from a font file in the app's assets. The file is named by
 * the typefaceAsset attribute of the MobTextView styleable in layout XML. Both XML constructors
 * read that attribute and load the font, while the code-only constructor keeps the default
 * typeface.
 */
package pe.talrolor.applock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import pe.talrolor.applock.R;

public class MobEditView extends EditText {
	
	public MobEditView( Context context) {
		super(context);
	}

	public MobEditView( Context context, AttributeSet attrs) {
		super(context, attrs);

		applyTypefaceFromAttributes(context, attrs);
	}
	
	public MobEditView( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyTypefaceFromAttributes(context, attrs);
	}

    private void applyTypefaceFromAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MobTextView);

        // If loading fails, setTypefaceFromAsset catches the error, logs it and keeps the current
        // typeface.
        String typefaceName = a.getString(R.styleable.MobTextView_typefaceAsset);

        setTypefaceFromAsset(context, typefaceName);
        // recycle returns the TypedArray for reuse, so it must not be read afterwards.
        a.recycle();
    }
	
	 /**
	  * Returns true once the font is applied. It returns false when loading throws, in which case
	  * the view is left unchanged.
	  */
	 public boolean setTypefaceFromAsset(Context context, String typefaceAssetPath) {
         Typeface typeface;
         try {
             typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
         } catch (Exception e) {
             Log.e("TextView", "Could not get typeface: " + e.getMessage());
             return false;
         }
         setTypeface(typeface);
         return true;
     }
}
