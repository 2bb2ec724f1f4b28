/*
 * Runs a phone dialer inside a navigation drawer: keypad presses build a number, and each press
 * searches contacts and groups that have phones, then shows the first hit beneath the number.
 * `fill()` must build the views before anything else runs, because every handler and search method
 * writes to them. `formSortedLists()` then builds sorted snapshots of `Constants.cl` and
 * `Constants.gl` on a background thread, and `onClick`/`onLongClick` ignore input until it
 * finishes. Searches run either by T9 letters over a name key or by phone-number prefix, on worker
 * threads. They hand results back through `runOnUiThread`, and the shared flags let only one
 * search run at a time. Hits can be copied into the dial string, called, or passed to the
 * add-contact and add-group screens.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.help_classes.ActionsLong;
import ru.elrotia.secretar.secretaryguide.help_classes.ActionsLongWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DialerButtons;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.Helper;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;
import ru.elrotia.secretar.secretaryguide.vibrate_music.VibrateSg;

public class ViewFormDialer implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set by `createButtonImageBackspace`; it is shown only while the dial string holds at least
     * one character, and `resetSearchParameters` hides it again.
     */
    private LinearLayout _btnBackspaceLinLay;
    private ImageView _imgViewBtnNewContact;
    private ImageView _imgViewBtnNewGroup;

    /**
     * The theme is read once, when the object is created, so theme colours used by `fill()` and
     * the button builders come from that moment.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();

    /**
     * The typed or copied number; every change is mirrored into `_txtViewNumber`, and the search
     * methods read it from worker threads.
     */
    private String _numberToDial = "";
    /**
     * Cap on typed characters: `addNumberToDial` refuses input once the number view holds 20
     * characters, and a clipboard paste is accepted only if its cleaned form fits the same 20.
     */
    private final int _numberToDial_maxLength = 20;
    private Intent _intent;

    /**
     * Highest name position (1-based) where the last T9 pass matched anything;
     * `removeLastNumberFromDial` compares the dial length with it to switch T9 back on.
     */
    private Integer _countOfFindingSymbolsT9 = 0;
    /**
     * False while the sorted snapshots are missing or being rebuilt; both click handlers return at
     * once while it is false, so no search can run on half-built lists.
     */
    private Boolean _sortedArraysIsCreated = false;
    /**
     * Guards `formSortedLists` against starting a second rebuild while one is still running.
     */
    private Boolean _sortedArraysIsInProgress = false;

    /**
     * Snapshot copies of contacts that have phones, sorted by display name; `str` holds the search
     * key in upper case with spaces removed, `str1` the display name, `tsArr` the phones cleaned
     * for search.
     */
    private List<Contact> _cntsAllSortedByLastname = new ArrayList<>();
    /**
     * Snapshot copies of groups that have phones, sorted by name, with `str` as the upper-case,
     * space-free T9 key.
     */
    private List<Group> _grpsAllSortedByName = new ArrayList<>();
    /**
     * Current contact hits, in sorted order; the first entry is the one shown and copied. After a
     * copy it holds only the chosen contact.
     */
    private List<Contact> _contactsFinding = new ArrayList<>();
    /**
     * Current group hits; used only when there are no contact hits, because every consumer looks
     * at contacts first.
     */
    private List<Group> _groupsFinding = new ArrayList<>();
    /**
     * One list of letters per typed key, in typing order, so entry i gives the letters allowed at
     * position i of a name key. Pushes and pops must stay in step with `_numberToDial`.
     */
    private ArrayList<ArrayList<String>> _arraysOfSearchT9Symbols = new ArrayList<>();
    /**
     * True from the moment `search()` starts until a worker's UI callback clears it; while it is
     * set, key presses only update the number, and the running worker's repeat loop picks up the
     * change.
     */
    private Boolean _searchInProgress = false;
    /**
     * Loaded from a preference; when on, a hit with more than one cleaned phone opens a dialog to
     * pick which number to copy.
     */
    private Boolean _numberSelectOn = false;

    //Предпочтения
    private Boolean _T9Active = null;
    /**
     * True while T9 matching is still wanted. It drops to false when a T9 pass finds nothing
     * during typing, or when a number is copied in, so later passes use phone-prefix search.
     */
    private Boolean _T9SearchNeeded = true;
    /**
     * True after a key press and false after a backspace. It decides whether an empty T9 result
     * falls back to phone search (typing) or reports nothing found (deleting).
     */
    private Boolean _isAddingSymbols = true;

    private TextView _txtViewNumber;
    private TextView _txtViewFinding;
    private TextView _txtViewT9;


    private UIElementWorker _ui;
    private Activity_Catalog _activity;
    private NavigationView _navigationView;
    private DrawerLayout _drawerLayout;
    private PreferenceWork _preferenceWork;
    /**
     * Shared scratch field: the button builders write the tag they pass to each view into it, and
     * the click handlers overwrite it with the tag of the pressed view.
     */
    private ReferObject _rObj;
    private VibrateSg vibrateSg;

    /**
     * Only stores collaborators; no views exist until `fill()` runs. The activity behind `ui` must
     * be an `Activity_Catalog`, since the cast fails otherwise.
     */
    public ViewFormDialer(UIElementWorker ui, DrawerLayout drawerLayout, NavigationView navigationView) {
        _ui = ui;
        _activity = (Activity_Catalog)_ui.getActivity();
        _drawerLayout = drawerLayout;
        _navigationView = navigationView;
        _preferenceWork = new PreferenceWork();

    }

    /**
     * Dispatches a short press by the `typeBtn` string in the view's `ReferObject` tag; views
     * without a tag are ignored.
     */
    @Override
    public void onClick(View v) {
        if(!_sortedArraysIsCreated)
            return;

        if(v.getTag() == null) {
            return;
        }

        _rObj = (ReferObject)v.getTag();

        switch (_rObj.typeBtn){
            case "close_dialer":
                _drawerLayout.closeDrawer(Gravity.END);
                break;
            case "btn_image_backspace": //Нажатие на кнопку бэкспэйс
                removeLastNumberFromDial();
                break;
            case "btn_number": //Одиночное нажатие на любую цифру или символ
                // Number keys carry their main symbol in `data` and the T9 letter lists built by
                // `createButtonLetter` in `dataObj`.
                ArrayList<ArrayList<String>> arr = (ArrayList<ArrayList<String>>)_rObj.dataObj;
                addNumberToDial((String)_rObj.data, arr);
                break;
            case "btn_image": //Нажатие на кнопку звонка
                // Only the CALL image button is handled here; any other `DialerButtons` value in
                // `dataObj` does nothing.
                if((DialerButtons)_rObj.dataObj == DialerButtons.CALL) {
                    // `_T9Active` is null after any reset, so the preference is loaded here when
                    // the first action after a reset is a call.
                    if (_T9Active == null)
                        loadT9State();

                    // In T9 mode the typed digits stand for letters, so the first hit's real
                    // number replaces them before dialling. The call runs as a callback because a
                    // number-choice dialog may come in between.
                    if(_T9Active){
                        copyToDialString(()->callNumber());
                    }
                    else {
                        callNumber();
                    }
                }
                break;
            case "copy_finding_number":
                copyToDialString(null);
                break;
            // An empty dial string does nothing; a number already stored on a contact (with
            // leading "8" and "+7" treated as equal) only raises a toast instead of opening the
            // add screen.
            case "add_new_contact":
                if(_numberToDial.equals(""))
                    break;

                if(isNumberExistInContacts(_numberToDial)){
                    _ui.toast(_activity.getResources().getString(R.string.dialer_cnt_phone_exist), true);
                    break;
                }

                _intent = new Intent(_activity, Activity_AddContact.class);

                // The new contact receives a one-element phone list, serialized with
                // `TypeStruct.ListToStr`, and a one-element parent-group list holding "-1".
                ArrayList<TypeStruct> pl = new ArrayList<>();
                TypeStruct ps = new TypeStruct();
                ps.typedata = _numberToDial;
                pl.add(ps);

                _intent.putExtra("phones", TypeStruct.ListToStr(pl));

                ArrayList<TypeStruct> pl1 = new ArrayList<>();
                TypeStruct ps1 = new TypeStruct();
                ps1.typedata = "-1";
                pl1.add(ps1);
                _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(pl1));

                _activity.startActivity(_intent);

                break;
            // Same checks as for contacts, but against group phones, and the add-group screen
            // takes a single parent id string rather than a serialized list.
            case "add_new_group":
                if(_numberToDial.equals(""))
                    break;

                if(isNumberExistInGroups(_numberToDial)){
                    _ui.toast(_activity.getResources().getString(R.string.dialer_grp_phone_exist), true);
                    break;
                }

                _intent = new Intent(_activity, Activity_AddGroup.class);

                pl = new ArrayList<>();
                ps = new TypeStruct();
                ps.typedata = _numberToDial;
                pl.add(ps);

                _intent.putExtra("phones", TypeStruct.ListToStr(pl));
                _intent.putExtra("parentGroupUniqId", "-1");

                _activity.startActivity(_intent);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(!_sortedArraysIsCreated)
            return false;

        _rObj = (ReferObject) v.getTag();

        switch (_rObj.typeBtn) {
            case "btn_image_backspace":
                resetSearchParameters();
                break;
            case "number":
                // Long press on an empty number view pastes from the clipboard. The raw text must
                // be at most 40 characters and its cleaned form 1 to 20 characters, matching
                // `_numberToDial_maxLength`.
                if(_txtViewNumber.getText().toString().equals("")){
                    String buffer = Helper.getTextFromClipboard(_activity);
                    if(!buffer.equals("") && buffer.length() <= 40){
                        String buffer_num = Contact.cleanPhoneNumber(buffer);
                        if(!buffer_num.equals("") && buffer_num.length() <= 20){
                            vibrateSg = new VibrateSg(_activity);
                            vibrateSg.doVibrate(50L);

                            resetSearchParameters();
                            copyNumberToTxtViewNumber(buffer_num);
                            // Re-runs the search on the pasted number without adding a character.
                            // Because the reset nulled `_T9Active`, `addNumberToDial` reloads the
                            // preferences; in T9 mode the empty symbol list matches nothing, and
                            // since `_isAddingSymbols` is true the search falls back to
                            // phone-prefix matching.
                            addNumberToDial("", new ArrayList<>());

                            break;
                        }
                    }
                    _ui.toast(_activity.getResources().getString(R.string.no_suitable_data), true);

                    return false;
                }

                // A non-empty number view opens a dialog of copy and share actions; the chosen
                // action code is mapped back through `ActionsLong.getTypeFromCode` and applied to
                // the displayed text.
                vibrateSg = new VibrateSg(_activity);
                vibrateSg.doVibrate(50L);

                DialogActionsUniverse du = new DialogActionsUniverse(_ui, _activity.getResources().getString(R.string.dialog_phone_title));
                addActionsLongButtons(du);
                du.setOnClickListener((v1)->{
                    (new ActionsLongWorker(_activity))
                            .doAction(
                                    ActionsLong.getTypeFromCode(v1),
                                    _txtViewNumber.getText().toString()
                            );
                });
                du.show();

                break;
            // Long press on the hit line lists every current hit as "default phone (name)".
            // Picking one copies its number into the dial string; `copyNumberToTxtViewNumber`
            // clears the hit lists, so the pick is re-added and stays the only hit.
            case "copy_finding_number":
                if(_contactsFinding.size() == 0 && _groupsFinding.size() == 0)
                    break;
                else {
                    final ArrayList<DialogSelectObject.DataObject> sendArr = new ArrayList<>();
                    DialogSelectObject.DataObject dObj;
                    for (Contact c : _contactsFinding) {
                        dObj = new DialogSelectObject.DataObject();
                        dObj.lookString = c.phones.get(c.phoneDefault).typedata + " (" +c.str1 + ")";
                        dObj.obj = c;
                        sendArr.add(dObj);
                    }

                    for (Group g : _groupsFinding) {
                        dObj = new DialogSelectObject.DataObject();
                        dObj.lookString = g.phones.get(g.phoneDefault).typedata + " (" +g.name + ")";
                        dObj.obj = g;
                        sendArr.add(dObj);
                    }

                    DialogSelectObject dlg = new DialogSelectObject(_ui, _activity.getResources().getString(R.string.dialer_select_contact), sendArr);
                    dlg.setOnListElementClick((obj)->{
                        if(obj.obj instanceof Contact) {
                            Contact c = (Contact) obj.obj;
                            if (_numberSelectOn) {
                                // With number choice on and more than one cleaned phone, a second
                                // dialog lists `tsArr` and copies the chosen cleaned number.
                                // Otherwise the default phone is cleaned and copied.
                                if (c.tsArr.size() > 1) {
                                    ArrayList<DialogSelectObject.DataObject> sendArr2 = new ArrayList<>();
                                    DialogSelectObject.DataObject dObj2;
                                    for (TypeStruct ts : c.tsArr) {
                                        dObj2 = new DialogSelectObject.DataObject();
                                        dObj2.lookString = ts.typedata;
                                        dObj2.obj = "";
                                        sendArr2.add(dObj2);
                                    }

                                    DialogSelectObject dlg2 = new DialogSelectObject(_ui, _activity.getResources().getString(R.string.dialer_select_number), sendArr2);
                                    dlg2.setOnListElementClick((obj2)->{
                                        copyNumberToTxtViewNumber(obj2.lookString);
                                        _txtViewFinding.setText(obj.lookString);

                                        _contactsFinding.add(c);
                                    });
                                    dlg2.show();
                                } else {
                                    copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(c.phones.get(c.phoneDefault).typedata));
                                    _txtViewFinding.setText(obj.lookString);

                                    _contactsFinding.add(c);
                                }
                            }
                            else {
                                copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(c.phones.get(c.phoneDefault).typedata));
                                _txtViewFinding.setText(obj.lookString);

                                _contactsFinding.add(c);
                            }

                        }
                        else if(obj.obj instanceof Group) {
                            // Same selection flow as for contacts, applied to a group and
                            // `_groupsFinding`.
                            Group g = (Group) obj.obj;
                            if (_numberSelectOn) {
                                if (g.tsArr.size() > 1) {
                                    ArrayList<DialogSelectObject.DataObject> sendArr2 = new ArrayList<>();
                                    DialogSelectObject.DataObject dObj2;
                                    for (TypeStruct ts : g.tsArr) {
                                        dObj2 = new DialogSelectObject.DataObject();
                                        dObj2.lookString = ts.typedata;
                                        dObj2.obj = "";
                                        sendArr2.add(dObj2);
                                    }

                                    DialogSelectObject dlg2 = new DialogSelectObject(_ui, _activity.getResources().getString(R.string.dialer_select_number), sendArr2);
                                    dlg2.setOnListElementClick((obj2)->{
                                        copyNumberToTxtViewNumber(obj2.lookString);
                                        _txtViewFinding.setText(obj.lookString);

                                        _groupsFinding.add(g);
                                    });
                                    dlg2.show();
                                } else {
                                    copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(g.phones.get(g.phoneDefault).typedata));
                                    _txtViewFinding.setText(obj.lookString);

                                    _groupsFinding.add(g);
                                }
                            }
                            else {
                                copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(g.phones.get(g.phoneDefault).typedata));
                                _txtViewFinding.setText(obj.lookString);

                                _groupsFinding.add(g);
                            }

                        }
                    });

                    dlg.show();
                }

                break;
        }


        return true;
    }

    /**
     * Builds the whole dialer into the navigation view: a top bar, a right-aligned T9 marker, the
     * number line, a divider, the hit line and five keypad rows. Call it once before
     * `formSortedLists` or any input, because those paths write to the views created here.
     */
    public void fill(){
        int[] useWidthHeight = Graphics.getDisplayWidthHeightPx(_activity);

        // 40dp sets both the top bar height and each top icon's side.
        int topSize = Graphics.pxFromDp(_activity, 40);

        RelativeLayout allMain = _ui.createMainRelativeLayoutWrapper();
        _navigationView.addView(allMain);

        LinearLayout mainLayout = _ui.createMainLinearLayoutWrapper(topSize);
        allMain.addView(mainLayout);

        LinearLayout topLayout = _ui.createMenuLinearLayoutWrapper(topSize);
        allMain.addView(topLayout);

        topLayout.addView(
                _ui.createClickImageView(
                        "close_dialer",
                        "",
                        "",
                        "",
                        "",
                        "",
                        null,
                        R.drawable.ic_action_hardware_keyboard_backspace,
                        Anims.makeBackgroundTranspToGray(),
                        true,
                        ImageView.ScaleType.FIT_CENTER,
                        -1F,
                        this,
                        topSize, topSize,
                        0, 0, 0, 0, 0, 0, 0, 0)
        );

        topLayout.addView(
                _ui.createImageView(
                        R.drawable.ic_logo,
                        true,
                        ImageView.ScaleType.FIT_CENTER,
                        -1F,
                        topSize, topSize,
                        0, 0, 0, 0, 0, 0, 0, 0)
        );

        // Title width is the screen width minus 160dp, which leaves room for the four 40dp icons
        // in the bar (4 × 40 = 160).
        topLayout.addView(
                _ui.createTextView(
                        _activity.getResources().getString(R.string.dialer_title),
                        _tm.colorScreenTitle,
                        18,
                        Typeface.BOLD,
                        4,
                        -1f,
                        useWidthHeight[0] - Graphics.pxFromDp(_activity, 160),
                        topSize,
                        Gravity.CENTER,
                        1,
                        0, 0, 0, 0,
                        Graphics.pxFromDp(_activity, 5),
                        0,
                        Graphics.pxFromDp(_activity, 5),
                        0)
        );

        _imgViewBtnNewContact = _ui.createClickImageView(
                "add_new_contact",
                "",
                "",
                "",
                "",
                "",
                null,
                R.drawable.ic_action_social_person_add,
                Anims.makeBackgroundTranspToGray(),
                true,
                ImageView.ScaleType.FIT_CENTER,
                -1F,
                this,
                topSize, topSize,
                0, 0, 0, 0, 0, 0, 0, 0);
        topLayout.addView(_imgViewBtnNewContact);

        _imgViewBtnNewGroup = _ui.createClickImageView(
                "add_new_group",
                "",
                "",
                "",
                "",
                "",
                null,
                R.drawable.ic_action_social_group_add,
                Anims.makeBackgroundTranspToGray(),
                true,
                ImageView.ScaleType.FIT_CENTER,
                -1F,
                this,
                topSize, topSize,
                0, 0, 0, 0, 0, 0, 0, 0);
        topLayout.addView(_imgViewBtnNewGroup);

        // Right-aligned row that holds only the small T9 marker; `search()` toggles that marker's
        // visibility per pass.
        LinearLayout lLayout = _ui.createLinearLayout(
                0,
                0,
                Gravity.END | Gravity.CENTER_VERTICAL,
                -1,
                -2,
            0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0);
        mainLayout.addView(lLayout);

        _txtViewT9 = _ui.createTextView(_activity.getResources().getString(R.string.dialer_T9_title),
                _tm.colorTextMoreInfo,
                14,
                Typeface.NORMAL,
                2,
                -1f,
                Graphics.pxFromDp(_activity, 30),
                Graphics.pxFromDp(_activity, 25),
                Gravity.CENTER,
                Integer.MAX_VALUE,
                0,
                0,
                Graphics.pxFromDp(_activity, 5),
                0,
                0,
                0,
                0,
                0);
        lLayout.addView(_txtViewT9);

        // The number view is tagged "number" and registers this object for long press, which
        // `onLongClick` uses for pasting or for the copy/share dialog.
        _txtViewNumber = _ui.createClickAllTextView(
                "",
                "number",
                "",
                "",
                "",
                "",
                "",
                null,
                Anims.makeBackgroundTranspToGray(),
                _tm.colorDataLook,
                36,
                Typeface.NORMAL,
                4,
                Gravity.CENTER,
                Integer.MAX_VALUE,
                -1f,
                -1,
                Graphics.pxFromDp(_activity, 45),
                Graphics.pxFromDp(_activity, 20),
                0,
                Graphics.pxFromDp(_activity, 20), 0,
                0,
                0,
                0,
                0,
                null,
                this);

        mainLayout.addView(_txtViewNumber);

        LinearLayout dotLine = _ui.createLinearLayout(
                _tm.colorDash,
                0,
                0,
                -1,
                Graphics.pxFromDp(_activity, 1),
                0, 0,
                Graphics.pxFromDp(_activity, 20),
                Graphics.pxFromDp(_activity, 5),
                Graphics.pxFromDp(_activity, 20),
                Graphics.pxFromDp(_activity, 3),
                0, 0, 0, 0);

        mainLayout.addView(dotLine);

        // The hit line is tagged "copy_finding_number" and takes both listeners: a short press
        // copies the first hit, a long press lists all hits.
        _txtViewFinding = _ui.createClickAllTextView(
                "",
                "copy_finding_number",
                "",
                "",
                "",
                "",
                "",
                null,
                Anims.makeBackgroundTranspToGray(),
                _tm.colorDataLook,
                14,
                Typeface.NORMAL,
                4,
                Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,
                Integer.MAX_VALUE,
                -1f,
                -1,
                Graphics.pxFromDp(_activity, 30),
                Graphics.pxFromDp(_activity, 20),
                0,
                Graphics.pxFromDp(_activity, 20), Graphics.pxFromDp(_activity, 5),
                0,
                0,
                0,
                0,
                this,
                this);
        mainLayout.addView(_txtViewFinding);

        // Key width is the screen width minus 40dp, shared among three columns; for example a
        // 1080px screen at density 3 gives (1080 − 120) / 3 = 320px per key.
        int wDial = (useWidthHeight[0] - Graphics.pxFromDp(_activity, 40))/3;
        // Key height is the screen height, less the main layout's current height and 100dp,
        // divided by 6.
        int hDialer = (useWidthHeight[1] - mainLayout.getHeight() - Graphics.pxFromDp(_activity, 100))/6;

        lLayout = createLineButtons();
        mainLayout.addView(lLayout);

        lLayout.addView(createButtonLetter(DialerButtons.ONE, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.TWO, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.THREE, wDial, hDialer));

        lLayout = createLineButtons();
        mainLayout.addView(lLayout);

        lLayout.addView(createButtonLetter(DialerButtons.FOUR, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.FIVE, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.SIX, wDial, hDialer));

        lLayout = createLineButtons();
        mainLayout.addView(lLayout);

        lLayout.addView(createButtonLetter(DialerButtons.SEVEN, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.EIGHT, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.NINE, wDial, hDialer));

        lLayout = createLineButtons();
        mainLayout.addView(lLayout);

        lLayout.addView(createButtonLetter(DialerButtons.ASTERISK, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.ZERO, wDial, hDialer));
        lLayout.addView(createButtonLetter(DialerButtons.HASH, wDial, hDialer));

        lLayout = createLineButtons();
        mainLayout.addView(lLayout);

        // The bottom row mixes a letter key, the call key (created without long press) and
        // backspace, which has both short and long press.
        lLayout.addView(createButtonLetter(DialerButtons.PLUS, wDial, hDialer));
        lLayout.addView(createButtonImage(DialerButtons.CALL, wDial, hDialer, false));
        lLayout.addView(createButtonImageBackspace(wDial, hDialer));

        // Add buttons, backspace and the T9 marker start hidden; `addNumberToDial` reveals them as
        // the number grows.
        _imgViewBtnNewContact.setVisibility(View.INVISIBLE);
        _imgViewBtnNewGroup.setVisibility(View.INVISIBLE);
        _btnBackspaceLinLay.setVisibility(View.INVISIBLE);
        _txtViewT9.setVisibility(View.INVISIBLE);

    }

    /**
     * A full-width, wrap-height row that centres its keys, with 20dp passed in two of its spacing
     * slots.
     */
    private LinearLayout createLineButtons(){
        return _ui.createLinearLayout(0,0,
                Gravity.CENTER, -1, -2,
                0,0,
                0, 0, 0, 0,
                Graphics.pxFromDp(_activity, 20), 0,
                Graphics.pxFromDp(_activity, 20), 0);
    }

    /**
     * Builds one keypad key: the main symbol in large type above up to two lines of T9 letters.
     * `DialerButtons.getLettersT9For` must return at least two lists, because indexes 0 and 1 are
     * read without a check.
     */
    private LinearLayout createButtonLetter(DialerButtons dialerBtn, int wButton, int hButton){
        String firstStr = "";
        String secondStr = "";

        ArrayList<ArrayList<String>> arr = DialerButtons.getLettersT9For(dialerBtn);
        ArrayList<String> letters1 = arr.get(0);
        ArrayList<String> letters2 = arr.get(1);

        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();

        for(String s : letters1){
            sb1.append(s);
        }

        for(String s : letters2){
            sb2.append(s);
        }

        firstStr = sb1.toString();
        secondStr = sb2.toString();

        // The tag carries the main symbol and the full letter lists, which `onClick` hands to
        // `addNumberToDial`.
        _rObj = new ReferObject(
                "",
                "",
                "",
                null,
                "",
                "btn_number",
                dialerBtn.getMainSymbol(),
                arr,
                "");

        LinearLayout btn = _ui.createClickLinearLayout(
                _rObj,
                Anims.makeBackgroundForDialBtn(),
                1,
                Gravity.CENTER,
                -1,
                -1,
                this,
                wButton, hButton,
                0,0,0,0,0,0, 0, 0);

        // Text sizes scale with key height in dp: the symbol uses a third and each letter line a
        // ninth. For example, a 90dp key gives 30 and 10.
        float mainrate = Graphics.dpFromPx(_activity, hButton);
        float childrate = mainrate/9;

        btn.addView(
                _ui.createTextView(
                        dialerBtn.getMainSymbol(),
                        _tm.colorDataLook,
                        mainrate/3,
                        Typeface.NORMAL,
                        4,
                        -1,
                        -1,
                        -2,
                        Gravity.CENTER,
                        Integer.MAX_VALUE,
                        0,0,0,
                        0,
                        0,0,0,0)
        );

        // Key ONE gets a blank spacer line in place of each missing letter line (but only one when
        // both are empty), which keeps its symbol positioned like the other keys.
        if(!firstStr.equals(""))
            btn.addView(
                    _ui.createTextView(
                            sb1.toString(),
                            _tm.colorText,
                            childrate,
                            Typeface.NORMAL,
                            4,
                            -1,
                            -1,
                            -2,
                            Gravity.CENTER,
                            Integer.MAX_VALUE,
                            0,0,0,
                            0,
                            0,0,0,0)
            );
        else
            if(dialerBtn == DialerButtons.ONE)
                btn.addView(
                        _ui.createTextView(
                                " ",
                                _tm.colorText,
                                childrate,
                                Typeface.NORMAL,
                                4,
                                -1,
                                -1,
                                -2,
                                Gravity.CENTER,
                                Integer.MAX_VALUE,
                                0,0,0,
                                0,
                                0,0,0,0)
                );

        if(!secondStr.equals(""))
            btn.addView(
                    _ui.createTextView(
                            sb2.toString(),
                            _tm.colorText,
                            childrate,
                            Typeface.NORMAL,
                            4,
                            -1,
                            -1,
                            -2,
                            Gravity.CENTER,
                            Integer.MAX_VALUE,
                            0,0,0,
                            0,
                            0,0,0,0)
            );
        else
            if(dialerBtn == DialerButtons.ONE && !firstStr.equals(""))
                btn.addView(
                        _ui.createTextView(
                                " ",
                                _tm.colorText,
                                childrate,
                                Typeface.NORMAL,
                                4,
                                -1,
                                -1,
                                -2,
                                Gravity.CENTER,
                                Integer.MAX_VALUE,
                                0,0,0,
                                0,
                                0,0,0,0)
                );

        return btn;
    }

    /**
     * Builds an image key tagged "btn_image" with the `DialerButtons` value in `dataObj`. Long
     * press is registered only when `addLongClick` is true, and only CALL gets an icon, sized to
     * half the key height.
     */
    private LinearLayout createButtonImage(DialerButtons dialerBtn, int wButton, int hButton, boolean addLongClick){
        _rObj = new ReferObject(
                "",
                "",
                "",
                null,
                "",
                "btn_image",
                "",
                dialerBtn,
                "");

        LinearLayout btn = _ui.createClickAllLinLay(
                _rObj,
                Anims.makeBackgroundForDialBtn(),
                1,
                Gravity.CENTER,
                -1,
                -1,
                wButton, hButton,
                0,0,0,0,
                0,0,0,0,
                this,
                addLongClick ? this : null);

        int s = hButton/2;

        if(dialerBtn == DialerButtons.CALL) {
            btn.addView(
                    _ui.createImageView(
                            R.drawable.ic_dialer_call,
                            true,
                            ImageView.ScaleType.FIT_CENTER,
                            -1,
                            s, s,
                            0, 0, 0,
                            0,
                            0, 0, 0, 0)
            );
        }

        return btn;
    }

    /**
     * Builds the backspace key, keeps it in `_btnBackspaceLinLay` for visibility changes, and
     * registers both listeners: a short press deletes one character, a long press clears
     * everything.
     */
    private LinearLayout createButtonImageBackspace(int wButton, int hButton){
        _rObj = new ReferObject(
                "",
                "",
                "",
                null,
                "",
                "btn_image_backspace",
                "",
                null,
                "");

        _btnBackspaceLinLay = _ui.createClickAllLinLay(
                _rObj,
                Anims.makeBackgroundForDialBtn(),
                1,
                Gravity.CENTER,
                -1,
                -1,
                wButton, hButton,
                0,0,0,0,
                0,0,0,0,
                this,
                this);

        int s = hButton/2;
        _btnBackspaceLinLay.addView(
                _ui.createImageView(
                        R.drawable.ic_dialer_backspace,
                        true,
                        ImageView.ScaleType.FIT_CENTER,
                        -1,
                        s, s,
                        0, 0, 0,
                        0,
                        0, 0, 0, 0)
        );

        return _btnBackspaceLinLay;
    }

    /**
     * Appends one key's symbol and its letters, then starts a search unless one is running; a
     * running worker notices the change through its repeat check. When the cap is reached, nothing
     * is appended, so the symbol stack stays the same length as the string.
     */
    private void addNumberToDial(String number, ArrayList<ArrayList<String>> letters) {
        if(_T9Active == null)
            loadT9State();

        if(_txtViewNumber.getText().length() >= _numberToDial_maxLength)
            return;

        _numberToDial += number;

        _txtViewNumber.setText(_numberToDial);

        _btnBackspaceLinLay.setVisibility(View.VISIBLE);
        _isAddingSymbols = true;

        // New-contact and new-group buttons appear only once the number has two characters, and
        // `removeLastNumberFromDial` hides them again below two.
        if(_numberToDial.length() >= 2) {
            _imgViewBtnNewContact.setVisibility(View.VISIBLE);
            _imgViewBtnNewGroup.setVisibility(View.VISIBLE);
        }

        ArrayList<String> arraySymbols = new ArrayList<>();

        // Both letter lines of a key are merged, so a name character may match a letter from
        // either line.
        for(ArrayList<String> strList : letters)
            arraySymbols.addAll(strList);

        _arraysOfSearchT9Symbols.add(arraySymbols);

        if(_numberToDial.length() > 0 && !_searchInProgress)
            search();

    }

    /**
     * Removes one character. With a single character left it does a full reset instead, which also
     * hides the backspace key and clears the hits.
     */
    private void removeLastNumberFromDial(){
        if(_numberToDial.length() == 0)
            return;
        else if (_numberToDial.length() == 1){
            resetSearchParameters();
            return;
        }

        _numberToDial = _numberToDial.substring(0, _numberToDial.length() - 1);
        _txtViewNumber.setText(_numberToDial);

        // Pops the matching T9 letter list, so entry i still lines up with character i of the
        // number.
        if(_arraysOfSearchT9Symbols.size() > 0)
            _arraysOfSearchT9Symbols.remove(_arraysOfSearchT9Symbols.size()-1);

        _isAddingSymbols = false;

        if(_numberToDial.length() < 2){
            _imgViewBtnNewContact.setVisibility(View.INVISIBLE);
            _imgViewBtnNewGroup.setVisibility(View.INVISIBLE);
        }

        if(_numberToDial.length() > 0 && !_searchInProgress){
            // Switches T9 back on after a fallback. For example, if T9 matched three positions for
            // "234" and "2345" matched nothing, phone search took over; backspacing to "234" gives
            // length 3, equal to the count, so T9 runs again.
            if(_countOfFindingSymbolsT9 > 0 && _numberToDial.length() == _countOfFindingSymbolsT9 && !_T9SearchNeeded)
                _T9SearchNeeded = true;

            search();
        }
    }

    /**
     * Returns to the empty state. Nulling `_T9Active` makes the next key press or call reload both
     * preferences, so changed settings take effect after each reset.
     */
    private void resetSearchParameters(){
        _numberToDial = "";
        _txtViewNumber.setText(_numberToDial);
        _txtViewFinding.setText("");
        _txtViewT9.setVisibility(View.INVISIBLE);
        _btnBackspaceLinLay.setVisibility(View.INVISIBLE);
        _imgViewBtnNewContact.setVisibility(View.INVISIBLE);
        _imgViewBtnNewGroup.setVisibility(View.INVISIBLE);
        _arraysOfSearchT9Symbols.clear();
        _T9Active = null;
        _T9SearchNeeded = true;
        _countOfFindingSymbolsT9 = 0;
        _contactsFinding.clear();
        _groupsFinding.clear();
    }

    /**
     * Public entry that rebuilds the search snapshots from the global lists. Input is ignored
     * until the worker sets `_sortedArraysIsCreated`, and a wait message fills the hit line
     * meanwhile.
     */
    public void formSortedLists(){
        if(_sortedArraysIsInProgress)
            return;
        else
            _sortedArraysIsInProgress = true;

        _sortedArraysIsCreated = false;

        resetSearchParameters();
        _txtViewFinding.setText(_activity.getResources().getString(R.string.dialer_wait));

        // Contacts are built before groups on one worker, and the wait message is cleared on the
        // UI thread because views may only be touched there.
        new Thread(()->{
            formListOfSortedContacts();
            formListOfSortedGroups();
            _sortedArraysIsCreated = true;
            _sortedArraysIsInProgress = false;

            _activity.runOnUiThread(()->{_txtViewFinding.setText("");});
        }).start();

    }

    /**
     * Copies each contact that has at least one phone. The `fio_onoff` preference (default "on")
     * chooses `getFIO` or `getIOF` for both the display name and the key. The key drops spaces and
     * upper-cases with `Locale.ROOT`, so "Anna Lee" becomes "ANNALEE".
     */
    private void formListOfSortedContacts(){
        _cntsAllSortedByLastname.clear();
        boolean viewFio = (new PreferenceWork())
                .getStringParamValue("fio_onoff", "on").equals("on");

        for(int i = 0; i < Constants.cl.size(); i++){
            Contact c = Constants.cl.get(i);
            if(c.phones.size() > 0) {
                Contact contact = new Contact();
                contact.uniqId = c.uniqId;
                contact.str = viewFio ? c.getFIO().replace(" ", "").toUpperCase(Locale.ROOT) :
                        c.getIOF().replace(" ", "").toUpperCase(Locale.ROOT);
                contact.str1 = viewFio ? c.getFIO() : c.getIOF();
                contact.tsArr = c.getPhonesCleanedForDialSearch();
                contact.phones = c.phones;
                contact.phoneDefault = c.phoneDefault;
                _cntsAllSortedByLastname.add(contact);
            }
        }

        // Sorting uses the display name, ignoring case, so the first hit shown is the
        // alphabetically first match.
        if(_cntsAllSortedByLastname.size() > 0){
            Collections.sort(_cntsAllSortedByLastname, (first, second) -> {
                return first.str1.compareToIgnoreCase(second.str1);
            });
        }
    }

    /**
     * Same snapshot process for groups: only groups with phones, keyed by name without spaces in
     * upper case, and sorted by name ignoring case.
     */
    private void formListOfSortedGroups(){
        _grpsAllSortedByName.clear();

        for(int i = 0; i < Constants.gl.size(); i++){
            Group g = Constants.gl.get(i);
            if(g.phones.size() > 0) {
                Group mGroup = new Group();
                mGroup.uniqId = g.uniqId;
                mGroup.name = g.name;
                mGroup.str = g.name.replace(" ", "").
                        toUpperCase(Locale.ROOT);
                mGroup.tsArr = g.getPhonesCleanedForDialSearch();
                mGroup.phones = g.phones;
                mGroup.phoneDefault = g.phoneDefault;
                _grpsAllSortedByName.add(mGroup);
            }
        }

        if(_grpsAllSortedByName.size() > 0){
            Collections.sort(_grpsAllSortedByName, (first, second) -> {
                return first.name.compareToIgnoreCase(second.name);
            });
        }
    }

    /**
     * Runs on the UI thread and picks T9 matching or phone-prefix matching, then starts a worker.
     * The `catch` covers only this synchronous part: on failure it resets the dialer, releases the
     * flag and logs the error.
     */
    private void search(){
        _searchInProgress = true;

        try {
            if(_T9Active){
                if(_T9SearchNeeded){
                    _txtViewT9.setVisibility(View.VISIBLE);
                    searchT9();
                }
                else {
                    _txtViewT9.setVisibility(View.INVISIBLE);
                    searchPhone();
                }
            }
            else{
                _txtViewT9.setVisibility(View.INVISIBLE);
                searchPhone();
            }
        }
        catch (Exception e){
            resetSearchParameters();
            _searchInProgress = false;
            DLog.l(
                    LogTypes.ERR, getClass().getSimpleName(),
                    "search", "1", e.getMessage(), e
            );
        }
    }

    /**
     * Narrows candidates one position at a time: position 0 tests the full lists and each later
     * position tests only the previous survivors. A name passes position i if its i-th key
     * character equals any letter typed for key i; for example, letter lists [A,B,C] then [M,N,O]
     * keep "ANNA", because A and N match.
     */
    private void searchT9(){
        new Thread(()-> {

            List<Contact> tcontact = new ArrayList<>();
            List<Group> tgroup = new ArrayList<>();
            boolean repeat = true;

            do {

                _countOfFindingSymbolsT9 = 0;
                tcontact.clear();
                tgroup.clear();
                // Works on a copy of the symbol stack so the loop length stays fixed while the UI
                // thread pushes more keys; the size check at the end decides whether to run again.
                ArrayList<ArrayList<String>> arl = new ArrayList<>(_arraysOfSearchT9Symbols);

                for(int i = 0; i < arl.size(); i++){
                    ArrayList<String> lSymb = arl.get(i);

                    //Группы
                    List<Group> grp = new ArrayList<>();
                    if(i == 0){
                        grp.addAll(_grpsAllSortedByName);
                    }
                    else{
                        grp.addAll(tgroup);
                        tgroup.clear();
                    }

                    for(Group g : grp){
                        for(String str : lSymb){
                            // Names shorter than the typed sequence drop out, since they have no
                            // character at position i.
                            if(g.str.length() > i){
                                if(g.str.substring(i, i+1).equals(str)) {
                                    // Records the last position where anything matched, even when
                                    // the pass ends with no survivors; `removeLastNumberFromDial`
                                    // relies on this count.
                                    _countOfFindingSymbolsT9 = i+1;
                                    tgroup.add(g);
                                    break;
                                }
                            }
                        }
                    }

                    //Контакты
                    List<Contact> cnt = new ArrayList<>();
                    if(i == 0){
                        cnt.addAll(_cntsAllSortedByLastname);
                    }
                    else{
                        cnt.addAll(tcontact);
                        tcontact.clear();
                    }

                    for(Contact c : cnt){
                        for(String str : lSymb){
                            if(c.str.length() > i){
                                if(c.str.substring(i, i+1).equals(str)) {
                                    _countOfFindingSymbolsT9 = i+1;
                                    tcontact.add(c);
                                    break;
                                }
                            }
                        }
                    }
                }


                // repeat while new symbols were typed during the search
                if(arl.size() == _arraysOfSearchT9Symbols.size())
                    repeat = false;

            }while(repeat);

            // No survivors while typing: T9 is turned off and `search()` is called again on the UI
            // thread, which redoes the pass as phone-prefix matching. After a backspace the worker
            // shows "nothing found" instead and releases the flag.
            if(tcontact.size() <= 0 && tgroup.size() <= 0){
                if(_isAddingSymbols)
                    _activity.runOnUiThread(()-> {
                        _contactsFinding.clear();
                        _groupsFinding.clear();
                        _T9SearchNeeded = false;
                        search();
                    });
                else
                    _activity.runOnUiThread(()-> {
                        _contactsFinding.clear();
                        _groupsFinding.clear();

                        _txtViewFinding.setText(_activity.getResources().
                                getString(R.string.dialer_nothing_found));

                        _searchInProgress = false;
                    });
                return;
            }

            // Publishes the hits on the UI thread and shows the first one as "default phone
            // (name)", preferring contacts over groups; at least one list is non-empty here,
            // because the empty case returned above.
            _activity.runOnUiThread(()->{
                _contactsFinding.clear();
                _groupsFinding.clear();
                _contactsFinding.addAll(tcontact);
                _groupsFinding.addAll(tgroup);
                String s22 = "";

                if(_contactsFinding.size() > 0){
                    Contact c22 = _contactsFinding.get(0);
                    s22 = c22.phones.get(c22.phoneDefault).typedata + " (" +c22.str1 + ")";
                }
                else{
                    Group g22 = _groupsFinding.get(0);
                    s22 = g22.phones.get(g22.phoneDefault).typedata + " (" +g22.name + ")";
                }

                _txtViewFinding.setText(s22);

                _searchInProgress = false;
            });
        }).start();
    }

    /**
     * Keeps every contact or group that has a cleaned phone starting with the cleaned dial string.
     * The loop runs again whenever `_numberToDial` changed during a pass, so the final result
     * always belongs to the latest input.
     */
    private void searchPhone(){
        new Thread(()-> {

            List<Contact> tcontact = new ArrayList<>();
            List<Group> tgroup = new ArrayList<>();
            boolean repeat = true;

            String prevS = "";
            do {
                // The value captured here is compared after the pass. For example, if "91" became
                // "912" meanwhile, the strings differ and another pass runs.
                String numTmp = _numberToDial;

                String s = Contact.cleanPhoneNumForDialSearch(_numberToDial);

                List<Group> grp = new ArrayList<>();
                // A later pass in the same run rechecks only the previous pass's hits when the
                // input only grew. The first pass starts from the full lists, because these hit
                // lists are local to the thread.
                if(tgroup.size() == 0 || !s.startsWith(prevS)){
                    tgroup.clear();
                    grp.addAll(_grpsAllSortedByName);
                }
                else{
                    grp.addAll(tgroup);
                    tgroup.clear();
                }
                //Группы
                for(Group g : grp){

                    for(TypeStruct ts : g.tsArr){
                        if(ts.typedata.startsWith(s)) {
                            tgroup.add(g);
                            break;
                        }
                    }
                }

                List<Contact> cnt = new ArrayList<>();
                if(tcontact.size() == 0 || !s.startsWith(prevS)){
                    tcontact.clear();
                    cnt.addAll(_cntsAllSortedByLastname);
                }
                else{
                    cnt.addAll(tcontact);
                    tcontact.clear();
                }

                //Контакты
                for(Contact c : cnt) {

                    for (TypeStruct ts : c.tsArr) {
                        if (ts.typedata.startsWith(s)) {
                            tcontact.add(c);
                            break;
                        }
                    }
                }

                // Stored so the next pass can narrow: "91" to "912" rechecks only the earlier
                // hits, while a shorter or different string starts again from the full lists.
                prevS = s;

                if(numTmp.equals(_numberToDial))
                    repeat = false;

            }while(repeat);

            // With no hits the line shows "nothing found" and the flag is released; there is no
            // fallback here, unlike the T9 worker.
            if(tcontact.size() <= 0 && tgroup.size() <= 0){
                _activity.runOnUiThread(()-> {
                    _contactsFinding.clear();
                    _groupsFinding.clear();

                    _txtViewFinding.setText(_activity.getResources().
                            getString(R.string.dialer_nothing_found));

                    _searchInProgress = false;

                });
                return;
            }

            _activity.runOnUiThread(()->{
                _contactsFinding.clear();
                _groupsFinding.clear();
                _contactsFinding.addAll(tcontact);
                _groupsFinding.addAll(tgroup);
                String s22 = "";

                if(_contactsFinding.size() > 0){
                    Contact c22 = _contactsFinding.get(0);
                    s22 = c22.phones.get(c22.phoneDefault).typedata + " (" +c22.str1 + ")";
                }
                else{
                    Group g22 = _groupsFinding.get(0);
                    s22 = g22.phones.get(g22.phoneDefault).typedata + " (" +g22.name + ")";
                }

                _txtViewFinding.setText(s22);

                _searchInProgress = false;
            });
        }).start();
    }

    /**
     * Replaces the dial string wholesale (for a copied or pasted number) and clears the T9 stack,
     * match count and hit lists. `_T9SearchNeeded` becomes false so later passes treat the digits
     * as a phone number. Callers re-add the chosen item afterwards.
     */
    private void copyNumberToTxtViewNumber(String s){
        _numberToDial = s;
        _txtViewNumber.setText(s);
        _txtViewT9.setVisibility(View.INVISIBLE);
        _imgViewBtnNewContact.setVisibility(View.INVISIBLE);
        _imgViewBtnNewGroup.setVisibility(View.INVISIBLE);
        _arraysOfSearchT9Symbols.clear();
        _countOfFindingSymbolsT9 = 0;
        _T9SearchNeeded = false;
        _contactsFinding.clear();
        _groupsFinding.clear();
    }

    /**
     * Checks the cleaned phones of every snapshot contact and treats a leading "8" and "+7" as the
     * same prefix: "+79001234567" equals stored "89001234567", because `replaceFirst` changes that
     * leading 8. With empty snapshots the result is false.
     */
    private boolean isNumberExistInContacts(String phone){
        boolean b = false;

        for(Contact c : _cntsAllSortedByLastname) {
            for (TypeStruct ts : c.tsArr) {
                if(phone.startsWith("+7") && ts.typedata.startsWith("8")){
                    if(phone.equals(ts.typedata.replaceFirst("8", "+7"))){
                        b = true;
                        break;
                    }
                }
                else if(phone.startsWith("8") && ts.typedata.startsWith("+7")){
                    if(phone.replaceFirst("8", "+7").equals(ts.typedata)){
                        b = true;
                        break;
                    }
                }
                else if(phone.equals(ts.typedata)){
                    b = true;
                    break;
                }
            }
            // Leaves the outer loop too once a match is found; the inner `break` ends only the
            // phone loop.
            if(b)
                break;
        }

        return b;
    }

    /**
     * Same prefix-equivalent duplicate check as for contacts, run over the group snapshots.
     */
    private boolean isNumberExistInGroups(String phone){
        boolean b = false;

        for(Group c : _grpsAllSortedByName) {
            for (TypeStruct ts : c.tsArr) {
                if(phone.startsWith("+7") && ts.typedata.startsWith("8")){
                    if(phone.equals(ts.typedata.replaceFirst("8", "+7"))){
                        b = true;
                        break;
                    }
                }
                else if(phone.startsWith("8") && ts.typedata.startsWith("+7")){
                    if(phone.replaceFirst("8", "+7").equals(ts.typedata)){
                        b = true;
                        break;
                    }
                }
                else if(phone.equals(ts.typedata)){
                    b = true;
                    break;
                }
            }
            if(b)
                break;
        }

        return b;
    }

    /**
     * Copies the first hit's number into the dial string, then runs `callback` (or skips it when
     * null). A contact hit wins over a group hit. With no hits the callback runs at once, so a
     * call uses the typed digits unchanged.
     */
    private void copyToDialString(ICallback callback){
        if(_numberSelectOn){
            if(_contactsFinding.size() > 0) {
                // The hit is cloned before `copyNumberToTxtViewNumber` clears the lists, so the
                // clone can be re-added as the only remaining hit.
                Contact c = _contactsFinding.get(0).getClone();
                // When several cleaned numbers exist, the callback waits until the user picks one
                // in the dialog, so a call from `onClick` happens only after a choice.
                if(_contactsFinding.get(0).tsArr.size() > 1){
                    ArrayList<DialogSelectObject.DataObject> sendArr = new ArrayList<>();
                    DialogSelectObject.DataObject dObj;
                    for(TypeStruct ts : _contactsFinding.get(0).tsArr){
                        dObj = new DialogSelectObject.DataObject();
                        dObj.lookString = ts.typedata;
                        dObj.obj = "";
                        sendArr.add(dObj);
                    }
                    DialogSelectObject dlg = new DialogSelectObject(_ui, _activity.getResources().getString(R.string.dialer_select_number), sendArr);
                    dlg.setOnListElementClick((OLE)->{
                        copyNumberToTxtViewNumber(OLE.lookString);
                        _contactsFinding.add(c);
                        if(callback != null)
                            callback.call();
                    });
                    dlg.show();
                } else {
                    copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(_contactsFinding.get(0).phones.get(_contactsFinding.get(0).phoneDefault).typedata));
                    _contactsFinding.add(c);
                    if(callback != null)
                        callback.call();
                }
            }
            else if(_groupsFinding.size() > 0) {
                Group g = _groupsFinding.get(0).getClone();
                if(_groupsFinding.get(0).tsArr.size() > 1){
                    ArrayList<DialogSelectObject.DataObject> sendArr = new ArrayList<>();
                    DialogSelectObject.DataObject dObj;
                    for(TypeStruct ts : _groupsFinding.get(0).tsArr){
                        dObj = new DialogSelectObject.DataObject();
                        dObj.lookString = ts.typedata;
                        dObj.obj = "";
                        sendArr.add(dObj);
                    }
                    DialogSelectObject dlg = new DialogSelectObject(_ui, _activity.getResources().getString(R.string.dialer_select_number), sendArr);
                    dlg.setOnListElementClick((OLE)->{
                        copyNumberToTxtViewNumber(OLE.lookString);
                        _groupsFinding.add(g);
                        if(callback != null)
                            callback.call();
                    });
                    dlg.show();
                } else {
                    copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(_groupsFinding.get(0).phones.get(_groupsFinding.get(0).phoneDefault).typedata));
                    _groupsFinding.add(g);
                    if(callback != null)
                        callback.call();
                }
            }
            else
                if(callback != null)
                    callback.call();

        }
        else{
            // With number choice off, the default phone is always cleaned and copied, even if the
            // hit has other numbers.
            if(_contactsFinding.size() > 0) {
                Contact c = _contactsFinding.get(0).getClone();
                copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(_contactsFinding.get(0).phones.get(_contactsFinding.get(0).phoneDefault).typedata));
                _contactsFinding.add(c);
                if(callback != null)
                    callback.call();
            }
            else if(_groupsFinding.size() > 0) {
                Group g = _groupsFinding.get(0).getClone();
                copyNumberToTxtViewNumber(Contact.cleanPhoneNumForDialSearch(_groupsFinding.get(0).phones.get(_groupsFinding.get(0).phoneDefault).typedata));
                _groupsFinding.add(g);
                if(callback != null)
                    callback.call();
            }
            else
                if(callback != null)
                    callback.call();
        }
    }

    /**
     * Removes "*", "#" and "+" only to check that another character remains, and passes the
     * original string for the permission check and call. "*#" is therefore never dialled, while
     * "+12" is dialled as "+12".
     */
    private void callNumber(){
        String tmp = _numberToDial;
        tmp = tmp.replace("*", "");
        tmp = tmp.replace("#", "");
        tmp = tmp.replace("+", "");

        if(!tmp.trim().equals(""))
            _activity.verifyPermissionsForCall(_numberToDial);
    }

    /**
     * The chained assignment sets `_T9SearchNeeded` and `_T9Active` from `switchT9_onoff` (default
     * "on"). Number choice defaults to "off".
     */
    private void loadT9State(){
        _T9SearchNeeded = _T9Active =
                _preferenceWork.getStringParamValue("switchT9_onoff", "on").equals("on");

        _numberSelectOn = _preferenceWork.getStringParamValue("switchNumberSelect_onoff", "off")
                .equals("on");
    }

    /**
     * Continuation that `copyToDialString` runs once the number is in place, which may be after a
     * selection dialog closes.
     */
    private interface ICallback {
        void call();
    }

    /**
     * Adds four actions to the number dialog; each passes its `ActionsLong` code as its
     * identifier, which the listener in `onLongClick` maps back to an action type.
     */
    private void addActionsLongButtons(DialogActionsUniverse du){
        du.addButtonAction(new DialogActionsUniverse.ButtonAction(
                ActionsLong.BUFFER.getCode(),
                R.drawable.ic_action_copypaste,
                _activity.getResources().getString(R.string.copy_buffer_btn)));

        du.addButtonAction(new DialogActionsUniverse.ButtonAction(
                ActionsLong.BUFFER_PLUS.getCode(),
                R.drawable.ic_action_copypaste_plus,
                _activity.getResources().getString(R.string.copy_buffer_plus_btn)));

        du.addButtonAction(new DialogActionsUniverse.ButtonAction(
                ActionsLong.SHARE.getCode(),
                R.drawable.ic_action_share,
                _activity.getResources().getString(R.string.copy_share_btn)));

        du.addButtonAction(new DialogActionsUniverse.ButtonAction(
                ActionsLong.SHARE_PLUS.getCode(),
                R.drawable.ic_action_share_plus,
                _activity.getResources().getString(R.string.copy_share_plus_btn)));
    }


}
