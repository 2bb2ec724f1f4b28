/*
 * Builds Android views in code for one Activity: each method creates a widget with that Activity
 * as its Context, applies colors, text or image settings, then layout params, margins and padding,
 * and returns it unattached for the caller to add to a parent. The layout params are either
 * LinearLayout or RelativeLayout params, so each returned view belongs in a parent of that kind,
 * and only the RelativeLayout ones take positioning rules. Many builders attach a new ReferObject
 * tag filled from their string arguments, or store a tag the caller passes, so one shared click,
 * long-click, check or text listener can tell views apart by reading getTag(). Some colors are
 * read from Constants.tw.tm(), and several parameters use -1, null or a negative number to mean
 * "leave the default".
 */
package ru.elrotia.secretar.secretaryguide.ui;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

//для интерактивных элементов UI
public class UIElementWorker
{
    /**
     * Context for every view this class builds and the window the toast appears on; it is set once
     * in the constructor, so all widgets from one instance share the same Activity.
     */
    private Activity _activity;

    /**
     * Returns the same Activity the builders use, so callers can reach the Context these views
     * were created with.
     */
    public Activity getActivity()
    {
        return _activity;
    }

    /**
     * isShort true picks Toast.LENGTH_SHORT and false picks Toast.LENGTH_LONG; no other durations
     * can be requested through this method.
     */
    public void toast(CharSequence text, boolean isShort)
    {
        // Any exception from creating or showing the toast, for instance calling Toast.makeText on
        // a thread without a Looper, is caught here and passed to DLog.l with the class name,
        // method name, step "1" and the exception, so the caller never sees it thrown.
        try
        {
            Toast toast = Toast.makeText(_activity, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) { DLog.l(LogTypes.ERR, getClass().getSimpleName(), "toast", "1", e.getMessage(), e); }
    }
    
    /**
     * Only stores the Activity; nothing is created until a builder is called.
     */
    public UIElementWorker(Activity pactivity)
    {
        _activity = pactivity;
    }
    
    //создание основного корневого RelativeLayout для формы
    public RelativeLayout createMainRelativeLayoutWrapper()
    {
        // The root gets RelativeLayout params that fill its parent in both directions, so children
        // added to it can use the RelativeLayout params produced further down, such as the header
        // from createMenuLinearLayoutWrapper with its ALIGN_PARENT_TOP rule.
        final RelativeLayout relativeLayoutMainWrapper = new RelativeLayout(_activity);        
        // A fixed resource id; findViewById returns the first match it meets, so only one such
        // wrapper should sit in a hierarchy where it is looked up by this id.
        relativeLayoutMainWrapper.setId(R.id.root_rellay);
        
        // The int color is read once when the wrapper is built; a later change to the value behind
        // Constants.tw.tm() does not reach this view until a new wrapper is created.
        relativeLayoutMainWrapper.setBackgroundColor(Constants.tw.tm().colorActivityBackground);
        
        relativeLayoutMainWrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        return relativeLayoutMainWrapper;
    }
    
    //создание основного корневого LinearLayout для формы
    public LinearLayout createMainLinearLayoutWrapper(int top)
    {
        // Vertical column that fills its parent and stacks its children top to bottom.
        final LinearLayout linearLayoutMainWrapper = new LinearLayout(_activity);        
        
        // Color 0 is ARGB 0x00000000, fully transparent, so whatever lies behind this column, such
        // as the root's background, shows through it.
        linearLayoutMainWrapper.setBackgroundColor(0);
        linearLayoutMainWrapper.setOrientation(LinearLayout.VERTICAL);        
        // MATCH_PARENT is the same constant on every LayoutParams class, so borrowing it from
        // RelativeLayout gives the same value for these LinearLayout params.
        linearLayoutMainWrapper.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Only the top edge is padded, in pixels: with top = 150 the first child starts 150 px
        // down, leaving a free band, while the left, right and bottom edges stay at 0.
        linearLayoutMainWrapper.setPadding(0, top, 0, 0);
        
        return linearLayoutMainWrapper;
    }
    
    //создание LinearLayout для шапки меню
    public LinearLayout createMenuLinearLayoutWrapper(int height)
    {
        // Horizontal bar across the top of a RelativeLayout parent; CENTER_VERTICAL centers each
        // child vertically within the bar's height.
        LinearLayout linearLayoutMenuWrapper = new LinearLayout(_activity);                
        linearLayoutMenuWrapper.setBackgroundColor(Constants.tw.tm().colorScreenHeader);
        linearLayoutMenuWrapper.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutMenuWrapper.setOrientation(LinearLayout.HORIZONTAL);               
        // Elevation lifts the bar above siblings with lower elevation, so it draws over any that
        // overlap it and casts a shadow; the amount is what Graphics.pxFromDp returns for the
        // Activity and 10.
        linearLayoutMenuWrapper.setElevation(Graphics.pxFromDp(_activity, 10));
        // Width fills the parent and height is the caller's value in pixels; the ALIGN_PARENT_TOP
        // rule pins the bar to the parent's top edge and has effect only when the parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linearLayoutMenuWrapper.setLayoutParams(lp);
        
        return linearLayoutMenuWrapper;
    }
    
    //создание ScrollView
    public ScrollView createScrollView(int wLP, int hLP, int backGroundColor)
    {
        // A ScrollView accepts only one direct child, so content that should scroll goes into a
        // single container placed inside it.
        ScrollView scrollView = new ScrollView(_activity);
        scrollView.setBackgroundColor(backGroundColor);
        // Size uses LinearLayout params, so the scroller belongs in a LinearLayout; wLP and hLP
        // take pixel sizes or MATCH_PARENT / WRAP_CONTENT.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(wLP, hLP));
        
        return scrollView;
    }
    
    //создание HorizontalScrollView
    public HorizontalScrollView createHorizontalScrollView(int backGroundColor, int wLP, int hLP,
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // Horizontal counterpart of createScrollView, with margins outside and padding inside; it
        // too takes a single direct child.
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(_activity);
        horizontalScrollView.setBackgroundColor(backGroundColor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        // Margins live on the params and are read by the LinearLayout parent, while padding set on
        // the view itself shrinks the area its child scrolls in.
        lp.setMargins(left, top, right, bottom);
        horizontalScrollView.setLayoutParams(lp);
        horizontalScrollView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return horizontalScrollView;
    }
    
    //создание LinearLayout
    public LinearLayout createLinearLayout(int backGroundColor, int orientation, int gravity,
                                                   int wLP, int hLP, float weightSum, float weight ,
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // LinearLayout with a solid background color; the Drawable overload below repeats the same
        // steps in the same order.
        LinearLayout linearLayout = new LinearLayout(_activity);        
        linearLayout.setBackgroundColor(backGroundColor);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        // weightSum is applied only above 0, so 0 or a negative value leaves the default, where
        // space is shared by the total of the children's weights. Example: weightSum 3 with two
        // children of weight 1 gives each a third of the spare space and leaves a third empty.
        if (weightSum > 0) linearLayout.setWeightSum(weightSum);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        // This weight is the layout's own share inside its LinearLayout parent, not a share among
        // its children: with width 0 and weight 1 beside a sibling of weight 2, it gets one third
        // of the row. Only values above 0 are applied.
        if (weight > 0) lp.weight = weight;
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return linearLayout;
    }
    
    //создание LinearLayout c drawable background
    public LinearLayout createLinearLayout(Drawable drawableBackground, int orientation, int gravity,
                                                   int wLP, int hLP, float weightSum, float weight,
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // Same as the color overload except the background is a Drawable set unconditionally, so
        // passing null leaves the layout with no background.
        LinearLayout linearLayout = new LinearLayout(_activity);        
        linearLayout.setBackground(drawableBackground);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        if (weightSum > 0) linearLayout.setWeightSum(weightSum);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight > 0) lp.weight = weight;
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return linearLayout;
    }
    
    //создание LinearLayout c relative params
    public LinearLayout createLinearLayout_RelativeParams(int backGroundColor, LayoutTransition layoutTransition, float elevation, int orientation, int gravity,
                                                   int wLP, int hLP, int[] addRules, float weightSum, 
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // LinearLayout meant for a RelativeLayout parent, where it is placed by rules rather than
        // weights, so there is no weight argument.
        LinearLayout linearLayout = new LinearLayout(_activity);                
        // A LayoutTransition animates children being added, removed or changing visibility; null
        // keeps the default of no animation.
        if (layoutTransition != null) linearLayout.setLayoutTransition(layoutTransition);
        linearLayout.setBackgroundColor(backGroundColor);
        // Negative elevation or weightSum skips the call; unlike createLinearLayout, a value of
        // exactly 0 is applied here.
        if (elevation >= 0.0f) linearLayout.setElevation(elevation);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);        
        if (weightSum >= 0.0f) linearLayout.setWeightSum(weightSum);                
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);        
        // Each entry goes to addRule(int), which records the verb with no anchor view, so only
        // rules such as ALIGN_PARENT_BOTTOM or CENTER_IN_PARENT fit. addRules must not be null,
        // since the for-each loop would throw NullPointerException; an empty array adds no rule
        // and the view sits at the parent's top-left.
        for (int rule : addRules)
            lp.addRule(rule);
        
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return linearLayout;
    }
    
    //создание RelativeLayout 
    public RelativeLayout createRelativeLayout(int backGroundColor, Drawable drawableBackground, int[] addRules,
                                                   int wLP, int hLP, 
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // Both background arguments are optional: -1 skips the color and null skips the Drawable.
        RelativeLayout relativeLayout = new RelativeLayout(_activity);                
        // The check compares the int itself, and opaque white 0xFFFFFFFF is -1 as an int, so
        // opaque white cannot be set through this argument.
        if (backGroundColor != -1) relativeLayout.setBackgroundColor(backGroundColor);
        // The Drawable is set after the color, so when both are given the Drawable replaces the
        // color.
        if (drawableBackground != null) relativeLayout.setBackground(drawableBackground);        
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);                
        
        // Same rule handling as createLinearLayout_RelativeParams: anchor-free verbs only, and the
        // array must be non-null.
        for (int rule : addRules)
            lp.addRule(rule);
        
        relativeLayout.setLayoutParams(lp);        
        
        relativeLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return relativeLayout;
    }
        
    //создание TextView         
    public TextView createTextView(String text, int textColor, float textSize, int textStyle, int textAlignment, float weight, 
    int wLP, int hLP, int gravity, int maxLines, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom )
    {
        // Read-only label for a LinearLayout parent, with no tag and no listener.
        TextView textView = new TextView(_activity);      
        // Transparent background, so the parent's color shows behind the text.
        textView.setBackgroundColor(0);                
        // maxLines caps the height in lines; since no ellipsize mode is set, text past the last
        // allowed line is simply not shown.
        textView.setMaxLines(maxLines);
        textView.setText(text);
        textView.setGravity(gravity);
        textView.setTextColor(textColor);
        // Gravity positions the text inside the view and textAlignment is a separate View setting;
        // any textAlignment other than TEXT_ALIGNMENT_GRAVITY overrides the horizontal part of
        // gravity.
        textView.setTextAlignment(textAlignment);
        // Size is in scaled pixels, so 16 becomes 16 sp and grows with the user's font-size
        // setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // textStyle is a Typeface style constant such as Typeface.BOLD or Typeface.ITALIC, applied
        // to the sans-serif family.
        textView.setTypeface(Typeface.SANS_SERIF, textStyle);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        // Weight applies from 0 upward; a negative number leaves the params' default.
        if (weight >= 0) lp.weight = weight;
        textView.setLayoutParams(lp);
        textView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return textView;
    }
    
    //создание TextViewLink        
     public TextView createTextViewLink(String text, int textColor, float textSize, int textStyle, int textAlignment, float weight, int gravity, int maxLines,
                                        int autoLinkMask, int linkTextColor, 
                                        int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom )
    {
        // Label whose text is scanned for links matching autoLinkMask, which are then shown in
        // linkTextColor and made tappable.
        TextView textView = new TextView(_activity);     
        textView.setBackgroundColor(0);                
        textView.setMaxLines(maxLines);
        // The mask is set before setText because TextView runs Linkify inside setText; set
        // afterwards, it would leave the current text unlinked until the next setText. Example:
        // Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES links both web and e-mail addresses.
        textView.setAutoLinkMask(autoLinkMask);
        // With links clickable, TextView installs a link movement method when autolinking finds
        // links, so a tap on a link opens it.
        textView.setLinksClickable(true);
        textView.setLinkTextColor(linkTextColor);
        textView.setText(text);
        textView.setGravity(gravity);
        textView.setTextColor(textColor);
        textView.setTextAlignment(textAlignment);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(Typeface.SANS_SERIF, textStyle);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        textView.setLayoutParams(lp);
        textView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return textView;
    }
    
    //создание ImageView             
    public ImageView createImageView(int resourceImgId, boolean adjustViewBounds, ImageView.ScaleType scaleType, float weight,
                                            int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom )
    {
        // Image from a drawable resource id, for a LinearLayout parent.
        ImageView imageView = new ImageView(_activity);
        imageView.setAdjustViewBounds(adjustViewBounds);
        // scaleType must not be null, because ImageView.setScaleType rejects null with
        // NullPointerException.
        imageView.setScaleType(scaleType);
        // adjustViewBounds, set above, lets the view resize to keep the image's aspect ratio when
        // one side is WRAP_CONTENT.
        imageView.setImageResource(resourceImgId);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        imageView.setLayoutParams(lp);
        imageView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return imageView;
    }
    
    //создание ImageView for bitmap         
    public ImageView createImageView(Bitmap bitmap, Drawable drawableBackground, boolean adjustViewBounds, ImageView.ScaleType scaleType, float weight,
                                            int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom )
    {
        // Bitmap variant in which image and background are both optional; null leaves the view
        // without them, so an image can be set later.
        ImageView imageView = new ImageView(_activity);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        // The background Drawable covers the whole view, so with non-zero padding it shows as a
        // frame around the bitmap.
        if (drawableBackground != null) imageView.setBackground(drawableBackground);
        imageView.setAdjustViewBounds(adjustViewBounds);
        imageView.setScaleType(scaleType);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        imageView.setLayoutParams(lp);
        imageView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        return imageView;
    }
    
    //создание EditText         
    public EditText createEditText(String text, String typeBtn, int inputType, CharSequence hint, int backgroundColor, int textColor, int textAlignment, float textSize, int textStyle,
    int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom, TextWatcher textWatcher )
    {
        // Editable field whose hint color comes from colorHint in Constants.tw.tm(), while text
        // and background colors come from the caller.
        EditText editText = new EditText(_activity);        
        editText.setText(text);
        // inputType chooses the keyboard and line behavior, for example InputType.TYPE_CLASS_TEXT
        // or InputType.TYPE_CLASS_NUMBER.
        editText.setInputType(inputType);        
        editText.setHint(hint);
        editText.setHintTextColor(Constants.tw.tm().colorHint);
        // A solid color replaces EditText's default underline background with a plain color.
        editText.setBackgroundColor(backgroundColor);
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        editText.setTextColor(textColor);
        editText.setTextAlignment(textAlignment);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        editText.setTypeface(Typeface.SANS_SERIF, textStyle);
        editText.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);    
                
        editText.setLayoutParams(lp);        
        
        // Only typeBtn is filled in this tag; code holding the view can read it back through
        // getTag() to tell which field it has.
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        editText.setTag(referObject);                
        
        // The watcher is added after setText, so the initial text does not trigger it;
        // addTextChangedListener appends, so it runs alongside any watchers added later.
        if (textWatcher != null){
            editText.addTextChangedListener(textWatcher);
        }
        
        return editText;
    }
    
    //создание AutoComplete
     public <T extends ListAdapter & Filterable> AutoCompleteTextView createAutoCompleteTextView(String text, String typeBtn, int inputType, CharSequence hint, int backgroundColor, int textColor, 
     int textAlignment, float textSize, int textStyle,
     int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom, TextWatcher textWatcher, T adapter )
    {
        // Same setup as createEditText, plus an optional adapter supplying suggestions.
        AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(_activity);        
        autoCompleteTextView.setText(text);
        autoCompleteTextView.setInputType(inputType);        
        autoCompleteTextView.setHint(hint);
        autoCompleteTextView.setHintTextColor(Constants.tw.tm().colorHint);
        autoCompleteTextView.setBackgroundColor(backgroundColor);
        autoCompleteTextView.setCursorVisible(true);
        autoCompleteTextView.setFocusable(true);
        autoCompleteTextView.setTextColor(textColor);
        autoCompleteTextView.setTextAlignment(textAlignment);
        autoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        autoCompleteTextView.setTypeface(Typeface.SANS_SERIF, textStyle);        
        autoCompleteTextView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);                
        lp.setMargins(left, top, right, bottom);
        
        autoCompleteTextView.setLayoutParams(lp);
        
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        autoCompleteTextView.setTag(referObject);                
        
        if (textWatcher != null){
            autoCompleteTextView.addTextChangedListener(textWatcher);
        }
        
        // The generic bound requires an adapter that is both a ListAdapter and Filterable, which
        // is what setAdapter accepts; its filter matches typed text against the adapter's items,
        // by default once two characters are typed. A null adapter means no suggestions.
        if (adapter != null){            
            autoCompleteTextView.setAdapter(adapter);
        }
        
        return autoCompleteTextView;
    }
    
    //создание FloatingActionButton
    public FloatingActionButton createFloatingActionButton(String typeBtn, int resourceImgId, ColorStateList backgroundTintList, int maxImageSize, ImageView.ScaleType scaleType, float elevation,
                                                           int wLP, int hLP, int[] addRules, View.OnClickListener onClickListener, int left, int top, int right, int bottom, 
                                                           int paddLeft, int paddTop, int paddRight, int paddBottom )
    {
        // Floating action button for a RelativeLayout parent, placed by rules and margins.
        FloatingActionButton floatingActionButton = new FloatingActionButton(_activity);
        
        floatingActionButton.setImageResource(resourceImgId);
        
        // The tint list colors the button's circle and can give different colors for states such
        // as pressed or disabled.
        floatingActionButton.setBackgroundTintList(backgroundTintList);
        
        // A negative maxImageSize or elevation, or a null scaleType, skips that call and keeps the
        // button's own default; maxImageSize is in pixels and caps the icon size.
        if (maxImageSize >= 0) floatingActionButton.setMaxImageSize(maxImageSize);        
        if (scaleType != null) floatingActionButton.setScaleType(scaleType);
        
        if (elevation >= 0) floatingActionButton.setElevation(elevation);
                
        floatingActionButton.setPadding(paddLeft, paddTop, paddRight, paddBottom);
                
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wLP, hLP);
        
        // For example ALIGN_PARENT_BOTTOM with ALIGN_PARENT_END puts the button in a bottom
        // corner; the array must be non-null and hold anchor-free verbs, as for the other rule
        // arrays.
        for (int rule : addRules)
        {
            lp.addRule(rule);
        }
        
        lp.setMargins(left, top, right, bottom);   
        
        floatingActionButton.setLayoutParams(lp);        
        
        // The tag carries typeBtn, so a shared OnClickListener can branch on it from the View it
        // receives.
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        floatingActionButton.setTag(referObject);        
        
        floatingActionButton.setOnClickListener(onClickListener); 
        
        return floatingActionButton;
    }
    
    //создание LinearLayout по возможности кликабельное
    public LinearLayout createClickLinearLayout(String typeBtn, String type, String data, String id, String uniqId, String parentGroupUniqId, ArrayList<TypeStruct> parentGroupUniqIds,
                                                   Drawable drawableBackground, int orientation, int gravity,
                                                   int wLP, int hLP, float weightSum, float weight,
                                                   View.OnClickListener onClickListener,
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // Clickable row or column whose tag holds identifiers from the string arguments.
        LinearLayout linearLayout = new LinearLayout(_activity);        
        linearLayout.setBackground(drawableBackground);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        if (weightSum > 0) linearLayout.setWeightSum(weightSum);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight > 0) lp.weight = weight;
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        // Up to seven values are copied into a fresh ReferObject; a shared listener receives the
        // tapped View and can cast getTag() to ReferObject to read them.
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn; 
        referObject.type = type;
        referObject.data = data;        
        referObject.id = id;
        referObject.uniqId = uniqId;
        referObject.parentGroupUniqId = parentGroupUniqId;
        // A null list leaves the field at whatever ReferObject gives it on construction; otherwise
        // the caller's list itself is stored, not a copy, so later changes to that list show
        // through the tag.
        if (parentGroupUniqIds != null){
            referObject.parentGroupUniqIds = parentGroupUniqIds;
        }
        
        linearLayout.setTag(referObject);
        
        // Clickable is set true whatever the listener is, so with a null listener the layout still
        // takes taps and keeps them from reaching its parent.
        linearLayout.setClickable(true);
        linearLayout.setOnClickListener(onClickListener);         
        
        return linearLayout;
    }
    
    //создание LinearLayout по возможности кликабельное
    public LinearLayout createClickLinearLayout(Object tag,
                                                   Drawable drawableBackground, int orientation, int gravity,
                                                   float weightSum, float weight,
                                                   View.OnClickListener onClickListener,
                                                   int wLP, int hLP, int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // Overload taking any tag object; unlike the string overload, weightSum and weight apply
        // from 0 upward and only negative values skip them.
        LinearLayout linearLayout = new LinearLayout(_activity);        
        linearLayout.setBackground(drawableBackground);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        if (weightSum >= 0) linearLayout.setWeightSum(weightSum);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        
        linearLayout.setLayoutParams(lp);
        
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);        
        
        // The tag is stored as given, possibly null, so a listener must know its type before
        // casting it back.
        linearLayout.setTag(tag); 
        
        linearLayout.setClickable(true);
        linearLayout.setOnClickListener(onClickListener);         
        
        return linearLayout;
    }
    
    //создание RelativeLayout по возможности кликабельное
    public RelativeLayout createClickRelativeLayout(String typeBtn, String type, String data, String id, String uniqId, String parentGroupUniqId, ArrayList<TypeStruct> parentGroupUniqIds,
                                       Drawable drawableBackground, int backGroundColor, int gravity,
                                       int wLP, int hLP,
                                       int left, int top, int right, int bottom,
                                       int paddLeft, int paddTop, int paddRight, int paddBottom,                                               
                                       View.OnClickListener onClickListener
                                       )
    {
        // Clickable RelativeLayout with the same ReferObject fields as createClickLinearLayout; it
        // sets size and margins but no rules.
        RelativeLayout relativeLayout = new RelativeLayout(_activity);                        
        // Here the color comes after the Drawable, the reverse of createRelativeLayout: when both
        // are given, setBackgroundColor replaces the Drawable with a plain color. -1 skips the
        // color, which also rules out opaque white.
        if (drawableBackground != null) relativeLayout.setBackground(drawableBackground);        
        if (backGroundColor != -1) relativeLayout.setBackgroundColor(backGroundColor);
        // RelativeLayout gravity places children that have no alignment rules of their own; for
        // example Gravity.CENTER centers a rule-less child.
        relativeLayout.setGravity(gravity);                        
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wLP, hLP);
        
        lp.setMargins(left, top, right, bottom);                
                
        relativeLayout.setLayoutParams(lp);        
        
        relativeLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;        
        referObject.type = type;
        referObject.data = data;
        referObject.id = id;
        referObject.uniqId = uniqId;
        referObject.parentGroupUniqId =  parentGroupUniqId;
        if (parentGroupUniqIds != null){
            referObject.parentGroupUniqIds = parentGroupUniqIds;
        }
        
        relativeLayout.setTag(referObject);        
        
        relativeLayout.setClickable(true);
        relativeLayout.setOnClickListener(onClickListener);
        
        return relativeLayout;
    }
    
    //создание RelativeLayout по возможности кликабельное
    public RelativeLayout createClickRelativeLayout(Object tag,
                                       Drawable drawableBackground, int backGroundColor, int gravity,
                                       int wLP, int hLP,
                                       int left, int top, int right, int bottom,
                                       int paddLeft, int paddTop, int paddRight, int paddBottom,                                               
                                       View.OnClickListener onClickListener
                                       )
    {
        // Same as the string overload above, but the tag is whatever object the caller passes and
        // the listener is optional.
        RelativeLayout relativeLayout = new RelativeLayout(_activity);                        
        if (drawableBackground != null) relativeLayout.setBackground(drawableBackground);        
        if (backGroundColor != -1) relativeLayout.setBackgroundColor(backGroundColor);
        relativeLayout.setGravity(gravity);                        
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wLP, hLP);
        
        lp.setMargins(left, top, right, bottom);                                
        
        relativeLayout.setLayoutParams(lp);        
        
        relativeLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        relativeLayout.setTag(tag);
                
        //кликабельно только при наличии обработчика
        relativeLayout.setClickable(onClickListener != null);
        // setOnClickListener switches clickability back on by itself, so it is also guarded; with
        // a null listener the layout stays non-clickable and taps fall through to the parent.
        if (onClickListener != null) relativeLayout.setOnClickListener(onClickListener);
        
        return relativeLayout;
    }
    
    //создание кликабельного TextView         
    public TextView createClickTextView(String text,  String typeBtn, String type, String data, Drawable drawableBackground, int textColor, float textSize, int textStyle, int textAlignment,
    int wLP, int hLP, int gravity, int maxLines, float weight, View.OnClickListener onClickListener, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom )
    {
        // Clickable label; the background Drawable is optional, and null keeps the TextView's
        // default background.
        TextView textView = new TextView(_activity);                
        if (drawableBackground != null) textView.setBackground(drawableBackground);                
        textView.setMaxLines(maxLines);
        textView.setText(text);
        textView.setGravity(gravity);
        textView.setTextColor(textColor);
        textView.setTextAlignment(textAlignment);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(Typeface.SANS_SERIF, textStyle);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        textView.setLayoutParams(lp);
        textView.setPadding(paddLeft, paddTop, paddRight, paddBottom);

        // Only typeBtn, type and data go into this tag, so id, uniqId and both parent-group fields
        // keep ReferObject's initial values.
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        referObject.type = type;
        referObject.data = data;
        textView.setTag(referObject);
        
        // As in createClickLinearLayout, a null listener still leaves the label clickable, so it
        // absorbs taps.
        textView.setClickable(true);        
        textView.setOnClickListener(onClickListener);
        
        return textView;
    }
            
    //создание кликабельного ImageView             
    public ImageView createClickImageView(String typeBtn, String type, String data, String id, String uniqId, String parentGroupUniqId, 
                                          ArrayList<TypeStruct> parentGroupTypeStructUniqIds,
                                          int resourceImgId, Drawable drawableBackground, boolean adjustViewBounds, ImageView.ScaleType scaleType, float weight,View.OnClickListener onClickListener,
                                            int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom )
    {
        // Clickable image tagged with the full set of ReferObject identifiers.
        ImageView imageView = new ImageView(_activity);                
        imageView.setAdjustViewBounds(adjustViewBounds);
        // scaleType is applied unconditionally, so it must not be null, as in createImageView.
        imageView.setScaleType(scaleType);
        if (drawableBackground != null) imageView.setBackground(drawableBackground);
        imageView.setImageResource(resourceImgId);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        imageView.setLayoutParams(lp);
        imageView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        // parentGroupTypeStructUniqIds lands in the tag's parentGroupUniqIds field, the same field
        // the other builders fill.
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        referObject.type = type;
        referObject.data = data;
        referObject.id = id;
        referObject.uniqId = uniqId;
        referObject.parentGroupUniqId = parentGroupUniqId;
        if (parentGroupTypeStructUniqIds != null){
            referObject.parentGroupUniqIds = parentGroupTypeStructUniqIds;
        }
        imageView.setTag(referObject);
        
        imageView.setClickable(true);
        imageView.setOnClickListener(onClickListener); 
        
        return imageView;
    }
    
    //создание кликабельного ImageView
    //+ Relative Params
    public ImageView createClickImageViewRelative(Object tag,
                                          int resourceImgId, Drawable drawableBackground, boolean adjustViewBounds, ImageView.ScaleType scaleType,                                                       
                                          int wLP, int hLP, int[] addRules, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom,
                                          View.OnClickListener onClickListener                                          
                                          )
    {
        // Image for a RelativeLayout parent, placed by anchor-free rules, with an optional tag and
        // listener.
        ImageView imageView = new ImageView(_activity);                
        imageView.setAdjustViewBounds(adjustViewBounds);
        imageView.setScaleType(scaleType);
        if (drawableBackground != null) imageView.setBackground(drawableBackground);
        imageView.setImageResource(resourceImgId);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        for (int rule : addRules)
        {
            lp.addRule(rule);
        }

        imageView.setLayoutParams(lp);
        imageView.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        imageView.setTag(tag);
        
        //кликабельно только при наличии обработчика
        if (onClickListener != null) imageView.setClickable(true);
        // Both statements test the listener, so a null listener leaves the ImageView at its
        // default of not clickable and taps reach whatever lies beneath it.
        if (onClickListener != null) imageView.setOnClickListener(onClickListener);
        
        return imageView;
    }
    
    //создание кликабельного EditText           
    public EditText createClickEditText(String text,  String typeBtn, String data,  int inputType, CharSequence hint, int backgroundColor, Drawable drawableBackground, int textColor, int textAlignment, float textSize, int textStyle, int hintTextColor, float weight,
    TextWatcher textWatcher, View.OnFocusChangeListener focusChangeListener, View.OnClickListener onClickListener,
    int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom)
    {
        // Clickable, focusable field; unlike createEditText, hint color and weight come from the
        // caller and both background forms are optional.
        EditText editText = new EditText(_activity);    
        editText.setText(text);
        editText.setInputType(inputType);        
        editText.setHint(hint);
        // Color first, then Drawable, so a non-null Drawable wins; -1 skips the color, as in the
        // RelativeLayout builders.
        if (backgroundColor != -1) editText.setBackgroundColor(backgroundColor);
        if (drawableBackground != null) editText.setBackground(drawableBackground);
        editText.setCursorVisible(true);
        editText.setTextColor(textColor);
        editText.setTextAlignment(textAlignment);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        editText.setTypeface(Typeface.SANS_SERIF, textStyle);
        editText.setHintTextColor(hintTextColor);
        // Padding is set after the background because a Drawable that has its own padding, such as
        // a nine-patch, overwrites the view's padding when set; this order keeps the caller's
        // values.
        editText.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);   
        if (weight >= 0) lp.weight = weight;
                
        editText.setLayoutParams(lp);       
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        referObject.data = data;
        editText.setTag(referObject);
        
        editText.setFocusable(true);
        // The focus listener is attached only when given, for example to react when the field
        // gains or loses focus.
        if (focusChangeListener != null) editText.setOnFocusChangeListener(focusChangeListener);
        // An EditText takes the first tap on an unfocused field to gain focus, so the click
        // listener fires only for taps on an already focused field.
        editText.setClickable(true);            
        if (onClickListener != null) editText.setOnClickListener(onClickListener);
        
        // Added after setText, so the initial text does not reach the watcher.
        if (textWatcher != null){
            editText.addTextChangedListener(textWatcher);
        }
        
        return editText;
    }
    
    //создание кликабельной Pressed Button
    public Button createClickButton(String text, String typeBtn, String type, String data, String id, String uniqId, String parentGroupUniqId, ArrayList<TypeStruct> parentGroupUniqIds, int textColor, float textSize, int textStyle, 
                                 Drawable drawableBackground,
                                 float weight,  
                                 View.OnClickListener onClickListener,  
                                 int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom)
    {
        // Button tagged with the full ReferObject identifiers.
        Button button = new Button(_activity);
                
        button.setText(text);
        button.setTextColor(textColor);        
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);        
        button.setTypeface(Typeface.SANS_SERIF, textStyle);
        // The Drawable is set unconditionally, so null removes the Button's default background
        // together with its pressed-state look.
        button.setBackground(drawableBackground);
        // Padding follows setBackground so a Drawable's own padding cannot overwrite the caller's
        // values.
        button.setPadding(paddLeft, paddTop, paddRight, paddBottom);        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);  
        if (weight >= 0) lp.weight = weight;
        button.setLayoutParams(lp);
        
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        referObject.type = type;
        referObject.data = data;
        referObject.id = id;
        referObject.uniqId = uniqId;
        referObject.parentGroupUniqId = parentGroupUniqId;
        if (parentGroupUniqIds != null){
            referObject.parentGroupUniqIds = parentGroupUniqIds;
        }
        
        button.setTag(referObject);
                
        button.setClickable(true);
        button.setOnClickListener(onClickListener);
        
        return button;
    }
    
    //создание LinearLayout по возможности долго кликабельное
    public LinearLayout createClickLongLinearLayout(int backgroundColor, String typeBtn, int orientation, int gravity,                                                   
                                                   float weightSum, float weight,
                                                   View.OnLongClickListener onLongClickListener,
                                                   int wLP, int hLP, 
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom                                               
                                                   )
    {
        // Layout that reacts only to long presses; its tag carries only typeBtn.
        LinearLayout linearLayout = new LinearLayout(_activity);        
        linearLayout.setBackgroundColor(backgroundColor);
        linearLayout.setOrientation(orientation);        
        linearLayout.setGravity(gravity);
        if (weightSum > 0) linearLayout.setWeightSum(weightSum);        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight > 0) lp.weight = weight;
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;        
        linearLayout.setTag(referObject);
                
        // Long-clickable is set whatever the listener is, including null; no tap listener is
        // attached, so a plain tap is not handled.
        linearLayout.setLongClickable(true);
        linearLayout.setOnLongClickListener(onLongClickListener); 
        
        return linearLayout;
    }
    
    //создание LinearLayout по возможности кликабельное / долго кликабельное
    public LinearLayout createClickAllLinLay(String typeBtn, String type, String data, String id, String uniqId, String parentGroupUniqId, ArrayList<TypeStruct> parentGroupUniqIds, 
                                                   Drawable drawableBackground, int orientation, int gravity,
                                                   float weightSum, float weight,
                                                   View.OnClickListener onClickListener,
                                                   View.OnLongClickListener onLongClickListener,
                                                   int wLP, int hLP, 
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom
                                                   )
    {
        // Layout handling both taps and long presses, tagged with all ReferObject identifiers.
        LinearLayout linearLayout = new LinearLayout(_activity);        
        linearLayout.setBackground(drawableBackground);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        if (weightSum >= 0) linearLayout.setWeightSum(weightSum);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        
        linearLayout.setLayoutParams(lp);
        
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);        
        
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn; 
        referObject.type = type;
        referObject.data = data;
        referObject.id = id;
        referObject.uniqId = uniqId;
        referObject.parentGroupUniqId = parentGroupUniqId;
        if (parentGroupUniqIds != null){
            referObject.parentGroupUniqIds = parentGroupUniqIds;
        }
        linearLayout.setTag(referObject); 
        
        // Both flags are set true whatever the listeners are; when the long-press listener returns
        // true, the tap listener does not fire for that press.
        linearLayout.setClickable(true);
        linearLayout.setOnClickListener(onClickListener);
        
        linearLayout.setLongClickable(true);
        linearLayout.setOnLongClickListener(onLongClickListener);
        
        return linearLayout;
    }
    
    //создание LinearLayout по возможности кликабельное / долго кликабельное
    public LinearLayout createClickAllLinLay(Object tag,
                                                   Drawable drawableBackground, int orientation, int gravity,
                                                   float weightSum, float weight,
                                                   int wLP, int hLP, 
                                                   int left, int top, int right, int bottom,
                                                   int paddLeft, int paddTop, int paddRight, int paddBottom,
                                                   View.OnClickListener onClickListener,
                                                   View.OnLongClickListener onLongClickListener
                                                   )
    {
        // Tag overload with both listeners optional; weightSum and weight apply from 0 upward.
        LinearLayout linearLayout = new LinearLayout(_activity);        
        linearLayout.setBackground(drawableBackground);
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        if (weightSum >= 0) linearLayout.setWeightSum(weightSum);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        
        linearLayout.setLayoutParams(lp);
        
        linearLayout.setPadding(paddLeft, paddTop, paddRight, paddBottom);        
        
        linearLayout.setTag(tag);
        
        //кликабельно только при наличии обработчиков
        linearLayout.setClickable(onClickListener != null);
        if (onClickListener != null) linearLayout.setOnClickListener(onClickListener);
        
        // Each flag follows only its own listener, so a caller can pass a long-press listener
        // alone; the guard keeps setOnLongClickListener from switching the flag back on.
        linearLayout.setLongClickable(onLongClickListener != null);
        if (onLongClickListener != null) linearLayout.setOnLongClickListener(onLongClickListener);
        
        return linearLayout;
    }
    
    //создание TextView кликабельное / долго кликабельное           
    public TextView createClickAllTextView(String text, String typeBtn, String type, String data, String id, String uniqId, String parentGroupUniqId, ArrayList<TypeStruct> parentGroupUniqIds, 
                                           Drawable drawableBackground, int textColor, float textSize, int textStyle, int textAlignment, int gravity, int maxLines,                                                    
                                           float weight, int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom,
                                           View.OnClickListener onClickListener,
                                           View.OnLongClickListener onLongClickListener
                                           )
    {
        // Label handling taps and long presses, tagged with all ReferObject identifiers, with both
        // listeners optional.
        TextView textView = new TextView(_activity);                
        if (drawableBackground != null) textView.setBackground(drawableBackground);                
        textView.setMaxLines(maxLines);
        textView.setText(text);
        textView.setGravity(gravity);
        textView.setTextColor(textColor);
        textView.setTextAlignment(textAlignment);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(Typeface.SANS_SERIF, textStyle);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);
        if (weight >= 0) lp.weight = weight;
        textView.setLayoutParams(lp);
        textView.setPadding(paddLeft, paddTop, paddRight, paddBottom);

        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        referObject.type = type;
        referObject.data = data;
        referObject.id = id;
        referObject.uniqId = uniqId;
        referObject.parentGroupUniqId = parentGroupUniqId;
        if (parentGroupUniqIds != null){
            referObject.parentGroupUniqIds = parentGroupUniqIds;
        }
        
        textView.setTag(referObject);
        
        //кликабельно только при наличии обработчиков
        textView.setClickable(onClickListener != null);
        // The guards keep setOnClickListener and setOnLongClickListener from switching their flags
        // back on when a listener is null.
        if (onClickListener != null) textView.setOnClickListener(onClickListener);
        
        textView.setLongClickable(onLongClickListener != null);
        if (onLongClickListener != null) textView.setOnLongClickListener(onLongClickListener);
        
        return textView;
    }
        
    //создание кликабельного переключателя
    public SwitchCompat createCheckedSwitchCompat(String typeBtn, ColorStateList thumbTintList, boolean checked, boolean clickable, int weight,
                                                  CompoundButton.OnCheckedChangeListener onCheckedChangeListene,
                                                  int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom)
    {
        // Switch for a LinearLayout parent whose tag carries only typeBtn.
        SwitchCompat switchBut = new SwitchCompat(_activity);
        
        // The tint list colors the thumb per state, for example one color when checked and another
        // when not.
        switchBut.setThumbTintList(thumbTintList);
                
        // The initial state is set before the listener is attached further down, so building the
        // switch does not call onCheckedChanged.
        switchBut.setChecked(checked);
        
        // With clickable false a tap does nothing, but setChecked from code still changes the
        // state and calls the listener.
        switchBut.setClickable(clickable);
                
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);        
        // weight is an int here, widened to float, and applies from 0 upward.
        if (weight >= 0) lp.weight = weight;
        
        switchBut.setLayoutParams(lp);
        switchBut.setPadding(paddLeft, paddTop, paddRight, paddBottom);
                
        ReferObject referObject = new ReferObject();
        referObject.typeBtn = typeBtn;        
        switchBut.setTag(referObject);
        if (onCheckedChangeListene != null) switchBut.setOnCheckedChangeListener(onCheckedChangeListene); 
        
        return switchBut;
    }
    
    //создание кликабельного чекбокса
    public CheckBox createCheckedCheckBox(String typeBtn, String type, String data, String id, String uniqId, String parentGroupUniqId, ArrayList<TypeStruct> parentGroupUniqIds, 
                                            boolean checked, boolean clickable, int wLP, int hLP, CompoundButton.OnCheckedChangeListener onCheckedChangeListene)
    {
        // CheckBox sized only by wLP and hLP, with no margins or padding, tagged with the full
        // ReferObject identifiers.
        final CheckBox checkBox = new CheckBox(_activity);
        checkBox.setChecked(checked);        
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(wLP, hLP));
        checkBox.setClickable(clickable);
        
        ReferObject referObject = new ReferObject();        
        referObject.typeBtn = typeBtn;
        referObject.type = type;
        referObject.data = data;      
        referObject.id = id;
        referObject.uniqId = uniqId;
        referObject.parentGroupUniqId = parentGroupUniqId;
        if (parentGroupUniqIds != null){
            referObject.parentGroupUniqIds = parentGroupUniqIds;
        }
        checkBox.setTag(referObject);
        
        // The listener comes after setChecked, so the initial value does not reach it.
        if (onCheckedChangeListene != null) checkBox.setOnCheckedChangeListener(onCheckedChangeListene); 
        
        return checkBox;
    }
        
    //создание кликабельного чекбокса 
    public CheckBox createCheckedCheckBox(Object tag, 
                                            boolean checked, boolean clickable, int wLP, int hLP, CompoundButton.OnCheckedChangeListener onCheckedChangeListene)
    {
        // Tag overload with the same steps: state first, then clickability and tag, then the
        // listener, so the initial value is not reported.
        final CheckBox checkBox = new CheckBox(_activity);
        checkBox.setChecked(checked);        
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(wLP, hLP));
        checkBox.setClickable(clickable);                
        checkBox.setTag(tag);
        if (onCheckedChangeListene != null) checkBox.setOnCheckedChangeListener(onCheckedChangeListene); 
        
        return checkBox;
    }
    
    //создание кликабельного переключателя RadioButton
    public RadioButton createCheckedRadioButton(Object tag,                                               
                                              ColorStateList buttonTintList, boolean checked, boolean clickable, int weight,
                                                  CompoundButton.OnCheckedChangeListener onCheckedChangeListene,
                                                  int wLP, int hLP, int left, int top, int right, int bottom, int paddLeft, int paddTop, int paddRight, int paddBottom)
    {
        // On its own a checked RadioButton cannot be unchecked by tapping, and siblings become
        // mutually exclusive only inside a RadioGroup parent.
        RadioButton radioButton = new RadioButton(_activity);        
        
        // The tint list colors the round indicator per state, such as checked and unchecked.
        radioButton.setButtonTintList(buttonTintList);
        
        radioButton.setChecked(checked);
                
        radioButton.setClickable(clickable);
                
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wLP, hLP);
        lp.setMargins(left, top, right, bottom);        
        if (weight >= 0) lp.weight = weight;
        
        radioButton.setLayoutParams(lp);
        radioButton.setPadding(paddLeft, paddTop, paddRight, paddBottom);
        
        radioButton.setTag(tag);
        // Attached after setChecked, so the initial state does not fire the listener; a null
        // listener leaves none.
        if (onCheckedChangeListene != null) radioButton.setOnCheckedChangeListener(onCheckedChangeListene); 
        
        return radioButton;
    }
    
}
