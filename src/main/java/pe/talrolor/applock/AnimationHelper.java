/*
 * Starts a slide animation on a view and sets its final visibility at once: slideUp shows the
 * view, and slideDown hides it with GONE so it takes no layout space.
 */
package pe.talrolor.applock;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationHelper {
	
	public static void slideUp(View view, Context context){
		
		Animation slid_up = AnimationUtils.loadAnimation(context, R.anim.slid_up);
		view.startAnimation(slid_up);
		view.setVisibility(View.VISIBLE);
		
	}
	public static void slideDown(View view, Context context){
		
		Animation slid_down = AnimationUtils.loadAnimation(context, R.anim.slid_down);
		view.startAnimation(slid_down);
		view.setVisibility(View.GONE);
		
	}

}
