/*
 * Starts the app's launcher activity under Robolectric and walks its decor view depth-first,
 * printing each visible non-empty text before drawing the laid-out screen into a bitmap. The
 * screen is drawn first and any showing dialog is drawn over it in the same canvas, so the dialog
 * ends up on top.
 */
package com.alvenia.roottoolbox.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command, not one of the tests: mvn -q test -Dtest=LaunchApp. It starts the app's
 * launcher activity as a phone's home screen would, prints what the first screen says and saves
 * a picture of it, with its dialog on top, in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// If the manifest declares no launcher activity this returns null, and the next line then
		// throws a NullPointerException before any picture is made.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws a ClassCastException if the launcher component is not an Activity.
		Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its decor view
		// has been laid out and has a real width and height.
		Activity activity = Robolectric.buildActivity(first, launcher).setup().get();
		Driver.idle();
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// A zero-sized decor view would make createBitmap throw, which is why the activity must be
		// made visible first.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			printTexts(window);
			// This centres the dialog's window over the screen; for a 480x800 screen and a 400x300
			// dialog the offset is (40, 250), and float division keeps odd differences from being
			// truncated.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// The relative path is resolved against the working directory, so the target folder must
		// already exist.
		OutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: target/screen.png");
	}

	private static void printTexts(View view) {
		// isShown() is false if this view or any ancestor is hidden, so text inside hidden
		// containers is not printed.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		// Children are visited in index order after their parent, which is the order the texts
		// print in.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
