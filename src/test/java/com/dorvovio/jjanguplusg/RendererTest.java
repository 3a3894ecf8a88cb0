/*
 * Checks the GL side of Natives against a GL10 proxy that records every call. Touches on the GL
 * view reach the engine as begin, move and end with their coordinates. Surface creation and resize
 * reach the engine, and the animation interval paces the frames. Text labels are made, measured,
 * drawn for one frame and deleted through calls on the engine side. The renderer under test is the
 * static GpTouchRenderer.mRenderer, read after launch.
 */
package com.dorvovio.jjanguplusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.dorvovio.jjanguplusg.gptouchplus.GpTouchActivity;
import com.dorvovio.jjanguplusg.gptouchplus.GpTouchRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
	private Natives activity;
	private GpTouchRenderer renderer;
	/**
	 * Each entry holds the GL method name followed by its arguments, in call order.
	 */
	private final List<Object[]> glCalls = new ArrayList<>();

	// A GL that records each call as its name and arguments; glGenTextures hands out id 7.
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
			(proxy, method, args) -> {
				// glGenTextures returns its ids in the int array at args[1]; filling in 7 lets the
				// test match the later glDeleteTextures.
				if (method.getName().equals("glGenTextures")) ((int[]) args[1])[0] = 7;
				// A proxy receives null args for methods without parameters, so the record then
				// holds only the name.
				Object[] call = new Object[1 + (args == null ? 0 : args.length)];
				call[0] = method.getName();
				if (args != null) System.arraycopy(args, 0, call, 1, args.length);
				glCalls.add(call);
				return null;
			});

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(Natives.class).setup().get();
		// Read after setup, once the GL view has made its renderer.
		renderer = GpTouchRenderer.mRenderer;
	}

	/**
	 * Keeps only the recorded calls to one method, in their original order.
	 */
	private List<Object[]> glCalls(String name) {
		List<Object[]> calls = new ArrayList<>();
		for (Object[] call : glCalls) if (call[0].equals(name)) calls.add(call);
		return calls;
	}

	@Test
	public void touchOnTheGameViewReachesTheEngine() throws Exception {
		LinearLayout layout = activity.findViewById(R.id.linearLayout);
		android.view.View glView = layout.getChildAt(layout.getChildCount() - 1);
		Engine engine = new Engine();
		glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		glView.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 15, 25, 0));
		glView.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 16, 26, 0));
		String[] expected = { "nativeTouchesBegin 10.0 20.0", "nativeTouchesMove 15.0 25.0", "nativeTouchesEnd 16.0 26.0" };
		assertEquals(List.of(expected), engine.await(expected));
	}

	@Test
	public void surfaceAndFramesReachTheEngineAtTheFrameRate() throws Exception {
		Engine engine = new Engine();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 480);
		// nativeInit gets the activity's screen size and nativeResize gets the surface size.
		assertEquals(List.of("nativeInit " + GpTouchActivity.screenWidth + " " + GpTouchActivity.screenHeight,
				"nativeResize 320 480"), engine.lines());

		// 20 frames a second means 50,000,000 ns a frame. Four frames span at least three such
		// gaps, and the check allows 1 ms of slack.
		Engine.call("setAnimationInterval", 20);
		try {
			long start = System.nanoTime();
			for (int i = 0; i < 4; i++) renderer.onDrawFrame(gl);
			assertTrue(System.nanoTime() - start >= 3 * 50000000L - 1000000L);
		} finally {
			// mAnimationInterval is static, so it is reset for later tests even if the timing
			// check fails.
			Natives.mAnimationInterval = 0;
		}
		assertEquals(List.of("nativeRender", "nativeRender", "nativeRender", "nativeRender"), engine.lines());
	}

	@Test
	public void labelsAreMadeMeasuredDrawnAndDeleted() throws Exception {
		// Makes label set 1 from one text; the last argument is the set that getGLTextLabelWidth
		// later names.
		Engine.call("initGLTextLabel", "Score", 20, 255, 255, 0, 1);
		// Set 2 has nine text slots, of which the text count of 2 keeps the first two. Index 1,
		// the longer text, must measure wider than index 0.
		Engine.call("initGLTextMultiLabel", "a", "a longer text", "c", null, null, null, null, null, null, 2, 20, 0, 0,
				0, 2);
		int one = (Integer) Engine.call("getGLTextLabelWidth", 0, 1);
		assertTrue(one > 0);
		assertTrue((Integer) Engine.call("getGLTextLabelWidth", 1, 2) > (Integer) Engine.call("getGLTextLabelWidth", 0, 2));
		// Only the first textCount texts make the set; unknown indexes and types have no width.
		assertEquals(0, Engine.call("getGLTextLabelWidth", 2, 2));
		assertEquals(0, Engine.call("getGLTextLabelWidth", 1, 1));
		assertEquals(0, Engine.call("getGLTextLabelWidth", 0, 9));

		// A purchase result makes its own renderer; the labels stay with the GL view's.
		activity.pay.sendMessage(Message.obtain(null, 1, 1, 0));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(renderer, GpTouchRenderer.mRenderer);
		assertEquals(one, Engine.call("getGLTextLabelWidth", 0, 1));

		renderer.onSurfaceChanged(gl, 320, 480);
		// Only this draw names a label that exists. Index 3 of set 2 and set 9 do not, so one
		// texture upload and one glDrawArrays are expected.
		Engine.call("drawGLTextLabel", 5, 6, 1, 2);
		Engine.call("drawGLTextLabel", 5, 6, 3, 2);
		Engine.call("drawGLTextLabel", 5, 6, 0, 9);
		renderer.onDrawFrame(gl);
		assertEquals(1, glCalls("glTexImage2D").size());
		assertEquals(1, glCalls("glDrawArrays").size());
		// Argument 4 of glVertexPointer is the vertex buffer; its first two floats are the x and y
		// given to the draw, 5 and 6.
		FloatBuffer quad = (FloatBuffer) glCalls("glVertexPointer").get(0)[4];
		assertEquals(5f, quad.get(0), 0f);
		assertEquals(6f, quad.get(1), 0f);

		// The draw lasts one frame; a deleted set frees its texture on the next frame.
		glCalls.clear();
		Engine.call("deleteGLTextLabel", 2);
		renderer.onDrawFrame(gl);
		assertEquals(0, glCalls("glDrawArrays").size());
		// Element 2 of the glDeleteTextures record is the id array, holding the 7 that
		// glGenTextures handed out.
		assertEquals(7, ((int[]) glCalls("glDeleteTextures").get(0)[2])[0]);
		assertEquals(0, Engine.call("getGLTextLabelWidth", 1, 2));
	}
}
