/*
 * Drives the Natives activity through its lifecycle under Robolectric and checks, through Engine's
 * record, which engine calls each step makes. Setup sends the paths first and makes the JNI global
 * reference without resuming. Pause and resume each reach the engine, and destroy ends it. The GL
 * surface view must be the last child of the layout that fills the content view.
 */
package com.dorvovio.jjanguplusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvovio.jjanguplusg.gptouchplus.GpTouchGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativesTest {

	@Test
	public void startPauseResumeQuitReachTheEngine() {
		// bPaused is static and outlives earlier tests in the same JVM; clearing it gives the
		// first-launch path, where setup is expected not to call nativeResume.
		Natives.bPaused = false; // as in a new process
		// Made before setup so that the calls from onCreate are recorded.
		Engine engine = new Engine();
		ActivityController<Natives> controller = Robolectric.buildActivity(Natives.class).setup();
		Natives activity = controller.get();

		List<String> lines = engine.lines();
		assertTrue(lines.toString(), lines.get(0).startsWith("nativeSetPaths "));
		assertTrue(lines.contains("initializeJNIGlobalRef"));
		assertTrue(!lines.contains("nativeResume"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		LinearLayout layout = activity.findViewById(R.id.linearLayout);
		assertEquals(layout, content.getChildAt(0));
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof GpTouchGLSurfaceView);

		controller.pause();
		// Each lines() call is expected to return only the calls since the previous one, so the
		// pause shows alone.
		assertEquals(List.of("nativePause"), engine.lines());
		controller.resume();
		// Resuming renews the global reference before it resumes the engine.
		assertEquals(List.of("initializeJNIGlobalRef", "nativeResume"), engine.lines());
		controller.pause().stop().destroy();
		assertTrue(engine.lines().contains("nativeDestroy"));
	}
}
