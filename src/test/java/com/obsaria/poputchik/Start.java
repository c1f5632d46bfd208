package com.obsaria.poputchik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obsaria.poputchik.ui.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as the phone does it: the replacement backend runs (AppTestRunner), the
 * Application is created, the launcher activity starts with PSpiceService bound, and the screen's
 * visible texts are printed and drawn to a PNG. On the first start the preview comes first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		NavigationActivity activity = startProgram();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			Activity preview = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
			show(preview, "target/start-preview.png");
			preview.finish();
		}
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null && topFragment() != null);
		show(activity, "target/start.png");
	}

	private static void show(Activity activity, String png) throws Exception {
		idle();
		View view = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getSimpleName() + ": " + visibleTexts(view));
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png);
	}
}
