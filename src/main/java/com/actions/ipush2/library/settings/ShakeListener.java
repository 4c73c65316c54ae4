/*
 * Compares each accelerometer reading with the previous one and calls the OnShakeListener when the
 * change is large enough and the last shake is over a second old. start registers at game rate,
 * but only if the device has that sensor. stop unregisters and clears the stored reading, so the
 * first event after a restart is not compared with a stale one.
 */
package com.actions.ipush2.library.settings;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the device: a change of acceleration between two readings above
 * SHAKE_THRESHOLD, at most once every SHAKE_INTERVAL ms.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float SHAKE_THRESHOLD = 12f;
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private boolean hasLast = false;
	private long lastShakeTime = 0;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		hasLast = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (hasLast) {
			// Distance between the two acceleration vectors in m/s²; for example, going from (0,
			// 0, 9.8) to (8, 9, 9.8) gives sqrt(64 + 81) ≈ 12.04, just over the threshold of 12.
			double change = Math.sqrt((x - lastX) * (x - lastX) + (y - lastY) * (y - lastY)
					+ (z - lastZ) * (z - lastZ));
			long now = System.currentTimeMillis();
			if (change > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
				// The time is recorded even when no listener is set, so the one-second gap still
				// applies.
				lastShakeTime = now;
				if (onShakeListener != null) {
					onShakeListener.onShake();
				}
			}
		}
		// Every reading becomes the new baseline, including one that triggered a shake.
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
