package pe.talrolor.applock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Writes a screenshot of an activity's window to the build folder (tests run with GraphicsMode NATIVE). */
public class Screens {
	public static File shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 by 1, as createBitmap rejects a zero size before the window is laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The screens.dir system property chooses the folder, "target" by default.
		File file = new File(System.getProperty("screens.dir", "target"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
