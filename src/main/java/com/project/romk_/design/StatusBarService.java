/*
 * A started service that keeps one status-bar notification per enabled system metric and refreshes
 * them on a timer. onStartCommand creates a notification helper for each metric key with
 * consecutive ids and schedules two timers. One refreshes the notifications every Settings
 * interval, in seconds. The other samples CPU usage each second into UsageStore. Each refresh
 * rereads Settings, reapplies the locale when the language changes, and reschedules both timers
 * when the interval changes. onDestroy hides every notification, keeps the user's choices, and
 * broadcasts a restart request unless all metrics are disabled.
 */
package com.project.romk_.design;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StatusBarService extends Service {
    /**
     * Built in onCreate and used only by the once-per-second usage sampler. Each refresh builds
     * its own CpuMonitor with the current temperature unit.
     */
    private CpuMonitor cpuInfo;
    private Timer updateTimer;
    private Timer usageTimer;
    /**
     * Keyed by the same strings as the Settings map, so a settings entry is shown only if a helper
     * exists for its key. Rebuilt on every start command.
     */
    private LinkedHashMap<String, NotificationHelper> notifications = new LinkedHashMap<>();
    /**
     * Compared with the stored language on each refresh, so the locale is reapplied only when the
     * language changes.
     */
    private String lastLanguage = "";
    /**
     * Seeded in onCreate, so the first refresh does not see a change and reschedule.
     */
    private int lastInterval = 0;

    /**
     * Old timers are cancelled before new ones are created, so repeated calls never leave two
     * refresh loops running. One refresh runs synchronously, and the timer's zero delay runs
     * another right away.
     */
    private void scheduleUpdates() {
        if(updateTimer != null)
            updateTimer.cancel();
        int interval = new Settings(getApplicationContext()).getInterval();
        // Converts seconds to milliseconds, so 2 becomes 2000. A zero or negative interval makes
        // scheduleAtFixedRate throw IllegalArgumentException.
        interval*=1000;
        updateNotifications();
        updateTimer = new Timer();
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateNotifications();
            }
        }, 0, interval);
        if(usageTimer != null)
            usageTimer.cancel();
        usageTimer = new Timer();
        usageTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // readUsage returns text. Non-numeric text throws and is ignored, and only
                    // positive readings are stored.
                    int usage = Integer.valueOf(cpuInfo.readUsage());
                    if (usage > 0) {
                        new UsageStore(StatusBarService.this);
                        UsageStore.saveCpuUsage(usage);
                    }
                } catch (Exception e) {

                }
            }
        }, 0, 1000);
    }

    /**
     * Only helpers that were ever shown have a builder, so only those are dismissed. Errors while
     * dismissing are ignored.
     */
    private void stopUpdates() {
        if(updateTimer != null)
            updateTimer.cancel();
        if(usageTimer != null)
            usageTimer.cancel();
        try {
            for (Map.Entry<String, NotificationHelper> notificationHelperEntry : notifications.entrySet()) {
                NotificationHelper helper = notificationHelperEntry.getValue();
                if (helper.builder != null)
                    helper.dismiss();
            }
        } catch (Exception e) {}
    }

    private void updateNotifications() {
        Settings settings = new Settings(this);
        // A font setting of 1 selects the icon set whose drawable names end in "_1".
        String iconSuffix = settings.getFont() == 1 ? "_1" : "";

        String language = settings.getLanguage();
        if(!lastLanguage.equals(language)) {
            // Sets both the JVM default locale and the application resources' configuration, so
            // getString calls later in this pass return the new language.
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            getApplicationContext().getResources().updateConfiguration(config, null);
            lastLanguage = language;
        }

        // lastInterval is updated before rescheduling, so the refresh inside scheduleUpdates sees
        // no change and does not recurse. This pass then returns, because the new schedule has
        // already refreshed.
        if(settings.getInterval() != lastInterval) {
            lastInterval = settings.getInterval();
            stopUpdates();
            scheduleUpdates();
            return;
        }

        LinkedHashMap<String, Boolean> map = settings.getSettingsMap();

        CpuMonitor.CpuMonitorBuilder cpuMonitorBuilder = new CpuMonitor.CpuMonitorBuilder();
        cpuMonitorBuilder.tempUnit = settings.temperatureUnit;
        CpuMonitor cpuMonitor = cpuMonitorBuilder.build(getApplicationContext());

        MemoryReader memoryReader = new MemoryReader.Builder().build(getApplicationContext());

        BatteryInfo.BatteryInfoBuilder batteryInfoBuilder = new BatteryInfo.BatteryInfoBuilder();
        batteryInfoBuilder.temperatureUnit = settings.temperatureUnit;
        BatteryInfo batteryInfo = batteryInfoBuilder.build(getApplicationContext());

        StorageInfo.StorageInfoBuilder storageInfoBuilder = new StorageInfo.StorageInfoBuilder();
        // Storage is requested in GB with one decimal, for example "12.3", which the storage cases
        // below parse as a float.
        storageInfoBuilder.format = MemoryValue.SizeUnit.GB;
        storageInfoBuilder.showDecimals = true;
        storageInfoBuilder.precision = 1;
        StorageInfo storageInfo = storageInfoBuilder.build(getApplicationContext());

        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            CharSequence contentText = null;
            String key = entry.getKey();
            Boolean visible = entry.getValue();
            if(notifications.containsKey(key)) {
                String usageText;
                String iconName;
                String contentTitle;
                if (visible) {
                    switch (key) {
                        case "cpu_usage":
                            usageText = cpuMonitor.getUsageText();
                            // Icon names encode the displayed value, so usage "37" looks up
                            // ic_cpu_usage_37 plus the font suffix.
                            iconName = "ic_cpu_usage_" + usageText;
                            contentTitle = getResources().getString(R.string.header_cpu);
                            contentText = getResources().getString(R.string.label_cpu_usage) + " " + usageText + "%";
                            break;
                        case "cpu_temperature":
                            contentTitle = getResources().getString(R.string.header_cpu);
                            // The temperature is rounded to a whole degree. For example, 41.6 °C
                            // gives "42" and ic_cpu_temp_c_42.
                            usageText = String.valueOf(Math.round(Float.valueOf(cpuMonitor.readTemperature())));
                            iconName = "ic_cpu_temp_" + (cpuMonitor.tempUnit.equals(Units.TemperatureScale.F) ? "f" : "c") + "_" + usageText;
                            contentText = getResources().getString(R.string.label_temperature) + " " + usageText + (cpuMonitor.tempUnit.equals(Units.TemperatureScale.F) ? "F" : "C");
                            break;
                        case "ram_avail_percent":
                        case "ram_usage_percent":
                            if(entry.getKey().equals("ram_avail_percent"))
                                usageText = memoryReader.percentFree();
                            else
                                usageText = memoryReader.percentUsed();
                            iconName = "ic_ram_percent_" + usageText;
                            contentTitle = getResources().getString(R.string.header_ram);
                            contentText = (entry.getKey().equals("ram_avail_percent") ? getResources().getString(R.string.label_free) : getResources().getString(R.string.label_used)) + " " + usageText + "%";
                            break;
                        case "ram_avail_value":
                        case "ram_usage_value":
                            // First reads the value in MB as a whole number, then rereads it in GB
                            // with one decimal to choose how it is shown.
                            memoryReader.format = MemoryValue.SizeUnit.MB;
                            usageText = String.valueOf(Math.round(Float.valueOf(entry.getKey().equals("ram_avail_value") ? memoryReader.availableText() : memoryReader.usageText())));
                            memoryReader.format = MemoryValue.SizeUnit.GB;
                            memoryReader.setOptions(true, (short) 1);
                            float usageRAMValue = Float.valueOf(entry.getKey().equals("ram_avail_value") ? memoryReader.availableText() : memoryReader.usageText());
                            String unit = "g";
                            String normalizedUsageText = usageText;
                            // Below 1 GB the whole megabyte value is shown
                            if (usageRAMValue < 1.0f) {
                                unit = "m";
                            }
                            else if (usageRAMValue >= 10) {
                                // 11.6 GB shows as "12" with icon value 12000. Between 1 and 10
                                // GB, 3.4 shows as "3.4" with icon 3400. Below 1 GB, 850 MB keeps
                                // "850" for both, with the MB unit.
                                usageText = String.valueOf(Math.round(usageRAMValue));
                                normalizedUsageText = String.valueOf((Math.round(usageRAMValue) * 1000));
                            }
                            else {
                                memoryReader.format = MemoryValue.SizeUnit.GB;
                                memoryReader.setOptions(true, (short) 1);
                                usageText = entry.getKey().equals("ram_avail_value") ? memoryReader.availableText() : memoryReader.usageText();
                                normalizedUsageText = String.valueOf((Math.round(Float.valueOf(usageText) * 1000)));
                            }
                            iconName = "ic_ram_value_" + normalizedUsageText;
                            contentTitle = getResources().getString(R.string.header_ram);
                            contentText = (entry.getKey().equals("ram_avail_value") ? getResources().getString(R.string.label_free) : getResources().getString(R.string.label_used)) + " " + usageText + " " + unit.toUpperCase() + "B";
                            break;
                        case "battery_temperature":
                            usageText = String.valueOf(Math.round(Float.valueOf(batteryInfo.temperature())));
                            contentTitle = getResources().getString(R.string.header_battery);
                            iconName = "ic_batt_temp_" + (batteryInfo.temperatureUnit.equals(Units.TemperatureScale.F) ? "f" : "c") + "_" + usageText;
                            contentText = getResources().getString(R.string.label_temperature) + " " + usageText + (batteryInfo.temperatureUnit.equals(Units.TemperatureScale.F) ? "F" : "C");
                            break;
                        case "battery_voltage":
                            usageText = batteryInfo.voltage();
                            // The decimal point is dropped to form the icon name, so "4.1" becomes
                            // ic_batt_volt_41. The builder leaves the unit off, so "V" is added to
                            // the text here.
                            iconName = "ic_batt_volt_" + String.valueOf(Float.valueOf(usageText)).replace(".", "");
                            contentTitle = getResources().getString(R.string.header_battery);
                            contentText = getResources().getString(R.string.label_battery_voltage) + " " + usageText + "V";
                            break;
                        case "battery_charge":
                            usageText = batteryInfo.charge();
                            iconName = "ic_batt_charge_" + usageText;
                            contentTitle = getResources().getString(R.string.header_battery);
                            contentText = getResources().getString(R.string.label_battery_charge) + " " + usageText + "%";
                            break;
                        case "internal_storage":
                            Float free = Float.valueOf(storageInfo.internalAvailable());
                            // At 10 GB or more, the free space is rounded to whole gigabytes;
                            // below that it keeps one decimal. The icon value is gigabytes times
                            // 1000, so 23.4 gives 23000 and 7.5 gives 7500.
                            if(free >= 10) {
                                usageText = String.valueOf(Math.round(free));
                                normalizedUsageText = String.valueOf((Math.round(free) * 1000));
                            } else {
                                usageText = storageInfo.internalAvailable();
                                normalizedUsageText = String.valueOf((Math.round(Float.valueOf(usageText) * 1000)));
                            }
                            iconName = "ic_storage_int_" + normalizedUsageText;
                            contentTitle = getResources().getString(R.string.header_int_storage);
                            contentText = getResources().getString(R.string.label_free) + " " + usageText + " GB";
                            break;
                        case "external_storage":
                            free = Float.valueOf(storageInfo.externalAvailable());
                            if(free >= 10) {
                                usageText = String.valueOf(Math.round(free));
                                normalizedUsageText = String.valueOf((Math.round(free) * 1000));
                            } else {
                                usageText = storageInfo.externalAvailable();
                                normalizedUsageText = String.valueOf((Math.round(Float.valueOf(usageText) * 1000)));
                            }
                            iconName = "ic_storage_ext_" + normalizedUsageText;
                            contentTitle = getResources().getString(R.string.header_ext_storage);
                            contentText = getResources().getString(R.string.label_free) + " " + usageText + " GB";
                            break;
                        default:
                            continue;
                    }
                } else {
                    contentTitle = null;
                    iconName = null;
                    usageText = null;
                }

                NotificationHelper notification = notifications.get(key);
                iconName += iconSuffix;
                try {
                    // A hidden metric or an empty reading removes the notification. Exceptions are
                    // caught for each metric, so one failing metric does not stop the rest of the
                    // loop.
                    if (!visible || usageText.equals("")) {
                        notification.dismiss();
                    } else {
                        Intent notificationIntent = new Intent(notification.context, MainActivity.class);
                        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all
                        // of them share one PendingIntent that opens MainActivity.
                        PendingIntent intent = PendingIntent.getActivity(notification.context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // getIdentifier returns 0 when no drawable has that name. In that case the
                        // icon is left unchanged on this pass.
                        int icon = notification.context.getResources().getIdentifier(iconName, "drawable", notification.context.getPackageName());
                        // The builder is created once per helper and reused, so later passes
                        // change only the title, text and icon; the timestamp stays at the first
                        // showing.
                        if (notification.builder == null) {
                            notification.builder = new Notification.Builder(notification.context);
                            notification.builder.setContentIntent(intent).setPriority(Notification.PRIORITY_HIGH)
                                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setDefaults(0);
                        }
                        notification.builder.setContentTitle(contentTitle).setContentText(contentText);
                        if (icon > 0)
                            notification.builder.setSmallIcon(icon);
                        ((NotificationManager) notification.context.getSystemService(Context.NOTIFICATION_SERVICE))
                                .notify(notification.notificationId, notification.builder.build());
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the default builder settings, because this monitor is only read for CPU usage.
        cpuInfo = new CpuMonitor.CpuMonitorBuilder()
                .build(getApplicationContext());
        lastInterval = new Settings(getApplicationContext()).getInterval();
    }

    @Override
    public void onDestroy() {
        // Every metric is switched off and one update runs so all notifications are dismissed
        // before the timers stop. The stored choices are put back afterwards, so the next start
        // shows them again.
        Map<String, ?> selected = getSharedPreferences("sb_settings", MODE_PRIVATE).getAll();
        Settings settings = new Settings(this);
        settings.setCpuUsage(false);
        settings.setExternalStorage(false);
        settings.setInternalStorage(false);
        settings.setBatteryTemperature(false);
        settings.setBatteryVoltage(false);
        settings.setBatteryCharge(false);
        settings.setRamAvailValue(false);
        settings.setRamAvailPercent(false);
        settings.setRamUsageValue(false);
        settings.setRamUsagePercent(false);
        settings.setCpuTemperature(false);
        updateNotifications();
        stopUpdates();
        SharedPreferences.Editor editor = getSharedPreferences("sb_settings", MODE_PRIVATE).edit();
        // Only Boolean entries are written back, since only those are restored with putBoolean.
        for (Map.Entry<String, ?> choice : selected.entrySet())
            if (choice.getValue() instanceof Boolean)
                editor.putBoolean(choice.getKey(), (Boolean) choice.getValue());
        editor.apply();
        super.onDestroy();

        // Evaluated after the saved choices are written back. When some metric is still enabled, a
        // broadcast with action "RestartService" is sent.
        if(!settings.allDisabled()) {
            Intent intent = new Intent("RestartService");
            sendBroadcast(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        notifications = new LinkedHashMap<>();
        String[] keyArray = new String[]{"cpu_usage", "cpu_temperature", "ram_avail_percent", "ram_usage_percent", "ram_avail_value", "ram_usage_value", "battery_temperature", "battery_voltage", "internal_storage", "external_storage", "battery_charge"};
        // The 11 keys get consecutive ids from 10110101 to 10110111, so each metric replaces its
        // own notification when updated.
        int id = 10110101;
        for (String key : keyArray) {

            NotificationHelper.NotificationConfig config = new NotificationHelper.NotificationConfig();
            config.notificationId = id;
            NotificationHelper notification = new NotificationHelper(getApplicationContext(), config);
            notifications.put(key, notification);
            id++;
        }
        scheduleUpdates();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again.
        return Service.START_STICKY;
    }
}
