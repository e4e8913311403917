/*
 * Forwards accelerometer readings to native code through JNI.onSensorChanged. It passes the X and
 * Y axes and always 0 for Z. The constructor only looks up the default sensor. Events arrive only
 * between enable, which registers for game-rate updates, and disable, which unregisters this
 * listener.
 */
package com.milerix.FinaleOfThrone;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CrazyAccelerometer implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    public CrazyAccelerometer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float X = event.values[0];
        float Y = event.values[1];
        JNI.onSensorChanged(X, Y, 0.0F);
    }

    public void enable() {
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void disable() {
        mSensorManager.unregisterListener(this);
    }
}
