/*
 * Tests the EchoEditText in the Natives layout, which carries typed text to the engine. It stays
 * hidden until setAutomataEnable. Key presses reach the engine as nativeTextEnter with the key
 * code and a down or up flag, committed text joins the field, and getNickName returns the text as
 * KSC5601 bytes. Calls from the engine side set the text, a maximum size, whether the user may
 * change it, and numeric or text mode. Pausing stops entry.
 */
package com.dorvovio.jjanguplusg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.dorvovio.jjanguplusg.spritetext.EchoEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextEntryTest {
	private ActivityController<Natives> controller;
	private EchoEditText input;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(Natives.class).setup();
		LinearLayout layout = controller.get().findViewById(R.id.linearLayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			// The field is found by its type, not by an id; if there were several, the last match
			// would win.
			if (layout.getChildAt(i) instanceof EchoEditText) input = (EchoEditText) layout.getChildAt(i);
		}
	}

	private void type(String text) {
		// Committing through an input connection follows the keyboard's path instead of key
		// events.
		InputConnection ic = input.onCreateInputConnection(new EditorInfo());
		ic.commitText(text, 1);
	}

	private String nickName() throws Exception {
		// getNickName answers KSC5601 bytes, which are decoded back to a string here.
		return new String((byte[]) Engine.call("getNickName"), "KSC5601");
	}

	@Test
	public void typedKeysAndTextReachTheEngineWhileEnabled() throws Exception {
		assertEquals(View.GONE, input.getVisibility());
		Natives.setAutomataEnable(true);
		assertEquals(View.VISIBLE, input.getVisibility());
		Engine engine = new Engine();
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		type("b한");
		// 29 is KEYCODE_A, sent with 1 for down and 0 for up; committed text makes no engine
		// lines.
		assertEquals(List.of("nativeTextEnter 29 1", "nativeTextEnter 29 0"), engine.lines());
		assertEquals("ab한", nickName());
		assertArrayEquals("ab한".getBytes("KSC5601"), (byte[]) Engine.call("getNickName"));

		// Pausing disables the entry.
		controller.pause();
		// Drains the lines that pausing produced, so only what comes after is checked.
		engine.lines();
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		input.getText().append("d");
		assertEquals(List.of(), engine.lines());
		assertEquals("ab한", input.getText().toString());
	}

	@Test
	public void engineTextLengthCapModeAndChangeability() throws Exception {
		Natives.setAutomataEnable(true);
		Natives.setAutomataText("이름".getBytes("KSC5601"));
		assertEquals("이름", input.getText().toString());
		assertEquals("이름", nickName());

		Natives.setAutomataMaxTextSize(4);
		// The limit counts characters: the two already there plus "ab" make 4, so "cdef" is
		// dropped.
		type("abcdef");
		assertEquals("이름ab", input.getText().toString());

		Natives.setAutomataChangable(false);
		type("x");
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("이름ab", input.getText().toString());
		// Engine-side setAutomataText still replaces the text while the user can't change it.
		Natives.setAutomataText("새".getBytes("KSC5601"));
		assertEquals("새", nickName());

		Natives.setAutomataMode(1);
		// Mode 1 makes the field numeric and mode 0 makes it text again.
		assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType() & InputType.TYPE_MASK_CLASS);
		Natives.setAutomataMode(0);
		assertTrue((input.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT);
	}
}
