/*
 * A single-line text field the engine drives: setEnable shows it, focuses it and raises the soft
 * keyboard, and while it is enabled each key press and release goes to the engine before normal
 * handling. Every text change, whether typed or set through setText(byte[]), reaches the engine
 * through the watcher. mChangeFilter is kept in every filter list set here and discards user edits
 * unless the field is both enabled and changeable.
 */
package com.dorvovio.jjanguplusg.spritetext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorvovio.jjanguplusg.Natives;

/**
 * The engine's text entry. Hidden and inactive until the engine enables it; while enabled, the keys
 * go to the engine and the text to Natives.getTextEdit.
 */
public class EchoEditText extends EditText {
	public static final int MODE_TEXT = 0;
	public static final int MODE_NUMBER = 1;

	private boolean mEnable = false;
	private boolean mChangable = true;
	private boolean mSettingText = false;

	// Lets a change through only while enabled and changeable, or when the engine sets the text.
	private final InputFilter mChangeFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (mSettingText || (mEnable && mChangable)) {
				// Returning null accepts the new text as typed.
				return null;
			}
			// Returning the span being replaced keeps the old text, so the edit has no effect.
			return dest.subSequence(dstart, dend);
		}
	};

	public EchoEditText(Context context) {
		super(context);
		setSingleLine(true);
		setVisibility(View.GONE);
		setEnabled(false);
		setFilters(new InputFilter[] { mChangeFilter });
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Runs for the engine's own setText too, so the engine also hears of text it set
			// itself.
			public void afterTextChanged(Editable s) {
				Natives.getTextEdit(s.toString());
			}
		});
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
		setEnabled(enable);
		setVisibility(enable ? View.VISIBLE : View.GONE);
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (enable) {
			requestFocus();
			imm.showSoftInput(this, 0);
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	public void setChangable(boolean change) {
		mChangable = change;
	}

	public void setMode(int mode) {
		setInputType(mode == MODE_NUMBER ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
	}

	public void setMaxTextSize(int size) {
		// setFilters replaces the whole list, so mChangeFilter is added again; without it, edits
		// would no longer be blocked.
		setFilters(new InputFilter[] { mChangeFilter, new InputFilter.LengthFilter(size) });
	}

	/** Shows the engine's KSC5601 text. */
	public void setText(byte[] text) {
		// The flag lets the filter pass this text; the finally clears it even if decoding fails.
		mSettingText = true;
		try {
			setText(new String(text, "KSC5601"));
			setSelection(length());
		} catch (java.io.UnsupportedEncodingException e) {
		} finally {
			mSettingText = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mEnable) {
			// 1 marks a press and 0 a release; super still runs, so the key also edits the text.
			Natives.nativeTextEnter(keyCode, 1);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mEnable) {
			Natives.nativeTextEnter(keyCode, 0);
		}
		return super.onKeyUp(keyCode, event);
	}
}
