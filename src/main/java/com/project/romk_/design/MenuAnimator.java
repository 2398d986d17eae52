/*
 * Slides the menu layout between two vertical positions and swaps which drawer button variants are
 * visible. Each direction starts a zero-distance 200 ms TranslateAnimation on the menu layout only
 * to get start and end callbacks. The start callback launches a 100 ms property animation to the
 * target Y, and the end callback toggles the button visibilities. All views are looked up once in
 * the constructor from the single activity passed in, which every Activity field refers to. The
 * closing position depends on MainActivity's static menuClosedY, and closing also clears
 * MainActivity.touchActive.
 */
package com.project.romk_.design;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class MenuAnimator extends MainActivity {

    /**
     * 40 dp converted with the system display density. For example, a density of 2.75 gives 110
     * px.
     */
    float menuOffset = Math.round(40 * Resources.getSystem().getDisplayMetrics().density);

    private View menuButtonContainer;
    Activity menuActivity;
    Activity drawerActivity;
    Activity settingsActivity;
    Activity activity;

    private View menuLayout;
    private View drawerButton;
    private View drawerButton2;
    private View drawerDownButton;
    private View drawerDownButton2;

    /**
     * The passed activity must already have its content view set, or these lookups return null and
     * the animations throw later.
     */
    MenuAnimator(Activity _activity) {
        activity = _activity;
        menuActivity = _activity;
        drawerActivity = _activity;
        settingsActivity = _activity;

        menuLayout = activity.findViewById(R.id.layoutMenu);
        menuButtonContainer = menuActivity.findViewById(R.id.layoutForMenuButton);
        drawerButton = drawerActivity.findViewById(R.id.buttonMenuDrawer);
        drawerButton2 = drawerActivity.findViewById(R.id.buttonMenuDrawer2);
        drawerDownButton = drawerActivity.findViewById(R.id.buttonMenuDrawerDown);
        drawerDownButton2 = drawerActivity.findViewById(R.id.buttonMenuDrawerDown2);
    }

    public final void animateDown(View v) {
        Animation anim = new TranslateAnimation(0, 0, 0, 0);
        anim.setDuration(200);

        anim.setAnimationListener( new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // The closed target sits two offsets above menuClosedY. For example, with
                // menuClosedY 1000 and an offset of 110, the target is 780.
                menuLayout.animate().translationY(MainActivity.menuClosedY - (menuOffset*2)).setDuration(100);

            }
            @Override public void onAnimationEnd(Animation animation) {
                menuButtonContainer.setBackgroundColor(Color.TRANSPARENT);
                drawerButton2.setVisibility(View.INVISIBLE);
                drawerButton.setVisibility(View.VISIBLE);
                drawerDownButton.setVisibility(View.INVISIBLE);
                drawerDownButton2.setVisibility(View.VISIBLE);
                // Touch handling is re-enabled only when a close finishes; opening leaves this
                // flag alone.
                MainActivity.touchActive = false;
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        menuLayout.startAnimation(anim);

    }

    public final void animateUp(View v) {
        Animation anim = new TranslateAnimation(0, 0, 0, 0);
        anim.setDuration(200);

        anim.setAnimationListener( new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                // The open position is one offset above the layout's original top.
                menuLayout.animate().translationY(0 - menuOffset).setDuration(100);
            }
            @Override public void onAnimationEnd(Animation animation) {
                drawerButton.setVisibility(View.INVISIBLE);
                drawerButton2.setVisibility(View.VISIBLE);
                drawerDownButton2.setVisibility(View.INVISIBLE);
                drawerDownButton.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        menuLayout.startAnimation(anim);

    }

    /**
     * 0 closes the menu and 1 opens it. Any other value does nothing.
     */
    public final void animate(int animation) {
        switch (animation) {
            case 0: animateDown(menuLayout); break;
            case 1: animateUp(menuLayout); break;
        }
    }
}
