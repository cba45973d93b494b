/*
 * Builds the Intent from system properties: data becomes the Uri, extras are comma-separated
 * key=value pairs, and activity is a simple class name in com.Belsaren.reddionic. After
 * StandIns.run, it walks the decor view tree printing each visible, non-empty text. It then lays
 * the tree out at 480x800 and draws it with native graphics into target/screen.png.
 */
package com.Belsaren.reddionic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: launches an activity (Start by default) in the host against the stand-ins,
 * follows the activities it opens, then prints the last one's visible texts and saves a PNG.
 * mvn test -Dtest=Launch [-Dactivity=Redirector] [-Ddata=URI] [-Dextras=key=value,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		StandIns.start();
		Intent intent = new Intent();
		String data = System.getProperty("data");
		if (data != null && !data.isEmpty()) {
			intent.setData(Uri.parse(data));
		}
		String extras = System.getProperty("extras");
		if (extras != null && !extras.isEmpty()) {
			for (String pair : extras.split(",")) {
				// The split limit of 2 lets a value itself contain =; a pair with no = leaves kv
				// with one element, so kv[1] throws.
				String[] kv = pair.split("=", 2);
				intent.putExtra(kv[0], kv[1]);
			}
		}
		// The class name defaults to Start; a name not found in this package fails the test with
		// ClassNotFoundException.
		Class<?> cls = Class.forName("com.Belsaren.reddionic." + System.getProperty("activity", "Start"));
		Activity activity = StandIns.run(cls, intent);
		System.out.println("Activity: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Measuring and laying out at exactly 480x800 gives the drawing a fixed size, independent
		// of the host's display.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: target/screen.png");
	}

	private static void printTexts(View v) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
