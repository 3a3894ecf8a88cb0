/*
 * A GL surface view that creates and owns the renderer and forwards touches to it through
 * queueEvent, so renderer calls run on the rendering thread. A static initializer looks up
 * MotionEvent's pointer methods by reflection once. The wrapper methods call those lookups and
 * fall back to 0 when a lookup or an invocation fails. onTouchEvent follows a multi-pointer path
 * or a single-pointer path, chosen by mIsMultiTouchSupported. The multi-pointer path tracks one
 * active pointer id between a secondary down and the next up or cancel.
 */
package com.dorvovio.jjanguplusg.gptouchplus;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GpTouchGLSurfaceView extends GLSurfaceView {
	private SurfaceHolder mHolder;
	
	/**
	 * The same instance the constructor also stores in GpTouchRenderer.mRenderer. Touch handling
	 * calls it only from queued runnables.
	 */
	GpTouchRenderer mRenderer;
	
	/**
	 * Holds the pointer id tracked from a secondary pointer's down until the next up or cancel; -1
	 * means none.
	 */
	public int mActivePointerId = -1;
	/**
	 * Public and static, so it applies to every view. initCompatibility sets it to false on each
	 * path, and while it is false onTouchEvent uses the single-pointer branch.
	 */
	public static boolean mIsMultiTouchSupported = false;
	/**
	 * Reflected MotionEvent methods that take an int argument. Each stays null if its lookup
	 * failed, and then the matching wrapper returns 0.
	 */
	private static Method mGetPointerId = null;
	private static Method mFindPointerIndex = null;
	private static Method mGetX = null;
	private static Method mGetY = null;
	
	static {
		// Runs once when the class loads, before any view is constructed, so the wrappers see the
		// lookup results.
		initCompatibility();
	}

	public GpTouchGLSurfaceView(Context context) {
		super(context);
		
		// setRenderer may be called only once per view and starts the rendering thread, so the
		// renderer is fully created before it.
		mRenderer = new GpTouchRenderer();
		GpTouchRenderer.mRenderer = mRenderer;
		setRenderer(mRenderer);
		
		// Keyboard focus
		setFocusable(true);
		// Focus in touch mode lets the view receive key events after touches, not only after
		// trackball or D-pad navigation.
		setFocusableInTouchMode(true);
		requestFocus();

		// set up surface holder
		init();
		
	}
	
	private void init() {
		mHolder = getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	public static void initCompatibility() {
		try {
			// getMethod throws NoSuchMethodException when a method is absent. Fields assigned
			// before the failure keep their values, and the later ones stay null.
			mGetPointerId = MotionEvent.class.getMethod("getPointerId", new Class[] {Integer.TYPE});
			mFindPointerIndex = MotionEvent.class.getMethod("findPointerIndex", new Class[] {Integer.TYPE});
			mGetX = MotionEvent.class.getMethod("getX", new Class[] {Integer.TYPE});
			mGetY = MotionEvent.class.getMethod("getY", new Class[] {Integer.TYPE});
			
			mIsMultiTouchSupported = false;
			
		} catch (SecurityException e) {
			mIsMultiTouchSupported = false;
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			mIsMultiTouchSupported = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * A failed invocation is printed and the method returns 0, the same value as a real pointer id
	 * 0.
	 */
	public int getPointerId(MotionEvent _event, int _pointerIndex)
	{
		int _pointerId = 0;
		if (mGetPointerId != null)
		{
			try {
				_pointerId = (Integer)mGetPointerId.invoke(_event, _pointerIndex);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return  _pointerId;
	}
	
	public int findPointerIndex(MotionEvent _event, int _pointerID)
	{
		int _pointerIndex = 0;
		if (mGetPointerId != null)
		{
			try {
				_pointerIndex = (Integer)mFindPointerIndex.invoke(_event, _pointerID);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return  _pointerIndex;	
	}
	
	/**
	 * intValue truncates the float toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
	 */
	public int getX(MotionEvent event, int _id)
	{
		int _pointX = 0;
		if (mGetX != null)
		{
			try {
				_pointX = ((Float)mGetX.invoke(event, _id)).intValue();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return  _pointX;
	}
	
	public int getY(MotionEvent event, int _id)
	{
		int _pointY = 0;
		if (mGetY != null)
		{
			try {
				_pointY = ((Float)mGetY.invoke(event, _id)).intValue();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return  _pointY;
	}
	public int mPointX;
	public int mPointY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are copied into final locals before queueEvent, because the runnable runs
		// later on the rendering thread, after this method has returned and the event may have
		// been recycled.
		final int action = event.getAction();
		
		int pointerIndex = 0;
		if (mIsMultiTouchSupported)
		{
			switch (action & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{	
					final int x = (int) event.getX();
					final int y = (int) event.getY();
					
					queueEvent(new Runnable(){
						public void run() {
							mRenderer.handleActionDown(0, x, y);
						}
					});
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					// The pointer index sits in the action's second byte. For example, 0x0105
					// masks to 0x0100 and shifts right by 8 to give index 1, and its low byte 5 is
					// ACTION_POINTER_DOWN.
					pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pind = getPointerId(event, pointerIndex);
					final int x = getX(event, pind);
					final int y = getY(event, pind);
					// The new pointer's id replaces any earlier active pointer.
					mActivePointerId = pind;
					
					queueEvent(new Runnable(){
						public void run() {
							mRenderer.handleActionDown(0, x, y);
						}
					});
					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
				{
					pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pid = getPointerId(event, pointerIndex);
					// If index 0 holds pointer id 1, index 1 is read instead. For example, with
					// ids [1, 0], index 0 gives id 1, so the code switches to index 1 and reads id
					// 0.
					if ((pointerIndex == 0) && (pid == 1))
					{
						pointerIndex = 1;
						pid = getPointerId(event, pointerIndex);
					}
								
					final int x = getX(event, pid);
					final int y = getY(event, pid);
					// Any up, primary or secondary, clears the tracked pointer.
					mActivePointerId = -1;
					
					queueEvent(new Runnable(){
						public void run() {
							// Secondary pointers are reported with first argument 0, the same as
							// the primary pointer.
							mRenderer.handleActionUp(0, x, y);
						}
					});
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					if (mActivePointerId != -1)
					{
						pointerIndex = findPointerIndex(event, mActivePointerId);
						if (pointerIndex >= 0)
						{
							getX(event, pointerIndex);
							getY(event, pointerIndex);
						}
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					mActivePointerId = -1;
					break;
				}
			}
		}
		else
		{
			// Here getAction() is compared without masking, so secondary-pointer actions that
			// carry index bits match no case and are dropped. The coordinates are those of the
			// first pointer.
			final float xx = event.getX();
			final float yy = event.getY();
			
			switch (event.getAction()) {                        
			case MotionEvent.ACTION_DOWN:                                           
				queueEvent(new Runnable(){
					public void run() {
						// Float coordinates are passed, whereas the multi-pointer path passes int
						// locals.
						mRenderer.handleActionDown(0, xx, yy);
					}
				});
				break;
			case MotionEvent.ACTION_UP:
				queueEvent(new Runnable(){
					public void run() {
						mRenderer.handleActionUp(0, xx, yy);
					}
				});
				break;
			case MotionEvent.ACTION_MOVE:
				queueEvent(new Runnable(){
					public void run() {
						mRenderer.handleActionMove(0, xx, yy);
					}
				});
				break;                          
			}              
		}
		// Always returns true, so the view consumes every gesture and keeps receiving its later
		// events after ACTION_DOWN.
		return true;
	}
}
