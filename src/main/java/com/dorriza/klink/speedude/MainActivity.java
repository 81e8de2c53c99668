/*
 * A speed, distance and calorie tracker built on a map. onCreate shows a weight entry screen, and
 * the enter button parses the weight and calls onEnter. onEnter swaps in the main layout, starts
 * GPSManager with this activity as its callback, sets up the map and loads the saved unit and
 * follow choices. After that, each onGPSUpdate call turns the new fix into speed, average,
 * maximum, distance and calorie text, and can move the camera. Trip state sits in static fields,
 * so it lives outside any one instance. Choices are saved in the preferences file named by
 * fileName under "units", "follow" and "weights", and onClick handles the buttons of both layouts.
 */
package com.dorriza.klink.speedude;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MainActivity extends Activity implements GPSCallback,View.OnClickListener {
    private GoogleMap googleMap;
    private GPSManager gpsManager = null;
    /**
     * Highest value of reportedSpeed * 3 seen so far. It is kept before the unit factor, so
     * switching units rescales the shown maximum instead of mixing units.
     */
    static Double maximum = 0.00;
    /**
     * Running path length in kilometres. Each fix adds its leg length in metres divided by 1000.
     */
    static Float distance = 0.00f;
    /**
     * Index 0 is imperial and 1 is metric, matching checkUnits and the "units" preference ("mph"
     * gives 0, anything else gives 1).
     */
    String[] units = {" mph", " kmph"};
    String[] distanceUnits = {" miles", " km"};
    /**
     * Indexed by checkUnits alongside units and distanceUnits: 0 pairs factor 1.0 with the mph labels, 1
     * pairs 1.60934 with the kmph labels.
     */
    Float[] multi = {1.0f, 1.60934f};
    /**
     * Weight as typed. It is only converted by weights[checkWeights] inside the calorie formula,
     * so toggling the unit later changes how the same number is read.
     */
    static Float weightValue = 0.00f;
    /**
     * Sum of CHP * hours over all legs. It is shown divided by 1000, and only the reset dialog
     * sets it back to 0.
     */
    static Double totalCalories = 0.00;
    /**
     * Indexed by checkWeights. 0 (kgs) keeps the weight as is and 1 (lbs) scales it, so 150
     * entered as lbs counts as 150 * 0.453592 = 68.04.
     */
    Float[] weights = {1.00f, 0.453592f};
    /**
     * These defaults are overwritten before use: weightsCheck sets checkWeights in onCreate, and
     * unitsCheck sets checkUnits in onEnter.
     */
    int checkUnits = 1, checkWeights = 1;
    /**
     * Camera zoom used while following, either 17 or 19. The zoom button switches it, and it is
     * not saved to preferences.
     */
    static int checkZoom = 17;
    /**
     * Millisecond clock readings. initialTime is when the previous fix was handled and startTime
     * is when the first fix arrived.
     */
    static Long initialTime, startTime;
    /**
     * start is the first fix and previous is the last one handled. previous being null is how
     * onGPSUpdate recognises the first fix.
     */
    static Location start, previous;
    Boast boast;
    public static String fileName;
    /**
     * Mirrors the "follow" preference and is read on every fix to decide whether the camera tracks
     * the user.
     */
    boolean follow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weight_dialog);

        //Load data from other settings
        weightsCheck();

        Button enterButton = (Button) findViewById(R.id.enter);
        Button weightButton = (Button) findViewById(R.id.weightToggler);
        enterButton.setOnClickListener(this);
        weightButton.setOnClickListener(this);

    }

    /**
     * Reached only from the enter button, after a weight has been parsed. setContentView must run
     * first, because initializeMap, followCheck and the findViewById calls below all look up views
     * in activity_main.
     */
    protected void onEnter() {
        setContentView(R.layout.activity_main);


        //Create speed and distance reading modules
        gpsManager = new GPSManager();
        gpsManager.startListening(getApplicationContext());
        gpsManager.setGPSCallback(this);

        //Initialize a map fragment
        try {
            // Any exception during map setup is swallowed and can leave googleMap null.
            // onGPSUpdate and the map button both check for that.
            initializeMap();
        } catch (Exception e) {
            boast.makeText(getApplicationContext(), "exception", Toast.LENGTH_SHORT).show();
        }


        //Load data from other settings
        unitsCheck();
        followCheck();


        //Assign buttons
        ImageView mapButton = (ImageView) findViewById(R.id.mapButton);
        ImageView navButton = (ImageView) findViewById(R.id.navButton);
        ImageView speedButton = (ImageView) findViewById(R.id.speedButton);
        ImageView zoomButton = (ImageView) findViewById(R.id.zoomButton);
        ImageView resetButton = (ImageView) findViewById(R.id.resetButton);
        TextView options = (TextView) findViewById(R.id.options);
        mapButton.setOnClickListener(this);
        navButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        options.setOnClickListener(this);

    }

    /**
     * Any stored value other than "no" counts as on. A missing key defaults to "no", so following
     * starts off until the nav button turns it on.
     */
    private void followCheck() {

        SharedPreferences settings = getSharedPreferences(fileName, 0);
        String value = settings.getString("follow", "no");
        ImageView navButton;
        navButton = (ImageView) findViewById(R.id.navButton);
        if (value.equals("no")) {
            follow = false;
            navButton.setImageResource(R.drawable.nav_icon_off);
        } else {
            follow = true;
            navButton.setImageResource(R.drawable.nav_icon_on);
        }
    }

    /**
     * Only an exact "kmph" selects index 1. A missing key also gives "kmph", so metric is the
     * default and any other value falls back to imperial.
     */
    private void unitsCheck() {
        SharedPreferences settings = getSharedPreferences(fileName, 0);
        String value = settings.getString("units", "kmph");
        if (value.equals("kmph"))
            checkUnits = 1;
        else
            checkUnits = 0;
    }

    /**
     * Has to run after setContentView(R.layout.weight_dialog), because it sets the hint on the
     * weight field of that layout. A missing key means kgs (index 0).
     */
    private void weightsCheck() {
        EditText enterWeight;
        enterWeight = (EditText) findViewById(R.id.weight);
        SharedPreferences settings = getSharedPreferences(fileName, 0);
        String textValue = settings.getString("weights", "kgs");
        if (textValue.equals("kgs")) {
            checkWeights = 0;
            enterWeight.setHint("Enter your weight (in kgs)");
        } else {
            checkWeights = 1;
            enterWeight.setHint("Enter your weight (in lbs)");
        }
    }

    /**
     * Fetches the map at most once. If getMap returns null, a toast is shown and googleMap stays
     * null, so a later call would try again.
     */
    private void initializeMap() {
        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().
                    findFragmentById(R.id.map)).getMap();
            if (googleMap == null) {
                boast.makeText(getApplicationContext(), "Google Maps cannot be started", Toast.LENGTH_SHORT).show();
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public void onGPSUpdate(Location location) {
        // The first fix only sets the baselines for position and time. Nothing is displayed until
        // the second fix.
        if (previous == null) {
            start = previous = location;
            startTime = initialTime = System.currentTimeMillis();
            boast.makeText(getApplicationContext(), "Waiting for location...", Toast.LENGTH_SHORT).show();
        } else {

            Long finalTime = System.currentTimeMillis();

            // Seconds with their fraction: two fixes in the same millisecond give 0, which turns the
            // per-leg speed into Infinity, or NaN when the leg length is also 0.
            Double timeChange = (finalTime - initialTime) / 1000.0;   //secs
            Double totalTime = (finalTime - startTime) / 1000.0;   //secs

            // distanceTo gives metres. The leg runs from the previous handled fix to this one.
            Float distanceChangeLocal = previous.distanceTo(location);

            Float distanceFromStart = start.distanceTo(location);
            // Distance adds up per leg, while distanceFromStart is straight-line from the first fix, so
            // average speed uses displacement, not path length.
            distance += distanceChangeLocal / 1000;

            // Android reports this in metres per second. Both the current and maximum speeds shown
            // are based on it, not on the measured leg.
            double reportedSpeed = location.getSpeed();

            // For example, 5 m/s with checkUnits 1 gives 5 * 1.60934 * 3 = 24.14.
            String speedText = String.format("%.2f", (reportedSpeed * multi[checkUnits] * 3));
            // Never displayed. It is only checked below for "Infinity" and "NaN", which
            // String.format writes for non-finite values, to detect a leg with zero elapsed time.
            String legSpeedText = String.format("%.2f", (distanceChangeLocal / timeChange) * multi[checkUnits] * 3);
            // With zero elapsed time and zero displacement this becomes "NaN", which is replaced
            // by "0.00" below.
            String averageSpeedText = String.format("%.2f", (distanceFromStart / totalTime) * multi[checkUnits] * 3);

            // A cubic in reportedSpeed times the weight after the unit factor. At speed 0 only the
            // constant remains, so 70 kg with checkWeights 0 gives 1.4577 * 70 = 102.04.
            double CHP = (0.981604 * Math.pow(reportedSpeed, 3.00) - 2.28744 * Math.pow(reportedSpeed, 2.00) + (3.1356 * reportedSpeed) + 1.4577) * weightValue * weights[checkWeights];
            // Dividing seconds by 3600 makes this CHP times hours. For example, 102.04 over a 2 s
            // leg adds 0.0567. A zero-length time step adds nothing.
            totalCalories += (CHP * timeChange) / 3600;

            TextView speed = (TextView) findViewById(R.id.speed);
            TextView maxSpeed = (TextView) findViewById(R.id.maxSpeed);
            TextView avgSpeed = (TextView) findViewById(R.id.averageSpeed);
            TextView distanceText = (TextView) findViewById(R.id.distance);
            TextView calories = (TextView) findViewById(R.id.calories);

            // The camera moves only when following is on, a map exists and the fix is more than 2
            // m in a straight line from the first fix.
            if (follow && googleMap != null) {
                if (distanceFromStart > 2) {
                    // Degrees from the previous fix toward this one, so the tilted camera points
                    // along the direction of travel.
                    float bearing = previous.bearingTo(location);
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(checkZoom)
                            .tilt(50)
                            .bearing(bearing)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }

            // Skip speed updates when no time has passed since the last fix
            if (!legSpeedText.equals("Infinity")) {

                // "NaN" here means both the leg length and the time were 0, so zero is shown
                // instead of the reported speed.
                if (legSpeedText.equals("NaN"))
                    speed.setText("0.00" + units[checkUnits]);
                else
                    speed.setText(speedText + units[checkUnits]);
                if (averageSpeedText.equals("NaN"))
                    averageSpeedText = "0.00";
                avgSpeed.setText(averageSpeedText + units[checkUnits]);
                // Updated only when elapsed time was non-zero, because it sits inside the Infinity
                // guard.
                if (maximum < (reportedSpeed * 3))
                    maximum = reportedSpeed * 3;
                String MaxSpeed = String.format("%.2f", (maximum * multi[checkUnits])) + units[checkUnits];

                maxSpeed.setText(MaxSpeed);
            }

            // Kilometres to miles, then scaled like the speeds: miles in imperial, km in metric.
            String dis = String.format("%.2f", (distance / multi[1] * multi[checkUnits])) + distanceUnits[checkUnits];
            distanceText.setText(dis);

            // Dividing by 1000 sets the scale of the displayed figure, printed with three
            // decimals.
            double cal = (totalCalories / 1000);
            String totcal = String.format("%.3f", cal) + " Cal";
            calories.setText(totcal);

            // Baselines move forward only after every use of previous above (distanceTo,
            // bearingTo), so the next leg is measured from this fix.
            initialTime = finalTime;
            previous = location;
        }
    }

    @Override
    public void onClick(View v) {
        // The units value is read once here, for the speed button. The other cases read their own
        // keys.
        SharedPreferences settings = getSharedPreferences(fileName, 0);
        String value = settings.getString("units", "kmph");
        switch (v.getId()) {
            // The toggle follows the stored preference, not checkUnits. commit writes
            // synchronously, and the new units appear from the next fix.
            case R.id.speedButton:
                if (value.equals("kmph")) {
                    SharedPreferences settings2 = getSharedPreferences(fileName, 0);
                    SharedPreferences.Editor editor = settings2.edit();
                    editor.putString("units", "mph");
                    editor.commit();
                    checkUnits = 0;
                    boast.makeText(getApplicationContext(), "Set to imperial units", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences settings2 = getSharedPreferences(fileName, 0);
                    SharedPreferences.Editor editor = settings2.edit();
                    editor.putString("units", "kmph");
                    editor.commit();
                    checkUnits = 1;
                    boast.makeText(getApplicationContext(), "Set to metric units", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mapButton:
                // Without a map (see initializeMap) there is no map type to change.
                if (googleMap == null)
                    break;
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID)
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                else
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                boast.makeText(getApplicationContext(), "Map type changed", Toast.LENGTH_SHORT).show();
                break;
            // Turning on takes effect at once. Turning off waits for the Yes button of a
            // confirmation dialog, and No leaves everything unchanged. navButton is final so the
            // dialog listener can use it.
            case R.id.navButton:
                String navigation = settings.getString("follow", "no");
                final ImageView navButton = (ImageView) findViewById(R.id.navButton);
                if (navigation.equals("no")) {
                    SharedPreferences follow2 = getSharedPreferences(fileName, 0);
                    SharedPreferences.Editor editor = follow2.edit();
                    editor.putString("follow", "yes");
                    editor.apply();
                    follow = true;
                    navButton.setImageResource(R.drawable.nav_icon_on);
                    boast.makeText(getApplicationContext(), "Navigation turned ON", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog stopNavigation = new AlertDialog.Builder(MainActivity.this).create();
                    stopNavigation.setTitle("Stop Navigation?");
                    stopNavigation.setMessage("Are you sure to stop navigation?");
                    stopNavigation.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences settings = getSharedPreferences(fileName, 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("follow", "no");
                            editor.apply();
                            follow = false;
                            navButton.setImageResource(R.drawable.nav_icon_off);
                            boast.makeText(getApplicationContext(), "Navigation turned OFF", Toast.LENGTH_SHORT).show();
                        }
                    });
                    stopNavigation.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    stopNavigation.show();

                }
                break;
            // Only the in-memory static value and the icon change. The new zoom applies at the
            // next camera move in onGPSUpdate.
            case R.id.zoomButton:
                ImageView zoomB = (ImageView) findViewById(R.id.zoomButton);
                if (checkZoom == 17) {
                    checkZoom = 19;
                    zoomB.setImageResource(R.drawable.zoom_icon_on);
                    boast.makeText(getApplicationContext(), "Zoom during Navigation: Close", Toast.LENGTH_SHORT).show();
                } else {
                    checkZoom = 17;
                    zoomB.setImageResource(R.drawable.zoom_icon_off);
                    boast.makeText(getApplicationContext(), "Zoom during Navigation: Wide", Toast.LENGTH_SHORT).show();
                }
                break;
            // Only the button labelled Yes clears totalCalories. Distance, maximum and the fix
            // baselines are not touched.
            case R.id.resetButton:
                AlertDialog resetCalories = new AlertDialog.Builder(MainActivity.this).create();
                resetCalories.setTitle("Reset calorie count?");
                resetCalories.setMessage("Are you sure to reset the calorie count?\nCalories burnt shall be set to 0.");
                resetCalories.setButton(DialogInterface.BUTTON_NEGATIVE, "Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        totalCalories = 0.00;
                        boast.makeText(getApplicationContext(), "Calorie count has been reset", Toast.LENGTH_SHORT).show();
                    }
                });
                resetCalories.setButton(DialogInterface.BUTTON_POSITIVE, "No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                resetCalories.show();
                break;
            // Shows a fixed help text, and its single button only closes the dialog.
            case R.id.options:
                AlertDialog about = new AlertDialog.Builder(MainActivity.this).create();
                about.setTitle("About Speedude");
                about.setMessage("Created and Designed by\nJordan Blake\n\nVersion 1.0\n\n" +
                        "For suggestions regarding future updates email me at\n" +
                        "jordan.blake@mail.example\n\n" +
                        "Click the buttons to toggle unit of measurement, map type, " +
                        "navigation, zoom during navigation or to reset calorie count\n\n" +
                        "On the map:\nPinch to zoom\nDrag with one finger to pan\n" +
                        "Drag with two fingers to tilt\nRotate with two fingers to change orientation");
                about.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                about.show();
                break;
            // Reads the stored "weights" value, not checkWeights, and flips the preference, the
            // index and the hint together. A number already typed is not converted, only read in
            // the new unit.
            case R.id.weightToggler:
                EditText enterWeight2;
                enterWeight2 = (EditText) findViewById(R.id.weight);
                SharedPreferences settings3 = getSharedPreferences(fileName, 0);
                String textValue = settings3.getString("weights", "kgs");
                if (textValue.equals("kgs")) {
                    enterWeight2.setHint("Enter your weight (in lbs)");
                    checkWeights = 1;
                    SharedPreferences settings2 = getSharedPreferences(fileName, 0);
                    SharedPreferences.Editor editor = settings2.edit();
                    editor.putString("weights", "lbs");
                    editor.commit();
                } else {
                    enterWeight2.setHint("Enter your weight (in kgs)");
                    checkWeights = 0;
                    SharedPreferences settings2 = getSharedPreferences(fileName, 0);
                    SharedPreferences.Editor editor = settings2.edit();
                    editor.putString("weights", "kgs");
                    editor.commit();
                }
                break;
            case R.id.enter:
                EditText enterWeight;
                enterWeight = (EditText) findViewById(R.id.weight);
                // Empty text, or text that is no number (such as a lone "."), is rejected.
                if (enterWeight.getText().toString().length() == 0) {
                    enterWeight.setError("Weight is required to calculate calories");
                } else {
                    // weightValue changes only when parsing succeeds. On failure the break keeps
                    // the weight screen up with the error shown.
                    try {
                        weightValue = Float.parseFloat(enterWeight.getText().toString());
                    } catch (NumberFormatException e) {
                        enterWeight.setError("Weight is required to calculate calories");
                        break;
                    }
                    // From here on the weight layout is gone, so the weight views cannot be found
                    // by later lookups.
                    onEnter();
                }
                break;
        }

    }

    /**
     * gpsManager is still null if no weight was ever entered, hence the check. The static trip
     * fields are left as they are.
     */
    @Override protected void onDestroy() {
        if (gpsManager!=null) {
            gpsManager.stopListening();
            gpsManager.setGPSCallback(null);
            gpsManager = null;
        }
        super.onDestroy();
    }


    @Override public void onPause() {
        super.onPause();
    }


}
