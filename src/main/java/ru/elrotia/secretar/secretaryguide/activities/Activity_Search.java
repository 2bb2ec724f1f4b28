/*
 * Provides a search screen over the app's in-memory groups and contacts (Constants.gl and
 * Constants.cl). Each edit of the query field is normalized by prepareStr into _searchString.
 * reFillContent then filters both lists on a worker thread under _searchLock, ranks exact hits
 * ahead of partial ones, and posts counts, a RecyclerView of results or a hint text back to the UI
 * thread. An edit mode shows row checkboxes, whose state lives in the static maps
 * selectedGroupsData and selectedContactsData keyed by uniqId, and an actions dialog whose merge,
 * copy, move, email, SMS, export and delete operations read those maps. Every refill clears that
 * selection, and changes to the phone's address book first pass a contacts permission check whose
 * answer, under request code 8, is routed by typeOfPermissionRequest.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ezvcard.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogActionsUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.help_classes.XmlWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;
import ru.elrotia.secretar.secretaryguide.vibrate_music.VibrateSg;

public class Activity_Search extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RecyclerAdapter.ItemClickListener {
    /**
     * Normalized query text, set through prepareStr in afterTextChanged and restored from saved
     * state. The filter and search methods read it on the worker thread, so it is the prepared
     * string compared against prepared field values.
     */
    private String _searchString = "";
    /**
     * Query of the last search pass. reFillContent skips a non-forced pass when _searchString
     * equals it, and the short-query branch resets it to empty so retyping the same query searches
     * again.
     */
    private String _searchStringLast = "";
    /**
     * Tag of the view last clicked, rewritten by onClick and onItemClick before they switch on its
     * type string.
     */
    private ReferObject _rObj;
    private EditText _editText;
    /**
     * Toolbar buttons toggled by changeMode: the edit-mode button shows in search mode, while the
     * actions button and the close button show only in edit mode.
     */
    private ImageView _imageViewEditMode;
    private ImageView _imageViewEditModeActions;
    private ImageView _imageViewToSearchMode;
    /**
     * Vertical container under the toolbar. It holds the counts block first, then the recycler or
     * the hint/no-results text that reFillContent adds later.
     */
    private LinearLayout _linLayContentWrapper;
    private LinearLayout _linLayCountsBlock;
    /**
     * Current hint or no-results text. removeTextViewEmpty detaches it before a new one is
     * created, so one such text is shown at a time.
     */
    private TextView _textViewEmpty;
    /**
     * Progress dialog reused by the long-running actions; each action stores a new dialog here
     * before showing it and closes it when its work ends.
     */
    private DialogProgress _progress;
    /**
     * Current results, replaced on the worker thread by each search pass and reset to empty lists
     * in the short-query branch; refreshCountsBlock reads their sizes.
     */
    private List<Contact> _listContacts = new ArrayList<>();
    private List<Group> _listGroups = new ArrayList<>();
    /**
     * Contacts queued for removal from the phone's address book. The permission-check methods set
     * it before a possible prompt, and deleteContacts and mergeContacts read it later on a worker
     * thread.
     */
    private List<Contact> _contactsToDelFromPhone = new ArrayList<>();
    private UIElementWorker _ui = new UIElementWorker(this);
    /**
     * Theme colors read once when the activity object is created and used for the text views built
     * here.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    /**
     * Edit-mode flag. It decides checkbox visibility in setDataToElement, whether a row click
     * toggles its checkbox or opens a detail screen, and whether Back leaves edit mode.
     */
    private Boolean _isEditMode = false;
    /**
     * Follow-up to run once the contacts permission is granted: 1 deletes queued contacts from the
     * phone, 2 copies the selection to the phone, 3 applies a merge to the phone. It is set just
     * before requestPermissions.
     */
    private int typeOfPermissionRequest = 1;
    /**
     * Monitor held by a search worker for its whole pass, so a pass started while another is
     * running waits until the earlier one has published its results.
     */
    private final Object _searchLock = new Object();
    /**
     * Selected items keyed by uniqId. The value is a non-null ReferObject only for the first box
     * checked while both maps were empty, and null for later ones; the merge methods use that
     * marker to choose the target. The maps are static, so the selection is shared by instances of
     * this activity.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();
    /**
     * Lookups of the items in the current results, rebuilt by refreshSelectionsData; the first
     * item of a pass carries "first" in its ReferObject.
     */
    private static Map<String, ReferObject> groupsDataAll = new HashMap<>();
    private static Map<String, ReferObject> contactsDataAll = new HashMap<>();

    /**
     * Флаг для определения изменился контент один из контактов или групп при сохранении
     * */
    public static boolean isDataChanged = false;

    /* Поля для re-fill content begin */
    private RecycleViewUIController _recycleViewUIController;
    /**
     * Scroll listener attached together with the adapter; it receives the display height when
     * created.
     */
    private RecycleViewScrollController _recyclerScrollController;
    /**
     * Inflated on the first non-empty result; scroll listeners of an earlier instance are cleared
     * before re-inflating.
     */
    private RecyclerView _recycler;
    /**
     * Stays null until the first pass that finds something. While it is null no recycler is
     * attached, and empty passes skip the adapter update.
     */
    private RecyclerAdapter _adapter;
    /* Поля для re-fill content end */

    /* Поля для слияния контактов с контактами телефона begin */
    private Contact _contactToUpdate;
    /**
     * The merge target and its pre-merge clone, stored along with _contactsToDelFromPhone by
     * verifyPermissionsForMergeContacts so mergeContacts can still use them after an asynchronous
     * permission prompt returns.
     */
    private Contact _contactToUpdateOrigin;
    /* Поля для слияния контактов с контактами телефона end */

    /**
     * Регистрация на методы обратного вызова
     */
    private final ActivityResultLauncher<Intent> launcherExportToScg = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleExportToScgResult
    );

    /**
     * Launchers are field initializers, so registration happens while the activity object is
     * constructed, before it starts, as the Activity Result API requires. Copy and move use
     * separate launchers so each picker result reaches its own handler.
     */
    private final ActivityResultLauncher<Intent> launcherGroupPicker_Copy = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerCopyResult
    );

    /**
     * Result goes to handleGroupPickerMoveResult, which moves the selection into the picked group.
     */
    private final ActivityResultLauncher<Intent> launcherGroupPicker_Move = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerMoveResult
    );

    /**
     * Saves the normalized query under the key "searchString", which both onCreate and
     * onRestoreInstanceState read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Сохранение текущего состояния
        outState.putString("searchString", _searchString);
        super.onSaveInstanceState(outState);
    }

    //ON CREATE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme is applied after the base onCreate and before the content tree is built, so the
        // views created below use it.
        Constants.tw.applyTheme(this);
        // Restoring the query before the content is built lets the field show it and lets the
        // first refill search it at once.
        if (savedInstanceState != null)
            _searchString = savedInstanceState.getString("searchString");
        // Clearing the flag here keeps the first onResume from forcing a second refill right after
        // the one getActivityContent runs.
        isDataChanged = false;
        // getActivityContent builds the whole screen and runs the first non-forced refill before
        // the tree is attached.
        setContentView(getActivityContent());
        _editText.requestFocus();
    }

    //ON RESTORE STATE
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle outState) {
        super.onRestoreInstanceState(outState);
        // Runs after onCreate when state exists and assigns the same saved value again; the field
        // was already created with it.
        _searchString = outState.getString("searchString");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A forced refill is needed because the query is unchanged and a normal pass would stop at
        // the equality check. The flag is cleared first so later resumes do not repeat it.
        if (isDataChanged) {
            isDataChanged = false;
            reFillContent(true); // Пересоздаём содержимое!
        }
    }

    /**
     * Запускается автоматически при любом запросе на разрешения
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 8 is used by the three permission-check methods. They ask for READ_CONTACTS
        // then WRITE_CONTACTS, and only the first result, the read permission, is tested here. On
        // denial nothing runs and the queued data stays in its fields.
        if (requestCode == 8) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (typeOfPermissionRequest == 1)
                    deleteContacts();
                else if (typeOfPermissionRequest == 2)
                    copySelectedContactsToTel();
                else if (typeOfPermissionRequest == 3)
                    mergeContacts();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // In edit mode Back returns to search mode, which clears the selection, and the event is
        // consumed by returning true; otherwise the default key handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && _isEditMode) {
            changeMode(true);

            res = true;
        }
        else
            res = super.onKeyDown(keyCode, event);
        return res;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag fall through, so only views built with a ReferObject tag are
        // handled.
        if (v.getTag() == null)
            return; //без обработки
        _rObj = (ReferObject) v.getTag();
        // The type strings match the names given to the toolbar buttons in getActivityContent.
        switch (_rObj.type) {
            case "btneditmode":
                changeMode(false);
                break;
            case "btnsearchmode":
                changeMode(true);
                break;
            case "btnback":
                finish();
                break;
            case "btneditmode_actions":
                // Hides the keyboard first so it does not cover the dialog.
                KeyboardWorker.hideKeyboard(this);
                // Each ButtonAction key below must match a branch of the listener further down;
                // icons and titles come from resources.
                DialogActionsUniverse dialogAU = new DialogActionsUniverse(_ui,
                        getResources().getString(R.string.dialog_action_search_title));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "merge_contacts",
                        R.drawable.ic_action_mergecontacts,
                        getResources().getString(R.string.ac_dialog_mergecontacts_title)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "merge_groups",
                        R.drawable.ic_action_mergegroups,
                        getResources().getString(R.string.ac_dialog_mergegroups_title)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "copy",
                        R.drawable.ic_action_copytogroup,
                        getResources().getString(R.string.dialog_search_btn_copy_to_group)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "move",
                        R.drawable.ic_action_movetogroup,
                        getResources().getString(R.string.dialog_search_btn_move_to_group)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "email",
                        R.drawable.ic_action_email,
                        getResources().getString(R.string.ac_dialog_sendemail_title)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "sms",
                        R.drawable.ic_action_sms,
                        getResources().getString(R.string.ac_dialog_sendsms_title)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "export_to_scg",
                        R.drawable.ic_action_export_toscg,
                        getResources().getString(R.string.dialog_search_btn_export_to_scg)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "export_to_gadget",
                        R.drawable.ic_action_export_cnts_togadget,
                        getResources().getString(R.string.dialog_export_contacts_title)));
                dialogAU.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        "delete",
                        R.drawable.ic_action_manytotrash,
                        getResources().getString(R.string.dialog_search_btn_delete)));
                // The selection is checked when a button is pressed, not when the dialog opens; an
                // empty selection shows a toast and nothing else.
                dialogAU.setOnClickListener(action -> {
                    // ничего не делаем, если нет отмеченных
                    if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                        _ui.toast(getResources().getString(R.string.t_noselect_toactions), true);
                        return;
                    }
                    // Dispatches on the key. Several handlers run further checks of their own,
                    // such as the merge handlers rejecting mixed selections.
                    if (action.equals("merge_contacts"))
                        doAction_MergeContacts();
                    else if (action.equals("merge_groups"))
                        doAction_MergeGroups();
                    else if (action.equals("copy"))
                        doAction_CopyToGroup();
                    else if (action.equals("move"))
                        doAction_MoveToGroup();
                    else if (action.equals("email"))
                        doAction_Email();
                    else if (action.equals("sms"))
                        doAction_Sms();
                    else if (action.equals("export_to_gadget"))
                        doAction_ExportToGadget();
                    else if (action.equals("export_to_scg"))
                        doAction_ExportToSCG();
                    else if (action.equals("delete"))
                        doAction_Delete();
                });
                dialogAU.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is set per row in setDataToElement just before setChecked, so this handler sees
        // the item the checkbox is currently bound to.
        ReferObject rObj = (ReferObject) buttonView.getTag();
        switch (rObj.type) {
            case "group":
                if (isChecked) {
                    // Marker rule: with both maps empty the entry gets a fresh ReferObject,
                    // otherwise null. The containsKey guard keeps a marker from being overwritten
                    // when an item already selected is checked again, for example when a recycled
                    // row is rebound. Example: check group A, then group B, and A maps to a
                    // ReferObject while B maps to null; unchecking A removes it and leaves no
                    // marker.
                    if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0)
                        selectedGroupsData.put(rObj.uniqId, new ReferObject());
                    else if (!selectedGroupsData.containsKey(rObj.uniqId))
                        selectedGroupsData.put(rObj.uniqId, null);
                }
                else
                    selectedGroupsData.remove(rObj.uniqId);
                break;
            case "contact":
                // Same rule for contacts, but the emptiness test spans both maps. If a group was
                // checked first, later contacts get null even after that group is unchecked, and
                // mergeSelectedContactsToOne then takes the first contact from its list as the
                // target.
                if (isChecked) {
                    if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0)
                        selectedContactsData.put(rObj.uniqId, new ReferObject());
                    else if (!selectedContactsData.containsKey(rObj.uniqId))
                        selectedContactsData.put(rObj.uniqId, null);
                }
                else
                    selectedContactsData.remove(rObj.uniqId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The wrapper tag from setDataToElement identifies the row. In edit mode, toggling the
        // checkbox lets onCheckedChanged update the selection; otherwise the matching detail
        // screen opens with the "uniqId" extra.
        _rObj = (ReferObject) view.getTag();
        switch (_rObj.type) {
            case "group":
                if (_isEditMode) {
                    CheckBox checkBox = view.findViewById(R.id.objCheckbox);
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    //переходим в LookGroup
                    Intent intent = new Intent(this, Activity_LookGroup.class);
                    intent.putExtra("uniqId", _rObj.uniqId);
                    startActivity(intent);
                }
                break;
            case "contact":
                if (_isEditMode) {
                    CheckBox checkBox = view.findViewById(R.id.objCheckbox);
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    //переходим в LookContact
                    Intent intent = new Intent(this, Activity_LookContact.class);
                    intent.putExtra("uniqId", _rObj.uniqId);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * ====================================================================
     * PROCEDURES
     * ====================================================================
     * */

    private RelativeLayout getActivityContent() {
        final RelativeLayout relLayWrapper; //общий враппер
        final LinearLayout linLayMainWrapper; //основной
        final LinearLayout linLayMenuWrapper; //меню
        // Back, logo and mode buttons all use one 40dp square, so the widths reserved for the
        // search field are multiples of it.
        final int mainIconWidthPx = Graphics.pxFromDp(this, 40);
        final int logoIconWidthPx = mainIconWidthPx;
        final int editModeWidthPx = mainIconWidthPx;
        final int editModeHeightPx = mainIconWidthPx;
        final int editModeActionsWidthPx = mainIconWidthPx;
        final int editModeActionsHeightPx = mainIconWidthPx;
        final int searchModeWidthPx = mainIconWidthPx;

        //главный враппер
        relLayWrapper = _ui.createMainRelativeLayoutWrapper();

        //основной
        linLayMainWrapper = _ui.createMainLinearLayoutWrapper(mainIconWidthPx);
        relLayWrapper.addView(linLayMainWrapper);

        //панель меню
        linLayMenuWrapper = _ui.createMenuLinearLayoutWrapper(mainIconWidthPx);
        relLayWrapper.addView(linLayMenuWrapper);
        //кнопка 0 - back
        linLayMenuWrapper.addView(_ui.createClickImageView("", "btnback",
                "", "",
                "", "", null,
                R.drawable.ic_action_hardware_keyboard_backspace,
                Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, -1, this,
                mainIconWidthPx, mainIconWidthPx,
                0, 0, 0, 0, 0, 0, 0, 0));
        //logo
        linLayMenuWrapper.addView(_ui.createImageView(R.drawable.ic_logo,
                true, ImageView.ScaleType.FIT_CENTER, -1,
                logoIconWidthPx, logoIconWidthPx,
                0, 0, 0, 0, 0, 0, 0, 0));
        //EditText
        int displayWidthPx = Graphics.getDisplayWidthHeightPx(this)[0];
        // In search mode the toolbar shows back, logo and edit buttons (3 × 40dp = 120dp), and
        // 125dp is reserved. changeMode uses 165dp once the actions and close buttons replace the
        // edit button (4 × 40dp plus 5dp). If 125dp comes to 344px on a 1080px-wide display, the
        // field is 736px wide.
        int reserveSpace = Graphics.pxFromDp(this, 125);
        int editTextWidthPx = displayWidthPx - reserveSpace;
        // The field starts with the restored query and carries the watcher that feeds each edit
        // into reFillContent.
        _editText = _ui.createEditText(_searchString, "",
                InputType.TYPE_CLASS_TEXT, "", 0,
                _tm.colorDataLook, 4, 22.0F,
                0, editTextWidthPx, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0,
                0, 0, Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10),
                0, new MyTextWatcher());
        linLayMenuWrapper.addView(_editText);
        //КНОПКА редактировать
        _imageViewEditMode = _ui.createClickImageView("", "btneditmode",
                "", "",
                "", "", null,
                R.drawable.ic_editmode,
                Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, -1, this,
                editModeWidthPx, editModeHeightPx,
                0, 0, 0, 0, 0, 0, 0, 0);
        linLayMenuWrapper.addView(_imageViewEditMode);
        //КНОПКА ACTIONS
        _imageViewEditModeActions = _ui.createClickImageView("", "btneditmode_actions",
                "", "",
                "", "", null,
                R.drawable.ic_actions_editmode,
                Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, -1, this,
                editModeActionsWidthPx, editModeActionsHeightPx,
                0, 0, 0, 0, 0, 0, 0, 0);
        // Hidden until changeMode switches to edit mode; the close button below is hidden the same
        // way.
        _imageViewEditModeActions.setVisibility(View.GONE);
        linLayMenuWrapper.addView(_imageViewEditModeActions);
        //КНОПКА на выход из EditMode
        _imageViewToSearchMode = _ui.createClickImageView("", "btnsearchmode",
                "", "",
                "", "", null,
                R.drawable.ic_action_close,
                Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, -1, this,
                searchModeWidthPx, mainIconWidthPx,
                0, 0, 0, 0, 0, 0, 0, 0);
        _imageViewToSearchMode.setVisibility(View.GONE);
        linLayMenuWrapper.addView(_imageViewToSearchMode);


        /*
         * CONTENT ------------------
         * ============================
         * */
        //(враппер)
        _linLayContentWrapper = _ui.createLinearLayout(0, 1, 0,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0);
        linLayMainWrapper.addView(_linLayContentWrapper);
        //counts block
        _linLayCountsBlock = _ui.createLinearLayout(0, 0, Gravity.CENTER,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,0, 0,
                0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1), 0, 0,
                0, 0);
        // The counts block is added first so result views added later appear under it.
        _linLayContentWrapper.addView(_linLayCountsBlock);

        // The first refill runs while building. In the short-query branch, runOnUiThread executes
        // at once because this is the UI thread, so the hint text is already in the tree when it
        // is returned.
        reFillContent(false);

        return relLayWrapper;
    }

    /**
     * Обновляет результаты поиска по текущей строке поиска
     * @param isForceRefresh Форсировать перезагрузку
     */
    private void reFillContent(boolean isForceRefresh) {
        // Result list captured by the lambdas below; the worker fills it, and the UI runnables
        // pass copies of it to the adapter.
        List<Object> items = new ArrayList<>();
        // Every refill starts by clearing the selection and the result lookups, so checked items
        // do not survive a new pass.
        refreshSelectionsData(null, null);
        // Only queries of two or more characters are searched; shorter ones take the else branch
        // and show the hint.
        if (!_searchString.equals("") && _searchString.length() > 1) {
            //заполняем списки
            if (!_searchString.equals(_searchStringLast) || isForceRefresh)
                _searchStringLast = "" + _searchString;
            else
                return;

            // Starts a new thread per pass. Holding _searchLock means a pass started by the
            // recheck below waits for this one to end. The global lists are read at this moment.
            Thread thread = new Thread(() -> { synchronized (_searchLock) {
                _listGroups = filterGroupsList(Constants.gl);
                _listContacts = filterContactsList(Constants.cl);
                // Rebuilds the lookups for the new results, clearing the selection once more.
                refreshSelectionsData(_listContacts, _listGroups);
                // Results exist if either list is non-empty. Groups are placed before contacts,
                // matching the order of the counts label.
                if ((_listContacts != null && _listContacts.size() != 0) || (_listGroups != null && _listGroups.size() != 0)) {
                    items.addAll(_listGroups);
                    items.addAll(_listContacts);

                    runOnUiThread(() -> {
                        //обновляем счётчики
                        refreshCountsBlock();
                        //текст нет результата больше не нужен
                        removeTextViewEmpty();

                        // The first non-empty pass builds the recycler; later passes only replace
                        // the adapter's items.
                        if (_adapter == null) {
                            final int[] displayWidthHeightPx = Graphics.getDisplayWidthHeightPx(this);
                            //RV Constructors --------------------------------------------------------------------------------
                            //recycler
                            if (_recycler != null)
                                _recycler.clearOnScrollListeners();
                            // Inflated without a parent; it is added to the content wrapper at the
                            // end of this block.
                            _recycler = (RecyclerView) LayoutInflater.from(this).inflate(R.layout.vertical_recycler_view,null);
                            //recycler_lManager
                            _recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                            //uiController
                            _recycleViewUIController = new RecycleViewUIController(this);
                            //adapter
                            _adapter = new RecyclerAdapter(_recycleViewUIController, Arrays.asList(items.toArray()), this);
                            _adapter.setItemClickListener(this);
                            _recycler.setAdapter(_adapter);
                            //recycleViewScrollController
                            _recyclerScrollController = new RecycleViewScrollController();
                            // The height from the same display measurement is handed to the scroll
                            // controller.
                            _recyclerScrollController.setScreenHeight(displayWidthHeightPx[1]);
                            _recycler.addOnScrollListener(_recyclerScrollController);
                            //END RV Constructors -----------------------------------------------------------------------------------

                            _linLayContentWrapper.addView(_recycler);
                        } else {
                            // The controller rereads the name-order preference first, so rows
                            // rebound with the new items use the current setting.
                            _recycleViewUIController.refresh();
                            _adapter.replaceAllItems(Arrays.asList(items.toArray()));
                        } // RV----------
                    }); // UI

                    // Runs again with isForceRefresh false. If the user typed while this pass ran,
                    // _searchString now differs from _searchStringLast and a new pass starts,
                    // waiting on the lock; otherwise the call returns at the equality check.
                    // Example: a pass for "ив" ends after the field became "иван", so a pass for
                    // "иван" follows.
                    reFillContent(false); // повторяем, если строка поиска изменилась за время поиска
                }
                else {
                    // No hits: the counts are cleared, the adapter (if it exists) gets the empty
                    // list, and the no-results text replaces any previous one.
                    runOnUiThread(() -> {
                        //очищаем счётчики
                        clearCountsBlock();
                        //очищаем список в адаптере
                        if (_adapter != null) {
                            _recycleViewUIController.refresh();
                            _adapter.replaceAllItems(Arrays.asList(items.toArray()));
                        }
                        //добавляем текст нет результата
                        removeTextViewEmpty();
                        // The text is centered and receives a third of the display height as a
                        // spacing value, for example 800 on a 2400px-tall display.
                        _textViewEmpty = _ui.createTextView(getResources().getText(R.string.as_null_search_results).toString(),
                                _tm.colorTextListEmpty,
                                16.0F,
                                0, 4,
                                -1, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, Integer.MAX_VALUE,
                                Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15),
                                0, 0, getResources().getDisplayMetrics().heightPixels / 3,
                                0, 0);
                        _linLayContentWrapper.addView(_textViewEmpty);
                    });

                    // Same recheck as in the branch above, so a query changed during an empty pass
                    // is searched too.
                    reFillContent(false); // повторяем, если строка поиска изменилась за время поиска
                }
            }});

            thread.start();
        } else {
            // Short query. Resetting _searchStringLast makes the next query of two or more
            // characters search even if it equals the previous one, and the result lists become
            // empty.
            runOnUiThread(() -> { //показываем сообщение ввести строку поиска
                _searchStringLast = "";
                _listContacts = new ArrayList<>();
                _listGroups = new ArrayList<>();

                //очищаем счётчики
                clearCountsBlock();
                //очищаем список в адаптере
                if (_adapter != null) {
                    _recycleViewUIController.refresh();
                    // The empty items list clears the rows shown so far.
                    _adapter.replaceAllItems(Arrays.asList(items.toArray()));
                }
                //добавляем текст-подсказку
                removeTextViewEmpty();
                // Hint asking for a query, placed like the no-results text.
                _textViewEmpty = _ui.createTextView(getResources().getText(R.string.as_enter_searchstring).toString(),
                        _tm.colorTextListEmpty,
                        16.0F,
                        0, 4,
                        -1, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, Integer.MAX_VALUE,
                        Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15),
                        0, 0, getResources().getDisplayMetrics().heightPixels / 3,
                        0, 0);
                _linLayContentWrapper.addView(_textViewEmpty);
            });
        }
    }

    /**
     * Builds one label from the found-prefix resource plus group and contact counts, shaped like
     * "<prefix> <group word> - 2    <person word> - 5". A null list shows "?" instead of a number.
     */
    private void refreshCountsBlock() {
        String countGroups;
        String countContacts;
        String str;

        // The old label is removed first so the block holds a single label.
        _linLayCountsBlock.removeAllViews();
        countGroups = _listGroups != null ? "" + _listGroups.size() : "?";
        countContacts = _listContacts != null ? "" + _listContacts.size() : "?";
        str = getResources().getString(R.string.pre_finding) + " " +
                getResources().getString(R.string.groupTypeText) + " - " + countGroups + "    " +
                getResources().getString(R.string.personTypeText) + " - " + countContacts;
        TextView textView = _ui.createTextView(str,
                _tm.colorDataLook,
                12.0F,
                0, 4,
                -1, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, Integer.MAX_VALUE,
                0, 0, 0,
                0, 0, 0,
                0, 0);
        _linLayCountsBlock.addView(textView);
    }

    private void removeTextViewEmpty() {
        // Detaches the current hint or no-results text if one was created earlier.
        if (_textViewEmpty != null) {
            _linLayContentWrapper.removeView(_textViewEmpty);
        }
    }

    private void clearCountsBlock() {
        // The null check covers calls made before getActivityContent assigns the block.
        if (_linLayCountsBlock != null)
            _linLayCountsBlock.removeAllViews();
    }

    /**
     * Отбирает контакты, подходящие под строку поиска: сначала полные совпадения, затем частичные.
     * Внутри каждой части сортирует по ФИО или ИОФ согласно настройке
     * */
    private List<Contact> filterContactsList(List<Contact> source) {
        // Full and partial hits are collected separately, sorted separately and joined full-first,
        // so an exact match is listed ahead of every partial one.
        List<Contact> res = new ArrayList<>();
        List<Contact> listFull = new ArrayList<>();
        List<Contact> listSub = new ArrayList<>();

        //фильтруем
        if (source != null) {
            //подготавливаем разное представление телефона
            String phoneTrim = Contact.cleanPhoneNumForSearch(_searchString);

            //подготавливаем запрос, разбив его на части
            String[] arr = _searchString.split("\\s+");
            // The word list is filled only for multi-word queries, and empty pieces are dropped. A
            // single word leaves it empty, so the search methods test the whole query alone.
            // Example: "иван петров" gives ["иван", "петров"], and a contact whose name contains
            // only "петров" becomes a partial hit.
            List<String> tmpList = new ArrayList<>();
            if (arr.length > 1) {
                //разбиваем строку поиска на отдельные слова
                for (String a : arr) {
                    if (!a.equals(""))
                        tmpList.add(a);
                }
            }

            // searchInContact returns 1 for an exact hit, 2 for a partial one and 0 for none; a
            // zero drops the contact.
            for (Contact c : source) {
                int res1 = searchInContact(c, _searchString, phoneTrim, tmpList);
                if (res1 == 1)
                    listFull.add(c);
                else if (res1 == 2)
                    listSub.add(c);
            }

            // The preference "lastnamesort_onoff" (default "on") selects ordering by getFIO; any
            // other value orders by getIOF. Comparisons ignore case.
            PreferenceWork sp = new PreferenceWork();
            String sort_F_I_Str = sp.getStringParamValue("lastnamesort_onoff", "on");
            if (sort_F_I_Str.equals("on")) {
                //сортировка по фио в прямом порядке
                Collections.sort(listFull, (object1, object2) -> {
                    String str1 = object1.getFIO();
                    String str2 = object2.getFIO();
                    return str1.compareToIgnoreCase(str2);
                });
                Collections.sort(listSub, (object1, object2) -> {
                    String str1 = object1.getFIO();
                    String str2 = object2.getFIO();
                    return str1.compareToIgnoreCase(str2);
                });

            } else {
                //Сортировка по ИОФ в прямом порядке
                Collections.sort(listFull, (object1, object2) -> {
                    String str1 = object1.getIOF();
                    String str2 = object2.getIOF();
                    return str1.compareToIgnoreCase(str2);
                });
                Collections.sort(listSub, (object1, object2) -> {
                    String str1 = object1.getIOF();
                    String str2 = object2.getIOF();
                    return str1.compareToIgnoreCase(str2);
                });

            }
            //добавляем в результирующий список
            res.addAll(listFull);
            res.addAll(listSub);
        }

        return res;
    }

    /**
     * Отбирает группы, подходящие под строку поиска: сначала полные совпадения, затем частичные
     * */
    private List<Group> filterGroupsList(List<Group> source) {
        List<Group> res = new ArrayList<>();
        List<Group> listFull = new ArrayList<>();
        List<Group> listSub = new ArrayList<>();

        //фильтруем
        if (source != null) {
            //подготавливаем разное представление телефона
            String phoneTrim = Contact.cleanPhoneNumForSearch(_searchString);

            //подготавливаем запрос, разбив его на части
            String[] arr = _searchString.split("\\s+");
            // Same word split as for contacts.
            List<String> tmpList = new ArrayList<>();
            if (arr.length > 1) {
                //разбиваем строку поиска на отдельные слова
                for (String a : arr) {
                    if (!a.equals(""))
                        tmpList.add(a);
                }
            }

            // Groups go through the same two-bucket ranking and are ordered by name, ignoring
            // case.
            for (Group g : source) {
                int res1 = searchInGroup(g, _searchString, phoneTrim, tmpList);
                if (res1 == 1)
                    listFull.add(g);
                else if (res1 == 2)
                    listSub.add(g);
            }

            //Сортировка по названию в прямом порядке
            Collections.sort(listFull, (object1, object2) -> {
                String str1 = object1.name;
                String str2 = object2.name;
                return str1.compareToIgnoreCase(str2);
            });
            Collections.sort(listSub, (object1, object2) -> {
                String str1 = object1.name;
                String str2 = object2.name;
                return str1.compareToIgnoreCase(str2);
            });

            //добавляем в результирующий список
            res.addAll(listFull);
            res.addAll(listSub);
        }

        return res;
    }

    /**
     * Ищет строку поиска в полях контакта.
     * @param contact анализируемый контакт
     * @param searchStringTrim - подготовленная строка поиска
     * @param phoneTrim - строка поиска, очищенная для сравнения с номерами телефонов
     * @param moreSearch - отдельные слова строки поиска
     * @return 0 - не найдено, 1 - полное совпадение, 2 - частичное совпадение
     * */
    private int searchInContact(Contact contact, String searchStringTrim, String phoneTrim, List<String> moreSearch) {
        // The query was already prepared by prepareStr in the watcher, and field values are
        // prepared the same way before comparing. An empty query matches nothing.
        if (searchStringTrim.equals(""))
            return 0; //уходим - незачем выполнять лишние проверки

        // Fields are checked in a fixed order: name, organization, department, position, phones,
        // emails, websites, addresses, notes, custom fields. An exact equality returns 1 at once;
        // a partial hit returns 2 when that field is done, so a later exact hit cannot upgrade it.
        // Example: query "иванов" against the name "иванов иван" gives 2 even if the organization
        // equals "иванов".
        int res = 0; //стандартный результат - не найдены данные

        /**
         * ФИО
         * */
        String prepString = prepareStr(contact.getFIO());
        // Equality with the whole prepared query is a full match; containing the query, or any
        // single query word, is partial.
        if (prepString.equals(searchStringTrim))
            return 1;
        else if (prepString.contains(searchStringTrim))
            res = 2;
        else {
            for (String s : moreSearch) {
                if (prepString.contains(s)) {
                    res = 2;
                    break;
                }
            }
        }
        //выходим, если найдено частичное совпадение
        if (res == 2)
            return res;

        /**
         * Организация
         * */
        if (!contact.organization.equals("")) {
            // Empty organization, department and position values are skipped; otherwise each is
            // tested like the name.
            prepString = prepareStr(contact.organization);
            if (prepString.equals(searchStringTrim))
                return 1;
            else if (prepString.contains(searchStringTrim))
                res = 2;
            else {
                for (String s : moreSearch) {
                    if (prepString.contains(s)) {
                        res = 2;
                        break;
                    }
                }
            }
            //выходим, если найдено частичное совпадение
            if (res == 2)
                return res;
        }

        /**
         * Отдел
         * */
        if (!contact.department.equals("")) {
            prepString = prepareStr(contact.department);
            if (prepString.equals(searchStringTrim))
                return 1;
            else if (prepString.contains(searchStringTrim))
                res = 2;
            else {
                for (String s : moreSearch) {
                    if (prepString.contains(s)) {
                        res = 2;
                        break;
                    }
                }
            }
            //выходим, если найдено частичное совпадение
            if (res == 2)
                return res;
        }

        /**
         * Должность
         * */
        if (!contact.position.equals("")) {
            prepString = prepareStr(contact.position);
            if (prepString.equals(searchStringTrim))
                return 1;
            else if (prepString.contains(searchStringTrim))
                res = 2;
            else {
                for (String s : moreSearch) {
                    if (prepString.contains(s)) {
                        res = 2;
                        break;
                    }
                }
            }
            //выходим, если найдено частичное совпадение
            if (res == 2)
                return res;
        }

        if (contact.phones.size() > 0) {
            boolean breaker;
            String prepStr;
            /**
             * Телефоны
             * */
            breaker = false;
            for (TypeStruct phone : contact.phones) {
                // Empty numbers are skipped. Stored numbers are cleaned with the same method as
                // the query and, when the query begins with "+7" or "8", passed through the prefix
                // conversion chosen by that prefix, so both sides share one leading form.
                if (phone.typedata.equals("")) continue; //пропускаем пустые
                //обрабатываем +7 - оно может быть с номером 8
                if (phoneTrim.startsWith("+7"))
                    prepStr = Contact.change8toPlus7(Contact.cleanPhoneNumForSearch(phone.typedata));
                else if (phoneTrim.startsWith("8"))
                    prepStr = Contact.changePlus7to8(Contact.cleanPhoneNumForSearch(phone.typedata));
                else
                    prepStr = Contact.cleanPhoneNumForSearch(phone.typedata);

                // An exact number ends the loop with 1 and containment ends it with 2. Otherwise
                // the query words are tried against the cleaned number, and breaker carries that
                // inner break out of the phone loop.
                if (prepStr.equals(phoneTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(phoneTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }

            // Unlike the text fields, every non-zero result returns here, so an exact number
            // yields 1.
            if (res != 0) return res;
        }

        if (contact.emails.size() > 0) {
            String prepStr;
            boolean breaker;
            /**
             * Email
             * */
            breaker = false;
            for (TypeStruct email : contact.emails) {
                if (email.typedata.equals("")) continue; //пропускаем пустые
                // Emails and websites are only trimmed and lowercased with Locale.ROOT, without
                // the letter folding of prepareStr, then tested like numbers but against the
                // prepared query.
                prepStr = email.typedata.trim().toLowerCase(Locale.ROOT);

                if (prepStr.equals(searchStringTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(searchStringTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }
            if (res != 0) return res;
        }

        /**
         * WEB
         * */
        if (contact.websites.size() > 0) {
            boolean breaker;
            String prepStr;
            breaker = false;
            for (TypeStruct web : contact.websites) {
                if (web.typedata.equals("")) continue; //пропускаем пустые
                prepStr = web.typedata.trim().toLowerCase(Locale.ROOT);

                if (prepStr.equals(searchStringTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(searchStringTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }
            if (res != 0) return res;
        }

        /**
         * Адреса
         * */
        if (contact.postaddrs.size() > 0) {
            boolean breaker;
            String prepStr;
            breaker = false;
            for (TypeStruct addr : contact.postaddrs) {
                if (addr.typedata.equals("")) continue; //пропускаем пустые
                //trim
                prepStr = prepareStr(addr.typedata.replace("^", " "));

                if (prepStr.equals(searchStringTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(searchStringTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }
            if (res != 0) return res;
        }

        /**
         * Заметки
         * */
        if (!contact.comments.equals("")) {
            // Notes are tested like the name, and skipped when empty.
            prepString = prepareStr(contact.comments);
            if (prepString.equals(searchStringTrim))
                return 1;
            else if (prepString.contains(searchStringTrim))
                res = 2;
            else {
                for (String s : moreSearch) {
                    if (prepString.contains(s)) {
                        res = 2;
                        break;
                    }
                }
            }
            //выходим, если найдено частичное совпадение
            if (res == 2)
                return res;
        }

        /**
         * CustomFields
         * */
        if (contact.customFields.size() > 0) {
            String prepStr;
            // For each custom field its name (type) is tested first, then its value unless empty;
            // the first field producing a hit returns.
            for (TypeStruct recCF: contact.customFields) {
                prepStr = prepareStr(recCF.type);
                if (prepStr.equals(searchStringTrim))
                    return 1;
                else if (prepStr.contains(searchStringTrim))
                    res = 2;
                else {
                    for (String s: moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            break;
                        }
                    }
                }

                //выходим, если найдено частичное совпадение
                if (res == 2) return res;

                //если TypeData не заполнено - продолжать нет смысла
                if (recCF.typedata.equals("")) continue;

                prepStr = prepareStr(recCF.typedata);
                if (prepStr.equals(searchStringTrim))
                    return 1;
                else if (prepStr.contains(searchStringTrim))
                    res = 2;
                else {
                    for (String s: moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            break;
                        }
                    }
                }
                //выходим, если найдено частичное совпадение
                if (res == 2) return res;
            }
        }

        // Zero here means no field matched.
        return res;
    }

    /**
     * Аналог вышестоящей функции (на поиск групп)
     * */
    private int searchInGroup(Group group, String searchStringTrim, String phoneTrim, List<String> moreSearch) {
        // Groups follow the same rules as contacts over a smaller field set: name, city, phones,
        // emails, websites, addresses, notes and custom fields.
        if (searchStringTrim.equals(""))
            return 0; //уходим - незачем выполнять лишние проверки

        int res = 0; //стандартный результат - не найдены данные

        /**
         * Название
         * */
        String prepString = prepareStr(group.name);
        if (prepString.equals(searchStringTrim))
            return 1;
        else if (prepString.contains(searchStringTrim))
            res = 2;
        else {
            for (String s : moreSearch) {
                if (prepString.contains(s)) {
                    res = 2;
                    break;
                }
            }
        }
        //выходим, если найдено частичное совпадение
        if (res == 2)
            return res;


        /**
         * Город
         * */
        if (!group.city.equals("")) {
            prepString = prepareStr(group.city);
            if (prepString.equals(searchStringTrim))
                return 1;
            else if (prepString.contains(searchStringTrim))
                res = 2;
            else {
                for (String s : moreSearch) {
                    if (prepString.contains(s)) {
                        res = 2;
                        break;
                    }
                }
            }
            //выходим, если найдено частичное совпадение
            if (res == 2)
                return res;
        }

        /**
         * Телефоны
         * */
        if (group.phones.size() > 0) {
            boolean breaker;
            String prepStr;
            breaker = false;
            for (TypeStruct phone : group.phones) {
                // Same number preparation and prefix conversion as for contacts, driven by the
                // query's own leading "+7" or "8".
                if (phone.typedata.equals("")) continue; //пропускаем пустые
                //обрабатываем +7 - оно может быть с номером 8
                if (phoneTrim.startsWith("+7"))
                    prepStr = Contact.change8toPlus7(Contact.cleanPhoneNumForSearch(phone.typedata));
                else if (phoneTrim.startsWith("8"))
                    prepStr = Contact.changePlus7to8(Contact.cleanPhoneNumForSearch(phone.typedata));
                else
                    prepStr = Contact.cleanPhoneNumForSearch(phone.typedata);

                if (prepStr.equals(phoneTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(phoneTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }

            // As for contacts, any non-zero phone result returns here, including an exact 1.
            if (res != 0) return res;
        }

        /**
         * Email
         * */
        if (group.emails.size() > 0) {
            boolean breaker;
            String prepStr;
            breaker = false;
            for (TypeStruct email : group.emails) {
                if (email.typedata.equals("")) continue; //пропускаем пустые
                //trim
                prepStr = email.typedata.trim().toLowerCase(Locale.ROOT);

                if (prepStr.equals(searchStringTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(searchStringTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }
            if (res != 0) return res;
        }

        /**
         * WEB
         * */
        if (group.websites.size() > 0) {
            boolean breaker;
            String prepStr;
            breaker = false;
            for (TypeStruct web : group.websites) {
                if (web.typedata.equals("")) continue; //пропускаем пустые
                //trim
                prepStr = web.typedata.trim().toLowerCase(Locale.ROOT);

                if (prepStr.equals(searchStringTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(searchStringTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }
            if (res != 0) return res;
        }

        /**
         * Адреса
         * */
        if (group.postaddrs.size() > 0) {
            boolean breaker;
            String prepStr;
            breaker = false;
            for (TypeStruct addr : group.postaddrs) {
                if (addr.typedata.equals("")) continue; //пропускаем пустые
                //trim
                prepStr = prepareStr(addr.typedata.replace("^", " "));

                if (prepStr.equals(searchStringTrim)) {
                    res = 1;
                    breaker = true;
                    break;
                } else if (prepStr.contains(searchStringTrim)) {
                    res = 2;
                    break;
                } else {
                    for (String s : moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            breaker = true;
                            break;
                        }
                    }
                    if (breaker)
                        break;
                }
            }
            if (res != 0) return res;
        }

        /**
         * Заметки
         * */
        if (!group.comments.equals("")) {
            prepString = prepareStr(group.comments);
            if (prepString.equals(searchStringTrim))
                return 1;
            else if (prepString.contains(searchStringTrim))
                res = 2;
            else {
                for (String s : moreSearch) {
                    if (prepString.contains(s)) {
                        res = 2;
                        break;
                    }
                }

            }
            //выходим, если найдено частичное совпадение
            if (res == 2)
                return res;
        }

        /**
         * CustomFields
         * */
        if (group.customFields.size() > 0) {
            String prepStr;
            for (TypeStruct recCF: group.customFields) {
                prepStr = prepareStr(recCF.type);
                if (prepStr.equals(searchStringTrim))
                    return 1;
                else if (prepStr.contains(searchStringTrim))
                    res = 2;
                else {
                    for (String s: moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            break;
                        }
                    }
                }

                //выходим, если найдено частичное совпадение
                if (res == 2) return res;

                //если TypeData не заполнено - продолжать нет смысла
                if (recCF.typedata.equals("")) continue;

                prepStr = prepareStr(recCF.typedata);
                if (prepStr.equals(searchStringTrim))
                    return 1;
                else if (prepStr.contains(searchStringTrim))
                    res = 2;
                else {
                    for (String s: moreSearch) {
                        if (prepStr.contains(s)) {
                            res = 2;
                            break;
                        }
                    }
                }
                //выходим, если найдено частичное совпадение
                if (res == 2) return res;
            }
        }

        return res;
    }

    /**
     * Подготавливает строки для поиска / сравнения
     * @param value данные для обработки
     * */
    private String prepareStr(String value) {
        // Lowercasing comes before the replacements, so a capital "Ё" or "Й" is folded too.
        // Replacing "ё" with "е", "й" with "и" and "ъ" with "ь" makes spelling variants compare
        // equal. Example: "  Ёлкин Й " becomes "елкин и".
        return value.toLowerCase(Locale.ROOT).trim().replace("ё", "е")
                .replace("й", "и").replace("ъ", "ь");
    }

    /**
     * Сливает выбранные контакты в первый выбранный. Если включено асинхронное копирование,
     * изменения переносятся и в контакты телефона (verifyPermissionsForMergeContacts)
     */
    private void mergeSelectedContactsToOne() {
        // Runs on the UI thread. Selected ids are resolved in the global contact list; the marked
        // entry becomes the target and the others are merged into it.
        Contact contactResult = null; //куда сливаем
        boolean isError = false;

        List<Contact> listForUpdateGlobalPhoneContacts = new ArrayList<>();
        List<Contact> listReserved = new ArrayList<>(); //из чего сливаем

        //формируем списки на объединение-обновление
        for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
            // A selected id missing from the global list aborts the merge with the error toast.
            Contact contact = Constants.cl_Get_Uniq(item.getKey());
            if (contact != null) {
                // The non-null value was set in onCheckedChanged for the box checked first while
                // nothing was selected. If that box was later unchecked, no entry carries the
                // marker, and the first secondary contact becomes the target below.
                ReferObject chBox = item.getValue(); //не null только у первого выбранного
                if (chBox == null) //остальные выбранные - в запасной список
                    listReserved.add(contact);
                else //первый выбранный - в него сливаем
                    contactResult = contact;
            }
            else {
                isError = true;
                break;
            }
        }
        // With no marked entry, the first secondary contact becomes the target.
        if (!isError && contactResult == null && listReserved.size() > 0)
            contactResult = listReserved.remove(0);
        if (!isError && contactResult != null) { //если не было ошибок
            //начинаем объединение
            listForUpdateGlobalPhoneContacts.add(contactResult);
            // The target is at index 0 and the sources follow in map iteration order.
            listForUpdateGlobalPhoneContacts.addAll(listReserved);
            // копия контакта до слияния
            Contact contactToUpdateOrigin = listForUpdateGlobalPhoneContacts.get(0).getClone();
            // Each source is folded into index 0 in turn through addDataFrom.
            int i = 1;
            int size = listForUpdateGlobalPhoneContacts.size();
            while (i < size) {
                listForUpdateGlobalPhoneContacts.get(0).addDataFrom(listForUpdateGlobalPhoneContacts.get(i)); //[0] <- [i]
                i++;
            }

            //ОБНОВЛЯЕМ ОСНОВНОЙ И УДАЛЯЕМ ЗАПАСНЫЕ ЭЛЕМЕНТЫ ИЗ ПАМЯТИ И ИЗ БД
            SQLiteWork db = new SQLiteWork(this);
            // Collects the second element returned by deleteContact_Uniq when it is non-null, as
            // contacts to remove from the phone later.
            List<Contact> listDelContForGax = new ArrayList<>();
            // Index 0 is handled first, so a failed update of the target stops the loop before any
            // source is deleted. A failed delete is logged and flagged, but the loop continues.
            for (int j = 0; j < listForUpdateGlobalPhoneContacts.size(); j++) {
                //delete from DB
                if (j != 0) {
                    // deleteContact_Uniq returns an array: [0] a success boolean, [1] a Contact or
                    // null.
                    Object res[] = db.deleteContact_Uniq(listForUpdateGlobalPhoneContacts.get(j).uniqId);
                    if (!(boolean) res[0]){
                        DLog.l(LogTypes.WARN, getClass().getSimpleName(), "mergeSelectedContactsToOne", "1",
                                "Не удалось полностью или частично удалить Контакт с uniqId - " +
                                        listForUpdateGlobalPhoneContacts.get(j).uniqId,null);
                        isError = true;
                    } else if (res[1] != null) {
                        listDelContForGax.add((Contact) res[1]);
                    }
                } else {
                    // A return of -1 from updateOneContactWithGlobal marks failure.
                    if (db.updateOneContactWithGlobal(listForUpdateGlobalPhoneContacts.get(j)) == -1) {
                        isError = true;
                        break;
                    }
                    else
                        contactResult = listForUpdateGlobalPhoneContacts.get(j);
                }
            }
            // обрабатываем удалённые с телефона
            if (isError)
                _ui.toast(getResources().getString(R.string.something_wrong), true);
            else if (PhoneContactsWork.isAsyncCopyEnabled(this)) {
                // Phone changes follow only when no step failed and async copying is enabled.
                verifyPermissionsForMergeContacts(contactResult, contactToUpdateOrigin, listDelContForGax);
            }
            // The catalog flag is set, the selection cleared and the results refreshed even if
            // errors occurred.
            Activity_Catalog.isDataChanged = true;
            clearRefObjLists();
            reFillContent(true);
            return;
        }
        // Reached when a selected id was not found or no target exists.
        _ui.toast(getResources().getString(R.string.something_wrong), true);
        clearRefObjLists();
        reFillContent(true);
    }

    /**
     * Сливает группы в одну
     */
    private void mergeSelectedGroupsToOne() {
        // The work runs on a worker thread behind a spinner; results are posted back with
        // runOnUiThread.
        _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        _progress.setText(getResources().getString(R.string.progress_merge_title));
        _progress.show();
        Thread thread = new Thread(() -> {
            try {
                boolean isError = false;
                SQLiteWork dbw = new SQLiteWork(this);

                List<Group> listForUpdateGlobalGroups = new ArrayList<>();
                List<Group> listReserved = new ArrayList<>();
                Group groupResult = null; //куда сливаем

                //формируем списки на объединение-обновление
                for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                    // Each selected group is resolved in the global group list; a missing one
                    // makes the whole merge fail.
                    Group group = Constants.gl_Get_Uniq(item.getKey());
                    if (group != null) {
                        // Same marker rule as for contacts: the group checked first receives the
                        // others.
                        ReferObject chBox = item.getValue(); //не null только у первого выбранного
                        if (chBox == null) //остальные выбранные - в запасной список
                            listReserved.add(group);
                        else //первый выбранный - в него сливаем
                            groupResult = group;
                    }
                    else {
                        isError = true;
                        break;
                    }
                }
                // With no marked entry, the first secondary group becomes the target.
                if (!isError && groupResult == null && listReserved.size() > 0)
                    groupResult = listReserved.remove(0);

                if (!isError && groupResult != null) { //если не было ошибок
                    //начинаем объединение
                    listForUpdateGlobalGroups.add(groupResult);
                    listForUpdateGlobalGroups.addAll(listReserved);
                    // Each source group's data is folded into the target through addDataFrom.
                    int i = 1;
                    int size = listForUpdateGlobalGroups.size();
                    while (i < size) {
                        listForUpdateGlobalGroups.get(0).addDataFrom(listForUpdateGlobalGroups.get(i)); //[0] <- [i]
                        i++;
                    }

                    List<Contact> allSubContacts = new ArrayList<>(); // подчинённые контакты
                    List<Group> allSubGroups = new ArrayList<>(); // подчинённые группы
                    List<String> groupsUniqIdForDelete = new ArrayList<>();
                    Object[] resSubs;
                    // For each source, getSubgroupsAndSubcontacts returns [0] child groups and [1]
                    // child contacts, and the source id is recorded for deletion. Example for the
                    // else branch: if target T sits under source S whose parent is P, T's parent
                    // becomes P, so it stays attached after S is deleted.
                    for (i = 1; i < listForUpdateGlobalGroups.size(); i++) {
                        // получаем все подчиненные данные
                        resSubs = dbw.getSubgroupsAndSubcontacts(listForUpdateGlobalGroups.get(i).uniqId);
                        for (Group sg : (ArrayList<Group>) resSubs[0])
                            if (!sg.uniqId.equals(listForUpdateGlobalGroups.get(0).uniqId))
                                allSubGroups.add(sg);
                            else // the target lay under this source group and takes its place
                                listForUpdateGlobalGroups.get(0).parentGrpUniqId = listForUpdateGlobalGroups.get(i).parentGrpUniqId;
                        allSubContacts.addAll((ArrayList<Contact>) resSubs[1]);
                        groupsUniqIdForDelete.add(listForUpdateGlobalGroups.get(i).uniqId);
                    }
                    //переносим подгруппы в объединённую группу
                    for (i = 0; i < allSubGroups.size(); i++)
                        allSubGroups.get(i).parentGrpUniqId = listForUpdateGlobalGroups.get(0).uniqId;
                    //переносим контакты в объединённую группу
                    for (i = 0; i < allSubContacts.size(); i++) {
                        // A contact loses every deleted source id from its parents and gains the
                        // target; a contact in S1 and S2 ends up in T plus any unrelated groups it
                        // had.
                        allSubContacts.get(i).deleteParentGroups(groupsUniqIdForDelete);
                        allSubContacts.get(i).addToParentGroup(listForUpdateGlobalGroups.get(0).uniqId);
                    }

                    //обновляем объединённую группу
                    if (dbw.updateOneGroupWithGlobal(listForUpdateGlobalGroups.get(0)) == -1) {
                        // Failures in this and the following steps are only logged; the success
                        // toast still follows.
                        DLog.l(LogTypes.WARN, getClass().getSimpleName(), "mergeSelectedGroupsToOne", "1",
                                "Не получилось обновить сведения об объединённой Группе", null);
                    }
                    //УДАЛЯЕМ ВСЕ ОСТАЛЬНЫЕ ГРУППЫ
                    for (String gUniqId : groupsUniqIdForDelete) {
                        // Sources are deleted after the target update and before the children are
                        // rewritten.
                        if (!dbw.deleteGroup_Uniq(gUniqId))
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "mergeSelectedGroupsToOne", "2",
                                    "Не получилось удалить Группу", null);
                    }
                    //обновляем все подчинённые группы
                    for (i = 0; i < allSubGroups.size(); i++) {
                        if (dbw.updateOneGroupWithGlobal(allSubGroups.get(i)) == -1) {
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "mergeSelectedGroupsToOne", "3",
                                    "Не получилось обновить сведения о подгруппе", null);
                        }
                    }
                    //обновляем все подчинённые контакты
                    for (i = 0; i < allSubContacts.size(); i++) {
                        if (dbw.updateOneContactWithGlobal(allSubContacts.get(i)) == -1) {
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "mergeSelectedGroupsToOne", "4",
                                    "Не получилось обновить сведения о контакте", null);
                        }
                    }
                    // On success the catalog flag is set, the selection cleared and the results
                    // refreshed.
                    runOnUiThread(() -> { //UI
                        _ui.toast(getResources().getString(R.string.success_merged), true);
                        Activity_Catalog.isDataChanged = true;
                        clearRefObjLists();
                        reFillContent(true);
                    }); //-- runOnUiThread
                }
                else {
                    runOnUiThread(() -> { //UI
                        _ui.toast(getResources().getString(R.string.something_wrong), true);
                        clearRefObjLists();
                        reFillContent(true);
                    }); //-- runOnUiThread
                }
            }
            catch (Exception e) {
                // An exception is logged, then the error toast is shown and the list refills,
                // since some records may already have been changed. The finally block still
                // closes the progress dialog.
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "mergeSelectedGroupsToOne", "1", e.getMessage(), e);
                runOnUiThread(() -> { //UI
                    _ui.toast(getResources().getString(R.string.something_wrong), true);
                    Activity_Catalog.isDataChanged = true;
                    clearRefObjLists();
                    reFillContent(true);
                }); //-- runOnUiThread
            }
            finally {
                // Closes the spinner on every exit path of the worker.
                _progress.close();
            }
        });
        thread.start();
    }

    /**
     * Runs on the worker started by handleGroupPickerCopyResult. It adds the target as an extra
     * parent to the selected contacts and to the contacts under the selected groups, leaving the
     * groups in place. It returns false on an exception or a failed write.
     */
    private boolean copySelectedToGroup(@NonNull String toGroupUniqId) {
        try {
            List<Contact> unionContacts = new ArrayList<>();

            //собираем контакты, указанные отдельно
            for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
                Contact contact = Constants.cl_Get_Uniq(item.getKey());
                if (contact != null)
                    unionContacts.add(contact);
            }
            //собираем контакты, указанные в группах
            SQLiteWork db = new SQLiteWork(this);
            // SQLiteWork keeps public accumulator lists that getAllSubUniqId fills; they are reset
            // before the walk over the selected groups and again after use.
            db._allSubContactsUniqId = new ArrayList<>();
            db._allSubGroupsUniqId = new ArrayList<>();
            for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                db.getAllSubUniqId(item.getKey());
            }
            for (String contactUniqId : db._allSubContactsUniqId) {
                Contact contact = Constants.cl_Get_Uniq(contactUniqId);
                if (contact != null)
                    unionContacts.add(contact);
            }
            //ликвидируем возможные дубли
            db._allSubContactsUniqId = new ArrayList<>();
            db._allSubGroupsUniqId = new ArrayList<>();
            // Duplicates are removed by uniqId, keeping the first occurrence, so a contact
            // selected directly and also found under a group is written once.
            List<Contact> unionContactsU = new ArrayList<>();
            boolean isDuble;
            for (Contact c : unionContacts) {
                isDuble = false;
                for (Contact cu : unionContactsU) {
                    if (c.uniqId.equals(cu.uniqId)) {
                        isDuble = true;
                        break;
                    }
                }
                if (!isDuble)
                    unionContactsU.add(c);
            }
            //копируем контакты в группу
            boolean isCopyError = false;
            for (Contact c : unionContactsU) {
                // Contacts already in the target are skipped without a write.
                if (c.isParentGroupExist(toGroupUniqId)) //уже в этой группе - пропускаем
                    continue;
                c.addToParentGroup(toGroupUniqId);
                if (db.updateOneContactWithGlobal(c) == -1)
                    isCopyError = true;
            }

            // Every contact is tried even after a failure; the result is true only if none failed.
            return !isCopyError;
        }
        catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "copySelectedToGroup", "1", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Runs on the worker from handleGroupPickerMoveResult. Selected groups are reparented, and
     * selected contacts get their parent list replaced via moveToParentGroupUniqId. It returns
     * false only when an exception is thrown; update results are not inspected.
     */
    private boolean moveSelectedToGroup(@NonNull String toGroupUniqId) {
        try {
            SQLiteWork db = new SQLiteWork(this);
            //перемещаем выбранные группы
            for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                // A group picked as its own target is skipped; others move only when
                // isSubGroupExistInGroup_Uniq(target, group) returns false.
                if (!toGroupUniqId.equals(item.getKey())) {
                    //проверяем вложенность групп перед перемещением
                    if (!db.isSubGroupExistInGroup_Uniq(toGroupUniqId, item.getKey()))
                        db.updateGroups(new String[]{"parentGrpUniqId"},
                                new String[]{toGroupUniqId},
                                null, null,
                                new String[]{"uniqId"},
                                new String[]{item.getKey()});
                }
            }
            //перемещаем выбранные контакты
            for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
                // Contacts missing from the global list are skipped; the new parent list is
                // written as the string from TypeStruct.ListToStr.
                Contact contact = Constants.cl_Get_Uniq(item.getKey());
                if (contact != null) {
                    contact.moveToParentGroupUniqId(toGroupUniqId);
                    db.updateContacts(new String[]{"parentGrpUniqIds"},
                            new String[]{TypeStruct.ListToStr(contact.parentGrpUniqIds)},
                            null, null,
                            new String[]{"uniqId"},
                            new String[]{contact.uniqId});
                }
            }
            return true;
        }
        catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "moveSelectedToGroup", "1", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Копирует все выбранные контакты в приложение телефона.
     */
    public void copySelectedContactsToTel() {
        // Runs after the permission check, either directly or from onRequestPermissionsResult. It
        // gathers the same contacts as copySelectedToGroup and copies each to the phone behind a
        // progress bar.
        _progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        _progress.setText(getResources().getString(R.string.progress_copy_contacts_title));
        _progress.show();

        Thread thread = new Thread(() -> {
            try {
                List<Contact> unionContacts = new ArrayList<>();

                //собираем контакты, указанные отдельно
                for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
                    Contact contact = Constants.cl_Get_Uniq(item.getKey());
                    if (contact != null)
                        unionContacts.add(contact);
                }
                //собираем контакты, указанные в группах
                SQLiteWork db = new SQLiteWork(this);
                // Accumulators are reset before walking the selected groups, as in
                // copySelectedToGroup.
                db._allSubContactsUniqId = new ArrayList<>();
                db._allSubGroupsUniqId = new ArrayList<>();
                for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                    db.getAllSubUniqId(item.getKey());
                }
                for (String uniqId : db._allSubContactsUniqId) {
                    Contact contact = Constants.cl_Get_Uniq(uniqId);
                    if (contact != null)
                        unionContacts.add(contact);
                }
                //ликвидируем возможные дубли
                db._allSubContactsUniqId = new ArrayList<>();
                db._allSubGroupsUniqId = new ArrayList<>();
                // Duplicates are removed by uniqId so a contact is copied once.
                List<Contact> unionContactsU = new ArrayList<>();
                boolean isDuble;
                for (Contact c : unionContacts) {
                    isDuble = false;
                    for (Contact cu : unionContactsU)
                        if (c.uniqId.equals(cu.uniqId)) {
                            isDuble = true;
                            break;
                        }
                    if (!isDuble)
                        unionContactsU.add(c);
                }
                //копируем контакты
                if (unionContactsU.size() > 0) {
                    // The progress maximum is the number of unique contacts, and each copy
                    // advances it by one. With zero contacts no result dialog appears, and the
                    // finally block just closes the progress dialog.
                    final int contactsMax = unionContactsU.size();
                    _progress.setMax(contactsMax);
                    PhoneContactsWork pcw = new PhoneContactsWork(this);
                    Contact tmpContact;
                    int counter = 0;
                    int successContacts = 0;
                    int errContacts = 0;
                    while (counter < contactsMax) {
                        tmpContact = unionContactsU.get(counter);
                        // Passes null as the second argument of copyContact; mergeContacts passes
                        // the pre-merge clone there instead.
                        if (pcw.copyContact(tmpContact, null))
                            successContacts++;
                        else
                            errContacts++;

                        _progress.setProgress(++counter);
                    }

                    final int successContactsF = successContacts;
                    final int errContactsF = errContacts;
                    runOnUiThread(() -> {
                        // Example: three contacts with one failure give {3, 2, 1} as the format
                        // arguments of the result text.
                        Integer[] args = new Integer[]{contactsMax, successContactsF, errContactsF};
                        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                                R.drawable.ic_action_export_cnts_togadget,
                                getResources().getString(R.string.dialog_export_result_title),
                                getResources().getString(R.string.dialog_export_result_content, args));
                        dialogUniverse.setContentTextAlignment(2);
                        dialogUniverse.show();
                    }); //ui
                }
            }
            catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "copySelectedContactsToTel", "1", e.getMessage(), e);
            }
            finally {
                _progress.close();
            }
        });
        thread.start();
    }

    /**
     * Удаляет выбранные группы (deleteGroupSafe_Uniq) и выбранные контакты
     * */
    private void deleteSelectedSafely() {
        // Groups are removed with deleteGroupSafe_Uniq and contacts with deleteContact_Uniq on a
        // worker thread; each call reports success plus contacts to remove from the phone.
        _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        _progress.setText(getResources().getString(R.string.ac_progress_deleting_title));
        _progress.show();
        Thread thread = new Thread(() -> {
            SQLiteWork dbw = new SQLiteWork(this);
            List<Contact> delContForGax = new ArrayList<>();
            boolean isError = false;

            for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                // [0] is the success flag; on success [1] is a list of contacts.
                Object[] objects = dbw.deleteGroupSafe_Uniq(item.getKey());
                if (!(boolean) objects[0]){
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "deleteSelectedSafely", "1",
                            "Не удалось полностью или частично удалить Группу с uniqId - " + item.getKey(),null);
                    isError = true;
                } else {
                    delContForGax.addAll((List<Contact>) objects[1]);
                }
            }
            Object[] objects;
            for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
                objects = dbw.deleteContact_Uniq(item.getKey());
                if (!(boolean) objects[0]){
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "deleteSelectedSafely", "2",
                            "Не удалось полностью или частично удалить Контакт с uniqId - " + item.getKey(),null);
                    isError = true;
                } else if (objects[1] != null) {
                    delContForGax.add((Contact) objects[1]);
                }
            }
            // Copied into an effectively final local so the lambda below can read it.
            boolean isErrorFinal = isError;
            // Any failure shows the error toast and skips the phone step. On success, phone
            // removal starts only when contacts were returned and async copying is enabled.
            runOnUiThread(() -> { //UI
                if (isErrorFinal)
                    _ui.toast(getResources().getString(R.string.error_delete), false);
                else {
                    _ui.toast(getResources().getString(R.string.success_delete), true);

                    if (delContForGax.size() > 0 && PhoneContactsWork.isAsyncCopyEnabled(this))
                        verifyPermissionsForDeleteContacts(delContForGax);
                }
            });
            // Posted after the toast runnable from the same thread, so it runs after it. It closes
            // the progress dialog, flags the catalog and refreshes even after a failure.
            runOnUiThread(() -> { //UI
                _progress.close();
                Activity_Catalog.isDataChanged = true;
                clearRefObjLists();
                reFillContent(true);
            });
        });
        thread.start();
    }

    /**
     * Удаляет выбранные группы полностью (deleteGroupFull_Uniq) и выбранные контакты
     * */
    private void deleteSelectedCompletely() {
        // Same flow as deleteSelectedSafely except that groups go through deleteGroupFull_Uniq.
        _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        _progress.setText(getResources().getString(R.string.ac_progress_deleting_title));
        _progress.show();
        Thread thread = new Thread(() -> {
            SQLiteWork dbw = new SQLiteWork(this);
            List<Contact> delContForGax = new ArrayList<>();
            boolean isError = false;

            for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                Object[] objects = dbw.deleteGroupFull_Uniq(item.getKey());
                if (!(boolean) objects[0]){
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "deleteSelectedCompletely", "1",
                            "Не удалось полностью или частично удалить Группу с uniqId - " + item.getKey(),null);
                    isError = true;
                }
                else {
                    delContForGax.addAll((List<Contact>) objects[1]);
                }
            }
            Object[] objects;
            for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
                objects = dbw.deleteContact_Uniq(item.getKey());
                if (!(boolean) objects[0]){
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "deleteSelectedCompletely", "2",
                            "Не удалось полностью или частично удалить Контакт с uniqId - " + item.getKey(),null);
                    isError = true;
                } else if (objects[1] != null) {
                    delContForGax.add((Contact) objects[1]);
                }
            }
            boolean isErrorFinal = isError;
            runOnUiThread(() -> { //UI
                if (isErrorFinal)
                    _ui.toast(getResources().getString(R.string.error_delete), false);
                else {
                    _ui.toast(getResources().getString(R.string.success_delete), true);

                    if (delContForGax.size() > 0 && PhoneContactsWork.isAsyncCopyEnabled(this))
                        verifyPermissionsForDeleteContacts(delContForGax);
                }
            });
            runOnUiThread(() -> { //UI
                _progress.close();
                Activity_Catalog.isDataChanged = true;
                clearRefObjLists();
                reFillContent(true);
            });
        });
        thread.start();
    }

    /**
     * Switching mode vibrates briefly, swaps the visible toolbar buttons and resizes the field to
     * leave room for them. It then clears the selection and forces a refill so rows rebind with
     * their checkboxes shown or hidden.
     */
    private void changeMode(boolean isGoToSearchMode) {
        LinearLayout.LayoutParams lParams;
        int displayWidthPx;
        int reserveSpace;

        new VibrateSg(this).doVibrate(50L);
        if (isGoToSearchMode) {
            //переходим в режим поиска
            _isEditMode = false;

            _imageViewToSearchMode.setVisibility(View.GONE);
            _imageViewEditModeActions.setVisibility(View.GONE);
            _imageViewEditMode.setVisibility(View.VISIBLE);

            // 125dp covers three 40dp buttons plus 5dp; the edit-mode value 165dp covers four.
            reserveSpace = 125;
        } else {
            //переходим в режим редактирования
            _isEditMode = true;

            _imageViewToSearchMode.setVisibility(View.VISIBLE);
            _imageViewEditModeActions.setVisibility(View.VISIBLE);
            _imageViewEditMode.setVisibility(View.GONE);

            reserveSpace = 165;
        }
        //изменяем размер _editText
        displayWidthPx = Graphics.getDisplayWidthHeightPx(this)[0];
        // Example: if 165dp is 454px on a 1080px-wide display, the field shrinks to 626px.
        int editTextWidthPx = displayWidthPx - Graphics.pxFromDp(this, reserveSpace);
        lParams = new LinearLayout.LayoutParams(editTextWidthPx, LinearLayout.LayoutParams.MATCH_PARENT);
        // The new params replace the old width while the height still fills the toolbar.
        _editText.setLayoutParams(lParams);
        //чистим все чекнутые
        clearRefObjLists();
        //перезагружаем
        reFillContent(true);
    }

    /**
     * Очищает списки выбранных групп и контактов и обновляет адаптер.
     * */
    private void clearRefObjLists() {
        // Clearing the static maps and then refreshing the adapter rebinds rows, so their
        // checkboxes read the empty maps and show unchecked.
        selectedGroupsData.clear();
        selectedContactsData.clear();
        if (_adapter != null)
            _adapter.refresh();
    }

    /**
     * ======================================================================
     * =====================================================ACTIONS PROCEDURES
     * ======================================================================
     */
    private void doAction_MergeContacts() {
        //проверяем
        if (selectedGroupsData.size() > 0) {
            // Contact merge refuses a selection containing groups. The actions listener already
            // ruled out an empty selection, so passing both checks means two or more contacts.
            _ui.toast(getResources().getString(R.string.ac_selected_contacts_tomerge), true);
            return;
        }
        if (selectedContactsData.size() == 1) {
            _ui.toast(getResources().getString(R.string.ac_oneselected_contact_tomerge), true);
            return;
        }

        // The merge starts only from this dialog's custom button.
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_mergecontacts,
                getResources().getString(R.string.ac_dialog_mergecontacts_title),
                getResources().getString(R.string.ac_dialog_mergecontacts_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.ac_btnmergecontacts);
            }

            @Override
            public void onClick() {
                mergeSelectedContactsToOne();
            }
        });
        dialogUniverse.show();
    }

    /**
     * Group merge needs two or more groups and no contacts; the empty case is checked again here.
     */
    private void doAction_MergeGroups() {
        //проверяем
        if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
            //нет смысла идти дальше
            _ui.toast(getResources().getString(R.string.ac_noselected_tomerge), true);
            return;
        }
        if (selectedContactsData.size() > 0) {
            //нет смысла идти дальше
            _ui.toast(getResources().getString(R.string.ac_selected_groups_tomerge), true);
            return;
        }
        if (selectedGroupsData.size() == 1) {
            //нет смысла идти дальше
            _ui.toast(getResources().getString(R.string.ac_oneselected_group_tomerge), true);
            return;
        }
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_mergecontacts,
                getResources().getString(R.string.ac_dialog_mergegroups_title),
                getResources().getString(R.string.ac_dialog_mergegroups_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.ac_btnmergecontacts);
            }

            @Override
            public void onClick() {
                mergeSelectedGroupsToOne();
            }
        });
        dialogUniverse.show();
    }

    /**
     * Confirmation first, then the group picker; the copy itself runs in
     * handleGroupPickerCopyResult.
     */
    private void doAction_CopyToGroup() {
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_copytogroup,
                getResources().getString(R.string.ac_dialog_copytogroup_title),
                getResources().getString(R.string.ac_dialog_copytogroup_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.ac_btncopytogroup);
            }

            @Override
            public void onClick() {
                callGroupPickerCopyResult();
            }
        });
        dialogUniverse.show();
    }

    /**
     * Confirmation first, then the group picker; the move itself runs in
     * handleGroupPickerMoveResult.
     */
    private void doAction_MoveToGroup() {
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_movetogroup,
                getResources().getString(R.string.ac_dialog_movetogroup_title),
                getResources().getString(R.string.ac_dialog_movetogroup_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.ac_btnmovetogroup);
            }

            @Override
            public void onClick() {
                callGroupPickerMoveResult();
            }
        });
        dialogUniverse.show();
    }

    /**
     * "Generate" collects addresses of the selected contacts and groups; "generate plus" also
     * walks subgroups and their contacts. Both pass false as the second argument, so each entry
     * contributes its default address.
     */
    private void doAction_Email() {
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_email,
                getResources().getString(R.string.ac_dialog_sendemail_title),
                getResources().getString(R.string.ac_dialog_sendemail_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.generate);
            }

            @Override
            public void onClick() {
                sendEmailToSelected(false, false);
            }
        });
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.generate_plus);
            }

            @Override
            public void onClick() {
                sendEmailToSelected(true, false);
            }
        });
        dialogUniverse.show();
    }

    /**
     * Same two options as for email, collecting phone numbers; both pass false, so each entry
     * contributes its default number.
     */
    private void doAction_Sms() {
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_sms,
                getResources().getString(R.string.ac_dialog_sendsms_title),
                getResources().getString(R.string.ac_dialog_sendsms_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.generate);
            }

            @Override
            public void onClick() {
                sendSmsToSelected(false, false);
            }
        });
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.generate_plus);
            }

            @Override
            public void onClick() {
                sendSmsToSelected(true, false);
            }
        });
        dialogUniverse.show();
    }

    /**
     * Export to the phone goes through the contacts permission check before copying.
     */
    private void doAction_ExportToGadget() {
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_export_cnts_togadget,
                getResources().getString(R.string.dialog_export_g_contacts_title),
                getResources().getString(R.string.dialog_export_g_contacts_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.alc_btnexport_txt);
            }

            @Override
            public void onClick() {
                verifyPermissionsForWriteSelectedContacts();
            }
        });
        dialogUniverse.show();
    }

    private void doAction_ExportToSCG() {
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_toscg,
                getResources().getString(R.string.alc_dialog_toscg_title),
                getResources().getString(R.string.alc_dialog_selected_toscg_content));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.alc_btnexport_txt);
            }

            @Override
            public void onClick() {
                // Plain export: the picker is told contacts are exported only when contacts are
                // selected directly.
                Constants.exportWithSubs = false;
                Activity_Picker_Fields.isContactsExported = selectedContactsData.size() > 0;
                Activity_Picker_Fields.isGroupsExported = selectedGroupsData.size() > 0;
                callExportToScgResult();
            }
        });
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.alc_btnexportplus_txt);
            }

            @Override
            public void onClick() {
                // Export with sub-data: contacts count as exported also when only groups are
                // selected, since their contacts go along.
                Constants.exportWithSubs = true;
                Activity_Picker_Fields.isContactsExported = selectedContactsData.size() > 0 || selectedGroupsData.size() > 0;
                Activity_Picker_Fields.isGroupsExported = selectedGroupsData.size() > 0;
                callExportToScgResult();
            }
        });
        dialogUniverse.show();
    }

    /**
     * Two options: safe deletion through deleteGroupSafe_Uniq or complete deletion through
     * deleteGroupFull_Uniq; selected contacts are deleted the same way in both.
     */
    private void doAction_Delete() {
        DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                R.drawable.ic_action_trash,
                getResources().getString(R.string.deleting),
                getResources().getString(R.string.dialog_search_delete_text));
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.delete_safe);
            }

            @Override
            public void onClick() {
                deleteSelectedSafely();
            }
        });
        dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
            @Override
            public String getButtonName() {
                return getResources().getString(R.string.delete_complete);
            }

            @Override
            public void onClick() {
                deleteSelectedCompletely();
            }
        });
        dialogUniverse.show();
    }

    /**
     * Removes the queued contacts from the phone on a worker thread; the queue is set by
     * verifyPermissionsForDeleteContacts.
     */
    private void deleteContacts() {
        Thread thread = new Thread(() -> {
            PhoneContactsWork pcw = new PhoneContactsWork(this);
            pcw.deleteContacts(_contactsToDelFromPhone);
        });
        thread.start();
    }

    /**
     * Copies the merged contact to the phone with its pre-merge clone, then removes the
     * merged-away contacts, in that order on one worker thread.
     */
    private void mergeContacts() {
        Thread thread = new Thread(() -> {
            PhoneContactsWork pcw = new PhoneContactsWork(this);
            pcw.copyContact(_contactToUpdate, _contactToUpdateOrigin);
            pcw.deleteContacts(_contactsToDelFromPhone);
        });
        thread.start();
    }

    /**
     * Отправляет sms всем выбранным контактам
     */
    public void sendSmsToSelected(boolean isIncludeSubData, boolean isAllNumbers) {
        // Gathers SMS numbers on a worker thread and opens a messaging app on the UI thread. The
        // first flag adds subgroups and their contacts; the second takes every number instead of
        // each entry's default one.
        _progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        _progress.setText(getResources().getString(R.string.progress_load_data));
        _progress.show();
        Thread thread = new Thread(() -> {
            try {
                List<String> sendnumbers = new ArrayList<>();

                //собираем контакты, указанные отдельно
                for (Map.Entry<String, ReferObject> entry : selectedContactsData.entrySet()) {
                    Contact contact = Constants.cl_Get_Uniq(entry.getKey());
                    if (contact != null) {
                        // Default numbers that come back empty are skipped.
                        if (isAllNumbers) {
                            sendnumbers.addAll(contact.getPhonesNumArrayForSms());
                        }
                        else {
                            String phone = contact.getDefaultPhoneNumForSms();
                            if (!phone.equals("")) sendnumbers.add(phone);
                        }
                    }
                }
                // With sub-data, the selected groups' own numbers come first, then those of the
                // groups and contacts that getAllSubUniqId finds below them.
                if (isIncludeSubData) {
                    //собираем основные контакты групп
                    for (Map.Entry<String, ReferObject> entry : selectedGroupsData.entrySet()) {
                        Group group = Constants.gl_Get_Uniq(entry.getKey());
                        if (group != null) {
                            if (isAllNumbers) {
                                sendnumbers.addAll(group.getPhonesNumArrayForSms());
                            }
                            else {
                                String phone = group.getDefaultPhoneNumForSms();
                                if (!phone.equals("")) sendnumbers.add(phone);
                            }
                        }
                    }
                    //собираем все контакты из дополнительных подгрупп
                    SQLiteWork db = new SQLiteWork(this);
                    db._allSubContactsUniqId = new ArrayList<>();
                    db._allSubGroupsUniqId = new ArrayList<>();
                    for (Map.Entry<String, ReferObject> entry : selectedGroupsData.entrySet())
                        db.getAllSubUniqId(entry.getKey());
                    for (String uniqId : db._allSubGroupsUniqId) {
                        Group group = Constants.gl_Get_Uniq(uniqId);
                        if (group != null) {
                            if (isAllNumbers) {
                                sendnumbers.addAll(group.getPhonesNumArrayForSms());
                            }
                            else {
                                String phone = group.getDefaultPhoneNumForSms();
                                if (!phone.equals("")) sendnumbers.add(phone);
                            }
                        }
                    }
                    for (String uniqId : db._allSubContactsUniqId) {
                        Contact contact = Constants.cl_Get_Uniq(uniqId);
                        if (contact != null) {
                            if (isAllNumbers) {
                                sendnumbers.addAll(contact.getPhonesNumArrayForSms());
                            }
                            else {
                                String phone = contact.getDefaultPhoneNumForSms();
                                if (!phone.equals("")) sendnumbers.add(phone);
                            }
                        }
                    }
                    db._allSubContactsUniqId = new ArrayList<>();
                    db._allSubGroupsUniqId = new ArrayList<>();
                }
                else {
                    //собираем основные контакты групп
                    for (Map.Entry<String, ReferObject> entry : selectedGroupsData.entrySet()) {
                        Group group = Constants.gl_Get_Uniq(entry.getKey());
                        if (group != null) {
                            if (isAllNumbers) {
                                sendnumbers.addAll(group.getPhonesNumArrayForSms());
                            }
                            else {
                                String phone = group.getDefaultPhoneNumForSms();
                                if (!phone.equals("")) sendnumbers.add(phone);
                            }
                        }
                    }
                }
                //удаляем дубли
                Set<String> sendnumbersUniq = new HashSet<>(sendnumbers);
                //готовимся отправлять на системный SMS клиент
                if (sendnumbersUniq.size() > 0) {
                    // The HashSet removed repeats, so a contact under two selected groups
                    // contributes one number; the order in the intent follows the set's iteration
                    // order.
                    runOnUiThread(() -> {
                        openIntentForSms(sendnumbersUniq);
                    });
                }
                else {
                    runOnUiThread(() -> {
                        _ui.toast(getResources().getString(R.string.empty_phone_list_select), true);
                    });
                }
            }
            catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "sendSmsToSelected", "1", e.getMessage(), e);
            }
            finally {
                // Closes the progress dialog on every exit path, including an empty result.
                _progress.close();
            }
        });
        thread.start();
    }

    /**
     * Builds an smsto: URI with the numbers joined by ";", for example "smsto:111;222", plus an
     * empty body.
     */
    private void openIntentForSms(Set<String> numbersUniq) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + StringUtils.join(numbersUniq, ";")));
        sendIntent.putExtra("sms_body", "");

        // resolveActivity returns null when no app handles the intent, so a toast replaces the
        // chooser.
        if (sendIntent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dialog_chooser_title)));
        else
            _ui.toast(getResources().getString(R.string.no_sms_clients),false);
    }

    /**
     * Отправляет email по всем email выбранным контактам
     */
    public void sendEmailToSelected(boolean isIncludeSubData, boolean isAllEmails) {
        // Same collection as sendSmsToSelected, gathering email addresses through the matching
        // getters.
        _progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        _progress.setText(getResources().getString(R.string.progress_load_data));
        _progress.show();
        Thread thread = new Thread(() -> {
            try {
                List<String> sendemails = new ArrayList<>();

                //собираем контакты, указанные отдельно
                for (Map.Entry<String, ReferObject> entry : selectedContactsData.entrySet()) {
                    Contact contact = Constants.cl_Get_Uniq(entry.getKey());
                    if (contact != null) {
                        if (isAllEmails) {
                            sendemails.addAll(contact.getEmailsArrayForSend());
                        }
                        else {
                            String email = contact.getDefaultEmailNum();
                            if (!email.equals("")) sendemails.add(email);
                        }
                    }
                }
                if (isIncludeSubData) {
                    //собираем основные контакты групп
                    for (Map.Entry<String, ReferObject> entry : selectedGroupsData.entrySet()) {
                        Group group = Constants.gl_Get_Uniq(entry.getKey());
                        if (group != null) {
                            if (isAllEmails) {
                                sendemails.addAll(group.getEmailsArrayForSend());
                            }
                            else {
                                String email = group.getDefaultEmailNum();
                                if (!email.equals("")) sendemails.add(email);
                            }
                        }
                    }
                    //собираем все контакты из дополнительных подгрупп
                    SQLiteWork db = new SQLiteWork(this);
                    db._allSubContactsUniqId = new ArrayList<>();
                    db._allSubGroupsUniqId = new ArrayList<>();
                    for (Map.Entry<String, ReferObject> entry : selectedGroupsData.entrySet())
                        db.getAllSubUniqId(entry.getKey());
                    for (String uniqId : db._allSubGroupsUniqId) {
                        Group group = Constants.gl_Get_Uniq(uniqId);
                        if (group != null) {
                            if (isAllEmails) {
                                sendemails.addAll(group.getEmailsArrayForSend());
                            }
                            else {
                                String email = group.getDefaultEmailNum();
                                if (!email.equals("")) sendemails.add(email);
                            }
                        }
                    }
                    for (String uniqId : db._allSubContactsUniqId) {
                        Contact contact = Constants.cl_Get_Uniq(uniqId);
                        if (contact != null) {
                            if (isAllEmails) {
                                sendemails.addAll(contact.getEmailsArrayForSend());
                            }
                            else {
                                String email = contact.getDefaultEmailNum();
                                if (!email.equals("")) sendemails.add(email);
                            }
                        }
                    }
                    db._allSubContactsUniqId = new ArrayList<>();
                    db._allSubGroupsUniqId = new ArrayList<>();
                }
                else {
                    //собираем основные контакты групп
                    for (Map.Entry<String, ReferObject> entry : selectedGroupsData.entrySet()) {
                        Group group = Constants.gl_Get_Uniq(entry.getKey());
                        if (group != null) {
                            if (isAllEmails) {
                                sendemails.addAll(group.getEmailsArrayForSend());
                            }
                            else {
                                String email = group.getDefaultEmailNum();
                                if (!email.equals("")) sendemails.add(email);
                            }
                        }
                    }
                }
                //удаляем дубли
                Set<String> sendemailsUniq = new HashSet<>(sendemails);
                //готовимся отправлять на системный EMAIL клиент
                if (sendemailsUniq.size() > 0) {
                    // Unique addresses go to openIntentForEmail; an empty set shows a toast
                    // instead.
                    runOnUiThread(() -> {
                        openIntentForEmail(sendemailsUniq);
                    });
                }
                else {
                    runOnUiThread(() -> {
                        _ui.toast(getResources().getString(R.string.empty_email_list_select), true);
                    });
                }
            }
            catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "sendEmailToSelected", "1", e.getMessage(), e);
            }
            finally {
                _progress.close();
            }
        });
        thread.start();
    }

    /**
     * Builds a mailto: URI with the addresses joined by ";" and an empty subject, then opens a
     * chooser if some app can handle it.
     */
    private void openIntentForEmail(Set<String> emailsUniq) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:" + StringUtils.join(emailsUniq, ";")));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        if (sendIntent.resolveActivity(getPackageManager()) != null)
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dialog_chooser_title)));
        else
            _ui.toast(getResources().getString(R.string.no_email_clients),false);
    }

    /**
     * Queues the contacts first so they survive a permission prompt. Both READ_CONTACTS and
     * WRITE_CONTACTS must be granted; if either is missing, both are requested with code 8 and
     * mode 1, and onRequestPermissionsResult later calls deleteContacts.
     */
    private void verifyPermissionsForDeleteContacts(List<Contact> listDelWithGax) {
        _contactsToDelFromPhone = listDelWithGax;
        try {
            int permissionCheckRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int permissionCheckWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED || permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                //requesting permission on android system
                typeOfPermissionRequest = 1;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        8);
            }
            else
                deleteContacts();
        }
        catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForDeleteContacts", "1", e.getMessage(), e);
        }
    }

    /**
     * Mode 2: once both permissions are granted, copySelectedContactsToTel runs.
     */
    private void verifyPermissionsForWriteSelectedContacts() {
        try {
            int permissionCheckRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int permissionCheckWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED || permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                //requesting permission on android system
                typeOfPermissionRequest = 2;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        8);
            }
            else
                copySelectedContactsToTel();
        }
        catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForWriteSelectedContacts", "1", e.getMessage(), e);
        }
    }

    /**
     * Проверяет разрешения и переносит слияние контактов в контакты телефона
     * @param contactForUpdate контакт, в который слиты выбранные контакты
     * @param contactOrigin копия этого контакта до слияния
     * @param listDelWithGax список удалённых контактов для удаления из телефона
     */
    public void verifyPermissionsForMergeContacts(Contact contactForUpdate, Contact contactOrigin, List<Contact> listDelWithGax) {
        // Mode 3: stores the target, its clone and the deletion list before the check, so
        // mergeContacts finds them after a prompt.
        _contactToUpdate = contactForUpdate;
        _contactToUpdateOrigin = contactOrigin;
        _contactsToDelFromPhone = listDelWithGax;
        try {
            int permissionCheckRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int permissionCheckWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED || permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                //requesting permission on android system
                typeOfPermissionRequest = 3;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        8);
            }
            else
                mergeContacts();
        }
        catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForMergeContacts", "1", e.getMessage(), e);
        }
    }

    /**
     * Вызываем Activity_Picker_Fields для выгрузки данных из программы.
     */
    private void callExportToScgResult() {
        // The field picker's answer goes to handleExportToScgResult; the export flags were set by
        // the calling dialog button.
        Intent intent = new Intent(this, Activity_Picker_Fields.class);
        launcherExportToScg.launch(intent);
    }

    /**
     * Обрабатываем результат работы Activity_Picker_Fields и запускаем экспорт выбранных данных.
     */
    private void handleExportToScgResult(ActivityResult result) {
        // Proceeds only on RESULT_OK with data. The "fields" extra, the current selection maps and
        // Constants.exportWithSubs are handed to XmlWork.startExportToSCG.
        if (result.getResultCode() == Activity.RESULT_OK) {
            //если всё ок - получаем выбранные поля из интента
            Intent intent = result.getData();
            if (intent != null) {
                ArrayList fieldsArrayList = (ArrayList) intent.getSerializableExtra("fields");
                //экспортируем
                XmlWork xmlWork = new XmlWork(_ui);
                xmlWork.startExportToSCG(selectedContactsData, selectedGroupsData, Constants.exportWithSubs, fieldsArrayList);
            }
            else {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "handleExportToScgResult", "1", "intent == null", null);
            }
        }
    }

    /**
     * Вызываем Activity_GroupPicker для выбора группы, в которую копируем.
     */
    private void callGroupPickerCopyResult() {
        // The picker's title is set through its static field before launch.
        Activity_GroupPicker.title = getResources().getString(R.string.ac_title_groupchoice_copy);
        Intent intent = new Intent(this, Activity_GroupPicker.class);
        launcherGroupPicker_Copy.launch(intent);
    }

    /**
     * Обрабатываем результат работы Activity_GroupPicker и копируем выбранное в группу.
     */
    private void handleGroupPickerCopyResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            //получаем выбранную группу
            Intent intent = result.getData();
            if (intent != null) {
                // The picked group's uniqId arrives in the "selectedgroup_uniqId" extra.
                String toUniqId = intent.getStringExtra("selectedgroup_uniqId");

                _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                _progress.setText(getResources().getString(R.string.ac_progress_copy_title));
                _progress.show();
                // The copy runs on a worker thread and the outcome toast is posted; the final
                // runnable closes the spinner and forces a refill, which also clears the
                // selection.
                Thread thread = new Thread(() -> {
                    if (copySelectedToGroup(toUniqId)) {
                        runOnUiThread(() -> {
                            _ui.toast(getResources().getString(R.string.ac_tocopy_success), true);
                        });
                    }
                    else {
                        runOnUiThread(() -> {
                            _ui.toast(getResources().getString(R.string.ac_tocopy_err), false);
                        });
                    }
                    runOnUiThread(() -> { //UI
                        _progress.close();
                        Activity_Catalog.isDataChanged = true;
                        reFillContent(true);
                    });
                });
                thread.start();
            }
        }
    }

    /**
     * Вызываем Activity_GroupPicker для выбора группы, в которую перемещаем.
     */
    private void callGroupPickerMoveResult() {
        Activity_GroupPicker.title = getResources().getString(R.string.ac_title_groupchoice);
        Intent intent = new Intent(this, Activity_GroupPicker.class);
        launcherGroupPicker_Move.launch(intent);
    }

    /**
     * Обрабатываем результат работы Activity_GroupPicker и перемещаем выбранное в группу.
     */
    private void handleGroupPickerMoveResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            //получаем выбранную группу
            Intent intent = result.getData();
            if (intent != null) {
                // The picked group's uniqId arrives in the "selectedgroup_uniqId" extra, as for
                // copying.
                String toUniqId = intent.getStringExtra("selectedgroup_uniqId");

                _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                _progress.setText(getResources().getString(R.string.ac_progress_moving_title));
                _progress.show();
                // The move runs on a worker thread with the same toast-then-refresh sequence as
                // copying.
                Thread thread = new Thread(() -> {
                    if (moveSelectedToGroup(toUniqId)) {
                        runOnUiThread(() -> { //UI
                            _ui.toast(getResources().getString(R.string.t_moved_success), true);
                        });
                    }
                    else {
                        runOnUiThread(() -> { //UI
                            _ui.toast(getResources().getString(R.string.t_moved_err), false);
                        });
                    }
                    runOnUiThread(() -> { //UI
                        _progress.close();
                        Activity_Catalog.isDataChanged = true;
                        reFillContent(true);
                    });
                });
                thread.start();
            }
        }
    }

    /**
     * Пересоздаёт справочники найденных групп и контактов и сбрасывает выбор
     */
    private void refreshSelectionsData(List<Contact> listContacts, List<Group> listGroups) {
        // Clears all four maps. A refill calls this first with null lists, which leaves everything
        // empty until the worker rebuilds the lookups.
        groupsDataAll.clear();
        contactsDataAll.clear();
        selectedGroupsData.clear();
        selectedContactsData.clear();
        // The counter starts at -1, becomes 0 at the first item of either list and keeps counting
        // across both loops, so only the first item gets "first". Example: with 2 groups and 3
        // contacts the first group is "first" and the rest get ""; with no groups the first
        // contact gets it.
        int counter = -1;
        if (listGroups != null) {
            for (Group group : listGroups) {
                if (counter == -1)
                    counter = 0;
                groupsDataAll.put(group.uniqId,
                        new ReferObject(Long.toString(group.id), group.uniqId, group.parentGrpUniqId, null, "group", "",
                                "", null, counter == 0 ? "first" : ""));
                counter++;
            }
        }
        if (listContacts != null) {
            for (Contact contact : listContacts) {
                if (counter == -1)
                    counter = 0;
                contactsDataAll.put(contact.uniqId,
                        new ReferObject(Long.toString(contact.id), contact.uniqId, "", contact.parentGrpUniqIds,
                                "contact", "", "", null, counter == 0 ? "first" : ""));
                counter++;
            }
        }
    }

    /**
     * Read when binding checkboxes, so rebound rows show the stored selection.
     */
    private boolean isUniqIdGroupExistInCheckMap(String uniqId) {
        return selectedGroupsData.containsKey(uniqId);
    }

    private boolean isUniqIdContactExistInCheckMap(String uniqId) {
        return selectedContactsData.containsKey(uniqId);
    }

    /**
     * Обработчик ввода в строку поиска.
     */
    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit is prepared and triggers a non-forced refill, so edits that leave the
            // prepared text unchanged start no new pass, though the selection is still cleared.
            // Example: appending a space to "иван" trims back to "иван", equal to the last query.
            _searchString = prepareStr(editable.toString());
            reFillContent(false);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }

    /**
     * Создаёт и заполняет элементы списка результатов поиска
     */
    private class RecycleViewUIController implements IRecyclerViewUIController {
        /**
         * Builds and binds result rows for RecyclerAdapter. The name order comes from "fio_onoff"
         * (default "on"), read in the constructor and again by refresh.
         */
        private final Activity_Search _context;
        private boolean _isFio;

        public RecycleViewUIController(Activity_Search context) {
            _context = context;
            PreferenceWork sp = new PreferenceWork();
            String sortLastNameStr = sp.getStringParamValue("fio_onoff", "on");
            _isFio = sortLastNameStr.equals("on");
        }

        //createContainer
        @Override
        public View createElement() {
            // Row skeleton: a wrapper with a checkbox, a photo box and a data column, each given
            // the id that setDataToElement looks up when rebinding.
            LinearLayout wrapper;
            LinearLayout linLayPhoto;
            LinearLayout linLayData;
            CheckBox linLayCheckBox;

            wrapper = _ui.createClickAllLinLay(null,
                    new ColorDrawable(Color.TRANSPARENT),
                    0, Gravity.CENTER_VERTICAL,
                    -1, -1,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 2), 0,
                    Graphics.pxFromDp(_context, 5), 0,
                    0, 0,
                    null, null);
            wrapper.setId(R.id.objWrapper);

            //----------------------------
            //_______________CHECK_BOX_____
            linLayCheckBox = _ui.createCheckedCheckBox(null, false, true,
                    Graphics.pxFromDp(_context, 32), Graphics.pxFromDp(_context, 50), _context);
            // The checkbox gets the activity as its change listener, passed as the last argument
            // above.
            linLayCheckBox.setId(R.id.objCheckbox);
            wrapper.addView(linLayCheckBox);
            //----------------------------
            //_______________PHOTO_________
            linLayPhoto = _ui.createClickAllLinLay(null,
                    null,
                    0, 0,
                    -1, -1,
                    Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50),
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5),
                    0, 0,
                    0, 0,
                    _context, null);
            linLayPhoto.setId(R.id.objPhoto);
            wrapper.addView(linLayPhoto);
            //----------------------------
            //_______________DATA__________
            linLayData = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    0, 0,
                    0, 0,
                    Graphics.pxFromDp(_context, 5), 0,
                    0, 0,
                    0, 0);
            linLayData.setId(R.id.objData);
            wrapper.addView(linLayData);
            //----------------------------

            return wrapper;
        }
        //END createContainer

        //setDataToContainer
        @Override
        public void setDataToElement(View convertView, Object obj) {
            Contact contact;
            Group group;
            boolean isContact;

            // Items are groups or contacts, both MainContact; instanceof Contact picks the branch
            // used below.
            MainContact mainObj = (MainContact) obj;
            isContact = obj instanceof Contact;
            contact = null; if (isContact) contact = (Contact) mainObj;
            group = null; if (!isContact) group = (Group) mainObj;

            LinearLayout wrapper;
            LinearLayout linLayPhoto;
            LinearLayout linLayData;
            CheckBox linLayCheckBox;

            //wrapper
            wrapper = convertView.findViewById(R.id.objWrapper);
            // onItemClick reads this wrapper tag; contacts and groups get different backgrounds.
            if (isContact) {
                wrapper.setTag(new ReferObject(Long.toString(mainObj.id), mainObj.uniqId,
                        "", contact.parentGrpUniqIds, "contact", "", "", null, ""));
                wrapper.setBackground(Anims.makeBackgroundToContactBlocks());
            }
            else {
                wrapper.setTag(new ReferObject(Long.toString(mainObj.id), mainObj.uniqId,
                        group.parentGrpUniqId, null, "group", "", "", null, ""));
                wrapper.setBackground(Anims.makeBackgroundToGroupBlocks());
            }
            //-------
            //_______________CHECK_BOX_____
            linLayCheckBox = wrapper.findViewById(R.id.objCheckbox);
            if (isContact) {
                // The checkbox tag is set before setChecked, so a change event caused by rebinding
                // is attributed to this row.
                linLayCheckBox.setTag(new ReferObject(Long.toString(mainObj.id), mainObj.uniqId,
                        "", contact.parentGrpUniqIds, "contact", "checkbox", "", null, ""));
                linLayCheckBox.setChecked(isUniqIdContactExistInCheckMap(mainObj.uniqId));
            }
            else {
                linLayCheckBox.setTag(new ReferObject(Long.toString(mainObj.id), mainObj.uniqId,
                        group.parentGrpUniqId, null, "group", "checkbox", "", null, ""));
                linLayCheckBox.setChecked(isUniqIdGroupExistInCheckMap(mainObj.uniqId));
            }
            //checkbox
            if (!_isEditMode) linLayCheckBox.setVisibility(View.GONE);
            else linLayCheckBox.setVisibility(View.VISIBLE);
            //photo
            linLayPhoto = wrapper.findViewById(R.id.objPhoto);
            // Uses photoFileLittle; an empty path gives the default round background.
            addPhoto(linLayPhoto, mainObj.photoFileLittle);
            //data
            linLayData = wrapper.findViewById(R.id.objData);
            //--------------------
            linLayData.removeAllViews();
            // The data column is rebuilt from scratch: quick-info icons, title, then an optional
            // second line.
            linLayData.addView(createQuickInfoBlock(mainObj));
            //
            TextView textViewTitle;
            if (isContact) {
                // Shows getFIO or getIOF depending on the preference read into _isFio.
                textViewTitle = _ui.createTextView(_isFio ? contact.getFIO() : contact.getIOF(),
                        _tm.colorDataLook,
                        17.0F,
                        0, 2,
                        -1, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.START, 1,
                        0, 0, 0,
                        0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -2), Graphics.pxFromDp(_context, 5),
                        0);
                linLayData.addView(textViewTitle);

                //доп. информация
                String str = contact.getInfo();
                // A second line is added when the info text is non-empty or a quick-info icon is
                // shown; its text may then be empty.
                if (!str.equals("") || mainObj.favorite == 1 || mainObj.events.size() > 0 ||
                        mainObj.phones.size() > 0 || mainObj.emails.size() > 0) {
                    TextView textViewInfo = _ui.createTextView(str,
                            _tm.colorTextMoreInfo,
                            14.0F,
                            0, 2,
                            -1, LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1,
                            0, 0, 0,
                            0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5), Graphics.pxFromDp(_context, 5),
                            0);
                    linLayData.addView(textViewInfo);
                }
            }
            else {
                textViewTitle = _ui.createTextView(group.name,
                        _tm.colorGroupBlockText,
                        17.0F,
                        0, 2,
                        -1, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.START, 1,
                        0, 0, 0,
                        0, Graphics.pxFromDp(_context, 5), 0, Graphics.pxFromDp(_context, 5),
                        0);
                linLayData.addView(textViewTitle);

                //доп. информация
                if (!group.city.equals("") || mainObj.favorite == 1 || mainObj.events.size() > 0 ||
                        mainObj.phones.size() > 0 || mainObj.emails.size() > 0) {
                    // For groups the second line shows the city under the same condition.
                    TextView textView = _ui.createTextView(group.city,
                            _tm.colorGroupBlockText,
                            14.0F,
                            0, 2,
                            -1, LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.START, 1,
                            0, 0, 0,
                            0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5), Graphics.pxFromDp(_context, 5),
                            0);
                    linLayData.addView(textView);
                }
            }
        }
        //END setDataToContainer

        /**
         * Перечитывает настройку порядка отображения ФИО
         */
        public void refresh() {
            // reFillContent calls this before replacing adapter items so rebound rows use the
            // current setting.
            PreferenceWork sp = new PreferenceWork();
            String sortLastNameStr = sp.getStringParamValue("fio_onoff", "on");
            _isFio = sortLastNameStr.equals("on");
        }

        /**
         * Three cases: an empty path gives a round default background; a path whose bitmap fails
         * to load gives an ImageView with a placeholder background; a loaded bitmap is shown
         * clipped to a rounded outline.
         */
        private void addPhoto(LinearLayout linLayPhoto, String pathLittle) {
            linLayPhoto.removeAllViews();
            if (!pathLittle.equals("")) {
                Bitmap bmpPhoto = Graphics.getBitmapFromPhotoFile(_context, pathLittle);

                ImageView imageView = _ui.createImageView(bmpPhoto,
                        bmpPhoto != null ? null : Anims.makePhotoBackground(), //если фото нет
                        true, ImageView.ScaleType.CENTER_CROP, -1,
                        Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50),
                        0, 0,
                        0, 0,
                        0, 0,
                        0, 0);
                linLayPhoto.addView(imageView);

                if (bmpPhoto != null) {
                    Drawable drawable = Anims.makeRoundPhotoBackground
                            (Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false);
                    linLayPhoto.setBackground(drawable);
                    linLayPhoto.setClipToOutline(true);
                }
            }
            else {
                //устанавливаем дефолтный фон
                Drawable drawable = Anims.makeRoundPhotoBackground
                        (Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), true);
                linLayPhoto.setBackground(drawable);
                linLayPhoto.setClipToOutline(true);
            }
        }

        private LinearLayout createQuickInfoBlock(MainContact mainObj) {
            LinearLayout linLayWrapper;

            linLayWrapper = _ui.createLinearLayout(0, 0, Gravity.END,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0);
            addQuickInfoIcons(linLayWrapper, mainObj);
            return linLayWrapper;
        }

        private void addQuickInfoIcons(LinearLayout linLayWrapper, MainContact mainObj) {
            linLayWrapper.removeAllViews();

            // Icons appear in a fixed order (favorite, events, phones, emails), each 12dp square,
            // in an end-aligned row.
            if (mainObj.favorite == 1)
                linLayWrapper.addView(createQuickInfoImageView
                        (R.drawable.ic_favorite_l, 12, 12));
            if (mainObj.events.size() > 0)
                linLayWrapper.addView(createQuickInfoImageView
                        (R.drawable.ic_bithday_l, 12, 12));
            if (mainObj.phones.size() > 0)
                linLayWrapper.addView(createQuickInfoImageView
                        (R.drawable.ic_phone_l, 12, 12));
            if (mainObj.emails.size() > 0)
                linLayWrapper.addView(createQuickInfoImageView
                        (R.drawable.ic_email_l, 12, 12));
        }

        /**
         * Converts the dp sizes and small spacing values to pixels for the helper.
         */
        private ImageView createQuickInfoImageView(int resid, int widthDP, int heightDP) {
            ImageView imageView = _ui.createImageView(resid,
                    true, ImageView.ScaleType.CENTER_CROP, -1,
                    Graphics.pxFromDp(_context, widthDP), Graphics.pxFromDp(_context, heightDP),
                    0, Graphics.pxFromDp(_context, 1),
                    Graphics.pxFromDp(_context, 2), 0,
                    0, 0,
                    0, 0);
            return imageView;
        }
    }

    /**
     * Scroll listener holding the screen height and a scroll offset; onScrolled passes the event
     * to the base class.
     */
    private class RecycleViewScrollController extends RecyclerView.OnScrollListener {
        private int _scrollY = 0;
        private int _screenHeight = 0;

        public void setScrollY(int scrollY) {
            _scrollY = scrollY;
        }

        public void setScreenHeight(int screenHeight) {
            _screenHeight = screenHeight;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
        
    }
}
