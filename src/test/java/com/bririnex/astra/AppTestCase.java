package com.bririnex.astra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.bririnex.astra.gui.AstraApplication;
import com.bririnex.astra.gui.AstraMainActivity;
import com.bririnex.astra.gui.fm.AdjustSuccessFragment;
import com.bririnex.astra.utils.AppPreferenceManager;
import com.bririnex.astrabl.entities.Installation;
import com.cyrotor.installationparabole.R;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: the real application from the manifest, helpers to run the main
 * looper, click, feed sensors, and a reset of the process-wide singletons after each test (one
 * process runs all the tests, while the app expects one per start).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<AstraMainActivity> mainController;

    @After
    public void resetProcessState() {
        ReflectionHelpers.setStaticField(AppPreferenceManager.class, "mAppPreferenceManager", null);
        ReflectionHelpers.setStaticField(Installation.class, "instance", null);
        ReflectionHelpers.setStaticField(AdjustSuccessFragment.class, "PDFBoxInitialized", false);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets timers and background work of the app run in real time, then runs the main looper. */
    protected static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected Installation installation() {
        return AppPreferenceManager.getInstance(app).getActiveInstallation();
    }

    protected Tracker tracker() {
        return ((AstraApplication) app).getDefaultTracker();
    }

    /** Starts the main activity with the localization popup already answered. */
    protected AstraMainActivity startMain() {
        AppPreferenceManager.getInstance(app).setGeolocalizationPopupShowed(true);
        mainController = Robolectric.buildActivity(AstraMainActivity.class).setup();
        idle();
        return mainController.get();
    }

    /** The main activity with a GPS position in Paris, past the localization screen's Next. */
    protected AstraMainActivity startMainAtParis() {
        AstraMainActivity activity = startMain();
        installation().setUserLatitude(48.85);
        installation().setUserLongitude(2.35);
        click(shown(activity).getView().findViewById(R.id.rightBtn));
        return activity;
    }

    protected static Fragment shown(AstraMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    protected void sendSensor(Sensor sensor, long timestamp, float... values) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp).setValues(values).build());
    }
}
