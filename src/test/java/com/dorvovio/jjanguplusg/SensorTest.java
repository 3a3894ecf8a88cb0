/*
 * Feeds sensor events built by the test through Robolectric's sensor manager to the listeners that
 * GpTouchSensorInitialize registers, then reads Natives' static tilt, angle and enable state. Tilt
 * flags come from the orientation sensor and, separately, from the accelerometer. Orientation type
 * 1 turns them a quarter turn for landscape. Roll, pitch and azimuth come from acceleration and
 * magnetic field together. Destroying the activity unregisters every listener.
 */
package com.dorvovio.jjanguplusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {
	private ActivityController<Natives> controller;
	private ShadowSensorManager sensors;

	@Before
	public void launchAndInitialize() {
		controller = Robolectric.buildActivity(Natives.class).setup();
		// The shadow lets the test add sensors, push events and list the registered listeners.
		sensors = shadowOf((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		for (int type : new int[] { Sensor.TYPE_ORIENTATION, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER,
				Sensor.TYPE_GYROSCOPE }) {
			// All four sensors exist before GpTouchSensorInitialize runs, and each becomes the
			// default sensor that send looks up.
			sensors.addSensor(ShadowSensor.newInstance(type));
		}
		// gptouchSensor is static; clearing it drops the one left by an earlier test before
		// initializing.
		Natives.gptouchSensor = null;
		Natives.GpTouchSensorInitialize(true, true, true, true);
	}

	private void send(int type, float x, float y, float z) {
		Sensor sensor = ((SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, y, z }).build());
	}

	// Top, bottom, left, right from the orientation sensor, then from the accelerometer.
	private String tilt() {
		// For example, "T0-1/T" means top from orientation, an x change of 0, a y change of -1,
		// and top from acceleration.
		return "" + (Natives.IsGpTouchSensorTopOrientation() ? "T" : "") + (Natives.IsGpTouchSensorBottomOrientation() ? "B" : "")
				+ (Natives.IsGpTouchSensorLeftOrientation() ? "L" : "") + (Natives.IsGpTouchSensorRightOrientation() ? "R" : "")
				+ Natives.IsGpTouchSensorXInc() + Natives.IsGpTouchSensorYInc() + "/"
				+ (Natives.IsGpTouchSensorTopAcceleration() ? "T" : "") + (Natives.IsGpTouchSensorBottomAcceleration() ? "B" : "")
				+ (Natives.IsGpTouchSensorLeftAcceleration() ? "L" : "") + (Natives.IsGpTouchSensorRightAcceleration() ? "R" : "");
	}

	@Test
	public void eachTiltReadsAsItsSideInPortraitAndLandscape() {
		send(Sensor.TYPE_ORIENTATION, 0, 0, 0);
		send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
		// Flat, with gravity only on z, no side is set and both changes are 0.
		assertEquals("00/", tilt());
		// Top edge lowered: pitch up, y reading down.
		send(Sensor.TYPE_ORIENTATION, 0, 30, 0);
		send(Sensor.TYPE_ACCELEROMETER, 0, -5, 8);
		assertEquals("T0-1/T", tilt());
		send(Sensor.TYPE_ORIENTATION, 0, -30, 0);
		send(Sensor.TYPE_ACCELEROMETER, 0, 5, 8);
		assertEquals("B01/B", tilt());
		// Left edge lowered: roll up, x reading up.
		send(Sensor.TYPE_ORIENTATION, 0, 0, 30);
		send(Sensor.TYPE_ACCELEROMETER, 5, 0, 8);
		assertEquals("L-10/L", tilt());
		send(Sensor.TYPE_ORIENTATION, 0, 0, -30);
		send(Sensor.TYPE_ACCELEROMETER, -5, 0, 8);
		assertEquals("R10/R", tilt());

		// In landscape the device's right edge is the screen's top.
		Natives.GpTouchSensorOrientationType(1);
		// The last readings, which were right in portrait, now read as top without any new event.
		assertEquals("T0-1/T", tilt());
		send(Sensor.TYPE_ORIENTATION, 0, 30, 0);
		send(Sensor.TYPE_ACCELEROMETER, 0, -5, 8);
		assertEquals("R10/R", tilt());
	}

	@Test
	public void rollPitchAzimuthFromAccelerationAndMagneticField() {
		// Flat, facing magnetic north: 0 0 0; the top edge raised by 45 degrees: pitch -45.
		send(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40);
		send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
		assertEquals(0, Natives.GpTouchSensorGetCurrentAzimuth());
		assertEquals(0, Natives.GpTouchSensorGetCurrentPitch());
		assertEquals(0, Natives.GpTouchSensorGetCurrentRoll());
		// Equal y and z of 6.93 put gravity halfway between the two axes, with about 9.8 in total.
		// The negative result shows that raising the top edge gives negative pitch.
		send(Sensor.TYPE_ACCELEROMETER, 0, 6.93f, 6.93f);
		assertEquals(-45, Natives.GpTouchSensorGetCurrentPitch());
	}

	@Test
	public void disabledReadingsAreIgnoredAndDestroyUnregistersAll() {
		// While disabled, readings leave the flags alone; after re-enabling, the same reading sets
		// top.
		Natives.GpTouchSensorEnable(false);
		send(Sensor.TYPE_ACCELEROMETER, 0, -5, 8);
		assertFalse(Natives.IsGpTouchSensorTopAcceleration());
		Natives.GpTouchSensorEnable(true);
		send(Sensor.TYPE_ACCELEROMETER, 0, -5, 8);
		assertTrue(Natives.IsGpTouchSensorTopAcceleration());

		assertFalse(sensors.getListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}
}
