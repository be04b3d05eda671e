/*
 * The start example: starts the server replacement, plays the host's part (a seeded phone's IMSI,
 * mounted storage, a position) and launches the app's launcher activity, found through the
 * manifest as a launcher would, under Robolectric; then follows the screens it opens and prints
 * the one it reached with the texts it shows. Run: mvn -q test -Dtest=StartApp [-Dimsi=...]
 */
package com.lantemex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.start(System.getProperty("imsi", "460001234567890"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<?> first = Class.forName(launcher.activityInfo.name);
		System.out.println("launcher activity: " + first.getName());
		Activity screen = Robolectric.buildActivity(first.asSubclass(Activity.class), launch).setup().get();
		for (Intent next; ; screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get()) {
			final Activity current = screen;
			Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
			next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				break;
			}
		}
		System.out.println("screen reached: " + screen.getClass().getName());
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		if (ShadowDialog.getLatestDialog() != null) {
			collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
		}
		System.out.println("it shows:" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
