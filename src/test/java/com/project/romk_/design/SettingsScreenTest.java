/*
 * Walks the settings screens as a user would. It opens SettingsActivity from the main screen's
 * options menu and button, and picks items in each setting's dialog. It then checks the saved
 * value, the label, and the result on the main screen and in StatusBarService's notifications.
 * main stages the device and starts MainActivity through MainScreenTest, so the shared After
 * cleanup cancels its timer. settingsFrom builds the settings activity from the intent the menu
 * click started, so navigation goes through the real menu handling. A final test checks the ranges
 * Settings keeps and the labels shown in a Ukrainian locale.
 */
package com.project.romk_.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The options menu, the settings screen and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private static ActivityController<MainActivity> main() {
        Host.device(false);
        return MainScreenTest.start();
    }

    @After
    public void stopTimers() throws ReflectiveOperationException {
        MainScreenTest.stopTimers();
    }

    /** Opens the settings screen from the main screen's options menu. */
    private static ActivityController<SettingsActivity> settingsFrom(MainActivity main) {
        // clickMenuItem runs the activity's menu handling. The shadow only records the started
        // intent, so the settings activity is then built from that intent by hand.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup();
    }

    /** Clicks a settings row and picks the dialog's item at the given position. */
    private static void pick(Activity activity, int row, int item) {
        activity.findViewById(row).performClick();
        // Takes the most recently shown dialog. clickOnItem picks by list position, so the
        // positions used in the tests follow the order of choices in each dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Idles the main looper so that work posted by the choice finishes before the label and
        // saved value are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText collects every view whose text contains the label. Only the first
        // match is clicked.
        found.get(0).performClick();
    }

    /** The battery notification's title and text, from a started service. */
    private static String batteryNotification(int id) {
        ServiceController<StatusBarService> service =
                Robolectric.buildService(StatusBarService.class).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) Host.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        service.destroy();
        // Joins the title and text with " / ", for example "Battery / Temperature: 88F".
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void optionsMenuOpensSettingsAndExitStopsTheServiceAndCloses() {
        MainActivity main = main().get();
        settingsFrom(main);
        main.findViewById(R.id.btnSett).performClick();
        // The main screen's settings button opens the same activity as the menu item.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_exit);
        // The exit item stops StatusBarService and also finishes the main screen.
        Intent stopped = shadowOf(Host.app()).getNextStoppedService();
        assertEquals(StatusBarService.class.getName(), stopped.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void temperatureUnitIsSavedLabelledAndUsedByEveryReading() throws InterruptedException {
        ActivityController<MainActivity> main = main();
        SettingsActivity settings = settingsFrom(main.get()).get();
        // Position 1 in the temperature dialog is Fahrenheit.
        pick(settings, R.id.textChosenTempMeasure, 1);
        assertEquals("Fahrenheit", text(settings, R.id.textChosenTempMeasure));
        assertEquals(Units.TemperatureScale.F, new Settings(Host.app()).temperatureUnit);

        // A pause and resume makes the main screen pick up the saved unit. The text is polled for
        // up to 3 s while idling the main looper, since it changes after a refresh rather than at
        // once.
        main.pause().resume();
        StatusBarServiceTest.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "88.2°F".equals(text(main.get(), R.id.batteryTemp));
        }, 3000);
        assertEquals("88.2°F", text(main.get(), R.id.batteryTemp));
        new Settings(Host.app()).setBatteryTemperature(true);
        // 31.2 °C is 88.16 °F, shown as 88.2°F on the screen but as a whole 88F in the
        // notification. The argument is the id of the notification being read.
        assertEquals("Battery / Temperature: 88F", batteryNotification(10110107));
    }

    @Test
    public void intervalIsSavedAndLabelled() {
        SettingsActivity settings = settingsFrom(main().get()).get();
        // Position 2 in the interval dialog is 5 seconds.
        pick(settings, R.id.textChosenInterval, 2);
        assertEquals("5 seconds", text(settings, R.id.textChosenInterval));
        assertEquals(5, new Settings(Host.app()).getInterval());
    }

    @Test
    public void languageReloadsTheSettingsTheMainScreenAndTheNotifications() {
        ActivityController<MainActivity> main = main();
        ActivityController<SettingsActivity> settings = settingsFrom(main.get());
        // Position 1 in the language dialog is German. The settings screen shows its label in the
        // new language at once.
        pick(settings.get(), R.id.textChosenLanguage, 1);
        assertEquals("de", new Settings(Host.app()).getLanguage());
        assertEquals("Deutsch", text(settings.get(), R.id.textChosenLanguage));

        settings.get().onBackPressed();
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the main screen resumes, it shows German text. The charge notification shows
        // Host's 45% level under German labels.
        assertEquals("Gut", text(main.get(), R.id.batteryHealth));
        new Settings(Host.app()).setBatteryCharge(true);
        assertEquals("Akku / Ladung: 45%", batteryNotification(10110111));
    }

    @Test
    public void fontIsSavedAndLabelled() {
        SettingsActivity settings = settingsFrom(main().get()).get();
        pick(settings, R.id.textChosenFont, 1);
        assertEquals("Second", text(settings, R.id.textChosenFont));
        assertEquals(1, new Settings(Host.app()).getFont());
    }

    @Test
    public void aboutOpensFromSettingsAndBackReturns() {
        SettingsActivity settings = settingsFrom(main().get()).get();
        // Finds the About row by its visible text.
        click(settings, "About");
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        // The About layout shows the app name, found by its text.
        click(about, "System Monitor");
        about.onBackPressed();
        assertTrue(about.isFinishing());
        // The settings screen's Back row finishes it.
        click(settings, "Back");
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsKeepTheirRangesAndTheLabelsFollowTheSavedChoice() {
        Host.device(false);
        Settings saved = new Settings(Host.app());
        // Values outside the accepted ranges are not kept: interval 11, font 2 and language "fr"
        // read back as 1, 0 and "en".
        saved.setInterval(11);
        saved.setFont(2);
        saved.setLanguage("fr");
        Settings loaded = new Settings(Host.app());
        assertEquals(1, loaded.getInterval());
        assertEquals(0, loaded.getFont());
        assertEquals("en", loaded.getLanguage());

        // An interval of 7 is likewise out of range, so the label shows 1 second. The language and
        // temperature unit are saved for the screen built next.
        loaded.setInterval(7);
        loaded.setLanguage("uk");
        loaded.setTemperatureUnit(Units.TemperatureScale.F);
        // Built without an intent, so it takes everything from saved settings, including the
        // Ukrainian language.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("1 секунда", text(settings, R.id.textChosenInterval));
        assertEquals("Українська", text(settings, R.id.textChosenLanguage));
        assertEquals("Фаренгейт", text(settings, R.id.textChosenTempMeasure));
        assertEquals("Стандартний", text(settings, R.id.textChosenFont));
        // A context wrapped for "ru" returns the battery header from Russian resources, whatever
        // the app's current locale.
        assertEquals("Батарея", LocaleContextWrapper.wrap(Host.app(), "ru").getString(R.string.header_battery));
    }
}
