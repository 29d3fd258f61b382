package pe.talrolor.applock;

/**
 * The styleable arrays of the custom text views, as aapt generates them from res/values/attrs.xml.
 * Index 0 of each array is the font asset attribute.
 */
public class StyleableAttrs {
	public static final class TextViewStyleable {
		public static final int[] AnyTextView = R.styleable.AnyTextView;
		public static final int[] MobTextView = R.styleable.MobTextView;
	}
}
