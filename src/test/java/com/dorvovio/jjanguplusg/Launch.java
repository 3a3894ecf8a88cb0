package com.dorvovio.jjanguplusg;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: Robolectric launches the manifest's launcher activity through create, start
 * and resume. Run with: mvn -q test -Dtest=Launch (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		// setPackage limits resolution to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		// Follows whichever activity the manifest marks MAIN and LAUNCHER.
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		System.out.println("launching " + launcher.getName());
		// Passes the launch intent, so the activity sees it from getIntent.
		Robolectric.buildActivity(launcher, main).setup();
	}
}
