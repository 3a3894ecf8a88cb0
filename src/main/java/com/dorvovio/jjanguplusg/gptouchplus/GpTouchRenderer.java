/*
 * Draws each frame in two layers: onDrawFrame paces itself to Natives.mAnimationInterval, lets
 * nativeRender draw the scene, then drawLabels draws the text queued for this frame as textured
 * quads. initLabelMultiText turns text sets into bitmaps and keeps them by labelType, while
 * drawLabelText only queues a position. The queue is emptied after each frame, so a label must be
 * asked for again every frame to stay visible. The label map, the draw queue and the list of
 * textures to delete are guarded by this object's lock, and texture ids are created and deleted
 * only inside drawLabels, so the other label methods make no GL calls.
 */
package com.dorvovio.jjanguplusg.gptouchplus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;

import com.dorvovio.jjanguplusg.Natives;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the game view: the engine draws each frame, then the text labels that the engine
 * asked for during that frame are drawn over it. Labels are drawn with Canvas/Paint into a bitmap
 * off the GL thread; only the texture upload and the quads are GL work, done in onDrawFrame.
 */
public class GpTouchRenderer implements GLSurfaceView.Renderer {

	/** The GL view's renderer, which the engine's label calls reach. */
	public static GpTouchRenderer mRenderer = null;

	/**
	 * nanoTime stamp taken after the last pacing wait; it is only updated while the interval is
	 * positive.
	 */
	private long mLastFrameTime = 0;
	/**
	 * Surface size in pixels from onSurfaceChanged, used as the bounds of the label projection.
	 */
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	/**
	 * One text line drawn once into its own bitmap; textureId 0 means it has no texture on the
	 * current surface yet.
	 */
	private static class Label {
		final Bitmap bitmap;
		final int width;
		int textureId = 0;

		Label(String text, Paint paint) {
			// Measured advance width rounded up; getLabelTextWidth reports this value, even when
			// it is 0 and the bitmap is 1 pixel wide.
			width = (int) Math.ceil(paint.measureText(text));
			// Ascent is negative, so the height spans ascent to descent: for ascent -20 and
			// descent 5 it is 25.
			int height = (int) Math.ceil(paint.descent() - paint.ascent());
			// Each side is at least 1 because createBitmap rejects zero sizes, which an empty text
			// would give.
			bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
			// Putting the baseline at -ascent places the tops of the tallest glyphs at row 0.
			new Canvas(bitmap).drawText(text, 0, -paint.ascent(), paint);
		}
	}

	/**
	 * One queued request to draw a label with its top-left corner at surface pixel x, y.
	 */
	private static class LabelDraw {
		final Label label;
		final int x;
		final int y;

		LabelDraw(Label label, int x, int y) {
			this.label = label;
			this.x = x;
			this.y = y;
		}
	}

	// Label sets by labelType; the draws asked for in this frame; textures to free on the GL thread.
	private final HashMap<Integer, Label[]> mLabels = new HashMap<Integer, Label[]>();
	private final ArrayList<LabelDraw> mDraws = new ArrayList<LabelDraw>();
	private final ArrayList<Integer> mFreedTextures = new ArrayList<Integer>();

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		synchronized (this) {
			// A new surface has none of the old textures.
			for (Label[] labels : mLabels.values()) {
				for (Label label : labels) {
					label.textureId = 0;
				}
			}
			mFreedTextures.clear();
		}
		// The engine is initialized with the activity's screen size fields; the surface size
		// arrives afterwards through onSurfaceChanged.
		Natives.nativeInit(GpTouchActivity.screenWidth, GpTouchActivity.screenHeight);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		mSurfaceWidth = w;
		mSurfaceHeight = h;
		Natives.nativeResize(w, h);
	}

	public void onDrawFrame(GL10 gl) {
		// The interval is in nanoseconds: with 33,333,333 and 10 ms since the last stamp, wait is
		// 23,333,333, so the thread sleeps 23 ms and 333,333 ns.
		long interval = Natives.mAnimationInterval;
		if (interval > 0) {
			long wait = interval - (System.nanoTime() - mLastFrameTime);
			if (wait > 0) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
				}
			}
			// Stamped before rendering, so the time the engine takes to draw counts toward the
			// next frame's interval.
			mLastFrameTime = System.nanoTime();
		}
		Natives.nativeRender();
		// Labels come after the engine's frame so they lie on top of it.
		drawLabels(gl);
	}

	public void handleActionDown(int id, float x, float y) {
		// The pointer id is not passed on; only the coordinates reach the engine.
		Natives.nativeTouchesBegin(x, y);
	}

	public void handleActionUp(int id, float x, float y) {
		Natives.nativeTouchesEnd(x, y);
	}

	public void handleActionMove(int id, float x, float y) {
		Natives.nativeTouchesMove(x, y);
	}

	public void handlePurchaseState(int event, int ack) {
		Natives.nativePurchaseState(event, ack);
	}

	public void initLabelText(String text, int fontSize, int r, int g, int b, int labelType) {
		// A textCount of 1 makes a set of one label from text.
		initLabelMultiText(text, null, null, null, null, null, null, null, null, 1, fontSize, r, g, b, labelType);
	}

	public synchronized void initLabelMultiText(String text1, String text2, String text3, String text4,
			String text5, String text6, String text7, String text8, String text9, int textCount, int fontSize,
			int r, int g, int b, int labelType) {
		String[] texts = { text1, text2, text3, text4, text5, text6, text7, text8, text9 };
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontSize);
		paint.setColor(Color.rgb(r, g, b));
		// The set size is textCount clamped to 0..9: 12 gives 9 labels and -1 gives an empty set;
		// a null text becomes an empty label.
		Label[] labels = new Label[Math.max(0, Math.min(textCount, texts.length))];
		for (int i = 0; i < labels.length; i++) {
			// Every label in a set shares one Paint, so the whole set has one size and one colour.
			labels[i] = new Label(texts[i] == null ? "" : texts[i], paint);
		}
		// Deleting the old set first queues its textures for deletion and drops its pending draws;
		// without it those textures would be left with nothing to delete them.
		deleteLabelText(labelType);
		mLabels.put(labelType, labels);
	}

	/** Draws text labelIndex of the set at screen pixel x, y over the current frame. */
	public synchronized void drawLabelText(int x, int y, int labelIndex, int labelType) {
		Label label = getLabel(labelIndex, labelType);
		if (label != null) {
			// An unknown type or index is ignored; otherwise the draw waits for the next
			// drawLabels.
			mDraws.add(new LabelDraw(label, x, y));
		}
	}

	public synchronized void deleteLabelText(int labelType) {
		Label[] labels = mLabels.remove(labelType);
		if (labels == null) {
			return;
		}
		for (Label label : labels) {
			if (label.textureId != 0) {
				// Only the ids are collected here, as this may run off the GL thread; drawLabels
				// deletes them.
				mFreedTextures.add(label.textureId);
			}
		}
		// Walks backwards so removing entry i does not shift the entries still to visit; the break
		// is there because a draw holds only one label.
		for (int i = mDraws.size() - 1; i >= 0; i--) {
			for (Label label : labels) {
				if (mDraws.get(i).label == label) {
					mDraws.remove(i);
					break;
				}
			}
		}
	}

	/** The width of that text in pixels; 0 for a label that does not exist. */
	public synchronized int getLabelTextWidth(int labelID, int labelType) {
		Label label = getLabel(labelID, labelType);
		return label == null ? 0 : label.width;
	}

	private Label getLabel(int labelIndex, int labelType) {
		Label[] labels = mLabels.get(labelType);
		if (labels == null || labelIndex < 0 || labelIndex >= labels.length) {
			return null;
		}
		return labels[labelIndex];
	}

	private synchronized void drawLabels(GL10 gl) {
		// Deletions run first and happen even on frames with nothing to draw.
		if (!mFreedTextures.isEmpty()) {
			int[] ids = new int[mFreedTextures.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = mFreedTextures.get(i);
			}
			gl.glDeleteTextures(ids.length, ids, 0);
			mFreedTextures.clear();
		}
		// With no draws, no GL state is changed.
		if (mDraws.isEmpty()) {
			return;
		}
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// Top at 0 and bottom at the surface height make y grow downward, matching the pixel
		// coordinates given to drawLabelText; both matrices are pushed so the engine's are
		// restored at the end.
		gl.glOrthof(0, mSurfaceWidth, mSurfaceHeight, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Alpha blending lets the transparent pixels around the glyphs show the frame beneath.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Texture corners follow the same strip order as the vertices below (top-left,
		// bottom-left, top-right, bottom-right); v 0 is the bitmap's first row, its top.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBuffer(0, 0, 0, 1, 1, 0, 1, 1));
		for (LabelDraw draw : mDraws) {
			Label label = draw.label;
			if (label.textureId == 0) {
				// Uploaded on the label's first draw on this surface and kept for later frames
				// until it is deleted or the surface is recreated.
				label.textureId = uploadTexture(gl, label.bitmap);
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, label.textureId);
			float left = draw.x, top = draw.y;
			// The quad is the bitmap's size, so a text measured 0 wide still covers 1 pixel.
			float right = left + label.bitmap.getWidth(), bottom = top + label.bitmap.getHeight();
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, floatBuffer(left, top, left, bottom, right, top, right, bottom));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		// Cleared after drawing, so each label must be queued again for the next frame.
		mDraws.clear();
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		// State is undone in reverse order, and MODELVIEW is left as the current matrix mode.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	private static int uploadTexture(GL10 gl, Bitmap bitmap) {
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// For ARGB_8888, getByteCount is width times height times 4; the position is reset so
		// glTexImage2D reads from the first pixel.
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(pixels);
		pixels.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
		return ids[0];
	}

	private static FloatBuffer floatBuffer(float... values) {
		// Four bytes per float in native order, as GL reads it; position 0 makes GL start at the
		// first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
