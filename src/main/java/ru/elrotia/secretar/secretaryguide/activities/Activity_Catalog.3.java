package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Catalog screen of groups and contacts. Navigation depth, selection mode and selected items live
 * in static fields. They outlive this activity instance and are shared by every instance.
 */
public class Activity_Catalog extends AppCompatActivity implements RecyclerAdapter.ItemClickListener, android.view.View.OnClickListener, android.view.View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Ids of the groups opened so far. The last one scopes the list. Its size also decides whether
     * the back and to-main buttons show, both here and after the screen is rebuilt.
     */
    public static ArrayList<String> groupUniqIdStack = new ArrayList<>();
    /**
     * Both args start as {"-1"} until a group is opened.
     */
    private static String[] selectionCntsArgs = new String[]{"-1"};
    private static String[] selectionGrpsArgs = new String[]{"-1"};
    /**
     * While true, a tap toggles the row checkbox and a long tap is ignored.
     */
    private static boolean isCheckBoxesVisible = false;
    /**
     * Selection maps are keyed by uniqId. A non-null value marks the entry that was selected
     * first, or one whose label is "first" after select-all. Every other entry maps to null, so
     * presence is tested with containsKey, never with get() != null.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();
    private static Map<String, ReferObject> groupsDataAll = new HashMap<>();
    private static Map<String, ReferObject> contactsDataAll = new HashMap<>();
    private Intent _intent;

    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private RelativeLayout _relLayMain;
    private LinearLayout _linLayMain;
    private LinearLayout _linLayContentWrapper;
    private LinearLayout _linLayAdsWrapper;
    private LinearLayout _blockUp;
    private LinearLayout _blockDown;
    private LinearLayout _linLayMenu;
    private LinearLayout _mainMenuLeftMainBlock;
    private LinearLayout _mainMenuLeftAdditionalBlock;
    private LinearLayout _mainMenuRightMainBlock;
    private LinearLayout _mainMenuRightAdditionalBlock;
    private LinearLayout _mainMenuRightAdditionActionBlock;
    private ImageView _imgBtnListBack;
    private ImageView _imgBtnToMain;
    private ImageView _imgBtnSorting;
    private CheckBox _chkBox_all;
    private ImageView _imgViewSearch;
    private ImageView _imgBtnAddContact;
    private ImageView _imgBtnAddGroup;
    private ImageView _imgBtnActionMode;
    private ImageView _imgBtnEditMode;
    private ImageView _imgViewSettings;
    private ImageView _imgBtnCloseAdditionalBlock;
    private ImageView _imgBtnRemoveSelected;
    private ImageView _imgBtnRemoveSelected_Safe;
    private ImageView _imgBtnMoveToGroup;
    private ImageView _imgBtnCopyToGroup;
    private ImageView _imgBtnSendEmail;
    private ImageView _imgBtnSendSms;
    private ImageView _imgBtnExportToScg;
    private ImageView _imgBtnExportToGadget;
    private ImageView _imgBtnCloseAdditionActionBlock;
    private RecyclerAdapter _adapter;

    @Override
    public boolean onLongClick(View view) {
        // The view tag must be a ReferObject with a non-null type. A switch on a null String
        // throws NullPointerException. Unknown types fall through with no action.
        ReferObject tagData = (ReferObject) view.getTag();

        switch (tagData.type) {
            case "contact":
                //в режиме чекбоксов длинный тап блокировать
                if (isCheckBoxesVisible == true) {
                    break;
                }

                // The tag object is shared with the row, so typeBtn is set to "photo" only for
                // this call and reset afterwards. onItemClick acts only when typeBtn is "". If the
                // call throws, typeBtn stays "photo" and plain taps on this row do nothing.
                tagData.typeBtn = "photo";
                clickOnContactPhoto(tagData);
                tagData.typeBtn = "";

                break;

            case "group":
                //в режиме чекбоксов длинный тап блокировать
                if (isCheckBoxesVisible == true) {
                    break;
                }

                tagData.typeBtn = "photo";
                clickOnPhotoGroup(tagData);
                tagData.typeBtn = "";

                break;
        }

        // Always returns true, so the long press is consumed even when it was ignored in checkbox
        // mode.
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        ReferObject tagData = (ReferObject) view.getTag();
        CheckBox checkBox;

        switch (tagData.type) {
            case "contact": {
                //в режиме выбора CHECKBOX переключить чекбокс
                if (isCheckBoxesVisible == true) {
                    // In checkbox mode only the checkbox state flips here. This method never
                    // touches the selection maps.
                    checkBox = (CheckBox) view.findViewById(R.id.objCheckbox);

                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }

                    break;

                }

                // typeBtn must be non-null here, because equals() is called on it.
                if (tagData.typeBtn.equals("")) {
                    _intent = new Intent(this, Activity_LookContact.class);
                    _intent.putExtra("uniqId", tagData.uniqId);
                    startActivity(_intent);
                    break;
                }
                break;
            }

            case "group":
                //в режиме выбора CHECKBOX переключить чекбокс
                if (isCheckBoxesVisible == true) {
                    checkBox = (CheckBox) view.findViewById(R.id.objCheckbox);

                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }

                    break;

                }

                if (tagData.typeBtn.equals("")) {

                    // If reFillList throws, the id is already on the stack and both selection args
                    // already point at it. The error is only logged.
                    try {
                        groupUniqIdStack.add(tagData.uniqId);

                        // Both list queries are scoped to the group on top of the stack, the id
                        // just pushed. They must be set before reFillList reads them.
                        selectionCntsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};
                        selectionGrpsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};

                        reFillList();

                        if (_imgBtnListBack.getVisibility() == View.GONE) {
                            _imgBtnListBack.setVisibility(View.VISIBLE);
                            _imgBtnListBack.setOnClickListener(this);
                        }

                        // To-main appears only once more than two ids are stacked, matching the
                        // rule in formMainStruct. The click listener is attached at the moment the
                        // button is shown.
                        if (groupUniqIdStack.size() > 2 && _imgBtnToMain.getVisibility() == View.GONE) {
                            _imgBtnToMain.setVisibility(View.VISIBLE);
                            _imgBtnToMain.setOnClickListener(this);
                        }

                    } catch (Exception e) {
                        DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onItemClick", "1", e.getMessage(), e);
                    }

                    break;
                }
                break;

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        ReferObject tagData = (ReferObject) compoundButton.getTag();

        switch (tagData.type) {

            case "checkbox_all": {
                // Select-all rebuilds both maps from the full data sets. Entries labelled "first"
                // get a non-null marker and all others get null, as described for the selection
                // maps.
                if (b == true) {
                    selectedGroupsData.clear();
                    selectedContactsData.clear();

                    Iterator<Map.Entry<String, ReferObject>> it = groupsDataAll.entrySet().iterator();
                    Map.Entry<String, ReferObject> item;
                    while (it.hasNext()) {
                        item = it.next();

                        if (item.getValue().label.equals("first")) {
                            selectedGroupsData.put(item.getKey(), new ReferObject());
                        } else {
                            selectedGroupsData.put(item.getKey(), null);
                        }
                    }

                    it = contactsDataAll.entrySet().iterator();
                    while (it.hasNext()) {
                        item = it.next();
                        if (item.getValue().label.equals("first")) {
                            selectedContactsData.put(item.getKey(), new ReferObject());
                        } else {
                            selectedContactsData.put(item.getKey(), null);
                        }
                    }

                } else {
                    selectedGroupsData.clear();
                    selectedContactsData.clear();

                }
                // Refreshing the adapter re-renders the row checkboxes to match the maps. _adapter
                // may still be null before the list is first filled.
                if (_adapter != null) {
                    _adapter.refresh();
                }

                break;
            }

            // A change that arrives while the tag says "checkbox_all_decheck" leaves both
            // selection maps alone. The tag is then reset to "checkbox_all" so the next change on
            // this box is handled as select-all or clear-all again.
            case "checkbox_all_decheck": {
                tagData = new ReferObject();
                tagData.type = "checkbox_all";
                _chkBox_all.setTag(tagData);
                break;
            }

            case "group":

                if (b == true) {
                    // The first item checked while nothing is selected gets the non-null marker.
                    // Later items get null.
                    if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                        selectedGroupsData.put(tagData.uniqId, new ReferObject());
                    } else {
                        // containsKey keeps an existing non-null "first" marker from being
                        // overwritten with null when the same row reports checked again.
                        if (!selectedGroupsData.containsKey(tagData.uniqId)) {
                            selectedGroupsData.put(tagData.uniqId, null);
                        }
                    }

                } else {
                    // Unchecking a single row removes it and hands off to chkBoxAllDeCheck, so
                    // select-all no longer shows as fully applied.
                    selectedGroupsData.remove(tagData.uniqId);

                    chkBoxAllDeCheck();
                }
                break;

            case "contact":

                if (b == true) {
                    if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                        selectedContactsData.put(tagData.uniqId, new ReferObject());
                    } else {
                        if (!selectedContactsData.containsKey(tagData.uniqId)) {
                            selectedContactsData.put(tagData.uniqId, null);
                        }
                    }

                } else {
                    selectedContactsData.remove(tagData.uniqId);

                    chkBoxAllDeCheck();
                }

                break;
        }
    }

    private void formMainStruct() {
        int dp_5 = Graphics.pxFromDp(this, 5);
        int dp_10 = Graphics.pxFromDp(this, 10);
        int dp_40 = Graphics.pxFromDp(this, 40);

        // The preference defaults to "on", which places the panel at the top. Any other stored
        // value places it at the bottom.
        boolean isTopBottom = new PreferenceWork().getStringParamValue("switchBtnCatalogPanel_topbottom", "on").equals("on") ? true : false;

        _relLayMain = (RelativeLayout) findViewById(R.id.root_rellay);
        _relLayMain.setBackgroundColor(_tm.colorActivityBackground);

        _linLayMain = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        if (isTopBottom == true) {
            _linLayMain.setVerticalGravity(Gravity.TOP);
        } else {
            _linLayMain.setVerticalGravity(Gravity.BOTTOM);
        }

        // _linLayMain is added to the RelativeLayout before _linLayMenu, so the 40dp menu bar is
        // drawn over the content.
        _relLayMain.addView(_linLayMain);

        _blockUp = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayMain.addView(_blockUp);

        _linLayContentWrapper = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        // The content is padded by 40dp on the side where the menu bar sits, so the bar does not
        // cover the first or last rows.
        if (isTopBottom == true) {
            _linLayContentWrapper.setPadding(0, dp_40, 0, 0);
        } else {
            _linLayContentWrapper.setPadding(0, 0, 0, dp_40);
        }
        _linLayMain.addView(_linLayContentWrapper);

        _blockDown = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayMain.addView(_blockDown);

        _linLayMenu = _ui.createLinearLayout_RelativeParams(_tm.colorScreenHeader, Anims.getDefaultLayTransition(), dp_10, 0, Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, new int[]{isTopBottom ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM}, 100, 0, 0, 0, 0, 0, 0, 0, 0);
        _relLayMain.addView(_linLayMenu);

            //ЛЕВЫЙ ГЛАВНЫЙ БЛОК КНОПОК

        _mainMenuLeftMainBlock = _ui.createLinearLayout(0, 0, Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, 0.0f, 66, 0, 0, 0, 0, dp_5, 0, 0, 0);
        _mainMenuLeftMainBlock.setLayoutTransition(Anims.getDefaultLayTransition());

        _linLayMenu.addView(_mainMenuLeftMainBlock);

        _imgBtnListBack = createPanelButton(R.drawable.ic_action_hardware_keyboard_backspace, "imgBtnListBack");
        _mainMenuLeftMainBlock.addView(_imgBtnListBack);
        // After the screen is rebuilt, back shows only when the stack holds more than one id and
        // to-main only when it holds more than two.
        if (groupUniqIdStack.size() > 1) {
            _imgBtnListBack.setVisibility(View.VISIBLE);
        } else {
            _imgBtnListBack.setVisibility(View.GONE);
        }

        _imgBtnToMain = createPanelButton(R.drawable.ic_tomain, "imgBtnToMain");
        _mainMenuLeftMainBlock.addView(_imgBtnToMain);
        if (groupUniqIdStack.size() > 2) {
            _imgBtnToMain.setVisibility(View.VISIBLE);
        } else {
            _imgBtnToMain.setVisibility(View.GONE);
        }

        _imgBtnSorting = createPanelButton(R.drawable.ic_action_sorting, "imgBtnSorting");
        _mainMenuLeftMainBlock.addView(_imgBtnSorting);

            //ЛЕВЫЙ ДОПОЛНИТЕЛЬНЫЙ БЛОК КНОПОК
        _mainMenuLeftAdditionalBlock = _ui.createLinearLayout(0, 0, Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, 0.0f, 66, 0, 0, 0, 0, dp_5, 0, 0, 0);
        // The additional blocks start GONE and share the menu row with the main blocks, which stay
        // visible at first.
        _mainMenuLeftAdditionalBlock.setVisibility(View.GONE);
        _linLayMenu.addView(_mainMenuLeftAdditionalBlock);

        _chkBox_all = _ui.createCheckedCheckBox("", "checkbox_all", "", "", "", "", null, false, true, dp_40, dp_40, this);
        _mainMenuLeftAdditionalBlock.addView(_chkBox_all);

            //ПРАВЫЙ ГЛАВНЫЙ БЛОК КНОПОК
        _mainMenuRightMainBlock = _ui.createLinearLayout(0, 0, Gravity.END | Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, 0.0f, 34, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayMenu.addView(_mainMenuRightMainBlock);

        _imgViewSearch = createPanelButton(R.drawable.ic_action_search, "imgViewSearch");
        _mainMenuRightMainBlock.addView(_imgViewSearch);

        _imgBtnAddContact = createPanelButton(R.drawable.ic_action_social_person_add, "imgBtnAddContact");
        _mainMenuRightMainBlock.addView(_imgBtnAddContact);

        _imgBtnAddGroup = createPanelButton(R.drawable.ic_action_social_group_add, "imgBtnAddGroup");
        _mainMenuRightMainBlock.addView(_imgBtnAddGroup);

        _imgBtnActionMode = createPanelButton(R.drawable.ic_actionmode, "imgBtnActionMode");
        _mainMenuRightMainBlock.addView(_imgBtnActionMode);

        _imgBtnEditMode = createPanelButton(R.drawable.ic_editmode, "imgBtnEditMode");
        _mainMenuRightMainBlock.addView(_imgBtnEditMode);

        _imgViewSettings = createPanelButton(R.drawable.ic_menu, "imgViewSettings");
        _mainMenuRightMainBlock.addView(_imgViewSettings);

            //ПРАВЫЙ ДОПОЛНИТЕЛЬНЫЙ БЛОК РЕЖИМА ВЫДЕЛЕНИЯ
        _mainMenuRightAdditionalBlock = _ui.createLinearLayout(0, 0, Gravity.END | Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, 0.0f, 34, 0, 0, 0, 0, 0, 0, 0, 0);
        _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
        _linLayMenu.addView(_mainMenuRightAdditionalBlock);

        // The selection-mode buttons sit in a HorizontalScrollView, so they can scroll sideways
        // when they do not fit the width left for this block.
        HorizontalScrollView horScrollView = _ui.createHorizontalScrollView(0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, 0, 0, 0);
        _mainMenuRightAdditionalBlock.addView(horScrollView);

        ScrollView scrollView = _ui.createScrollView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        horScrollView.addView(scrollView);

        LinearLayout linLay = _ui.createLinearLayout(0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        scrollView.addView(linLay);

        // The merge buttons are not kept in fields, so nothing in this class changes their
        // visibility later.
        linLay.addView(createPanelButton(R.drawable.ic_action_mergecontacts, "imgBtnMergeContacts"));
        linLay.addView(createPanelButton(R.drawable.ic_action_mergegroups, "imgBtnMergeGroups"));
        _imgBtnCopyToGroup = createPanelButton(R.drawable.ic_action_copytogroup, "imgBtnCopyToGroup");
        linLay.addView(_imgBtnCopyToGroup);
        _imgBtnMoveToGroup = createPanelButton(R.drawable.ic_action_movetogroup, "imgBtnMoveToGroup");
        linLay.addView(_imgBtnMoveToGroup);
        _imgBtnRemoveSelected_Safe = createPanelButton(R.drawable.ic_action_manytotrash_safe, "imgBtnRemoveSelected_Safe");
        linLay.addView(_imgBtnRemoveSelected_Safe);
        _imgBtnRemoveSelected = createPanelButton(R.drawable.ic_action_manytotrash, "imgBtnRemoveSelected");
        linLay.addView(_imgBtnRemoveSelected);
        _imgBtnCloseAdditionalBlock = createPanelButton(R.drawable.ic_action_close, "imgBtnCloseAdditionalBlock");
        linLay.addView(_imgBtnCloseAdditionalBlock);

            //ПРАВЫЙ ДОПОЛНИТЕЛЬНЫЙ БЛОК ДЕЙСТВИЙ ВЫДЕЛЕННЫХ ЭЛЕМЕНТОВ
        _mainMenuRightAdditionActionBlock = _ui.createLinearLayout(0, 0, Gravity.END | Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, 0.0f, 34, 0, 0, 0, 0, 0, 0, 0, 0);
        _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
        _linLayMenu.addView(_mainMenuRightAdditionActionBlock);

        _imgBtnSendEmail = createPanelButton(R.drawable.ic_action_email_g, "imgBtnSendEmail");
        _mainMenuRightAdditionActionBlock.addView(_imgBtnSendEmail);

        _imgBtnSendSms = createPanelButton(R.drawable.ic_action_sms_g, "imgBtnSendSms");
        _mainMenuRightAdditionActionBlock.addView(_imgBtnSendSms);

        _imgBtnExportToScg = createPanelButton(R.drawable.ic_action_export_toscg, "imgBtnExportToScg");
        _mainMenuRightAdditionActionBlock.addView(_imgBtnExportToScg);

        _imgBtnExportToGadget = createPanelButton(R.drawable.ic_action_export_cnts_togadget, "imgBtnExportToGadget");
        _mainMenuRightAdditionActionBlock.addView(_imgBtnExportToGadget);

        _imgBtnCloseAdditionActionBlock = createPanelButton(R.drawable.ic_action_close, "imgBtnCloseAdditionActionBlock");
        _mainMenuRightAdditionActionBlock.addView(_imgBtnCloseAdditionActionBlock);

        // РЕКЛАМА: контейнер под объявления — снизу при верхней панели, сверху при нижней

        _linLayAdsWrapper = _ui.createLinearLayout(0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);

        if (isTopBottom == true) {
            _blockDown.addView(_linLayAdsWrapper);
        } else {
            _blockUp.addView(_linLayAdsWrapper);
        }

        recreateDialerButton();
    }

}
