/*
 * Builds Android view styling objects in code: layout transitions, background drawables that react
 * to press state, and colour state lists for checkable widgets. Every method is static and creates
 * new objects on each call, so two views never share one drawable instance. Most backgrounds are
 * StateListDrawables holding a pressed entry followed by a catch-all entry with an empty state
 * set. Most colours are read from Constants.tw.tm() when the method runs. A drawable built earlier
 * keeps the int colours it was given and does not follow later changes to those values.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.animation.LayoutTransition;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.DecelerateInterpolator;

/**
 * Holds no fields and caches nothing; callers that need an updated look must call the factory
 * again and set the result on the view.
 */
public class Anims {


    /**
     * Returns a new LayoutTransition. setDuration is called without a transition type, so the 250
     * ms applies to every animation type. Only the CHANGING animation gets the decelerating curve;
     * appearing and disappearing keep the platform default interpolators.
     */
    public static LayoutTransition getDefaultLayTransition(){
        LayoutTransition lay = new LayoutTransition();
        lay.setInterpolator(LayoutTransition.CHANGING, new DecelerateInterpolator());
        lay.setDuration(250);
        return lay;
    }

    /**
     * Built step for step like getDefaultLayTransition, so both return equivalent but separate
     * transitions; editing one method's body will not affect the other.
     */
    public static LayoutTransition getDialogLayTransition(){
        LayoutTransition lay = new LayoutTransition();
        lay.setInterpolator(LayoutTransition.CHANGING, new DecelerateInterpolator());
        lay.setDuration(250);
        return lay;
    }

    /**
     * StateListDrawable fades in over 100 ms when a state's drawable is shown and fades the old
     * one out over 200 ms, so press and release blend rather than jump.
     */
    public static StateListDrawable makeBackgroundTranspToGray() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setEnterFadeDuration(100);
        selector.setExitFadeDuration(200);
        // Alpha is on a 0–255 scale, so 80 is about 31% opacity; it applies to whichever entry is
        // showing, making the gray press a light tint over the view.
        selector.setAlpha(80);

        final ColorDrawable pressed = new ColorDrawable();
        pressed.setColor(Color.GRAY);
        // Entries are matched in the order added and the first match wins, so the pressed entry
        // must come before the catch-all one.
        selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
        final ColorDrawable disabled = new ColorDrawable();
        disabled.setColor(Color.TRANSPARENT);
        // An empty state set matches any state, so this transparent entry covers everything that
        // is not pressed; added first, it would hide the pressed entry.
        selector.addState(new int[] { }, disabled);

        return selector;
    }

    /**
     * Same fade timing as above, with alpha 100 of 255 (about 39%) and corners rounded by 10 px in
     * both states so the shape does not change on press.
     */
    public static StateListDrawable makeBackgroundForDialBtn() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setEnterFadeDuration(100);
        selector.setExitFadeDuration(200);
        selector.setAlpha(100);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(10.0f);
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        // Passing the same colour twice makes the gradient a flat fill, so the TOP_BOTTOM
        // orientation has no visible effect here and in the other two-equal-colour drawables
        // below.
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorButtonsPress, Constants.tw.tm().colorButtonsPress});
        selector.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(10.0f);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
        selector.addState(new int[]{}, colorDrawable1);


        return selector;
    }

    /**
     * All sizes are in pixels as given; strokeSize and stroke set the border width and colour in
     * both states, so only the fill changes on press. Example: makeCustomBckgrd(Color.WHITE,
     * Color.LTGRAY, 2, Color.BLACK, 12) gives a white box with 12 px corners and a 2 px black
     * border that turns light gray while pressed. No alpha is set, so it draws fully opaque.
     */
    public static StateListDrawable makeCustomBckgrd(int normal, int press, int strokeSize, int stroke, int corner) {
        final StateListDrawable selector = new StateListDrawable();
        selector.setEnterFadeDuration(100);
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(corner);
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{press, press});
        colorDrawable.setStroke(strokeSize, stroke);
        selector.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(corner);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{normal, normal});
        colorDrawable1.setStroke(strokeSize, stroke);
        selector.addState(new int[]{}, colorDrawable1);

        return selector;
    }


    /**
     * ColorStateList takes the first row whose states match, so the checked row comes first and
     * the empty row catches every other case, unchecked included. Rows and colours pair by index,
     * so both arrays must keep the same order and length.
     */
    public static ColorStateList makeSwitchColors(int checked, int notChecked) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{}  // unchecked
        };

        int[] colors = new int[]{
                checked,
                notChecked
        };

        return new ColorStateList(states,colors);
    }

    /**
     * No enter fade is set, so pressing switches to the pressed fill at once, while release fades
     * back over 200 ms. The 1 px border uses the same colour in both states, so the outline stays
     * put while the fill changes.
     */
    public static StateListDrawable makeBackgroundGrayToGray() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(10.0f);
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorBackgroundLookBlocksPressed, Constants.tw.tm().colorBackgroundLookBlocksPressed});
        colorDrawable.setStroke(1, Constants.tw.tm().colorBackgroundButtonsDataLook);
        selector.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(10.0f);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundLookBlocks, Constants.tw.tm().colorBackgroundLookBlocks});
        colorDrawable1.setStroke(1, Constants.tw.tm().colorBackgroundButtonsDataLook);
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Same layout and fills as makeBackgroundGrayToGray, but with a 2 px border in colorDataMark
     * in both states.
     */
    public static StateListDrawable makeBackgroundGrayToGrayChecked() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(10.0f);
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorBackgroundLookBlocksPressed, Constants.tw.tm().colorBackgroundLookBlocksPressed});
        colorDrawable.setStroke(2, Constants.tw.tm().colorDataMark);
        selector.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(10.0f);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundLookBlocks, Constants.tw.tm().colorBackgroundLookBlocks});
        colorDrawable1.setStroke(2, Constants.tw.tm().colorDataMark);
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Rounded 10 px block with no border; only the fill colour changes between pressed and
     * released.
     */
    public static StateListDrawable makeBackgroundToGroupBlocks() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(10.0f);
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorGroupBlockPress, Constants.tw.tm().colorGroupBlockPress});
        selector.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(10.0f);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorGroupBlock, Constants.tw.tm().colorGroupBlock});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Built like makeBackgroundToGroupBlocks, using the separate-button colours for pressed and
     * resting fills.
     */
    public static StateListDrawable makeBackgroundToBtn() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(10.0f);
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorBackgroundButtonSeparatePressed, Constants.tw.tm().colorBackgroundButtonSeparatePressed});
        selector.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(10.0f);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundButtonSeparate, Constants.tw.tm().colorBackgroundButtonSeparate});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }


    /**
     * No corner radius is set, so these blocks keep square corners in both states.
     */
    public static StateListDrawable makeBackgroundToContactBlocks() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorBackgroundContactBlockPressed, Constants.tw.tm().colorBackgroundContactBlockPressed});
        selector.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundContactBlock, Constants.tw.tm().colorBackgroundContactBlock});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Rounded like the other blocks but transparent at rest, so the view only shows a fill while
     * pressed, using the contact-block pressed colour.
     */
    public static StateListDrawable makeBackgroundToDuplicateContactBlocks() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setCornerRadius(10.0f);
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorBackgroundContactBlockPressed, Constants.tw.tm().colorBackgroundContactBlockPressed});
        selector.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(10.0f);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Has a single catch-all entry, so it draws the same fill in every state; the radius is a
     * float in pixels, unlike the int radius of the methods below.
     */
    public static StateListDrawable makeBackgroundToDuplicateBlocks(float round) {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(round);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackground, Constants.tw.tm().colorBackground});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Same structure and colours as makeBackgroundToContactBlocks, square corners included, but
     * kept as a separate method that returns its own object.
     */
    public static StateListDrawable makeBackgroundToFieldBlocks() {
        final StateListDrawable selector = new StateListDrawable();
        selector.setExitFadeDuration(200);

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable.setColors(new int[]{Constants.tw.tm().colorBackgroundContactBlockPressed, Constants.tw.tm().colorBackgroundContactBlockPressed});
        selector.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundContactBlock, Constants.tw.tm().colorBackgroundContactBlock});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Corner radius 0 gives a plain square fill that ignores press state, since only the catch-all
     * entry exists.
     */
    public static StateListDrawable makePhotoBackground() {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(0.0f);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundPhoto, Constants.tw.tm().colorBackgroundPhoto});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * With isFull false both colours are transparent, so nothing visible is drawn and the view
     * just keeps the rounded shape; with true it fills with the photo background colour.
     */
    public static StateListDrawable makeRoundPhotoBackground(int round, boolean isFull) {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(round);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{isFull ? Constants.tw.tm().colorBackgroundPhoto : Color.TRANSPARENT, isFull ? Constants.tw.tm().colorBackgroundPhoto : Color.TRANSPARENT});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Generic single-state rounded fill; radius in pixels and colour come from the caller, so no
     * theme colour is read.
     */
    public static StateListDrawable makeRoundBackground(int round, int color) {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(round);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{color, color});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Corner radius is a fixed 16 px, not scaled by screen density, so corners look smaller on
     * denser screens.
     */
    public static StateListDrawable makeBackgroundForDialog() {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(16);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundDialogContent, Constants.tw.tm().colorBackgroundDialogContent});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }


    /**
     * Plain GradientDrawable rather than a state list, and the only method here whose two colours
     * differ, so it shows a real fade from the top colour to the bottom one.
     */
    public static GradientDrawable makeGradientForHello() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Constants.tw.tm().colorBackgroundHelloTop, Constants.tw.tm().colorBackgroundHelloBottom});
    }

    /**
     * With isVis false both ends are transparent and nothing is drawn; with true the fill fades
     * from the top edit colour to the bottom one.
     */
    public static StateListDrawable makeBackgroundForEditingPhoto(int round, boolean isVis) {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(round);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{isVis ? Constants.tw.tm().colorBackgroundPhotoEditTop : Color.TRANSPARENT, isVis ? Constants.tw.tm().colorBackgroundPhotoEditBottom : Color.TRANSPARENT});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Single-state rounded fill in the contact-actions colour; radius in pixels from the caller.
     */
    public static StateListDrawable makeBackgroundForItemInAdapters(int round) {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(round);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackgroundContactActions, Constants.tw.tm().colorBackgroundContactActions});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }

    /**
     * Same shape as makeBackgroundForItemInAdapters but filled with the plain background colour.
     */
    public static StateListDrawable makeBackgroundForEditTextInAdapters(int round) {
        final StateListDrawable selector = new StateListDrawable();

        GradientDrawable colorDrawable1 = new GradientDrawable();
        colorDrawable1.setCornerRadius(round);
        colorDrawable1.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        colorDrawable1.setColors(new int[]{Constants.tw.tm().colorBackground, Constants.tw.tm().colorBackground});
        selector.addState(new int[] { }, colorDrawable1);

        return selector;
    }


    /**
     * A minus sign before a state attribute means that state must be absent, so the first row
     * matches unchecked and the second checked. Both rows use colorDataMark, so the tint stays the
     * same whether checked or not, and swapping the rows would not change the result.
     */
    public static ColorStateList makeBackgroundForRadio() {
            return new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}  // checked
                    },
                    new int[]{
                            Constants.tw.tm().colorDataMark,
                            Constants.tw.tm().colorDataMark
                    }
            );

    }



}
