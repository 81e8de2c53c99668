/*
 * Robolectric tests that drive MainActivity from its weight screen to its main screen, feeding GPS
 * fixes, dialog answers and looper idling through Start's static helpers and checking the texts,
 * toasts, icons and stored settings that follow. MainActivity keeps its ride state in static
 * fields, which outlive each activity instance, so resetStatics clears them before every test.
 * Settings written within a test persist across reopened activities, which lets several tests
 * check that a value is read back. Time between fixes is made with idleFor on the main looper.
 */
package com.dorriza.klink.speedude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorriza.klink.speedude.Start.answer;
import static com.dorriza.klink.speedude.Start.fix;
import static com.dorriza.klink.speedude.Start.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Replaced by each open(), so a test that reopens the activity acts on the newest instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void resetStatics() {
        // These are static, so totals left by an earlier test would otherwise carry into the next
        // one.
        MainActivity.maximum = 0.00;
        MainActivity.distance = 0.00f;
        MainActivity.weightValue = 0.00f;
        MainActivity.totalCalories = 0.00;
        MainActivity.checkZoom = 17;
        MainActivity.initialTime = MainActivity.startTime = null;
        MainActivity.start = MainActivity.previous = null;
    }

    // Job 1
    @Test
    public void weightScreenHintNamesTheStoredUnit() {
        open();
        // With no stored unit the hint falls back to kgs; reopening after the write shows that the
        // unit is read when the screen is built.
        assertEquals("Enter your weight (in kgs)", weightField().getHint().toString());
        settings().edit().putString("weights", "lbs").commit();
        open();
        assertEquals("Enter your weight (in lbs)", weightField().getHint().toString());
    }

    // Job 2
    @Test
    public void weightTogglerFlipsAndStoresTheUnit() {
        open();
        tap(R.id.weightToggler);
        assertEquals("Enter your weight (in lbs)", weightField().getHint().toString());
        assertEquals("lbs", settings().getString("weights", null));
        tap(R.id.weightToggler);
        assertEquals("Enter your weight (in kgs)", weightField().getHint().toString());
        assertEquals("kgs", settings().getString("weights", null));
    }

    // Job 3
    @Test
    public void enterNeedsAWeightThenOpensTheMainScreen() {
        settings().edit().putString("follow", "yes").commit();
        open();
        tap(R.id.enter);
        // Both an empty field and a lone "." are refused with the same error, and the main screen,
        // marked by its speed view, does not appear.
        assertEquals("Weight is required to calculate calories", weightField().getError().toString());
        assertNull(activity.findViewById(R.id.speed));
        weightField().setText(".");
        tap(R.id.enter);
        assertEquals("Weight is required to calculate calories", weightField().getError().toString());
        assertNull(activity.findViewById(R.id.speed));

        weightField().setText("70");
        tap(R.id.enter);
        assertEquals(70f, MainActivity.weightValue, 0f);
        // The preset follow value shows here as the navigation icon already on.
        assertEquals(R.drawable.nav_icon_on, icon(R.id.navButton));
        // A first fix gives no readings yet, only the waiting toast.
        fix(0, 0, 0);
        assertEquals("Waiting for location...", ShadowToast.getTextOfLatestToast());
    }

    // Job 4
    @Test
    public void eachFixAfterTheFirstUpdatesTheReadings() {
        ride("70");
        // The first fix only marks the starting point and leaves the speed blank.
        fix(0, 0, 0);
        assertEquals("", text(R.id.speed));
        // Moves the app's clock 1.2 s forward so the next leg has elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // 0.0009 degrees of latitude is about 100 m, shown below as 0.10 km.
        fix(0.0009, 0, 10);
        assertEquals("48.28 kmph", text(R.id.speed));
        assertEquals("48.28 kmph", text(R.id.maxSpeed));
        assertEquals("400.39 kmph", text(R.id.averageSpeed));
        assertEquals("0.10 km", text(R.id.distance));
        assertEquals("0.018 Cal", text(R.id.calories));
    }

    // Job 5
    @Test
    public void unitsToggleIsStoredAndReadBack() {
        ride("70");
        // The first tap switches from the default metric units to imperial and stores mph.
        tap(R.id.speedButton);
        assertEquals("Set to imperial units", ShadowToast.getTextOfLatestToast());
        assertEquals("mph", settings().getString("units", null));
        fix(0, 0, 0);
        fix(0.0009, 0, 10);
        // The same 100 m leg reads 0.06 miles, since 100 m is about 0.062 mi.
        assertEquals("0.06 miles", text(R.id.distance));

        // The statics are not reset on this restart, so the distance already ridden carries over,
        // and the new activity must read mph back from the settings to show it as 0.06 miles.
        controller.pause().stop().destroy();
        ride("70");
        fix(0.0009, 0, 10);
        assertEquals("0.06 miles", text(R.id.distance));
        tap(R.id.speedButton);
        assertEquals("Set to metric units", ShadowToast.getTextOfLatestToast());
        assertEquals("kmph", settings().getString("units", null));
    }

    // Job 6
    @Test
    public void mapButtonTogglesHybridAndNormal() {
        ride("70");
        // The map starts hybrid, so the first tap gives normal and the second hybrid again; the
        // map stub writes its state into the map view's text.
        tap(R.id.mapButton);
        assertTrue(text(R.id.map).startsWith("normal map"));
        assertEquals("Map type changed", ShadowToast.getTextOfLatestToast());
        tap(R.id.mapButton);
        assertTrue(text(R.id.map).startsWith("hybrid map"));
    }

    // Job 7
    @Test
    public void followNavigationMovesTheCameraUntilStoppedWithYes() {
        ride("70");
        // With follow off by default, the first tap turns it on without a dialog; then a fix moves
        // the camera to that fix at zoom 17, tilt 50 and bearing 0.
        tap(R.id.navButton);
        assertEquals("Navigation turned ON", ShadowToast.getTextOfLatestToast());
        assertEquals("yes", settings().getString("follow", null));
        assertEquals(R.drawable.nav_icon_on, icon(R.id.navButton));
        fix(0, 0, 0);
        fix(0.0009, 0, 5);
        assertTrue(text(R.id.map).endsWith("camera 0.00090,0.00000 zoom 17 tilt 50 bearing 0"));

        // Turning it off asks first: No keeps yes stored, while Yes stores no and swaps the icon.
        tap(R.id.navButton);
        assertEquals("Stop Navigation?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer("No");
        assertEquals("yes", settings().getString("follow", null));
        tap(R.id.navButton);
        answer("Yes");
        assertEquals("Navigation turned OFF", ShadowToast.getTextOfLatestToast());
        assertEquals("no", settings().getString("follow", null));
        assertEquals(R.drawable.nav_icon_off, icon(R.id.navButton));
        // With follow off, a fix at 0.0018 leaves the camera on the earlier 0.0009 target.
        fix(0.0018, 0, 5);
        assertTrue(text(R.id.map).endsWith("camera 0.00090,0.00000 zoom 17 tilt 50 bearing 0"));
    }

    // Job 8
    @Test
    public void zoomButtonSetsTheFollowCameraZoom() {
        ride("70");
        tap(R.id.navButton);
        // Navigation is turned on first so that fixes move the camera whose zoom this test reads;
        // the first zoom tap gives close (zoom 19), the second wide (zoom 17).
        tap(R.id.zoomButton);
        assertEquals("Zoom during Navigation: Close", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.zoom_icon_on, icon(R.id.zoomButton));
        fix(0, 0, 0);
        fix(0.0009, 0, 5);
        assertTrue(text(R.id.map).contains("zoom 19 tilt 50"));
        tap(R.id.zoomButton);
        assertEquals("Zoom during Navigation: Wide", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.zoom_icon_off, icon(R.id.zoomButton));
        fix(0.0018, 0, 5);
        assertTrue(text(R.id.map).contains("zoom 17 tilt 50"));
    }

    // Job 9
    @Test
    public void resetSetsCaloriesToZeroOnlyOnYes() {
        ride("70");
        // Builds up 0.018 Cal for 70 kg over the standard leg.
        legOf1200Milliseconds();
        tap(R.id.resetButton);
        assertEquals("Reset calorie count?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer("No");
        // Another fix at the same spot at speed 0 refreshes the readings: the count is still 0.018
        // after No, but 0.000 after Yes.
        fix(0.0009, 0, 0);
        assertEquals("0.018 Cal", text(R.id.calories));
        tap(R.id.resetButton);
        answer("Yes");
        assertEquals("Calorie count has been reset", ShadowToast.getTextOfLatestToast());
        fix(0.0009, 0, 0);
        assertEquals("0.000 Cal", text(R.id.calories));
    }

    // Job 10
    @Test
    public void optionsOpensAboutUntilOk() {
        ride("70");
        tap(R.id.options);
        // Kept so that, after OK, the same dialog can be checked as closed.
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About Speedude", shadowOf(about).getTitle());
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Created and Designed by"));
        answer("OK");
        assertFalse(about.isShowing());
    }

    // Job 11
    @Test
    public void mapStartsHybridWithZoomGesturesAndMyLocation() {
        ride("70");
        // Straight after the weight is entered, before any fix, the map text has no camera line.
        assertEquals("hybrid map, my location on, zoom gestures on", text(R.id.map));
    }

    // Job 12
    @Test
    public void noFixReachesTheActivityAfterItStops() {
        ride("70");
        controller.pause().stop().destroy();
        // Once the activity is destroyed, a fix leaves previous null and shows no toast, not even
        // the waiting one that a first fix brings.
        fix(0, 0, 0);
        assertNull(MainActivity.previous);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // Readings: legs with no time between their fixes, where the per-leg speed is NaN or Infinity.
    @Test
    public void legsWithNoTimeBetweenFixes() {
        ride("70");
        fix(0, 0, 0);
        // Same point and same clock time as the fix before it.
        fix(0, 0, 5);
        assertEquals("0.00 kmph", text(R.id.speed));
        // 100 m covered in no time still adds to the distance, while the speed stays at 0.00.
        fix(0.0009, 0, 10);
        assertEquals("0.00 kmph", text(R.id.speed));
        assertEquals("0.10 km", text(R.id.distance));
    }

    @Test
    public void caloriesTurnPoundsIntoKilograms() {
        settings().edit().putString("weights", "lbs").commit();
        ride("70");
        legOf1200Milliseconds();
        // 70 lbs is about 31.75 kg, and 0.018 Cal x 31.75 / 70 is about 0.008 Cal.
        assertEquals("0.008 Cal", text(R.id.calories));
    }

    @Test
    public void followCameraStaysWithinTwoMetresOfTheFirstFix() {
        ride("70");
        tap(R.id.navButton);
        fix(0, 0, 0);
        // 0.00001 degrees of latitude is about 1.1 m, under the two metres in the test's name, so
        // the map text gets no camera line.
        fix(0.00001, 0, 1);
        assertEquals("hybrid map, my location on, zoom gestures on", text(R.id.map));
    }

    private void open() {
        // setup() runs create, start and resume and makes the activity visible, so its views can
        // be found and clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void ride(String weight) {
        open();
        weightField().setText(weight);
        tap(R.id.enter);
    }

    /** A first fix, then one about 100 m north at 10 m/s 1.2 s later on the app's clock. */
    private static void legOf1200Milliseconds() {
        fix(0, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        fix(0.0009, 0, 10);
    }

    private EditText weightField() {
        return activity.findViewById(R.id.weight);
    }

    private SharedPreferences settings() {
        // The same preferences file the activity uses, opened in private mode (0), so tests can
        // preset and check the stored units, weights and follow values.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.fileName, 0);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted to the main looper, such as toasts and dialogs, before
        // the test asserts.
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // The shadow keeps the resource id the drawable was loaded from, which the tests compare
        // with R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
