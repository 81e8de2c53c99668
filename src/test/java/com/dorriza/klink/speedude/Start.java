/*
 * Plays a ride script against MainActivity under Robolectric, where each line is a verb and an
 * argument: type a weight, tap a view by its id name, answer a dialog, wait, send a GPS fix, save
 * a screenshot or close the activity. After each step the main looper is idled and the whole view
 * tree is printed, followed by any toast new since the last step and any dialog still showing. The
 * static answer, fix and idle helpers are shared with MainActivityTest.
 */
package com.dorriza.klink.speedude;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Speedude's launcher on its host, Robolectric: starts MainActivity and plays the ride file named by
 * -Dride, one step a line, printing the screen after each. Run as: mvn -q test -Dtest=Start -Dride=ride.txt
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private MainActivity activity;
    /**
     * How many toasts had been shown at the last print, so each new toast is printed once.
     */
    private int toasts;

    @Test
    public void ride() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("ride")))) {
            // Splits at the first space only: "fix 0.0009 0 10" gives the verb fix and the
            // argument "0.0009 0 10"; a verb alone gets an empty argument.
            String[] step = line.trim().split(" ", 2);
            String arg = step.length > 1 ? step[1] : "";
            switch (step[0]) {
                case "type":
                    ((EditText) activity.findViewById(R.id.weight)).setText(arg);
                    break;
                case "tap":
                    // Looks the id up by its resource name, so "tap enter" clicks R.id.enter.
                    activity.findViewById(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()))
                            .performClick();
                    break;
                case "answer":
                    answer(arg);
                    break;
                case "wait":
                    // The argument is in seconds: "wait 1.2" idles the looper 1200 ms ahead,
                    // moving the app's clock between fixes.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
                    break;
                case "fix":
                    String[] fix = arg.split(" ");
                    // Latitude, longitude and speed in m/s, separated by single spaces.
                    fix(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), Float.parseFloat(fix[2]));
                    break;
                case "shot":
                    shot(arg);
                    break;
                case "close":
                    controller.pause().stop().destroy();
                    break;
                default:
                    // Unknown verbs and blank lines skip the idling and printing below.
                    continue;
            }
            idle();
            System.out.println("> " + line.trim());
            print(activity.getWindow().getDecorView());
            // Counting shown toasts, rather than comparing texts, still reports a new toast whose
            // text matches the last one.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // A dismissed dialog stays the latest one, so it is printed only while still showing.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing())
                System.out.println(("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage())
                        .replace("\n", " | "));
        }
    }

    /** Presses the button with this label on the latest dialog. The tests use it too. */
    static void answer(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the positive button, then the negative one, and clicks each whose label matches
        // exactly; a dialog must have been shown before, since the latest one is used directly.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().toString().equals(label))
                button.performClick();
        }
        idle();
    }

    /** Gives a GPS fix, speed in m/s, to the LocationManager that GPSManager listens to. The tests use it too. */
    static void fix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        // Robolectric's SystemClock advances only as the main looper is idled forward, so fixes
        // sent with no wait between them share one elapsed time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager passes the fix to the listeners registered for the GPS
        // provider, such as GPSManager's; idling then runs any delivery posted to the main looper.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shot(String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Needs a laid-out decor view; the NATIVE graphics mode makes the drawing produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            TextView text = (TextView) view;
            // An empty view prints its hint instead, so the weight field reads as its prompt until
            // something is typed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint: " + text.getHint() + ")";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
                    + shown.replace("\n", " | ") + (text.getError() != null ? " [" + text.getError() + "]" : ""));
        }
        // Walks the tree depth first, so the lines follow the layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
