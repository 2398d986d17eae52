/*
 * Runs the main screen: it shows CPU, battery, RAM and storage readings, rebuilt once a second by
 * a Timer that posts updateInfo to the UI thread, and a drawer of switches that the user drags up
 * from the bottom. The touch listeners share the raw Y fields and the menuOpen and direction
 * flags: a touch-down with the menu closed draws mainLayout into a bitmap, blurs it and uses it as
 * the backdrop, moves drag the menu layout, and a release opens or closes it from the tap position
 * or the last swipe direction. Each switch writes one preference to Settings through
 * applySwitchState, which also starts StatusBarService when a switch is turned on and stops it
 * once every preference is off. onCreate must finish first, because it sets appContext,
 * preferences, the views, the listeners and the static screen sizes that everything else reads.
 */
package com.project.romk_.design;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.project.romk_.design.BatteryInfo.BatteryInfoBuilder;
import com.project.romk_.design.CpuMonitor.CpuMonitorBuilder;
import com.project.romk_.design.MemoryValue.SizeUnit;
import com.project.romk_.design.StorageInfo.StorageInfoBuilder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Every handler that sets menuOpen to true also calls menuAnimator.animate(1), and every handler
 * that sets it to false calls animate(0), so the flag and the animation target move together.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set only on a touch-down while the menu is closed. It is static, so every instance of the
     * activity shares it.
     */
    static boolean touchActive = false;
    /**
     * Filled in by onCreate from the display size and a 55dp menu height. Because they are public
     * static, the values from the latest onCreate are the ones any reader sees.
     */
    public static float screenHeight, menuHeight, menuClosedY;
    private final static Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    /**
     * Read and cleared in onResume, which then rebuilds the activity once. It is public static so
     * that code outside this activity can set it.
     */
    public static boolean needsRecreate = false;
    RelativeLayout menuLayout;
    RelativeLayout menuButtonLayout;
    RelativeLayout contentLayout;
    RelativeLayout mainLayout;
    RelativeLayout mainScreenLayout;
    FrameLayout blurLayout;
    Button menuButton;
    Button menuButton2;
    Button menuButtonDown;
    Button menuButtonDown2;
    Button settingsButton;
    ScrollView scrollView;
    /**
     * movingUp and movingDown change only in updateSwipeDirection and are both false until the
     * first move event.
     */
    boolean menuOpen, movingUp, movingDown;
    /**
     * Computed when the field is initialised. dpToPx uses the system resources, so it works before
     * onCreate runs. At 480 dpi, 40dp gives 120 px.
     */
    final int buttonOffset = (int) dpToPx(40);
    final int bottomBarHeight = (int) dpToPx(70);
    /**
     * All of these hold raw screen coordinates from getRawY, in pixels, with Y growing downward.
     */
    float touchDownY, touchUpY, touchY, lastTouchY;
    private Timer updateTimer;
    private MenuAnimator menuAnimator;
    private Settings preferences;

    /**
     * Multiplies dp by the density ratio densityDpi / 160 and rounds the result. For example, 55dp
     * at 480 dpi gives 3 × 55 = 165 px.
     */
    private static float dpToPx(float dp) {
        return Math.round(Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    /**
     * Turns a label into a lookup key by lowercasing it and replacing spaces with underscores, so
     * "Internal Avail" becomes "internal_avail".
     */
    private static String toKey(String str) {
        return str.toLowerCase().replace(' ', '_');
    }

    /**
     * Reports whether the current content view contains mainLayout. updateInfo and the blur
     * capture run only when it does.
     */
    public final boolean hasMainLayout() {
        return findViewById(R.id.mainLayout) != null;
    }

    private void setTextById(int id, String text) {
        setTextWithSuffix(id, text, "");
    }

    /**
     * A missing view is skipped without an error. A null text shows the NA string with no suffix,
     * so "50" with "%" shows "50%", while null shows only NA.
     */
    private void setTextWithSuffix(int id, String text, String suffix) {
        TextView view = (TextView) findViewById(id);
        if (view == null)
            return;

        String result;
        if (text != null)
            result = text + suffix;
        else
            result = getResources().getString(R.string.NA);
        view.setText(result);
    }

    /**
     * Attached in onCreate to all four drawer buttons. Down captures the blurred backdrop, move
     * drags the menu under the finger, and up decides between open and closed.
     */
    public View.OnTouchListener menuTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Kept so that the release can tell a tap from a drag.
                    touchDownY = event.getRawY();

                    if (!menuOpen) {
                        touchActive = true;
                        if (hasMainLayout()) {
                            if (touchActive) {
                                // Hides the content and the drawer button so the snapshot leaves
                                // them out. Both are shown again once drawing is done.
                                contentLayout.setVisibility(RelativeLayout.INVISIBLE);
                                menuButton.setVisibility(Button.INVISIBLE);

                                Context baseContext = getBaseContext();
                                Display display = ((WindowManager) baseContext.getSystemService(Context.WINDOW_SERVICE))
                                        .getDefaultDisplay();
                                DisplayMetrics metrics = new DisplayMetrics();
                                display.getMetrics(metrics);
                                int width = metrics.widthPixels;
                                int height = metrics.heightPixels;
                                // getRealMetrics overwrites the same metrics object, so width and
                                // height must be read from it first.
                                display.getRealMetrics(metrics);
                                int realHeight = metrics.heightPixels;

                                Resources resources = baseContext.getResources();
                                // These system dimensions are looked up by name. When a lookup
                                // returns 0, that bar is counted as 0 px high.
                                int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
                                int statusBarHeight = statusBarId > 0 ? resources.getDimensionPixelSize(statusBarId) : 0;
                                int navBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                                int navBarHeight = navBarId > 0 ? resources.getDimensionPixelSize(navBarId) : 0;

                                // the status bar height is subtracted unless the hidden area is not just the navigation bar
                                int heightDiff = realHeight - height;
                                // Example: height 1920, real height 2040 and navigation bar 120
                                // give a difference equal to the bar, so the visible height is
                                // 1920 minus a 72 px status bar, which is 1848. A difference of 0
                                // also takes the subtraction.
                                int visibleHeight = heightDiff != 0 && heightDiff != navBarHeight
                                        ? height : height - statusBarHeight;
                                Point screenSize = new Point(width, visibleHeight);

                                // The bitmap leaves out the bottom 70dp bar area, which is 210 px
                                // at 480 dpi, so only the part of mainLayout above it is drawn.
                                Bitmap bitmap = Bitmap.createBitmap(screenSize.x, screenSize.y - bottomBarHeight,
                                        Bitmap.Config.ARGB_8888);
                                mainLayout.draw(new Canvas(bitmap));

                                // downscale before blurring the screenshot
                                Bitmap input = Bitmap.createScaledBitmap(bitmap,
                                        Math.round(bitmap.getWidth() * 0.035f),
                                        Math.round(bitmap.getHeight() * 0.035f), false);
                                // Scaling by 0.035 makes a 1080×1638 snapshot about 38×57, which
                                // is far cheaper to blur. This line makes an output bitmap of the
                                // same size for the result.
                                Bitmap blurred = Bitmap.createBitmap(input);
                                RenderScript rs = RenderScript.create(baseContext);
                                // The U8_4 element matches the four 8-bit channels of ARGB_8888,
                                // so the allocations can be created straight from the bitmaps.
                                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                                Allocation inAlloc = Allocation.createFromBitmap(rs, input);
                                Allocation outAlloc = Allocation.createFromBitmap(rs, blurred);
                                // Radius 7 on such a small image blurs very strongly once the
                                // drawable is drawn at the full size of the view.
                                blurScript.setRadius(7f);
                                blurScript.setInput(inAlloc);
                                blurScript.forEach(outAlloc);
                                // Copies the blurred pixels back into the bitmap. The allocations,
                                // script and RenderScript context are then destroyed, because
                                // every touch-down creates new ones.
                                outAlloc.copyTo(blurred);
                                inAlloc.destroy();
                                outAlloc.destroy();
                                blurScript.destroy();
                                rs.destroy();

                                contentLayout.setVisibility(RelativeLayout.VISIBLE);
                                menuButton.setVisibility(Button.VISIBLE);

                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurred);

                                // Fades blurLayout in; setFillAfter keeps the final alpha once the
                                // animation ends.
                                Animation al = AnimationUtils.loadAnimation(MainActivity.this, R.anim.alpha_animation);
                                al.setFillAfter(true);
                                blurLayout.startAnimation(al);
                                blurLayout.setBackground(bitmapDrawable);
                            } else
                                removeBitmapInView(blurLayout);
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    // The release point is compared with the press point. A move of less than 30
                    // px either way counts as a tap, measured in raw pixels rather than dp.
                    touchUpY = event.getRawY();

                    if (touchDownY < touchUpY + 30 && touchDownY > touchUpY - 30) {
                        // A tap in the lower half of the screen opens the menu and a tap in the
                        // upper half closes it. With screenHeight 1920, a press at 1800 and
                        // release at 1810 is a tap below 960, so the menu opens.
                        if (touchUpY > screenHeight / 2) {
                            menuOpen = true;
                            menuAnimator.animate(1);
                            // Resetting to 0 means the first move after opening compares touchY
                            // with 0, and updateSwipeDirection then reports a downward move.
                            lastTouchY = 0;
                        } else {
                            menuOpen = false;
                            menuAnimator.animate(0);
                            removeBitmapInView(blurLayout);
                        }
                    } else {
                        // A drag that has set neither direction flag leaves menuOpen and the
                        // animation as they are.
                        if (movingUp) {
                            menuOpen = true;
                            menuAnimator.animate(1);
                            lastTouchY = 0;
                            break;
                        } else if (movingDown) {
                            menuOpen = false;
                            menuAnimator.animate(0);
                            removeBitmapInView(blurLayout);
                            break;
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE:

                    // For menuButtonDown and menuButton2 the finger position is moved up by
                    // buttonOffset first. In both branches the menu top is placed two menu heights
                    // above that point.
                    if (v != menuButtonDown && v != menuButton2) {
                        touchY = event.getRawY();

                        updateSwipeDirection();

                        lastTouchY = touchY;

                        // Example: touchY 1500 with menuHeight 165 px gives a translation of 1500
                        // − 330 = 1170.
                        menuLayout.setTranslationY(touchY - menuHeight * 2);
                    } else {
                        touchY = event.getRawY() - buttonOffset;

                        updateSwipeDirection();

                        lastTouchY = touchY;

                        menuLayout.setTranslationY(touchY - menuHeight * 2);
                    }

                    break;
                // A cancelled gesture has no release point, so it settles on the last swipe
                // direction without the tap test and keeps the blurred backdrop.
                case MotionEvent.ACTION_CANCEL:

                    if (movingUp) {
                        menuOpen = true;
                        menuAnimator.animate(1);
                        break;
                    } else if (movingDown) {
                        menuOpen = false;
                        menuAnimator.animate(0);
                        break;
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Compares the new sample with the previous one. Since Y grows downward, a smaller touchY
     * means the finger moved up, and an equal value leaves both flags as they were.
     */
    public final void updateSwipeDirection() {
        if (lastTouchY > touchY) {
            movingUp = true;
            movingDown = false;
        } else if (lastTouchY < touchY) {
            movingDown = true;
            movingUp = false;
        }
    }

    /**
     * Set on the scroll view. Returning true consumes its touches while the menu is open, so the
     * content cannot scroll then; when the menu is closed it returns false and the scroll view
     * handles the touch as usual.
     */
    public View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return menuOpen;
        }
    };

    /**
     * Set on the menu layout itself. It only closes the menu, when the release is more than
     * buttonOffset below the press: at 480 dpi, a press at 500 and a release at 650 pass 500 + 120
     * = 620, so it closes.
     */
    public View.OnTouchListener drawerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    touchDownY = event.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    touchUpY = event.getRawY();

                    if (touchDownY + buttonOffset < touchUpY) {
                        menuOpen = false;
                        menuAnimator.animate(0);
                        removeBitmapInView(blurLayout);
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // touchUpY here still holds the release from the previous up event, which may
                    // have come from any listener, since these fields are shared.
                    if (touchDownY < touchUpY) {
                        menuOpen = false;
                        menuAnimator.animate(0);
                        removeBitmapInView(blurLayout);
                    }

                    break;
            }

            return true;
        }
    };

    /**
     * Assigned in onCreate and used to build every reader and Settings object. The lifecycle runs
     * onCreate before onResume, so onResume can rely on it.
     */
    private Context appContext;

    private void startStatusBarService() {
        startService(new Intent(MainActivity.this, StatusBarService.class));
    }

    private void stopStatusBarService() {
        stopService(new Intent(MainActivity.this, StatusBarService.class));
    }

    /**
     * Running services are matched by class name only.
     */
    private boolean isStatusBarServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the call will report, so the
        // whole list is searched.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (StatusBarService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the preference that matches the switch id; an id not listed changes no preference but
     * still reaches the service logic below.
     */
    private void applySwitchState(int id, boolean isChecked) {
        switch (id) {
            case R.id.switchCpuUsage:
                preferences.setCpuUsage(isChecked);
                break;
            case R.id.switchCpuTemp:
                preferences.setCpuTemperature(isChecked);
                break;
            case R.id.switchRAMInPercent:
                preferences.setRamAvailPercent(isChecked);
                break;
            case R.id.switchRAMInMb:
                preferences.setRamAvailValue(isChecked);
                break;
            case R.id.switchRAMUsageInPercent:
                preferences.setRamUsagePercent(isChecked);
                break;
            case R.id.switchRAMUsageInMb:
                preferences.setRamUsageValue(isChecked);
                break;
            case R.id.switchBatteryCharge:
                preferences.setBatteryCharge(isChecked);
                break;
            case R.id.switchBatteryTemp:
                preferences.setBatteryTemperature(isChecked);
                break;
            case R.id.switchBatteryVoltage:
                preferences.setBatteryVoltage(isChecked);
                break;
            case R.id.switchInternalStorage:
                preferences.setInternalStorage(isChecked);
                break;
            case R.id.switchExternalStorage:
                preferences.setExternalStorage(isChecked);
                break;
        }

        // Turning any switch on starts the service if it is not running. Turning one off stops the
        // service only when Settings reports that every reading is disabled.
        if (isChecked) {
            if (!isStatusBarServiceRunning())
                startStatusBarService();

        } else {
            if (preferences.allDisabled() && isStatusBarServiceRunning())
                stopStatusBarService();
        }
    }

    // enables the switches whose values are available and applies the stored states
    private void initSwitchers() {
        // Holds one map of found properties per category. The upper-case keys become "cpu", "ram",
        // "battery" and "storage" through toKey below.
        LinkedHashMap<String, HashMap<String, String>> infoMap = new LinkedHashMap<>();

        CpuMonitorBuilder cpuBuilder = new CpuMonitorBuilder();
        cpuBuilder.tempUnit = preferences.temperatureUnit;
        cpuBuilder.showTempUnit = true;
        cpuBuilder.showPercent = true;
        CpuMonitor cpuInfo = cpuBuilder.build(appContext);
        infoMap.put("CPU", cpuInfo.getStats());

        MemoryReader.Builder ramBuilder = new MemoryReader.Builder();
        ramBuilder.format = SizeUnit.BYTES;
        MemoryReader ramInfo = ramBuilder.build(appContext);
        // Only readings that are not null are added, so a property the device cannot supply leaves
        // its switch untouched in the loop below.
        LinkedHashMap<String, String> ramMap = new LinkedHashMap<>();
        String ramAvail = ramInfo.availableText();
        if (ramAvail != null)
            ramMap.put("available", ramAvail);
        String ramTotal = ramInfo.totalText();
        if (ramTotal != null)
            ramMap.put("total", ramTotal);
        infoMap.put("RAM", ramMap);

        BatteryInfoBuilder batteryBuilder = new BatteryInfoBuilder();
        batteryBuilder.temperatureUnit = preferences.temperatureUnit;
        batteryBuilder.showVoltageUnit = true;
        batteryBuilder.showTemperatureUnit = true;
        BatteryInfo batteryInfo = batteryBuilder.build(appContext);
        LinkedHashMap<String, String> batMap = new LinkedHashMap<>();
        // Health is stored without a null check, but no switch below depends on it.
        batMap.put("health", batteryInfo.health());
        String batVoltage = batteryInfo.voltage();
        if (batVoltage != null)
            batMap.put("voltage", batVoltage);
        String batTemp = batteryInfo.temperature();
        if (batTemp != null)
            batMap.put("temperature", batTemp);
        String batCapacity = batteryInfo.capacity();
        if (batCapacity != null)
            batMap.put("capacity", batCapacity);
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // intent, and its technology extra is read from it. An empty value is treated the same as
        // a missing one.
        String batType = batteryInfo.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                .getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        if (batType == null || batType.isEmpty())
            batType = null;
        if (batType != null)
            batMap.put("type", batType);
        String batCharge = batteryInfo.charge();
        if (batCharge != null)
            batMap.put("charge", batCharge);
        infoMap.put("BATTERY", batMap);

        StorageInfoBuilder storageBuilder = new StorageInfoBuilder();
        storageBuilder.format = SizeUnit.GB;
        storageBuilder.showDecimals = true;
        storageBuilder.showUnit = true;
        StorageInfo storageInfo = storageBuilder.build(appContext);
        LinkedHashMap<String, String> stoMap = new LinkedHashMap<>();

        // External storage is only looked at when the internal total is known.
        if (storageInfo.internalTotal() != null) {
            stoMap.put("internal_avail", storageInfo.internalAvailable());
            stoMap.put("internal_total", storageInfo.internalTotal());

            if (storageInfo.hasExternal() && storageInfo.externalTotal() != null) {
                stoMap.put("external_avail", storageInfo.externalAvailable());
                stoMap.put("external_total", storageInfo.externalTotal());
            }
        }
        infoMap.put("STORAGE", stoMap);

        // Maps a switch view id to its stored preference. Insertion order is kept, and a repeated
        // id keeps only its last value.
        LinkedHashMap<Integer, Boolean> switchMap = new LinkedHashMap<>();

        if (infoMap.size() > 0) {
            for (Map.Entry<String, HashMap<String, String>> info : infoMap.entrySet()) {
                HashMap<String, String> values = info.getValue();

                if (values.size() > 0) {
                    String category = toKey(info.getKey()).replace("_info", "");

                    for (Map.Entry<String, String> property : values.entrySet()) {
                        String propName = toKey(property.getKey());

                        switch (category) {
                            case "cpu":
                                switch (propName) {
                                    case "usage":
                                        switchMap.put(R.id.switchCpuUsage, preferences.cpuUsage);
                                        break;
                                    case "temperature":
                                        switchMap.put(R.id.switchCpuTemp, preferences.cpuTemperature);
                                        break;
                                }
                                break;
                            case "ram":
                                switch (propName) {
                                    // RAM has four switches, and all of them are enabled by the
                                    // "available" value alone; "total" enables none.
                                    case "available":
                                        switchMap.put(R.id.switchRAMInMb, preferences.ramAvailValue);
                                        switchMap.put(R.id.switchRAMUsageInMb, preferences.ramUsageValue);
                                        switchMap.put(R.id.switchRAMInPercent, preferences.ramAvailPercent);
                                        switchMap.put(R.id.switchRAMUsageInPercent, preferences.ramUsagePercent);
                                        break;
                                }
                                break;
                            case "battery":
                                switch (propName) {
                                    case "voltage":
                                        switchMap.put(R.id.switchBatteryVoltage, preferences.batteryVoltage);
                                        break;
                                    case "temperature":
                                        switchMap.put(R.id.switchBatteryTemp, preferences.batteryTemperature);
                                        break;
                                    case "charge":
                                        switchMap.put(R.id.switchBatteryCharge, preferences.batteryCharge);
                                        break;
                                }
                                break;
                            case "storage":
                                switch (propName) {
                                    case "internal_avail":
                                        switchMap.put(R.id.switchInternalStorage, preferences.internalStorage);
                                        break;
                                    case "external_avail":
                                        switchMap.put(R.id.switchExternalStorage, preferences.externalStorage);
                                        break;
                                }
                                break;
                        }
                    }
                }
            }

            // onCreate attaches the listeners before this runs, so a setChecked call that changes
            // a switch also calls applySwitchState, which writes the preference back and may start
            // the service.
            if (!switchMap.isEmpty()) {
                for (Map.Entry<Integer, Boolean> entry : switchMap.entrySet()) {
                    Switch switchView = (Switch) findViewById(entry.getKey());

                    if (switchView != null) {
                        switchView.setClickable(true);
                        switchView.setAlpha(1f);
                        switchView.setChecked(entry.getValue());
                    }
                }
            }
        }

        // Each Switch child that is still not clickable has its preference written as false
        // through applySwitchState, which may also stop the service.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layoutForSwitchers);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Switch) {
                Switch switchView = (Switch) child;
                if (!switchView.isClickable())
                    applySwitchState(switchView.getId(), false);
            }
        }
    }

    /**
     * Called once from onCreate and then every second by the timer. It returns at once when the
     * main layout is absent.
     */
    final void updateInfo() {
        if (!hasMainLayout())
            return;

        CpuMonitorBuilder cpuBuilder = new CpuMonitorBuilder();
        cpuBuilder.tempUnit = preferences.temperatureUnit;
        cpuBuilder.showTempUnit = true;
        cpuBuilder.showPercent = true;
        CpuMonitor cpuInfo = cpuBuilder.build(appContext);
        LinkedHashMap<String, String> cpuMap = cpuInfo.getStats();

        // While the service is not running, this screen records CPU usage itself. An empty reading
        // counts as 0 and is not saved, while "37" is saved as 37.
        if (!isStatusBarServiceRunning()) {
            String usage = new CpuMonitorBuilder().build(appContext).readUsage();
            int convertedUsage = !usage.equals("") ? Integer.valueOf(usage) : 0;

            if (convertedUsage > 0) {
                new UsageStore(this);
                UsageStore.saveCpuUsage(convertedUsage);
            }
        }

        setTextById(R.id.cpuUsage, cpuInfo.getUsageText());
        // When the temperature key is missing, null is passed, so the view shows the NA string.
        setTextById(R.id.cpuTemp, cpuMap.containsKey("temperature")
                ? cpuMap.get("temperature") : null);

        BatteryInfoBuilder batteryBuilder = new BatteryInfoBuilder();
        batteryBuilder.temperatureUnit = preferences.temperatureUnit;
        batteryBuilder.showVoltageUnit = true;
        batteryBuilder.showTemperatureUnit = true;
        BatteryInfo batteryInfo = batteryBuilder.build(appContext);
        setTextById(R.id.batteryCapacity, batteryInfo.capacity());

        String health = batteryInfo.health();
        int healthRes;
        // Maps the health word to a localized string, and any other word shows the unknown-health
        // text.
        switch (health) {
            case "good":
                healthRes = R.string.health_good;
                break;
            case "dead":
                healthRes = R.string.health_dead;
                break;
            case "cold":
                healthRes = R.string.health_cold;
                break;
            case "overheat":
                healthRes = R.string.health_overheat;
                break;
            case "overvoltage":
                healthRes = R.string.health_overvoltage;
                break;
            case "NA":
                healthRes = R.string.NA;
                break;
            default:
                healthRes = R.string.health_unknown;
                break;
        }
        setTextById(R.id.batteryHealth, getResources().getString(healthRes));

        setTextById(R.id.batteryVoltage, batteryInfo.voltage());
        setTextById(R.id.batteryTemp, batteryInfo.temperature());
        // String.valueOf never returns null, so the level always gets the "%" suffix.
        setTextWithSuffix(R.id.batteryPercent, String.valueOf(BatteryInfo.readLevel(appContext)), "%");

        View batteryLayout = findViewById(R.id.BatteryView);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Reads the charging status from the same sticky battery intent. When the extra is
        // missing, -1 is used, which counts as not charging and picks the plain background.
        boolean isCharging = batteryInfo.context.registerReceiver(null, filter)
                .getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
        batteryLayout.setBackgroundResource(isCharging ? R.drawable.batterybackgroundhorizontalcharge
                : R.drawable.batterybackgroundhorizontal);

        // Two readers are built with the same MB-with-unit settings: the first supplies available,
        // used and percent, the second supplies the total.
        MemoryReader.Builder ramUsageBuilder = new MemoryReader.Builder();
        ramUsageBuilder.format = SizeUnit.MB;
        ramUsageBuilder.showUnit = true;
        MemoryReader ramUsageInfo = ramUsageBuilder.build(appContext);
        MemoryReader.Builder ramTotalBuilder = new MemoryReader.Builder();
        ramTotalBuilder.format = SizeUnit.MB;
        ramTotalBuilder.showUnit = true;
        MemoryReader ramTotal = ramTotalBuilder.build(appContext);

        setTextById(R.id.ramFree, ramUsageInfo.availableText());
        setTextById(R.id.ramCapacity, ramTotal.totalText());
        setTextWithSuffix(R.id.ramCapacityPercent, ramUsageInfo.percentUsed(), "%");
        setTextById(R.id.ramUsed, ramUsageInfo.usageText());

        StorageInfoBuilder storageBuilder = new StorageInfoBuilder();
        storageBuilder.format = SizeUnit.GB;
        storageBuilder.showDecimals = true;
        storageBuilder.showUnit = true;
        storageBuilder.precision = 1;
        StorageInfo storageInfo = storageBuilder.build(appContext);
        // Collects view id to text pairs and writes them all at the end. A null value is shown as
        // the NA string.
        SparseArray<String> values = new SparseArray<>();

        values.put(R.id.intStorageFree, storageInfo.internalAvailable());
        // the used space is computed from the raw values and then formatted
        String intStorageUsed;
        // Switches the format to RAW for a moment so that available and total come back as plain
        // numbers that Float.valueOf can parse. Both branches restore the format before anything
        // else is read or formatted.
        int currFormat = storageInfo.format;
        storageInfo.format = SizeUnit.RAW;
        String intFree = storageInfo.internalAvailable();
        String intTotal = storageInfo.internalTotal();
        if (intFree != null && intTotal != null) {
            // Example: a raw total of 64000 and free space of 20000 give 44000, which is then
            // formatted with the builder's GB, decimals, unit and precision of 1.
            MemoryValue formatter = new MemoryValue(Float.valueOf(intTotal) - Float.valueOf(intFree));
            storageInfo.format = currFormat;
            intStorageUsed = formatter.format(storageInfo.format, storageInfo.showDecimals,
                    storageInfo.showUnit, storageInfo.precision);
        } else {
            storageInfo.format = currFormat;
            intStorageUsed = null;
        }
        values.put(R.id.intStorageUsed, intStorageUsed);
        // Read after the format is restored, so it uses the GB settings like the free value.
        values.put(R.id.intStorageTotal, storageInfo.internalTotal());

        // Without external storage the whole external row is hidden and no external values are
        // collected.
        if (!storageInfo.hasExternal()) {
            RelativeLayout extLayout = (RelativeLayout) findViewById(R.id.extStorageLayout);
            extLayout.setVisibility(RelativeLayout.GONE);
        } else {

            values.put(R.id.extStorageFree, storageInfo.externalAvailable());
            String extStorageUsed = null;
            if (storageInfo.hasExternal()) {
                currFormat = storageInfo.format;
                storageInfo.format = SizeUnit.RAW;
                String extFree = storageInfo.externalAvailable();
                String extTotal = storageInfo.externalTotal();
                if (extFree != null && extTotal != null) {
                    MemoryValue formatter = new MemoryValue(Float.valueOf(extTotal) - Float.valueOf(extFree));
                    storageInfo.format = currFormat;
                    extStorageUsed = formatter.format(storageInfo.format, storageInfo.showDecimals,
                            storageInfo.showUnit, storageInfo.precision);
                } else {
                    storageInfo.format = currFormat;
                }
            }
            values.put(R.id.extStorageUsed, extStorageUsed);
            values.put(R.id.extStorageTotal, storageInfo.externalTotal());
        }

        // The size is read once, and each pair goes through setTextById, so missing views are
        // skipped.
        int valuesSize = values.size();
        for (int i = 0; i < valuesSize; i++)
            setTextById(values.keyAt(i), values.valueAt(i));
    }

    /**
     * Resolves each switch id by name at run time. A name that does not resolve gives 0 and is
     * skipped, and each found switch sends its changes to applySwitchState.
     */
    private void setupSwitchListeners() {
        String[] switchNames = {
                "switchCpuUsage", "switchCpuTemp", "switchRAMInPercent",
                "switchRAMInMb", "switchRAMUsageInPercent", "switchRAMUsageInMb",
                "switchBatteryTemp", "switchBatteryVoltage", "switchBatteryCharge",
                "switchInternalStorage", "switchExternalStorage"
        };
        for (String switchName : switchNames) {
            Integer switchId = getResources().getIdentifier(switchName, "id", getPackageName());
            if (switchId > 0) {
                Switch switchView = (Switch) findViewById(switchId);
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        applySwitchState(button.getId(), isChecked);
                    }
                });
            }
        }
    }

    /**
     * Settings is rebuilt on every resume so that values saved elsewhere, such as in
     * SettingsActivity, are read again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        preferences = new Settings(appContext);

        // The flag is cleared before recreate so that the new instance's onResume does not rebuild
        // again.
        if (needsRecreate) {
            needsRecreate = false;
            recreate();
        }
    }

    /**
     * The order matters: the content view must be set before any findViewById, appContext before
     * anything that reads it, and preferences before updateInfo and initSwitchers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = getApplicationContext();
        menuAnimator = new MenuAnimator(this);

        onWindowFocusChanged(true);

        menuLayout = (RelativeLayout) findViewById(R.id.layoutMenu);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        mainScreenLayout = (RelativeLayout) findViewById(R.id.mainScreen);
        menuButtonLayout = (RelativeLayout) findViewById(R.id.layoutForMenuButton);
        menuButton = (Button) findViewById(R.id.buttonMenuDrawer);
        menuButton2 = (Button) findViewById(R.id.buttonMenuDrawer2);
        menuButtonDown = (Button) findViewById(R.id.buttonMenuDrawerDown);
        menuButtonDown2 = (Button) findViewById(R.id.buttonMenuDrawerDown2);
        settingsButton = (Button) findViewById(R.id.btnSett);
        contentLayout = (RelativeLayout) findViewById(R.id.layoutForContent);
        blurLayout = (FrameLayout) findViewById(R.id.blurFragment);
        scrollView = (ScrollView) findViewById(R.id.myScrollView);

        menuButton.setOnTouchListener(menuTouchListener);
        menuButtonDown.setOnTouchListener(menuTouchListener);
        menuButton2.setOnTouchListener(menuTouchListener);
        menuButtonDown2.setOnTouchListener(menuTouchListener);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        menuLayout.setOnTouchListener(drawerTouchListener);
        scrollView.setOnTouchListener(blockTouchListener);

        // The display size gives screenHeight, which the tap test uses as its half-screen limit.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        screenHeight = size.y;

        menuHeight = dpToPx(55);
        menuClosedY = screenHeight - menuHeight;

        // Example: screenHeight 1920 and menuHeight 165 give menuClosedY 1755, and subtracting 2 ×
        // 120 px of buttonOffset starts the menu at 1515.
        menuLayout.setTranslationY(menuClosedY - buttonOffset * 2);

        getSupportFragmentManager().beginTransaction().commit();
        getSupportFragmentManager().beginTransaction().commit();

        setupSwitchListeners();

        preferences = new Settings(appContext);

        if (hasMainLayout()) {
            CpuMonitor cpuInfo = new CpuMonitorBuilder().build(appContext);
            LinkedHashMap<String, String> cpuMap = cpuInfo.getStats();
            String cpuModel = cpuMap.containsKey("model")
                    ? cpuMap.get("model") : "";
            // With no model name, a label is built from the core count and frequency: cores "8"
            // and "1.8 GHz" give "8x cores, 1.8 GHz", and "1" gives "1 core".
            if (cpuMap.containsKey("cores") && cpuModel.equals("")) {
                String cores = cpuMap.get("cores");
                cpuModel = cores + (Integer.valueOf(cores) > 1 ? "x cores" : " core");
                if (cpuMap.containsKey("frequency")) {
                    String frequency = cpuMap.get("frequency");
                    cpuModel += ", " + frequency;
                }
            }

            TextView model = (TextView) findViewById(R.id.cpuModel);
            model.setText(cpuModel);

            updateInfo();
        }

        initSwitchers();

        // Cancels any earlier timer so that only one update schedule runs.
        if (updateTimer != null)
            updateTimer.cancel();

        updateTimer = new Timer();
        // TimerTask runs on a background thread, so each tick posts updateInfo to the UI thread,
        // which owns the views. It starts at once and repeats every 1000 ms.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo();
                    }
                });
            }
        }, 0, 1000);

        // Brings the service into line with the stored preferences: it is stopped when all
        // readings are off and started when any reading is on.
        boolean serviceRunning = isStatusBarServiceRunning();

        if (preferences.allDisabled()) {
            if (serviceRunning)
                stopStatusBarService();

        } else if (!serviceRunning) {
            startStatusBarService();
        }
    }

    /**
     * Stops further timer ticks, which would otherwise keep posting updateInfo after the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        updateTimer.cancel();
        super.onDestroy();
    }

    /**
     * The language is read from Settings on the incoming context and applied before super receives
     * it, so resources load in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Settings settings = new Settings(newBase);
        String lang = settings.getLanguage();
        Context newContext = LocaleContextWrapper.wrap(newBase, lang);

        super.attachBaseContext(newContext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar, menu);
        return true;
    }

    /**
     * Wraps each title in a span that colours its full length white.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item1 = menu.findItem(R.id.action_settings);
        SpannableString s1 = new SpannableString(item1.getTitle());
        s1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s1.length(), 0);
        item1.setTitle(s1);

        MenuItem item2 = menu.findItem(R.id.action_exit);
        SpannableString s2 = new SpannableString(item2.getTitle());
        s2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s2.length(), 0);
        item2.setTitle(s2);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_settings:

                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);

                startActivity(intent);

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                break;
            case R.id.action_exit:

                // Exit stops the status bar service and then finishes every activity in this
                // task's affinity.
                stopStatusBarService();
                finishAffinity();

                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs. It
     * follows the same path as the checked-change listeners.
     */
    public void handleMenuSwitch(View v) {
        Switch view = (Switch) v;
        applySwitchState(view.getId(), view.isChecked());
    }

    /**
     * Back first closes an open menu and its blur backdrop, and only leaves the screen when the
     * menu is already closed.
     */
    @Override
    public void onBackPressed() {
        if (menuOpen) {
            menuAnimator.animate(0);
            removeBitmapInView(blurLayout);
            menuOpen = false;

        } else
            finish();
    }

    /**
     * Does nothing when the view has no background. Otherwise it fades the view out and clears
     * blurLayout's background when the fade ends; every caller here passes blurLayout.
     */
    public void removeBitmapInView(View view) {
        if (view.getBackground() != null) {
            Animation al = AnimationUtils.loadAnimation(this, R.anim.alpha_animation_backwards);
            al.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    blurLayout.setBackground(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            view.startAnimation(al);
        }
    }
}
