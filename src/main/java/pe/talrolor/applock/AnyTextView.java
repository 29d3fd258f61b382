/*
 * TextView that applies AppLockUtils.applyCustomFont to its XML attributes; the code-only
 * constructor has none, so it keeps the default font.
 */
package pe.talrolor.applock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnyTextView extends TextView {

	public AnyTextView( Context context) {
		super(context);
	}

	public AnyTextView( Context context, AttributeSet attrs) {
		super(context, attrs);

		AppLockUtils.applyCustomFont(attrs, this);
	}

	public AnyTextView( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		AppLockUtils.applyCustomFont(attrs, this);
	}
}
