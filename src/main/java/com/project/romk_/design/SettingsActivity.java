/*
 * Shows the settings screen and lets the user pick temperature unit, interval, language and font
 * from pop-up lists. onCreate loads a Settings object and fills four labels from it. Each click
 * handler builds a list dialog from a resource-id array, maps the picked id to a stored value,
 * saves it and refreshes the matching label. Choosing a language also recreates this activity, so
 * attachBaseContext reapplies the locale, and it sets a flag on MainActivity.
 */
package com.project.romk_.design;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingsActivity extends Activity {
    /**
     * Created and loaded in onCreate; every label update and dialog callback goes through it, so
     * none may run before onCreate.
     */
    private Settings settings;
    /**
     * Each id array sets the item order of its dialog. The click handler indexes the same array by
     * tapped position, so text and mapped value stay paired if the order changes.
     */
    private int[] temperatureUnitIds = {
            R.string.celsium,
            R.string.fahrenheit
    };

    private int[] intervalIds = {
            R.string.interval_one_sec,
            R.string.interval_three_sec,
            R.string.interval_five_sec
    };

    private int[] languageIds = {
            R.string.english,
            R.string.german,
            R.string.russian,
            R.string.ukrainian
    };

    private int[] fontIds = {
			R.string.font_standard,
            R.string.font_second
    };

    /**
     * Converts dp to whole pixels with the system density: at 480 dpi, 180 dp gives 540.
     */
    private static int dpToPx(int dp) {
        return Math.round(
                Resources.getSystem().getDisplayMetrics().densityDpi
                        / (float) DisplayMetrics.DENSITY_DEFAULT * dp);
    }

	private void updateTemperatureLabel() {
        // The label comes from the public field rather than a getter; C and F pick their labels,
        // and the preset Celsius id stays if neither matches.
        Units.TemperatureScale temperatureUnit = settings.temperatureUnit;

        int messageResourceId = R.string.celsium;

        switch (temperatureUnit) {
            case C:
                messageResourceId = R.string.celsium;
                break;
            case F:
                messageResourceId = R.string.fahrenheit;
                break;
        }

        TextView tempMeasure = (TextView)findViewById(R.id.textChosenTempMeasure);
        tempMeasure.setText(getString(messageResourceId));
    }

    /**
     * Resolves each id to text in the current locale, keeping array order so dialog position i
     * shows ids[i].
     */
    private String[] toStringArray(int[] ids) {
        ArrayList<CharSequence> strings = new ArrayList<CharSequence>();
        for (int id : ids) {
            strings.add(getString(id));
        }

        return strings.toArray(new String[strings.size()]);
    }

    private void updateIntervalLabel() {
        int intervalId = settings.getInterval();

        // Stored seconds 1, 3 and 5 have labels; any other value shows the one-second label, the
        // same fallback the interval dialog uses.
        int messageId = R.string.interval_one_sec;

        switch (intervalId) {
            case 1:
                messageId = R.string.interval_one_sec;
                break;
            case 3:
                messageId = R.string.interval_three_sec;
                break;
            case 5:
                messageId = R.string.interval_five_sec;
                break;
        }

        TextView label = (TextView)findViewById(R.id.textChosenInterval);
        label.setText(getString(messageId));
    }

    private void updateLanguageLabel() {
        String language = settings.getLanguage();

        int messageId = R.string.english;

        // A switch on a String throws NullPointerException if getLanguage returns null; any
        // unknown code shows English.
        switch (language) {
            case "en":
                messageId = R.string.english;
                break;
            case "de":
                messageId = R.string.german;
                break;
            case "ru":
                messageId = R.string.russian;
                break;
            case "uk":
                messageId = R.string.ukrainian;
                break;
        }

        TextView label = (TextView)findViewById(R.id.textChosenLanguage);
        label.setText(getString(messageId));
    }

    private void updateFontLabel() {
        int font = settings.getFont();

        // 0 and 1 are the stored font codes; anything else shows the standard font's label.
        int messageId = R.string.font_standard;

        switch (font) {
            case 0:
                messageId = R.string.font_standard;
                break;
            case 1:
                messageId = R.string.font_second;
                break;
        }

        TextView label = (TextView)findViewById(R.id.textChosenFont);
        label.setText(getString(messageId));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the settings field is not yet set. A separate Settings
        // reads the stored language from the incoming context, and that context is wrapped with it
        // before any resources of this activity are used.
        Settings settings = new Settings(newBase);
        String language = settings.getLanguage();
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, language));
    }

    @Override
    public void onBackPressed() {
        // Finishes with a left-to-right slide, the same transition as the on-screen back button.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void onClickAbout(View view) {
        Intent myIntent = new Intent(this, AboutActivity.class);
        startActivity(myIntent);
        // Opening About slides the opposite way from leaving this screen.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    public void onClickBackButton(View view) {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void onClickFont(View view) {
        String[] fontStrings = toStringArray(fontIds);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        builder.setCancelable(true);
        builder.setItems(fontStrings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // item is the tapped position, so it indexes the same array the dialog text came
                // from.
                int fontId = fontIds[item];

                int font = 0;
                switch (fontId) {
					case R.string.font_standard:
						font = 0;
                        break;
                    case R.string.font_second:
                        font = 1;
                        break;
                }
                // The value is saved before the label refresh, because updateFontLabel reads the
                // font back from settings.
                settings.setFont(font);

                updateFontLabel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.alertdialogbackgroundw);
                }
            }
        });
        // After show(), the window's current attributes are copied and only size, gravity and
        // position are overridden.
        dialog.show();

        TextView label = (TextView)findViewById(R.id.textChosenFont);
        int location[] = new int[2];
        label.getLocationOnScreen(location);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = dpToPx(180);
        // 115 dp fits this two-item list; the interval and language dialogs use 160 and 200 dp for
        // three and four items.
        wmlp.height = dpToPx(115);
        // With TOP|START gravity, x and y are offsets from the top-left. The dialog lines up with
        // the label's left edge and sits 22 dp above its top: at 480 dpi with the label at y 600,
        // y becomes 534.
        wmlp.gravity = Gravity.TOP | Gravity.START;
        wmlp.x = location[0];  // x position
        wmlp.y = location[1] - dpToPx(22);   // y position
        dialog.getWindow().setAttributes(wmlp);
    }

    public void onClickInterval(View view) {
        String[] intervalStrings = toStringArray(intervalIds);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        builder.setCancelable(true);
        builder.setItems(intervalStrings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int intervalId = intervalIds[item];

                // Ids matching no case keep 1 second, the same fallback the label uses.
                int interval = 1;
                switch (intervalId) {
                    case R.string.interval_one_sec:
                        interval = 1;
                        break;
                    case R.string.interval_three_sec:
                        interval = 3;
                        break;
                    case R.string.interval_five_sec:
                        interval = 5;
                        break;
                }
                settings.setInterval(interval);

                updateIntervalLabel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.alertdialogbackground);
                }
            }
        });
        dialog.show();

        TextView label = (TextView)findViewById(R.id.textChosenInterval);
        int location[] = new int[2];
        label.getLocationOnScreen(location);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = dpToPx(180);
        wmlp.height = dpToPx(160);
        wmlp.gravity = Gravity.TOP | Gravity.START;
        wmlp.x = location[0];  // x position
        wmlp.y = location[1] - dpToPx(22);   // y position
        dialog.getWindow().setAttributes(wmlp);
    }

    public void onClickLanguage(View view) {
        String[] languageStrings = toStringArray(languageIds);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        builder.setCancelable(true);
        builder.setItems(languageStrings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int languageId = languageIds[item];

                // The codes saved here are the ones updateLanguageLabel and attachBaseContext read
                // back.
                String language = "en";
                switch (languageId) {
                    case R.string.english:
                        language = "en";
                        break;
                    case R.string.german:
                        language = "de";
                        break;
                    case R.string.russian:
                        language = "ru";
                        break;
                    case R.string.ukrainian:
                        language = "uk";
                        break;
                }
                settings.setLanguage(language);

                updateLanguageLabel();

                // Recreating runs attachBaseContext again, which is where the new language takes
                // effect on this screen.
                recreate();

                // This static flag on MainActivity is set on every language pick, even one equal
                // to the current language.
                MainActivity.needsRecreate = true;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.alertdialogbackgroundh);
                }
            }
        });
        dialog.show();

        TextView label = (TextView)findViewById(R.id.textChosenLanguage);
        int location[] = new int[2];
        label.getLocationOnScreen(location);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = dpToPx(180);
        wmlp.height = dpToPx(200);
        wmlp.gravity = Gravity.TOP | Gravity.START;
        wmlp.x = location[0];  // x position
        wmlp.y = location[1] - dpToPx(22);   // y position
        dialog.getWindow().setAttributes(wmlp);
    }

    public void onClickTempMeasure(View view) {
        String[] temperatureUnitStrings = toStringArray(temperatureUnitIds);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        builder.setCancelable(true);
        builder.setItems(temperatureUnitStrings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                int temperatureUnitId = temperatureUnitIds[item];

                // C stays as the fallback if the id matches neither case.
                Units.TemperatureScale temperatureUnit = Units.TemperatureScale.C;

                switch (temperatureUnitId) {
                    case R.string.celsium:
                        temperatureUnit = Units.TemperatureScale.C;
                        break;
                    case R.string.fahrenheit:
                        temperatureUnit = Units.TemperatureScale.F;
                        break;
                }
                settings.setTemperatureUnit(temperatureUnit);

                updateTemperatureLabel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ((AlertDialog) dialog).getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.drawable.alertdialogbackgroundw);
                }
            }
        });
        dialog.show();

        TextView label = (TextView)findViewById(R.id.textChosenTempMeasure);
        int location[] = new int[2];
        label.getLocationOnScreen(location);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = dpToPx(180);
        wmlp.height = dpToPx(115);
        wmlp.gravity = Gravity.TOP | Gravity.START;
        wmlp.x = location[0];  // x position
        wmlp.y = location[1] - dpToPx(22);   // y position
        dialog.getWindow().setAttributes(wmlp);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because each update method finds its label by id.
        setContentView(R.layout.settings);

        settings = new Settings(getApplicationContext());
        // load() has to come before the label updates, which all read from settings.
        settings.load();

		updateTemperatureLabel();
        updateIntervalLabel();
        updateLanguageLabel();
        updateFontLabel();
    }
}
