package com.dorvovio.jjanguplusg.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's tilt for the engine. The orientation sensor gives pitch (values[1], positive when
 * the top edge is lowered) and roll (values[2], positive when the left edge is lowered); the
 * accelerometer reads minus gravity, so a lowered right edge gives a negative x and a lowered top
 * edge a negative y. In landscape the screen's top is the device's right edge and the screen's
 * right is the device's top edge.
 */
public class GpTouchSensor implements SensorEventListener {
	/**
	 * Values for InitGpTouchSensorOrientationType. Any value other than LANDSCAPE reads as
	 * portrait.
	 */
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;

	// Tilt below these is level: degrees for the orientation sensor, m/s^2 for the accelerometer.
	private static final float ORIENTATION_THRESHOLD = 10f;
	private static final float ACCELERATION_THRESHOLD = 2f;

	private final SensorManager mSensorManager;
	private boolean mEnabled = false;
	private int mOrientationType = ORIENTATION_PORTRAIT;

	/**
	 * The last readings, all zero until the first event. At zero no Is* method is true and the
	 * angle getters give 0.
	 */
	private final float[] mOrientation = new float[3];
	private final float[] mAcceleration = new float[3];
	private final float[] mMagneticField = new float[3];

	public GpTouchSensor(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * A sensor the device lacks is skipped, and its readings stay at zero.
	 */
	public void InitializeGpTouchSensor(boolean bOri, boolean bMag, boolean bAcc, boolean bGyr) {
		if (bOri) register(Sensor.TYPE_ORIENTATION);
		if (bMag) register(Sensor.TYPE_MAGNETIC_FIELD);
		if (bAcc) register(Sensor.TYPE_ACCELEROMETER);
		if (bGyr) register(Sensor.TYPE_GYROSCOPE);
	}

	private void register(int type) {
		Sensor sensor = mSensorManager.getDefaultSensor(type);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Unregisters this listener from every sensor at once.
	 */
	public void StopAllListener() {
		mSensorManager.unregisterListener(this);
	}

	/**
	 * While disabled, readings stop updating, and the getters answer from the last values seen.
	 */
	public void GpTouchSensorEnable(boolean b) {
		mEnabled = b;
	}

	public void InitGpTouchSensorOrientationType(int type) {
		mOrientationType = type;
	}

	public void onSensorChanged(SensorEvent event) {
		if (!mEnabled) {
			return;
		}
		float[] values;
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			values = mOrientation;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			values = mAcceleration;
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			values = mMagneticField;
			break;
		default:
			return;
		}
		// The system may reuse the event's array, so the first three values are copied out.
		System.arraycopy(event.values, 0, values, 0, 3);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private boolean isLandscape() {
		return mOrientationType == ORIENTATION_LANDSCAPE;
	}

	// Tilt of the screen's edges from the orientation sensor: positive when that edge is lowered.
	private float orientationTopDown() {
		// In landscape the screen's top is the device's right edge, and that edge lowered gives a
		// negative roll.
		return isLandscape() ? -mOrientation[2] : mOrientation[1];
	}

	private float orientationRightDown() {
		return isLandscape() ? mOrientation[1] : -mOrientation[2];
	}

	// The same from the accelerometer.
	private float accelerationTopDown() {
		// A lowered device right edge reads negative x. In landscape that edge is the screen's
		// top.
		return isLandscape() ? -mAcceleration[0] : -mAcceleration[1];
	}

	private float accelerationRightDown() {
		return isLandscape() ? -mAcceleration[1] : -mAcceleration[0];
	}

	public boolean IsTopOrientaion() {
		// For example, a portrait pitch of 15 degrees is past the 10-degree threshold, so the top
		// counts as lowered.
		return orientationTopDown() > ORIENTATION_THRESHOLD;
	}

	public boolean IsBottomOrientaion() {
		return orientationTopDown() < -ORIENTATION_THRESHOLD;
	}

	public boolean IsLeftOrientaion() {
		return orientationRightDown() < -ORIENTATION_THRESHOLD;
	}

	public boolean IsRightOrientaion() {
		return orientationRightDown() > ORIENTATION_THRESHOLD;
	}

	/** 1 when tilted right, -1 when tilted left, else 0. */
	public int GetOrientationXInc() {
		// Left and right can't both hold, since they test opposite sides of the threshold.
		return IsRightOrientaion() ? 1 : IsLeftOrientaion() ? -1 : 0;
	}

	/** 1 when tilted toward the bottom, -1 when toward the top, else 0. */
	public int GetOrientationYInc() {
		return IsBottomOrientaion() ? 1 : IsTopOrientaion() ? -1 : 0;
	}

	public boolean IsTopAcceleration() {
		return accelerationTopDown() > ACCELERATION_THRESHOLD;
	}

	public boolean IsBottomAcceleration() {
		return accelerationTopDown() < -ACCELERATION_THRESHOLD;
	}

	public boolean IsLeftAcceleration() {
		return accelerationRightDown() < -ACCELERATION_THRESHOLD;
	}

	public boolean IsRightAcceleration() {
		return accelerationRightDown() > ACCELERATION_THRESHOLD;
	}

	// Azimuth, pitch and roll in whole degrees from the accelerometer and the magnetic field.
	private int currentAngle(int index) {
		float[] rotation = new float[9];
		float[] angles = new float[3];
		// False when the readings can't give a rotation, for example when no accelerometer event
		// has been kept. Every angle is then 0.
		if (!SensorManager.getRotationMatrix(rotation, null, mAcceleration, mMagneticField)) {
			return 0;
		}
		SensorManager.getOrientation(rotation, angles);
		// These angles use the device's axes and ignore the landscape setting. For example, 0.5
		// rad rounds to 29 degrees.
		return (int) Math.round(Math.toDegrees(angles[index]));
	}

	public int GetAccelerationCurrentAzimuth() {
		return currentAngle(0);
	}

	public int GetAccelerationCurrentPitch() {
		return currentAngle(1);
	}

	public int GetAccelerationCurrentRoll() {
		return currentAngle(2);
	}
}
