/*
 * Shows the catalog of groups and contacts one level at a time and runs the bulk and single-item
 * operations on them. Navigation is a stack of group ids kept in static fields. reFillList queries
 * the level named by the last id, rebuilds the selection bookkeeping and hands a mixed list of
 * groups and then contacts to a RecyclerAdapter; the inner RecycleViewUIController draws its rows.
 * Taps reach onClick, onItemClick, onLongClick and onCheckedChanged through ReferObject view tags,
 * whose type and typeBtn strings choose the action. Database and phone-contact work runs on plain
 * threads and posts results back through runOnUiThread. Phone-contact writes first store their
 * arguments in fields, pass a permission check, and resume in onRequestPermissionsResult when the
 * user grants access.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import static ru.elrotia.secretar.secretaryguide.help_classes.LogTypes.ERR;
import static ru.elrotia.secretar.secretaryguide.help_classes.LogTypes.WARN;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import ezvcard.util.StringUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsBannerTypes;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogActionsUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogWebViewImage;
import ru.elrotia.secretar.secretaryguide.form_classes.Notices;
import ru.elrotia.secretar.secretaryguide.form_classes.ViewFormDialer;
import ru.elrotia.secretar.secretaryguide.form_classes.ViewFormNavigation;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.FileWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.Messengers;
import ru.elrotia.secretar.secretaryguide.help_classes.MessengersWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.help_classes.VCardWork;
import ru.elrotia.secretar.secretaryguide.help_classes.XmlWork;
import ru.elrotia.secretar.secretaryguide.server.QueueWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.FieldData;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneGroup;
import ru.elrotia.secretar.secretaryguide.struct_classes.PickerFieldsActions;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;
import ru.elrotia.secretar.secretaryguide.vibrate_music.VibrateSg;

/**
 * Catalog screen of groups and contacts. Navigation depth, selection mode and selected items live
 * in static fields. They outlive this activity instance and are shared by every instance.
 *
 * Catalog screen. It copies contacts between the phone and the app catalog, and copies, moves or
 * merges the selected entries.
 *
 * The catalog screen. Each contact operation first checks READ_CONTACTS and WRITE_CONTACTS. If
 * they are already granted it runs at once; otherwise it asks for them under its own request code.
 *
 * Catalog screen that handles clicks, long clicks, checkbox changes and list item clicks. The
 * selection state is kept in static fields, so every instance of this activity shares it and it
 * outlives any single instance.
 *
 * Catalog screen. It handles clicks, long clicks, checkbox changes and list item clicks itself,
 * and opens a per-contact action dialog when a photo is tapped.
 */
public class Activity_Catalog extends AppCompatActivity implements
        View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener,
        RecyclerAdapter.ItemClickListener
{

    //region Инициализация

    private static boolean active = false;
    // Для многопоточности
    /**
     * Static so the worker thread started from a dialog button can close it.
     *
     * Set just before the delete thread starts and closed from that thread's runOnUiThread
     * callback. The field is read when close runs; the callback does not capture its own
     * reference.
     */
    private static DialogProgress progress;

    //кто последний удаляемый
    private Contact contactToDelFromPhone = null; // контакт, который нужно удалить из телефона

    /**
     * Read by deleteContacts, deleteDuplicatedContacts and mergeContacts.
     * verifyPermissionsForDeleteContacts, verifyPermissionsForDeleteDuplicatedContacts and
     * verifyPermissionsForMergeContacts fill it before any permission request. The worker that
     * runs after a later grant reads this field, not an argument, so it must already hold the list
     * when the request is made.
     */
    private List<Contact> _contactsToDelFromPhone = new ArrayList<>(); // список контактов, которые нужно удалить из телефона
    /**
     * Only deleteDuplicatedContacts reads this list. Each entry goes to copyContact with a null
     * origin, so no existing phone entry is given to match against.
     */
    private List<Contact> _contactsToAddToPhone = new ArrayList<>(); // список контактов, которые нужно добавить в телефон
    /**
     * Paired by index with _contactsOriginToUpdateInPhone. deleteDuplicatedContacts loops over the
     * size of this list and reads the same index from the origin list, so the origin list must be
     * at least as long.
     */
    private List<Contact> _contactsToUpdateInPhone = new ArrayList<>(); // список контактов, которые нужно обновить в телефоне
    /**
     * Holds the values the phone still has, so copyContact can find the entry to overwrite. For
     * example, entry 0 here is the old version of entry 0 in _contactsToUpdateInPhone.
     */
    private List<Contact> _contactsOriginToUpdateInPhone = new ArrayList<>(); // исходные значения тех же контактов для поиска их в телефоне

    /**
     * The contact to write to the phone. updateContact and mergeContacts both read it;
     * verifyPermissionsForWriteContact and verifyPermissionsForMergeContacts set it before their
     * permission check.
     */
    private Contact _contactToUpdate;
    /**
     * Pre-change copy passed to copyContact as the lookup origin. The group-to-contact transform
     * stores null here, so that write has no existing phone entry to match.
     */
    private Contact _contactOriginToUpdate;
    /**
     * Alias for the activity, used in the dialog button classes and lambdas where this would not
     * be the activity.
     *
     * Used inside the anonymous IButton classes, where `this` would mean the button rather than
     * the activity.
     *
     * Alias for this, used inside the anonymous listeners where this would mean the listener.
     *
     * Inside the inner controller classes "this" is the controller, so this field supplies the
     * activity for SQLiteWork and runOnUiThread.
     */
    private Activity_Catalog MainClass = this;
    /**
     * Reused for every screen this activity launches and overwritten each time. In onCreate it
     * first holds the launching intent, whose "fromHello" extra is read before it may be replaced.
     */
    private Intent _intent;
    /**
     * Created in reFillList the first time a level has rows, and again after onResume drops the
     * adapter during a full rebuild.
     */
    private RecyclerView _recycler;
    // контроллер прокрутки списка
    private RecycleViewScrollController _recyclerScrollController;
    /**
     * Created together with _adapter. reFillList calls its refresh before every replaceAllItems,
     * so preference changes and the cleared sub-count cache apply to the redrawn rows.
     */
    private RecycleViewUIController _recycleViewUIController;
    /**
     * Null until a level with at least one row is shown. reFillList treats null as "build the
     * recycler", and onResume sets it back to null when the whole layout is rebuilt.
     */
    private RecyclerAdapter _adapter;
    /**
     * Replaced by a new instance on every onResume in showAdsBanner.
     */
    private AdsYandexWork _adsYandexWork;
    // Номер телефона для вызова
    private String phoneToCall = "";

    // ====================================================================================================================================
    //Список "вложенных" Uniq id.
    // Стек uniqId групп текущего контекста: один элемент - главный список, больше - вложенная группа.
    //настройки СПРАВОЧНИКА
    /**
     * Static state is shared by every instance and outlives recreate() while the process lives.
     *
     * Ids of the groups opened so far. The last one scopes the list. Its size also decides whether
     * the back and to-main buttons show, both here and after the screen is rebuilt.
     */
    public static ArrayList<String> groupUniqIdStack = new ArrayList<String>();

    // Аргументы для выборки записей с фильтрацией и сортировкой.
    private static String[] selectionCnts = new String[] { "parentGrpUniqIds" };
    // ===================== Параметры запросов для ЕДИНСТВЕННОГО ОБЪЕКТА - ТЕКУЩЕЙ ГРУППЫ. ===============================================
    /**
     * Both args start as {"-1"} until a group is opened.
     *
     * "-1" in the argument arrays means the top level; refreshCountsBlock checks
     * selectionGrpsArgs[0] for this value.
     */
    private static String[] selectionCntsArgs = new String[] { "-1" };

    /**
     * Groups have one parent column and contacts a list of parents, so the two selections name
     * different columns. Both argument arrays are always replaced together, so groups and contacts
     * come from the same level.
     */
    private static String[] selectionGrps = new String[] { "parentGrpUniqId" };
    /**
     * Besides scoping the query, element 0 is the parent given to new groups and contacts and the
     * level named in the counts block.
     */
    private static String[] selectionGrpsArgs = new String[] { "-1" };

    /**
     * Contacts sort by "sharedValue" and groups by "name". ascDesc gives the direction for both.
     */
    private static String[] orderByContact = new String[] { "sharedValue" };
    /**
     * Saved and restored with the other query state in the instance bundle.
     */
    private static String[] orderByGroup = new String[] { "name" };
    /**
     * Only "asc" and "desc" are ever stored. The sorting button swaps them, and reFillList picks
     * the matching icon.
     */
    private static String ascDesc = "asc";

    /**
     * Checked in onResume. When true, the root layout is emptied and the panel, menu blocks and
     * list are built again from nothing, then this flag and isDataChanged are both cleared.
     */
    public static boolean isAllDataChanged = false;
    /**
     * When true, onResume only reloads the list, keeping the existing layout and adapter.
     */
    public static boolean isDataChanged = false;
    /**
     * When true, onResume removes the dialer button and adds a new one built from the current
     * preferences.
     */
    public static boolean isButtonDialerChanged = false;
    /**
     * While true, a tap toggles the row checkbox and a long tap is ignored.
     *
     * While true, the list is in selection mode and clickOnPhotoGroup returns at once.
     *
     * These fields are static, so checkbox mode, the selections and the last phone number are
     * shared by every instance of this activity in the process. They are not reset when a new
     * instance is created.
     *
     * These are static, so they outlive any single activity instance and are shared by all of
     * them. refreshSelectionsData clears all four maps together.
     */
    private static boolean isCheckBoxesVisible = false;
    // контейнеры выбранных групп и контактов
    /**
     * Selected rows are keyed by uniq id, and the delete calls use those keys. Both maps are
     * static, so selections are shared by every instance of this activity.
     *
     * Selection maps are keyed by uniqId. A non-null value marks the entry that was selected
     * first, or one whose label is "first" after select-all. Every other entry maps to null, so
     * presence is tested with containsKey, never with get() != null.
     *
     * Keys are uniqIds. Both maps are static, so every instance of this activity shares the same
     * selection.
     *
     * These maps are static, so the selection is shared by every instance of this activity and
     * outlives any one of them.
     *
     * Static, so the selection is shared by every instance of this screen and outlives any single
     * one. The export handler reads it directly, so it must still hold the selection when the
     * field picker returns.
     *
     * Keyed by uniqId. The export buttons store a null value, so readers of these maps can rely
     * only on the keys.
     *
     * Only the keys (uniqIds) matter for the single-contact export below. That path stores null as
     * the value.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>(); //данные о выбранных группах
    /**
     * The delete, copy-to-phone, group-merge, SMS, email and export paths read this map, and
     * several of them iterate it on a worker thread. The delete, copy, move and merge paths clear
     * it only in the UI-thread callbacks they post afterwards.
     */
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>(); //данные о выбранных контактах
    /**
     * Rebuilt by refreshSelectionsData on every reFillList. It holds every group of the shown
     * level and is the source that select-all copies from.
     */
    private static Map<String, ReferObject> groupsDataAll = new HashMap<>(); //данные о всех группах
    /**
     * Holds every contact of the shown level. Across this map and groupsDataAll only one entry
     * carries the label "first".
     */
    private static Map<String, ReferObject> contactsDataAll = new HashMap<>(); //данные о всех контактах
    /**
     * The default number last taken by a call or SMS action in the per-item dialogs. It is static,
     * so the value outlives the instance that set it.
     */
    private static String phoneDefaultToCall = "";
    //Contacts
    // 3-single to del, 4-list to del
    // 1 - импорт всех контактов
    // 2 - копирование всех контактов
    // 5 - копирование выделенных в каталоге контактов
    private static int typeOfContactsRequest = 1; //1- when get contacts 2- when add all contacts
    /**
     * Backed by the "appsettings" file. onCreate uses it only to seed "hello_onoff" and "uid_sgu"
     * on first run.
     */
    SharedPreferences preferences;
    // ======================== Ui ========================================================================================================
    private UIElementWorker _ui = new UIElementWorker(this);
    /**
     * Captured when the activity object is built. Colors below come from it, so a theme change
     * needs a recreate to take effect.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    /**
     * onResume compares this with the current theme type and recreates the activity when they
     * differ.
     */
    private ThemeWorker.Themes _themeOld;
    /**
     * Panel blocks are swapped by visibility only. Which of them show follows _mode, as
     * setupMenuBlocks, enableEditableMode, enableActionMode and closeAdditionalMenuAndCheckboxes
     * apply it.
     */
    private LinearLayout _linLayMenu, _linLayCountsBlock, _mainMenuLeftMainBlock, _blockUp, _blockDown,
            _mainMenuLeftAdditionalBlock, _linLayAdsWrapper, _mainMenuRightMainBlock,
            _mainMenuRightAdditionalBlock, _mainMenuRightAdditionActionBlock, _linLayMain,
            _linLayContentWrapper;
    /**
     * Root relative layout. The panel, the content column and the floating dialer button are all
     * added here.
     */
    private RelativeLayout _relLayMain;
    /**
     * Panel buttons built by createPanelButton. onClick matches the name each was created with,
     * such as "imgBtnSorting".
     */
    private ImageView _imgBtnSorting, _imgViewSettings, _imgViewSearch, _imgBtnToMain, _imgBtnListBack,
            _imgBtnRemoveSelected, _imgBtnAddGroup, _imgBtnAddContact,
            _imgBtnSendSms, _imgBtnSendEmail, _imgBtnCopyToGroup, _imgBtnMoveToGroup, _imgBtnCloseAdditionalBlock,
            _imgBtnCloseAdditionActionBlock, _imgBtnRemoveSelected_Safe, _imgBtnEditMode, _imgBtnActionMode,
            _imgBtnExportToGadget, _imgBtnExportToScg;
    /**
     * Left drawer holds the settings menu and right drawer the dialer form. Both are painted with
     * the theme background in onCreate.
     */
    private NavigationView _navigationViewMenu, _navigationViewDialer;
    /**
     * Opened and closed from onClick, onKeyDown and the dialer button. Gravity.START is the menu
     * and Gravity.END the dialer.
     */
    private DrawerLayout _drawerLayout;
    /**
     * Rebuilt by recreateDialerButton; its position and visibility come from preferences at that
     * moment.
     */
    private FloatingActionButton _btnDialer;
    /**
     * Filled once in onCreate and filled again in onResume when a full rebuild is requested.
     */
    private ViewFormNavigation _viewFormNavigation;
    // форма диалера
    private ViewFormDialer _viewFormDialer;
    // чекбокс выбора всех записей
    //CheckBox
    private CheckBox _chkBox_all;
    /**
     * "on" unless the stored preference says otherwise. Together with Constants.isZastavkaShow it
     * decides whether onCreate hands over to the hello screen.
     */
    String helloOnOff;
    /**
     * Removed at the start of every reFillList and added back only when the level is empty, so at
     * most one instance is attached.
     */
    private TextView _textViewEmptyCatalog;
    /**
     * Static, so a new instance starts in the mode the previous one left. setupMenuBlocks applies
     * it once the panel exists.
     */
    private static Mode _mode = Mode.READ;

    //endregion

    //region Activity launcher event handlers

    private final ActivityResultLauncher<Intent> launcherContentActivity_Scg = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleContentActivityScgResult);

    /**
     * Like the other launchers, this one is registered in a field initializer. The Activity Result
     * API only accepts registration before the activity is started, and each launcher routes its
     * result to the method named beside it.
     */
    private final ActivityResultLauncher<Intent> launcherGroupPicker_Copy = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerCopyResult);

    /**
     * Receives the destination group from the picker for the move action.
     */
    private final ActivityResultLauncher<Intent> launcherGroupPicker_Move = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerMoveResult);

    /**
     * Receives the chosen export fields; the export itself reads the static selection maps.
     */
    private final ActivityResultLauncher<Intent> launcherExportToScg = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleExportToScgResult);

    /**
     * Receives the result of the field-data picker used by the per-item share actions.
     */
    private final ActivityResultLauncher<Intent> launcherPikerFieldData = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handlePikerFieldDataResult);

    //endregion

    public static boolean isActive() {return active;}

    /**
     * Saves navigation and query state only. Selection maps, _mode and isCheckBoxesVisible are not
     * saved; they are static and last only as long as the process.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The stack goes into the bundle under the same keys that onCreate and
        // onRestoreInstanceState read back.
        savedInstanceState.putStringArrayList("groupUniqIdStack", groupUniqIdStack);
        savedInstanceState.putStringArray("selectionCnts", selectionCnts);
        savedInstanceState.putStringArray("selectionCntsArgs", selectionCntsArgs);
        savedInstanceState.putStringArray("selectionGrps", selectionGrps);
        savedInstanceState.putStringArray("selectionGrpsArgs", selectionGrpsArgs);
        savedInstanceState.putStringArray("orderByContact", orderByContact);
        savedInstanceState.putStringArray("orderByGroup", orderByGroup);
        savedInstanceState.putString("ascDesc", ascDesc);
        // The framework's own state is saved after the catalog keys are added to the same bundle.
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Clears the flag that isActive reports. onCreate sets it to true only on the branch that
     * builds the screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        active = false;
    }

    //region onCreate, onRestoreInstance, onResume

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied after this call, so views inflated later take its colors.
        super.onCreate(savedInstanceState);
        // Recorded before applyTheme, so onResume can tell when another screen changed the theme
        // in the meantime.
        _themeOld = _tm.type;
        Constants.tw.applyTheme(this);
        // The stack must never be empty: navigation, deletes and transforms read its last element.
        // "-1" is the top level, and the static list keeps any deeper path across instances.
        if (groupUniqIdStack.size() == 0) groupUniqIdStack.add("-1");
        preferences = getSharedPreferences("appsettings", 0);
        // First run stores "on" and uses it at once; later runs read whatever was stored. commit
        // writes synchronously, before the hello check below.
        if (!preferences.contains("hello_onoff")) {
            SharedPreferences.Editor helloOnOff = preferences.edit();
            helloOnOff.putString("hello_onoff", "on");
            helloOnOff.commit();
            this.helloOnOff = "on";
        } else {
            this.helloOnOff = preferences.getString("hello_onoff", "");
        }
        // Generates a random identifier once and keeps it. Later runs find the key and leave it
        // unchanged.
        if (!preferences.contains("uid_sgu")) {
            SharedPreferences.Editor editorUid = preferences.edit();
            editorUid.putString("uid_sgu", UUID.randomUUID().toString());
            editorUid.commit();
        }

        // Any stored value other than "circle" sets the photo corner to 8, which addPhoto converts
        // from dp to pixels. Nothing here sets it back for the circle form.
        final String VAL_CIRCLE = "circle";
        String photoForm = new PreferenceWork().getStringParamValue("switchListPhotoForm", VAL_CIRCLE);
        if (!photoForm.equals(VAL_CIRCLE)) Constants.BLOCK_PHOTO_CORNER = 8;

        // A non-null "fromHello" extra marks the splash as shown for the rest of the process.
        _intent = getIntent();
        String fromHello = _intent.getStringExtra("fromHello");
        if (fromHello!= null) Constants.isZastavkaShow = true;
        // When the splash has not been shown and the hello preference is "on", the hello screen is
        // started and this one finishes without building a layout, so active stays false.
        if (!Constants.isZastavkaShow && MainClass.helloOnOff.equals("on"))
        {
            _intent = new Intent(this, Activity_Hello.class);
            startActivity(_intent);
            finish();
        } else {
            // Notices are switched on only when their own stored setting reads "on".
            Notices notices = new Notices(this);
            if (notices.checkNoticeOnOff().equals("on"))
                notices.setNoticeOn();
            // The saved state is applied here, before reFillList runs its first query with these
            // values. onRestoreInstanceState applies the same keys again later in the lifecycle.
            if (savedInstanceState != null)
            {
                groupUniqIdStack = savedInstanceState.getStringArrayList("groupUniqIdStack");
                selectionCnts = savedInstanceState.getStringArray("selectionCnts");
                selectionCntsArgs = savedInstanceState.getStringArray("selectionCntsArgs");
                selectionGrps = savedInstanceState.getStringArray("selectionGrps");
                selectionGrpsArgs = savedInstanceState.getStringArray("selectionGrpsArgs");
                orderByContact = savedInstanceState.getStringArray("orderByContact");
                orderByGroup = savedInstanceState.getStringArray("orderByGroup");
                ascDesc = savedInstanceState.getString("ascDesc");
            }
            // Only this branch inflates the layout; every findViewById below depends on it.
            setContentView(R.layout.activity_main);

            //region - Show left navigation menu
            _navigationViewMenu = findViewById(R.id.navigation_view);
            // The left drawer form is built and filled before the catalog panel exists.
            _navigationViewMenu.setBackgroundColor(_tm.colorBackground);
            _drawerLayout = findViewById(R.id.drawer);
            _viewFormNavigation = new ViewFormNavigation(_ui, _drawerLayout, _navigationViewMenu);
            _viewFormNavigation.reFill();
            //endregion

            //region - Show right dialer window
            _navigationViewDialer = findViewById(R.id.navigation_view_right);
            _navigationViewDialer.setBackgroundColor(_tm.colorBackground);
            // The dialer drawer is widened to the full display width. For example, on a
            // 1080-pixel-wide display params.width becomes 1080.
            int[] widthHeightPx = Graphics.getDisplayWidthHeightPx(this);
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) _navigationViewDialer.getLayoutParams();
            params.width = widthHeightPx[0];
            _navigationViewDialer.setLayoutParams(params);
            // The dialer form shares the drawer layout with the menu. reFillList calls its
            // formSortedLists after each reload.
            _viewFormDialer = new ViewFormDialer(_ui, _drawerLayout, _navigationViewDialer);
            _viewFormDialer.fill();
            //endregion

            formMainStruct();

            // Must come after formMainStruct, which creates the blocks whose visibility this sets
            // from the static _mode.
            setupMenuBlocks();
            // Asks for notification permission only on API 33 and above; the result has no case in
            // onRequestPermissionsResult.
            verifyPermissionsGeneral();
            // First load of the level named by the restored or default stack.
            reFillList();
            // Set last, only on the branch that built the screen.
            active = true;
        }
    }

    /**
     * Runs after onStart, and only when there is a saved bundle. It overwrites the static fields
     * with the same values onCreate already read, including replacing the stack list object.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        groupUniqIdStack = savedInstanceState.getStringArrayList("groupUniqIdStack");
        selectionCnts = savedInstanceState.getStringArray("selectionCnts");
        selectionCntsArgs = savedInstanceState.getStringArray("selectionCntsArgs");
        selectionGrps = savedInstanceState.getStringArray("selectionGrps");
        selectionGrpsArgs = savedInstanceState.getStringArray("selectionGrpsArgs");
        orderByContact = savedInstanceState.getStringArray("orderByContact");
        orderByGroup = savedInstanceState.getStringArray("orderByGroup");
        ascDesc = savedInstanceState.getString("ascDesc");
    }

    /**
     * Order matters: a theme change returns early, and otherwise the back buttons, pending rebuild
     * flags, dialer button, ads and queue handler are handled in that order.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //region - Change theme if it require
        if (_themeOld != Constants.tw.tm().type)
        {
            // Both flags are cleared before recreate because the new instance rebuilds everything
            // in onCreate. Leaving them set would make its first onResume rebuild a second time.
            isAllDataChanged = false;
            isDataChanged = false;
            recreate();
            // Nothing else in onResume runs on this instance once recreate is scheduled.
            return;
        }
        else
            Constants.tw.applyTheme(this);
        //endregion

        Constants.checkAvailableMessengers(this);

        // Shows the back buttons from stack depth and attaches their listeners. Failures are
        // logged and do not stop the rest of onResume.
        try {
            // Example: a stack of "-1","A" has size 2, so back shows and to-main stays hidden. A
            // stack of "-1","A","B" shows both.
            if (groupUniqIdStack.size() > 1) {
                _imgBtnListBack.setVisibility(View.VISIBLE);
                _imgBtnListBack.setOnClickListener(this);
            } else {
                _imgBtnListBack.setVisibility(View.GONE);
            }
            if (groupUniqIdStack.size() > 2) {
                _imgBtnToMain.setVisibility(View.VISIBLE);
                _imgBtnToMain.setOnClickListener(this);
            } else {
                _imgBtnToMain.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onResume", "1", ex.getMessage(), ex);
        }

        // A full rebuild: the root layout is emptied and every view reference the list code reuses
        // is reset.
        if (isAllDataChanged)
        {
            isAllDataChanged=false;
            isDataChanged=false;

            // Removing all children also drops the recycler, the counts block and the dialer
            // button built earlier.
            RelativeLayout relLayRoot = findViewById(R.id.root_rellay);
            relLayRoot.removeAllViews();

            // Nulling these makes reFillList create a fresh counts block and recycler inside the
            // new layout instead of updating detached views.
            _linLayCountsBlock = null;
            _adapter = null;

            // The left menu is filled again so its contents match the changed data.
            _viewFormNavigation.reFill();

            // The same build order as onCreate: structure, then menu visibility from _mode, then
            // the list.
            formMainStruct();
            setupMenuBlocks();
            reFillList();
        }

        // A lighter reload that keeps the layout and adapter and only replaces the rows.
        if (isDataChanged)
        {
            isDataChanged=false;
            reFillList();
        }

        // The dialer button follows the side, position and on/off preferences read when it is
        // rebuilt.
        if (isButtonDialerChanged)
        {
            isButtonDialerChanged = false;
            recreateDialerButton();
        }

        // Requested again on every resume, so a banner appears once the catalog stops being empty.
        showAdsBanner();

        // A new QueueWork is created and its handler started on every resume.
        QueueWork qw = new QueueWork();
        qw.startQueueHandler();
    }
    //endregion

    //region Events

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // Key code 82 toggles the left drawer and is always consumed.
        if (keyCode == 82)
        {
            if (_drawerLayout.isDrawerOpen(Gravity.START))
                _drawerLayout.closeDrawer(Gravity.START);
            else _drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        // Back is handled in order: close the left drawer, close the right drawer, leave selection
        // mode, go up one level. Only when none applies does the default back behaviour run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (_drawerLayout.isDrawerOpen(Gravity.START))
            {
                _drawerLayout.closeDrawer(Gravity.START);
                return true;
            }

            if (_drawerLayout.isDrawerOpen(Gravity.END))
            {
                _drawerLayout.closeDrawer(Gravity.END);
                return true;
            }

            // Leaves selection mode, unchecks select-all and clears both selection maps, consuming
            // the key.
            if (isCheckBoxesVisible)
            {
                _chkBox_all.setChecked(false);
                clearRefObjLists();
                closeAdditionalMenuAndCheckboxes();
                return true;
            }

            // Going up needs at least two entries. Example: "-1","A","B" becomes "-1","A", both
            // argument arrays become {"A"}, back stays visible and to-main is hidden.
            if (!(Activity_Catalog.groupUniqIdStack.size() < 2))
                try
                {
                    Activity_Catalog.groupUniqIdStack.remove(Activity_Catalog.groupUniqIdStack.size() - 1);
                    Activity_Catalog.selectionCntsArgs = new String[]{Activity_Catalog.groupUniqIdStack.get(Activity_Catalog.groupUniqIdStack.size() - 1)};
                    Activity_Catalog.selectionGrpsArgs = new String[]{Activity_Catalog.groupUniqIdStack.get(Activity_Catalog.groupUniqIdStack.size() - 1)};
                    // At the top level ("-1" alone) the back button is hidden.
                    if (Activity_Catalog.groupUniqIdStack.size() == 1)
                        _imgBtnListBack.setVisibility(View.GONE);
                    if (Activity_Catalog.groupUniqIdStack.size() <= 2)
                        _imgBtnToMain.setVisibility(View.GONE);
                    reFillList();
                    return true;
                } catch (Exception ex) {
                    // If popping fails, the exception is logged and control falls through to the
                    // default back behaviour.
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onKeyDown", "1", ex.getMessage(), ex);
                }
        }
        // Reached for all other keys and for back at the top level, which ends the activity.
        return super.onKeyDown(keyCode, keyevent);
    }

    /**
     * Request codes: 4 call, 8 phone-contact writes and deletes, 6 import, 10 duplicate cleanup,
     * 11 single update, 12 merge. The arguments each action needs were stored in fields before the
     * request.
     */
    @Override
    public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults)
    {
        super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
        switch (_requestCode)
        {
            // Calls the number that verifyPermissionsForCall stored in phoneToCall.
            case 4:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    callPhone();
                break;
            }
            // Code 8 is shared by four actions, so typeOfContactsRequest, set just before the
            // request, picks which one runs. Only the first result is checked.
            case 8:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (typeOfContactsRequest == 2)
                        copyAllContactsToTel();
                    else if (typeOfContactsRequest == 3)
                        deleteContact();
                    else if (typeOfContactsRequest == 4)
                        deleteContacts();
                    else if (typeOfContactsRequest == 5)
                        copySelectedContactsToTel();
                }
                break;
            }
            // Requires exactly two results, with at least one of them granted, and then runs only
            // when the stored type is the import value 1.
            case 6:
            {
                if (_grantResults.length == 2 && (_grantResults[0] == PackageManager.PERMISSION_GRANTED || _grantResults[1] == PackageManager.PERMISSION_GRANTED))
                    if (typeOfContactsRequest == 1)
                        copyAllContactsFromTel();
                break;
            }
            // Resumes duplicate cleanup with the lists stored by
            // verifyPermissionsForDeleteDuplicatedContacts.
            case 10:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    deleteDuplicatedContacts();
                break;
            }
            // Resumes the single-contact write with _contactToUpdate and _contactOriginToUpdate.
            case 11:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    updateContact();
                break;
            }
            // Resumes the phone-side merge: update the primary contact, then delete the merged
            // ones.
            case 12:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    mergeContacts();
                break;
            }
        }
    }
    //endregion

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored.
        if (view.getTag() == null) {
            return;
        }

        // Every view given this listener carries a ReferObject tag. type names the row kind and
        // typeBtn names the button.
        ReferObject rObj = (ReferObject)view.getTag();

        // Photo taps are handled by row kind first; panel buttons are matched by typeBtn after
        // this switch.
        switch (rObj.type) {
            case "contact":
                switch (rObj.typeBtn) {
                    case "photo":
                        // In selection mode a photo tap flips the row checkbox found through the
                        // photo's parent. setChecked then reaches onCheckedChanged, which updates
                        // the selection maps.
                        if (isCheckBoxesVisible) {
                            CheckBox objCheckbox = ((View) view.getParent()).findViewById(R.id.objCheckbox);

                            objCheckbox.setChecked(!objCheckbox.isChecked());
                        } else {
                            // Outside selection mode the tap opens the per-contact action dialog.
                            clickOnContactPhoto(rObj);
                        }

                        break;
                }

                break;

            case "group":
                switch (rObj.typeBtn) {
                    case "photo":
                        if (isCheckBoxesVisible) {
                            CheckBox objCheckbox = ((View) view.getParent()).findViewById(R.id.objCheckbox);

                            objCheckbox.setChecked(!objCheckbox.isChecked());
                        } else {
                            // Outside selection mode the tap opens the per-group action dialog.
                            clickOnPhotoGroup(rObj);
                        }

                        break;
                }

                break;
        }

        // Panel buttons are matched by name. A photo tap's typeBtn "photo" matches none of these
        // branches.
        if (rObj.typeBtn.equals("btn_dialer")) {
            //закрываем Левое меню и показываем Правое.
            _drawerLayout.closeDrawer(Gravity.START);
            _drawerLayout.openDrawer(Gravity.END);
        }
        else if (rObj.typeBtn.equals("imgBtnListBack")) {
            // Same pop as the back key. Example: "-1","A" becomes "-1", args {"-1"}, size 1 hides
            // back and size at most 2 hides to-main.
            if (groupUniqIdStack.size() >= 2) {
                try {

                    groupUniqIdStack.remove(groupUniqIdStack.size() - 1);
                    selectionCntsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};
                    selectionGrpsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};

                    if (groupUniqIdStack.size() < 2) {
                        _imgBtnListBack.setVisibility(View.GONE);
                    }

                    if (groupUniqIdStack.size() <= 2) {
                        _imgBtnToMain.setVisibility(View.GONE);
                    }

                    reFillList();

                } catch (Exception e) {
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onClick", "5", e.getMessage(), e);
                }
            }
        }
        else if (rObj.typeBtn.equals("imgBtnToMain")) {
            // Replaces the stack with a new list holding only "-1" and points both queries at the
            // top level.
            groupUniqIdStack = new ArrayList<>();
            groupUniqIdStack.add("-1");
            selectionCntsArgs = new String[] {"-1"};
            selectionGrpsArgs = new String[] {"-1"};


            _imgBtnToMain.setVisibility(View.GONE);
            _imgBtnListBack.setVisibility(View.GONE);

            reFillList();
        }
        else if (rObj.typeBtn.equals("imgBtnSorting")) {
            // Flips the direction shared by the group and contact queries; reFillList applies it
            // and swaps the icon.
            if (ascDesc.equals("asc")) ascDesc = "desc";

            else ascDesc = "asc";

            reFillList();
        }
        else if (rObj.typeBtn.equals("imgViewSettings")) {
            _drawerLayout.openDrawer(Gravity.START);
        }
        else if (rObj.typeBtn.equals("imgViewSearch")) {
            // Search opens as a separate screen; nothing is passed to it.
            _intent = new Intent(this, Activity_Search.class);

            startActivity(_intent);
        }
        else if (rObj.typeBtn.equals("imgBtnAddGroup")) {
            // An empty uniqId asks the add screen for a new group. Its parent is the level
            // currently shown.
            _intent = new Intent(this, Activity_AddGroup.class);
            _intent.putExtra("uniqId", "");
            _intent.putExtra("parentGroupUniqId", selectionGrpsArgs[0]);
            startActivity(_intent);
        }
        else if (rObj.typeBtn.equals("imgBtnAddContact")) {
            // A new contact gets a parent list holding only the current level, serialized with
            // ListToStr for the intent.
            _intent = new Intent(this, Activity_AddContact.class);
            _intent.putExtra("uniqId", "");

            TypeStruct ts = new TypeStruct();
            ts.typedata = selectionGrpsArgs[0];

            ArrayList<TypeStruct> tsList = new ArrayList<TypeStruct>();
            tsList.add(ts);

            _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(tsList));
            startActivity(_intent);
        }
        else if (rObj.typeBtn.equals("imgBtnActionMode")) {
            // Switches to the panel with SMS, email and export actions, unless selection mode is
            // already on.
            enableActionMode();
        }
        else if (rObj.typeBtn.equals("imgBtnEditMode")) {
            // Switches to the panel with merge, copy, move and delete actions, unless selection
            // mode is already on.
            enableEditableMode();
        }
        else if (rObj.typeBtn.equals("imgBtnMergeContacts")) {

            // A contact merge needs at least two contacts and no groups. Example: one group and
            // two contacts is rejected by the group check; exactly one contact gets its own
            // message.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.ac_noselected_tomerge), true);
                return;
            }
            if (selectedGroupsData.size() > 0) {
                _ui.toast(getResources().getString(R.string.ac_selected_contacts_tomerge), true);
                return;
            }

            if (selectedContactsData.size() == 1) {
                _ui.toast(getResources().getString(R.string.ac_oneselected_contact_tomerge), true);
                return;
            }

            // The merge runs only when the dialog's custom button is pressed.
            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_mergecontacts,
                    getResources().getString(R.string.ac_dialog_mergecontacts_title),
                    getResources().getString(R.string.ac_dialog_mergecontacts_content));

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    mergeSelectedContactsToOne();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.ac_btnmergecontacts);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnMergeGroups")) {

            // Mirror of the contact rule: at least two groups and no contacts.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.ac_noselected_tomerge), true);
                return;
            }
            if (selectedContactsData.size() > 0) {
                _ui.toast(getResources().getString(R.string.ac_selected_groups_tomerge), true);
                return;
            }

            if (selectedGroupsData.size() == 1) {
                _ui.toast(getResources().getString(R.string.ac_oneselected_group_tomerge), true);
                return;
            }


            // The group merge dialog reuses the contact merge icon and button text.
            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_mergecontacts,
                    getResources().getString(R.string.ac_dialog_mergegroups_title),
                    getResources().getString(R.string.ac_dialog_mergegroups_content));

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    mergeSelectedGroupsToOne();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.ac_btnmergecontacts);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnCopyToGroup")) {

            // Copy needs any selection. The destination is chosen in the group picker, whose
            // result continues in handleGroupPickerCopyResult.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.ac_noselected_tocopy), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_copytogroup,
                    getResources().getString(R.string.ac_dialog_copytogroup_title),
                    getResources().getString(R.string.ac_dialog_copytogroup_content));


            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    callGroupPickerCopyResult();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.ac_btncopytogroup);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnMoveToGroup")) {

            // Move needs any selection. The destination comes back through
            // handleGroupPickerMoveResult.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.noSelectedInList), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_movetogroup,
                    getResources().getString(R.string.ac_dialog_movetogroup_title),
                    getResources().getString(R.string.ac_dialog_movetogroup_content));


            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    callGroupPickerMoveResult();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.ac_btnmovetogroup);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnRemoveSelected_Safe")) {
            // The safe delete path. Groups go through deleteGroupSafe_Uniq and contacts through
            // deleteContactSafe_Uniq scoped to the current level.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.noSelectedInListToTrash), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_trash_safe,
                    getResources().getString(R.string.dialog_confirm_totrashsafe_title),
                    getResources().getString(R.string.ac_dialog_confirm_totrashsafe_checked)
            );


            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {

                    // The dialog goes into the static field so the worker's final UI callback can
                    // close it.
                    progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                    progress.setText(MainClass.getResources().getString(R.string.ac_progress_deleting_title));
                    progress.show();

                    // Database deletes run off the UI thread and read the static selection maps
                    // directly. Only UI work is posted back.
                    Thread thread = new Thread(() -> {
                        //Делаем в отдельном потоке.

                        SQLiteWork sq = new SQLiteWork(MainClass);

                        // Starts true and turns false on any failure; the loops go on with the
                        // remaining entries.
                        boolean deleted = true;

                        //---- Список успешно удаленных контактов для удаления контактов из SysContacts.
                        List<Contact> contactList = new ArrayList<>();

                        //Сначала перебираем Группы.
                        Object[] resArr;
                        // Each group result is {Boolean success, List of contacts}; the list feeds
                        // the later phone-side deletion.
                        for (Map.Entry<String, ReferObject> obj : selectedGroupsData.entrySet()) {
                            resArr = sq.deleteGroupSafe_Uniq(obj.getKey());

                            if (!((Boolean)resArr[0])) {
                                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "3", "Не удалось полностью или частично удалить Группу с uniqId - " + obj.getKey(),  null);
                                deleted = false;
                            }
                            else {
                                contactList.addAll((List<Contact>)resArr[1]);
                            }
                        }

                        //Теперь все Контакты.
                        for (Map.Entry<String, ReferObject> obj : selectedContactsData.entrySet()) {
                            // The current level is passed so a contact is deleted with respect to
                            // the group being viewed. The value is the same for every entry.
                            String groupUniqId = groupUniqIdStack.get(groupUniqIdStack.size() -1);
                            resArr = sq.deleteContactSafe_Uniq(obj.getKey(), groupUniqId);

                            if (!((Boolean)resArr[0])) {
                                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "4", "Не удалось полностью или частично удалить Контакт с uniqId - " + obj.getKey(),  null);

                                deleted = false;
                            }
                            else {
                                // The second slot may be null, and then nothing is queued for
                                // phone deletion.
                                if (resArr[1] != null) {
                                    contactList.add((Contact) resArr[1]);
                                }
                            }
                        }

                        // On full success, phone contacts are removed only when some were returned
                        // and asynchronous phone copy is enabled. That removal still goes through
                        // the permission check.
                        boolean finalDeleted = deleted;
                        if (finalDeleted) {
                            MainClass.runOnUiThread(() -> {

                                _ui.toast(getResources().getString(R.string.success_delete), true);

                                if (contactList.size() > 0) {
                                    if (PhoneContactsWork.isAsyncCopyEnabled(MainClass)) {
                                        verifyPermissionsForDeleteContacts(contactList);
                                    }
                                }
                            });
                        }
                        else {
                            MainClass.runOnUiThread(() ->
                                _ui.toast(getResources().getString(R.string.error_delete), false)
                            );
                        }

                        // Posted after the result toast, so it runs after it: close the spinner,
                        // uncheck select-all, clear selections and reload the level.
                        MainClass.runOnUiThread(() -> {
                            progress.close();

                            _chkBox_all.setChecked(false);

                            clearRefObjLists();

                            reFillList();
                        });
                    });

                    thread.start();

                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
                }
            });

            du.show();

        }
        else if (rObj.typeBtn.equals("imgBtnRemoveSelected")) {
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.noSelectedInListToTrash), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_trash,
                    getResources().getString(R.string.dialog_confirm_totrash_title),
                    getResources().getString(R.string.ac_dialog_confirm_totrash_checked)
            );


            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {

                    // Same static progress handoff as the safe delete.
                    progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                    progress.setText(MainClass.getResources().getString(R.string.ac_progress_deleting_title));
                    progress.show();

                    // Same worker structure as the safe delete: groups first, then contacts, then
                    // one UI callback that resets the screen.
                    Thread thread = new Thread(() -> {
                        //Делаем в отдельном потоке.

                        SQLiteWork sq = new SQLiteWork(MainClass);

                        boolean deleted = true;

                        //---- Список успешно удаленных контактов для удаления контактов из SysContacts.
                        List<Contact> contactList = new ArrayList<>();

                        //Сначала перебираем Группы.
                        Object[] resArr;
                        for (Map.Entry<String, ReferObject> obj : selectedGroupsData.entrySet()) {
                            // Full group delete result: slot 0 is the success flag and slot 1 the
                            // list of deleted contacts.
                            resArr = sq.deleteGroupFull_Uniq(obj.getKey());

                            if (!((Boolean)resArr[0])) {
                                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "1", "Не удалось полностью или частично удалить Группу с uniqId - " + obj.getKey(),  null);
                                deleted = false;
                            }
                            else {
                                contactList.addAll((List<Contact>)resArr[1]);
                            }
                        }

                        //Теперь все Контакты.
                        for (Map.Entry<String, ReferObject> obj : selectedContactsData.entrySet()) {
                            // Deletes the contact by uniqId alone, with no group scope.
                            resArr = sq.deleteContact_Uniq(obj.getKey());

                            if (!((Boolean)resArr[0])) {
                                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "2", "Не удалось полностью или частично удалить Контакт с uniqId - " + obj.getKey(),  null);
                                deleted = false;
                            }
                            else {
                                if (resArr[1] != null) {
                                    contactList.add((Contact) resArr[1]);
                                }
                            }
                        }

                        // Copied into an effectively final local before lambdas use it.
                        boolean finalDeleted = deleted;

                        if (finalDeleted) {
                            // Success path, same as in the safe delete.
                            MainClass.runOnUiThread(() -> {
                                _ui.toast(getResources().getString(R.string.success_delete), true);

                                if (contactList.size() > 0) {
                                    if (PhoneContactsWork.isAsyncCopyEnabled(MainClass)) {
                                        verifyPermissionsForDeleteContacts(contactList);
                                    }
                                }

                            });
                        }
                        else {
                            MainClass.runOnUiThread(() ->
                                _ui.toast(getResources().getString(R.string.error_delete), true)
                            );
                        }

                        // Always runs, whatever the outcome, and leaves the screen with no
                        // selection.
                        MainClass.runOnUiThread(() -> {
                            progress.close();

                            _chkBox_all.setChecked(false);

                            clearRefObjLists();

                            reFillList();
                        });
                    });

                    thread.start();

                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnCloseAdditionalBlock")) {
            // Closing the edit panel also drops all selections and returns to READ mode.
            _chkBox_all.setChecked(false);
            clearRefObjLists();
            closeAdditionalMenuAndCheckboxes();
        }
        else if (rObj.typeBtn.equals("imgBtnSendSms")) {

            // Two buttons: the first passes (false, false) for the default numbers of the selected
            // items only, the second (true, false) to include everything nested in selected
            // groups.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.ac_noselected_for_sms), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_sms_g,
                    getResources().getString(R.string.ac_dialog_sendsms_title),
                    getResources().getString(R.string.ac_dialog_sendsms_content));

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    sendSmsToSelected(false, false);
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.generate);
                }
            });

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    sendSmsToSelected(true, false);
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.generate_plus);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnSendEmail")) {
            // Same two-button layout as SMS, collecting email addresses instead of numbers.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.ac_noselected_for_email), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_email_g,
                    getResources().getString(R.string.ac_dialog_sendemail_title),
                    getResources().getString(R.string.ac_dialog_sendemail_content));

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    sendEmailToSelected(false, false);
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.generate);
                }
            });

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    sendEmailToSelected(true, false);
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.generate_plus);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnExportToScg")) {
            // Export needs any selection. The buttons set static flags on the field picker before
            // opening it.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.alc_noselected_toexport), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                _ui,
                R.drawable.ic_action_toscg,
                getResources().getString(R.string.alc_dialog_toscg_title),
                getResources().getString(R.string.alc_dialog_selected_toscg_content));

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    // Without nesting, contacts count as exported only when contacts are selected
                    // directly.
                    Constants.exportWithSubs = false;
                    Activity_Picker_Fields.isContactsExported = selectedContactsData.size() > 0;
                    Activity_Picker_Fields.isGroupsExported = selectedGroupsData.size() > 0;

                    callExportToScgResult();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.alc_btnexport_txt);
                }
            });

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    // With nesting, contacts are exported when anything is selected, since
                    // selected groups bring their nested contacts.
                    Constants.exportWithSubs = true;
                    Activity_Picker_Fields.isContactsExported = selectedContactsData.size() > 0 || selectedGroupsData.size() > 0;
                    Activity_Picker_Fields.isGroupsExported = selectedGroupsData.size() > 0;

                    callExportToScgResult();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.alc_btnexportplus_txt);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnExportToGadget")) {
            // Writing the selected contacts to the phone needs contacts permissions first.
            if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                _ui.toast(getResources().getString(R.string.alc_noselected_toexport), true);
                return;
            }

            DialogUniverse du = new DialogUniverse(
                    _ui,
                    R.drawable.ic_action_export_cnts_togadget,
                    getResources().getString(R.string.dialog_export_g_contacts_title),
                    getResources().getString(R.string.dialog_export_g_contacts_content));

            du.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    verifyPermissionsForWriteSelectedContacts();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.alc_btnexport_txt);
                }
            });

            du.show();
        }
        else if (rObj.typeBtn.equals("imgBtnCloseAdditionActionBlock")) {
            // Closing the action panel resets selection exactly as closing the edit panel does.
            _chkBox_all.setChecked(false);
            clearRefObjLists();
            closeAdditionalMenuAndCheckboxes();
        }
    }

    /**
     * Always returns true, so a long tap never also counts as a tap.
     */
    @Override
    public boolean onLongClick(View view) {
        ReferObject tagData = (ReferObject) view.getTag();

        // Long taps are ignored in selection mode; otherwise they open the same dialog as a photo
        // tap.
        switch (tagData.type) {
            case "contact":
                //в режиме чекбоксов длинный тап блокировать
                if (isCheckBoxesVisible == true) {
                    break;
                }

                // typeBtn is set to "photo" because clickOnContactPhoto acts only on that value.
                // It is reset to "" because the same tag object stays on the row, and onItemClick
                // opens details only when typeBtn is "".
                tagData.typeBtn = "photo";
                clickOnContactPhoto(tagData);
                tagData.typeBtn = "";

                break;

            case "group":
                //в режиме чекбоксов длинный тап блокировать
                if (isCheckBoxesVisible == true) {
                    break;
                }

                // Same temporary "photo" marker for groups; clickOnPhotoGroup returns early on any
                // other value.
                tagData.typeBtn = "photo";
                clickOnPhotoGroup(tagData);
                tagData.typeBtn = "";

                break;
        }

        return true;
    }

    /**
     * A row tap toggles the checkbox in selection mode. Otherwise it opens a contact or enters a
     * group.
     */
    @Override
    public void onItemClick(View view, int position) {
        ReferObject tagData = (ReferObject) view.getTag();
        CheckBox checkBox;

        switch (tagData.type) {
            case "contact": {
                //в режиме выбора CHECKBOX переключить чекбокс
                if (isCheckBoxesVisible == true) {
                    // Setting the checkbox routes through onCheckedChanged, which keeps the
                    // selection maps in step.
                    checkBox = (CheckBox) view.findViewById(R.id.objCheckbox);

                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }

                    break;

                }

                // Only a plain row tag (empty typeBtn) opens the contact's view screen.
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

                // Entering a group pushes its id and points both queries at it before reloading.
                if (tagData.typeBtn.equals("")) {

                    try {
                        // Example: a stack of "-1" becomes "-1","G1" and the list then shows G1's
                        // children.
                        groupUniqIdStack.add(tagData.uniqId);

                        selectionCntsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};
                        selectionGrpsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};

                        reFillList();

                        // Back shows as soon as the stack is deeper than the top level. To-main
                        // waits until size 3, such as "-1","G1","G2".
                        if (_imgBtnListBack.getVisibility() == View.GONE) {
                            _imgBtnListBack.setVisibility(View.VISIBLE);
                            _imgBtnListBack.setOnClickListener(this);
                        }

                        if (groupUniqIdStack.size() > 2 && _imgBtnToMain.getVisibility() == View.GONE) {
                            _imgBtnToMain.setVisibility(View.VISIBLE);
                            _imgBtnToMain.setOnClickListener(this);
                        }

                    } catch (Exception e) {
                        // A failure here is logged; the stack may already hold the pushed id.
                        DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onItemClick", "1", e.getMessage(), e);
                    }

                    break;
                }
                break;

        }

    }

    /**
     * Also runs for programmatic setChecked calls, including each checkbox rebind in the adapter,
     * so every branch must leave the maps correct when repeated.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        ReferObject tagData = (ReferObject) compoundButton.getTag();

        switch (tagData.type) {

            // Select-all copies every key of the current level into the selection maps.
            case "checkbox_all": {
                if (b == true) {
                    selectedGroupsData.clear();
                    selectedContactsData.clear();

                    Iterator<Map.Entry<String, ReferObject>> it = groupsDataAll.entrySet().iterator();
                    Map.Entry<String, ReferObject> item;
                    while (it.hasNext()) {
                        item = it.next();

                        // Only the entry labelled "first" gets a non-null marker. Example: with
                        // groups G0, G1 and contacts C0, C1, only G0 maps to a ReferObject; with
                        // no groups, C0 does.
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
                    // Unchecking the header by the user clears both maps.
                    selectedGroupsData.clear();
                    selectedContactsData.clear();

                }
                // Rebinding rows sets each checkbox again. Those calls land here with keys already
                // present, so the maps stay as they are.
                if (_adapter != null) {
                    _adapter.refresh();
                }

                break;
            }

            // A one-shot tag set by chkBoxAllDeCheck. The header is unchecked without clearing the
            // remaining selections, and the normal "checkbox_all" tag is restored for the next
            // tap.
            case "checkbox_all_decheck": {
                tagData = new ReferObject();
                tagData.type = "checkbox_all";
                _chkBox_all.setTag(tagData);
                break;
            }

            case "group":

                // The first item checked across both maps gets the non-null marker that merges
                // treat as primary. Example: check G first, so G maps to a marker, then check C,
                // so C maps to null.
                if (b == true) {
                    if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
                        selectedGroupsData.put(tagData.uniqId, new ReferObject());
                    } else {
                        // containsKey keeps an already selected row's marker from being replaced
                        // with null when the row is bound again.
                        if (!selectedGroupsData.containsKey(tagData.uniqId)) {
                            selectedGroupsData.put(tagData.uniqId, null);
                        }
                    }

                } else {
                    // Unchecking one row also unchecks the select-all header, without clearing the
                    // other selections.
                    selectedGroupsData.remove(tagData.uniqId);

                    chkBoxAllDeCheck();
                }
                break;

            // Contact checkboxes follow the same rules as groups, in their own map.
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

    /**
     * Builds the panel and the content column inside the root layout. The placement of panel, list
     * padding and ads follows whether the panel sits at the top or the bottom.
     */
    private void formMainStruct() {
        // Pixel sizes from dp. dp_40 is both the panel height and the list's padding on the panel
        // side.
        int dp_5 = Graphics.pxFromDp(this, 5);
        int dp_10 = Graphics.pxFromDp(this, 10);
        int dp_40 = Graphics.pxFromDp(this, 40);

        // "on" puts the panel at the top; any other value puts it at the bottom.
        boolean isTopBottom = new PreferenceWork().getStringParamValue("switchBtnCatalogPanel_topbottom", "on").equals("on") ? true : false;

        _relLayMain = (RelativeLayout) findViewById(R.id.root_rellay);
        _relLayMain.setBackgroundColor(_tm.colorActivityBackground);

        // The column holds blockUp, the content wrapper and blockDown, in that order. The ads
        // container goes into one of the outer blocks.
        _linLayMain = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        if (isTopBottom == true) {
            _linLayMain.setVerticalGravity(Gravity.TOP);
        } else {
            _linLayMain.setVerticalGravity(Gravity.BOTTOM);
        }

        _relLayMain.addView(_linLayMain);

        _blockUp = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayMain.addView(_blockUp);

        // The padding on the panel side equals the panel height so the first or last rows are not
        // hidden under it.
        _linLayContentWrapper = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        if (isTopBottom == true) {
            _linLayContentWrapper.setPadding(0, dp_40, 0, 0);
        } else {
            _linLayContentWrapper.setPadding(0, 0, 0, dp_40);
        }
        _linLayMain.addView(_linLayContentWrapper);

        _blockDown = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayMain.addView(_blockDown);

        // The panel is a separate child of the root, aligned to the top or bottom and 40 dp tall,
        // drawn over the column.
        _linLayMenu = _ui.createLinearLayout_RelativeParams(_tm.colorScreenHeader, Anims.getDefaultLayTransition(), dp_10, 0, Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, new int[]{isTopBottom ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM}, 100, 0, 0, 0, 0, 0, 0, 0, 0);
        _relLayMain.addView(_linLayMenu);

            //ЛЕВЫЙ ГЛАВНЫЙ БЛОК КНОПОК

        _mainMenuLeftMainBlock = _ui.createLinearLayout(0, 0, Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, 0.0f, 66, 0, 0, 0, 0, dp_5, 0, 0, 0);
        // Animated transitions make buttons that appear or disappear in this block animate.
        _mainMenuLeftMainBlock.setLayoutTransition(Anims.getDefaultLayTransition());

        _linLayMenu.addView(_mainMenuLeftMainBlock);

        // Initial visibility follows stack depth, so a rebuilt screen inside a nested group shows
        // back at once.
        _imgBtnListBack = createPanelButton(R.drawable.ic_action_hardware_keyboard_backspace, "imgBtnListBack");
        _mainMenuLeftMainBlock.addView(_imgBtnListBack);
        if (groupUniqIdStack.size() > 1) {
            _imgBtnListBack.setVisibility(View.VISIBLE);
        } else {
            _imgBtnListBack.setVisibility(View.GONE);
        }

        // To-main appears from two levels down, where one back tap would not reach the top.
        _imgBtnToMain = createPanelButton(R.drawable.ic_tomain, "imgBtnToMain");
        _mainMenuLeftMainBlock.addView(_imgBtnToMain);
        if (groupUniqIdStack.size() > 2) {
            _imgBtnToMain.setVisibility(View.VISIBLE);
        } else {
            _imgBtnToMain.setVisibility(View.GONE);
        }

        // Its icon is swapped by reFillList to show the current sort direction.
        _imgBtnSorting = createPanelButton(R.drawable.ic_action_sorting, "imgBtnSorting");
        _mainMenuLeftMainBlock.addView(_imgBtnSorting);

            //ЛЕВЫЙ ДОПОЛНИТЕЛЬНЫЙ БЛОК КНОПОК
        _mainMenuLeftAdditionalBlock = _ui.createLinearLayout(0, 0, Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, dp_40, 0.0f, 66, 0, 0, 0, 0, dp_5, 0, 0, 0);
        _mainMenuLeftAdditionalBlock.setVisibility(View.GONE);
        _linLayMenu.addView(_mainMenuLeftAdditionalBlock);

        // The tag type "checkbox_all" sends this box's changes to the select-all branch of
        // onCheckedChanged.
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

        HorizontalScrollView horScrollView = _ui.createHorizontalScrollView(0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, 0, 0, 0);
        _mainMenuRightAdditionalBlock.addView(horScrollView);

        ScrollView scrollView = _ui.createScrollView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        horScrollView.addView(scrollView);

        LinearLayout linLay = _ui.createLinearLayout(0, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f, 0.0f, 0, 0, 0, 0, 0, 0, 0, 0);
        scrollView.addView(linLay);

        // The merge buttons are not kept in fields; onClick finds them by their names only.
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

        // The ads container goes to the side opposite the panel: below the content with a top
        // panel, above it with a bottom panel.
        if (isTopBottom == true) {
            _blockDown.addView(_linLayAdsWrapper);
        } else {
            _blockUp.addView(_linLayAdsWrapper);
        }

        // The dialer button is added last, after the panel it must not overlap.
        recreateDialerButton();
    }

  /**
   * Reloads the current level from the database and redraws the counts, the list or the empty
   * message. Any failure is caught and logged, and out-of-memory also shows a dialog.
   */
  public void reFillList() {
    SQLiteWork sq = new SQLiteWork(this);
    try {
      // формируем общие контейнеры, если их еще нет
      if (Constants.cl == null) Constants.cl = sq.getContactList(null, null, null, null);
      if (Constants.gl == null) Constants.gl = sq.getGroupList(null, null, null, null);

      // в окончательный список выбираем/выгружаем записи то базы с учетом условий выборки и сортировки
      List<Contact> sortedContactList = new ArrayList<>(sq.getContactList_Glob(selectionCnts, selectionCntsArgs, orderByContact, ascDesc));
      List<Group> sortedGroupList = new ArrayList<>(sq.getGroupList_Glob(selectionGrps, selectionGrpsArgs, orderByGroup, ascDesc));

      // обновляем данные выбранных записей
      refreshSelectionsData(sortedContactList, sortedGroupList);

      // формируем замещаемый блок
      if (_linLayCountsBlock == null) {
        // Created once per layout; -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Later reloads only
        // replace its children.
        _linLayCountsBlock = _ui.createLinearLayout(0, 0, Gravity.START, -1, -2, 0.0F, 0.0F, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayContentWrapper.addView(_linLayCountsBlock);
      }

      // готовим список для едапатера
      List<Object> mixedGroupAndContactArray = new ArrayList<> ();
      // Groups come first, then contacts, each in its own sort order.
      mixedGroupAndContactArray.addAll(sortedGroupList);
      mixedGroupAndContactArray.addAll(sortedContactList);

      // очищаем вьюшку при обновлении
      if (_textViewEmptyCatalog != null) _linLayContentWrapper.removeView(_textViewEmptyCatalog);

      // если данных ноль что генерим сепаратор и текстовый блок
      if (sortedContactList.size() == 0 && sortedGroupList.size() == 0) {
        // The counts block is refreshed in both branches, so an empty level still shows its name
        // and zero counts.
        refreshCountsBlock(_linLayCountsBlock, sortedContactList, sortedGroupList);
        // An existing adapter is emptied so rows from the previous level do not stay on screen.
        if (_adapter != null) {
          // обновляем вьюшку списков
          _recycleViewUIController.refresh();
          // заменяем все элементы адаптера
          _adapter.replaceAllItems(Arrays.asList(mixedGroupAndContactArray.toArray()));
        }

        // The top level shows the empty-catalog text and may offer an import; a nested level shows
        // the empty-group text.
        String content = "";
        if (groupUniqIdStack.size() == 1) { // пустой список
          content = getResources().getText(R.string.null_list).toString();
          showOfferings();
        } else if (groupUniqIdStack.size() > 1) { // пустая группа
          content = getResources().getText(R.string.null_group).toString();
        }
        // создаем вьюшку из полученных данных
        _textViewEmptyCatalog = _ui.createTextView(content, _tm.colorTextListEmpty, 16.0F, 0, 4, -1.0F, -1, -2, Gravity.CENTER, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 20), getResources().getDisplayMetrics().heightPixels / 4, Graphics.pxFromDp(this, 20), 0);
        _linLayContentWrapper.addView(_textViewEmptyCatalog);
      } else {
        refreshCountsBlock(_linLayCountsBlock, sortedContactList, sortedGroupList);
        // First non-empty level for this layout: build the recycler, controller, adapter and
        // scroll listener.
        if (_adapter == null) {
          int[] wh = Graphics.getDisplayWidthHeightPx(this);
          // очистка слушателей прокрутки
          if (_recycler != null) {
            // Listeners are removed from an earlier recycler before a new one replaces it.
            _recycler.clearOnScrollListeners();
          }
          // инициализация recyclerView
          LayoutInflater mLayoutInflater = LayoutInflater.from(this);
          // Inflated with no parent; it is attached below with addView.
          _recycler = (RecyclerView) mLayoutInflater.inflate(R.layout.vertical_recycler_view, null);
          _recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
          // инициализация данных и самого едапатера
          _recycleViewUIController = new RecycleViewUIController(this);
          // The adapter draws through the controller; this activity is its item listener.
          _adapter = new RecyclerAdapter(_recycleViewUIController, Arrays.asList(mixedGroupAndContactArray.toArray()), this);
          _adapter.setItemClickListener(this);
          // присоединяем едапатер к списку
          _recycler.setAdapter(_adapter);
          // добавляем контроллер прокрутки
          _recyclerScrollController = new RecycleViewScrollController();
          // The scroll controller is given the screen height in pixels.
          _recyclerScrollController.setScreenHeight(wh[1]);
          _recycler.addOnScrollListener(_recyclerScrollController);
          // форма окончательно
          _linLayContentWrapper.addView(_recycler);
        } else {
          // обновляем вьюшку списков
          _recycleViewUIController.refresh();
          // заменяем все элементы адаптера
          _adapter.replaceAllItems(Arrays.asList(mixedGroupAndContactArray.toArray()));
        }
      }

      // обновляем списки в диалере
      _viewFormDialer.formSortedLists();

      // меняем картинку для переключателя сортировки
      if (ascDesc.equals("asc"))
        _imgBtnSorting.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_sorting, null));
      else
        _imgBtnSorting.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_sorting_r, null));

    } catch (OutOfMemoryError e) {
      // Out-of-memory is caught apart from other errors so the user sees a dialog instead of only
      // a log entry.
      DLog.l(LogTypes.ERR, getClass().getSimpleName(), "reFillList", "1", e.getMessage(), e);
      new DialogUniverse(this._ui, R.drawable.ic_logo, getResources().getString(R.string.error), getResources().getString(R.string.err_catalog_outofmemory)).show();
    } catch (Exception e) {
      // Other failures are logged, and the screen keeps whatever was drawn before the failure.
      DLog.l(LogTypes.ERR, getClass().getSimpleName(), "reFillList", "2", e.getMessage(), e);
    }
  }

  // пересоздание кнопки диалера
  private void recreateDialerButton() {
    // Removes any existing dialer button and adds a new one from the current panel side, dialer
    // side and on/off preferences.
    int[] fabSide;
    int rightMargin, heights = Graphics.pxFromDp(this, 40);
    String predefSideFab = new PreferenceWork().getStringParamValue("switchBtnCatalogPanel_topbottom", "on");
    boolean onTopPanelSide = predefSideFab.equals("on");
    // "right" places the button bottom-right with a 20 dp right margin; any other value centers it
    // at the bottom.
    predefSideFab = new PreferenceWork().getStringParamValue("switchBtnDialerRight_onoff", "right");
    if (predefSideFab.equals("right")) {
      fabSide = new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT};
      rightMargin = Graphics.pxFromDp(this, 20);
    } else {
      fabSide = new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL};
      rightMargin = 0;
    }

    // With a top panel the bottom margin is 110 dp; otherwise it is twice 40 dp, 80 dp, clearing
    // the bottom panel. The button is 54 dp in size.
    if (_btnDialer != null) _relLayMain.removeView(_btnDialer);
    // это кнопка для старта диалера
    _btnDialer = _ui.createFloatingActionButton("btn_dialer", R.drawable.ic_dialerpad, ColorStateList.valueOf(_tm.colorBackground), Graphics.pxFromDp(this, 56 - 2), ImageView.ScaleType.CENTER_CROP, 5.0F, -2, -2, fabSide, this, 0, 0, rightMargin, onTopPanelSide ? Graphics.pxFromDp(this, 110) : heights * 2, 0, 0, 0, 0);
    // A hidden button is still added, so the next rebuild can remove it.
    predefSideFab = new PreferenceWork().getStringParamValue("switchBtnDialer_onoff", "on");
    _btnDialer.setVisibility(predefSideFab.equals("on") ? View.VISIBLE : View.GONE);
    _relLayMain.addView(_btnDialer);
  }

  // создает информационный блок над списком, состоящий из 2-х линий: текущая выбранная группа и разметка для счетчиков контактов и подгрупп в глубину
  private void refreshCountsBlock(LinearLayout target, List<Contact> contactList, List<Group> groupList) {
    // очищаем блок
    target.removeAllViews();

    // Формируем данные для разметки верхней информационной линии с тестом о текущей выбранной группе
    SQLiteWork sq = new SQLiteWork(Activity_Catalog.this);
    // The level shown is the first group argument; "-1" is the top level and is labelled with the
    // main group name.
    String cUniqId = selectionGrpsArgs[0];
    if (cUniqId.equals("-1")) {
      target.addView(createSeparatorForCurrentGroupName(getResources().getString(R.string.mainGroupName)));
    } else {
      // A missing group gives an empty name instead of an error.
      List<Group> groups = sq.getGroupList_Glob(new String[]{"uniqId"}, new String[]{cUniqId}, null, null);
      if (groups.size() > 0) {
        target.addView(createSeparatorForCurrentGroupName(groups.get(0).name));
      } else {
        target.addView(createSeparatorForCurrentGroupName(""));
      }
    }

    // формируем данные для счетчиков
    String countContacts = "?";
    // "?" marks a null list. With lists present, the shown counts are the rows at this level.
    String countGroups = groupList != null ? "" + groupList.size() : "?";
    if (contactList != null) countContacts = "" + contactList.size();

    String allGroups, allContacts;
    // Example text: "<groups label> - 2/5    <persons label> - 3/12", with this level's rows
    // before each slash and the whole subtree after it.
    if (cUniqId.equals("-1")) {
      // на уровне главной группы берем общие списки
      allGroups = String.valueOf(Constants.gl.size());
      allContacts = String.valueOf(Constants.cl.size());
    } else {
      // генерация всей ветки от текущей группы для формирования счетчиков
      sq.subGroupsAll.clear();
      sq.subContactsAll.clear();
      sq.calculateAllSubGroupsAndContacts(cUniqId);
      allGroups = String.valueOf(sq.subGroupsAll.size());
      allContacts = String.valueOf(sq.subContactsAll.size());
    }

    // формируем вьюшку сепаратора счетчиков
    target.addView(createSeparatorCounts(getResources().getString(R.string.groupTypeText) + " - " + countGroups + "/" + allGroups + "    " + getResources().getString(R.string.personTypeText) + " - " + countContacts + "/" + allContacts));
  }

  // красивый двухцветный заголовок списка
  private LinearLayout createSeparatorForCurrentGroupName(String currentGroupName) {
    // The label takes 40% of the display width. For example, 1080 px gives 432 px.
    int[] wh = Graphics.getDisplayWidthHeightPx(this);
    LinearLayout ll1 = _ui.createLinearLayout(0, 0, Gravity.START, wh[0]*4/10, -2, 0.0F, 0.0F, 0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1), 0, 0, 0, 0);
    ll1.addView(_ui.createTextView(getResources().getString(R.string.preCurrentGroupText) + " ", _tm.colorTextPre, 11.0F, 0, 2, -1.0F, -2, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, 0, 0));
    // Names longer than 16 characters are cut. Example: "Accounting department" becomes
    // "Accounting depar..".
    if (currentGroupName.length() > 16) { // обрезаем длинное имя группы
      currentGroupName = currentGroupName.substring(0, 16) + "..";
    }
    ll1.addView(_ui.createTextView(currentGroupName, _tm.colorDataMark, 11.0F, 1, 2, -1.0F, -2, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0, 0, 0));
    return ll1;
  }

  // разметка счетчиков текущего контекста
  private LinearLayout createSeparatorCounts(String countGroupsAndContacts) {
    // The counts line takes 60% of the display width. For example, 1080 px gives 648 px.
    int[] wh = Graphics.getDisplayWidthHeightPx(this);
    LinearLayout ll1 = _ui.createLinearLayout(0, 0, Gravity.START, wh[0] * 6 / 10, -2, 0.0F, 0.0F, 0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1), 0, 0, Graphics.pxFromDp(this, 4), 0);
    ll1.addView(_ui.createTextView(countGroupsAndContacts, _tm.colorDataLook, 11.0F, 0, 3, -1.0F, -1, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, 0, 0));
    return ll1;
  }

  // генерация кнопки панели меню
  private ImageView createPanelButton(int imgId, String name) {
    // Every panel button is 39 by 40 dp and uses this activity as its listener. The name passed is
    // the string onClick compares.
    return _ui.createClickImageView(name, "", "", "", "", "", null, imgId, Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1.0F, this, Graphics.pxFromDp(this, 39), Graphics.pxFromDp(this, 40), 0, 0, 0, 0, 0, 0, 0, 0);
  }

  // кнопка в основное меню - закрываем "дополнительное" меню и и все хедеры, если они включены
  private void closeAdditionalMenuAndCheckboxes() {
    // Returns the panel to READ mode. Hiding the checkboxes and clearing the maps leaves no
    // selection behind for another action to use.
    new VibrateSg(this).doVibrate(50L);
    _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
    _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
    _mainMenuRightMainBlock.setVisibility(View.VISIBLE);
    _mainMenuLeftAdditionalBlock.setVisibility(View.GONE);
    _mainMenuLeftMainBlock.setVisibility(View.VISIBLE);
    // сбрасываем свойство отображения чекбоксов и очищаем списки
    isCheckBoxesVisible = false;
    clearRefObjLists();
    // устанавливаем режим
    _mode = Mode.READ;
  }

  // настройка видимости блоков меню по текущему режиму
  private void setupMenuBlocks() {
    // Applies the stored _mode after a build. READ shows the main blocks, ACTION the action block
    // and EDIT the edit block, with the select-all side in both selection modes.
    switch(_mode) {
      case READ:
        _mainMenuLeftMainBlock.setVisibility(View.VISIBLE);
        _mainMenuRightMainBlock.setVisibility(View.VISIBLE);
        _mainMenuLeftAdditionalBlock.setVisibility(View.GONE);
        _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
        _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
        break;
      case ACTION:
        _mainMenuLeftMainBlock.setVisibility(View.GONE);
        _mainMenuRightMainBlock.setVisibility(View.GONE);
        _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
        _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
        _mainMenuRightAdditionActionBlock.setVisibility(View.VISIBLE);
        break;
      case EDIT:
        _mainMenuLeftMainBlock.setVisibility(View.GONE);
        _mainMenuRightMainBlock.setVisibility(View.GONE);
        _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
        _mainMenuRightAdditionalBlock.setVisibility(View.VISIBLE);
        _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
        break;
    }
  }

  /**
   * Clears only the selection maps; the all-items maps stay. Refreshing the adapter redraws every
   * checkbox unchecked.
   */
  private void clearRefObjLists() {
    // очищаем списки для хранения ид выбранных групп и контактов для их редактирования.
    Activity_Catalog.selectedGroupsData.clear();
    Activity_Catalog.selectedContactsData.clear();
    // обновляем список (с тем что что в нем только сняты галки выбора, а данные все еще остались)
    if (this._adapter != null) this._adapter.refresh();
  }

  // активация режима редактирования
  private void enableEditableMode() {
    // Does nothing when selection mode is already on, so switching from action to edit mode needs
    // the close button first.
    if (Activity_Catalog.isCheckBoxesVisible == false) {
      new VibrateSg(Activity_Catalog.this).doVibrate(50L);
      // Устанавливаем состояние отображения чекбоксов и чистим списки
      Activity_Catalog.isCheckBoxesVisible = true;
      clearRefObjLists();
      // переключаем блоки меню
      _mainMenuLeftMainBlock.setVisibility(View.GONE);
      _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
      _mainMenuRightMainBlock.setVisibility(View.GONE);
      _mainMenuRightAdditionalBlock.setVisibility(View.VISIBLE);
      _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
      // снимаем галку с главного (у правого) хедера всех чекбоксов так как режим только-только стартовал
      _chkBox_all.setChecked(false);
      // устанавливаем режим
      _mode = Mode.EDIT;
    }
  }

  // активация режима показа меню действий
  private void enableActionMode() {
    // Same guard as edit mode; only the right-hand block shown differs.
    if (Activity_Catalog.isCheckBoxesVisible == false) {
      new VibrateSg(Activity_Catalog.this).doVibrate(50L);
      // Устанавливаем состояние отображения чекбоксов и чистим списки
      Activity_Catalog.isCheckBoxesVisible = true;
      clearRefObjLists();
      // переключаем блоки меню
      _mainMenuLeftMainBlock.setVisibility(View.GONE);
      _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
      _mainMenuRightMainBlock.setVisibility(View.GONE);
      _mainMenuRightAdditionActionBlock.setVisibility(View.VISIBLE);
      _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
      // снимаем галку с главного (у правого) хедера всех чекбоксов так как режим только-только стартовал
      _chkBox_all.setChecked(false);
      // устанавливаем режим
      _mode = Mode.ACTION;
    }
  }

  // Звоним на телефон.
  private void callPhone() {
    // Делаем вызов на номер через интент; символ # кодируем.
    try {
      // "#" is encoded because in a URI it would begin a fragment and cut the number short. Any
      // failure, such as no app to handle the call, is shown as a toast.
      Intent intent = new Intent(Intent.ACTION_CALL);
      intent.setData(Uri.parse("tel:" + phoneToCall.replace("#", Uri.encode("#"))));
      startActivity(intent);
    } catch (Exception e) {
      _ui.toast(getResources().getString(R.string.ac_noability_tocall), true);
      DLog.l(LogTypes.WARN, getClass().getSimpleName(), "callPhone", "0", e.getMessage(), e);
    }
  }

  // Удаление одного контакта из телефона в фоновом потоке
  private void deleteContact() {
    // Runs on a plain thread with whatever contactToDelFromPhone holds when the thread starts.
    Thread thread = new Thread(() -> {
      PhoneContactsWork pcw = new PhoneContactsWork(this);
      pcw.deleteContact(contactToDelFromPhone);
    });
    thread.start();
  }

  // Удаление одного и больше контактов из телефона в фоновом потоке
  private void deleteContacts() {
    // Runs the list delete off the UI thread; the list comes from the field set before the
    // permission check.
    Thread thread = new Thread(() -> {
      PhoneContactsWork pcw = new PhoneContactsWork(this);
      pcw.deleteContacts(_contactsToDelFromPhone);
    });
    thread.start();
  }

  // удаляет, добавляет и обновляет контакты в телефоне по подготовленным спискам
  private void deleteDuplicatedContacts() {
    // Deletes, then adds, then updates, in that order. The four lists are replaced with empty ones
    // only after all three loops finish, so an exception leaves them filled.
    Thread thread = new Thread(() -> {
      try {
        PhoneContactsWork pcw = new PhoneContactsWork(this);

        for (Contact c : _contactsToDelFromPhone) {
          pcw.deleteContact(c);
        }
        for (Contact c : _contactsToAddToPhone) {
          pcw.copyContact(c, null);
        }
        for (int i = 0; i < _contactsToUpdateInPhone.size(); i++) {
          Contact _updatedContact = _contactsToUpdateInPhone.get(i); // новое значение
          Contact _originContact = _contactsOriginToUpdateInPhone.get(i); // исходное значение для поиска в телефоне
          pcw.copyContact(_updatedContact, _originContact);
        }
        // очищаем списки
        _contactsToDelFromPhone = new ArrayList<>();
        _contactsToAddToPhone = new ArrayList<>();
        _contactsToUpdateInPhone = new ArrayList<>();
        _contactsOriginToUpdateInPhone = new ArrayList<>();
      } catch (Exception e) {
        DLog.l(LogTypes.ERR, getClass().getSimpleName(), "deleteDuplicatedContacts", "1", e.getMessage(), e);
      }
    });
    thread.start();
  }

  // апдейтит контакт в телефоне
  private void updateContact() {
    // Nothing is written when no contact was stored; the origin may be null.
    Thread thread = new Thread(() -> {
      if (_contactToUpdate != null) { // обновляем, только если контакт задан
        PhoneContactsWork pcw = new PhoneContactsWork(this);
        pcw.copyContact(_contactToUpdate, _contactOriginToUpdate);
      }
    });
    thread.start();
  }

  // Апдейтит контакт в телефоне под объединяющим именем и удаляет объединенные
  private void mergeContacts() {
    // The merged contact is written over the phone entry found through its pre-merge copy, and
    // then the merged-away contacts are deleted.
    Thread thread = new Thread(() -> {
      PhoneContactsWork pcw = new PhoneContactsWork(this);
      pcw.copyContact( _contactToUpdate, _contactOriginToUpdate);
      pcw.deleteContacts(_contactsToDelFromPhone);
    });
    thread.start();
  }

    //копировать все контакты с телефона в каталог
    public void copyAllContactsFromTel(){
        // Two phases: read the phone's groups and contacts with a progress line, then write new
        // and newer items into the catalog under a spinner. Both phases run off the UI thread.
        progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        progress.setText(getResources().getString(R.string.ac_progress_copycntfrom_title));
        progress.show();
        new Thread(()->{
            PhoneContactsWork pcWork = new PhoneContactsWork(this);
            // Returns {groups, contacts} or null; the progress dialog is passed in for reporting.
            final Object[] objects = pcWork.importGroupsAndContactsFromTel(progress);

            runOnUiThread(()->{
                // A null result only shows a toast; nothing is written.
                if(objects == null){
                    _ui.toast(getResources().getString(R.string.null_phones_list), false);
                } else {
                    List<PhoneGroup> phoneGroups = (List<PhoneGroup>) objects[0];
                    final int groupsAll = phoneGroups.size();

                    List<PhoneContact> phoneContacts = (List<PhoneContact>) objects[1];
                    final int contactsAll = phoneContacts.size();


                    // A new spinner replaces the progress-line dialog in the static field for the
                    // write phase.
                    progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                    progress.setText(getResources().getString(R.string.ac_progress_cnttoapp_title));
                    progress.show();

                    new Thread(()->{

                        final SQLiteWork sqLiteWork = new SQLiteWork(Activity_Catalog.this);

                        int groupsNewAll = 0;
                        int groupsAdded = 0;
                        int groupsErrors = 0;

                        // Перебираем группы телефона
                        Map<String, Group> groupsMap = new HashMap<>();//ключ: PhoneGroup.id
                        // Only phone groups not yet in the catalog are inserted. groupsMap links
                        // the phone id to the new group so contacts can be placed in it.
                        for(PhoneGroup phoneGroup : phoneGroups){

                            if(!phoneGroup.isExistInAppCatalog){

                                groupsNewAll++;
                                // New groups go to the top level "-1".
                                final Group group = pcWork.convertPhoneGroupToAppGroup(phoneGroup, "-1");
                                // -1 from the insert counts as an error, and that group is left
                                // out of groupsMap.
                                if(sqLiteWork.insertNewGroupWithGlobal(group) == -1){
                                    groupsErrors++;
                                } else {
                                    groupsAdded++;
                                    groupsMap.put(phoneGroup.id, group);
                                }
                            }
                        }

                        int contactsNewAll = 0;
                        int contactsAdded = 0;
                        int contactsAddErrors = 0;
                        int contactsExist = 0;
                        int contactsUpdated = 0;
                        int contactsUpdateErrors = 0;

                        // Перебираем контакты телефона
                        List<String> parentGrpThisContactUniqIds = new ArrayList<>();
                        // Contacts with no linked catalog contact are inserted; linked ones may be
                        // updated.
                        for(PhoneContact phoneContact : phoneContacts){
                            if(phoneContact.relatedContact == null){
                                contactsNewAll++;
                                // формируем список uniqId родительских групп для текущего создаваемого контакта
                                parentGrpThisContactUniqIds.clear();
                                // Example: a contact in phone groups P1 (newly inserted as G1) and
                                // P2 (already in the catalog) gets only G1. A contact in no group,
                                // or only in existing ones, goes to "-1".
                                if(phoneContact.groups.size() == 0){
                                    parentGrpThisContactUniqIds.add("-1");
                                } else {
                                    for(PhoneGroup phoneGroup : phoneContact.groups){
                                        if(groupsMap.containsKey(phoneGroup.id)){
                                            final Group relationGroup = groupsMap.get(phoneGroup.id);
                                            if(relationGroup != null)
                                                parentGrpThisContactUniqIds.add(relationGroup.uniqId);
                                        }
                                    }
                                    if(parentGrpThisContactUniqIds.size() == 0){
                                        parentGrpThisContactUniqIds.add("-1");
                                    }
                                }
                                final Contact contact = pcWork.convertPhoneContactToAppContact(phoneContact, parentGrpThisContactUniqIds);
                                if(sqLiteWork.insertNewContactWithGlobal(contact) == -1){
                                    contactsAddErrors++;
                                } else {
                                    contactsAdded++;
                                }
                            } else {
                                contactsExist++;
                                //если дата редактирования телефонного контакта больше даты редактирования контакта каталога,
                                // то обновляем все поля контакта каталога телефонными данными.
                                //иначе не трогаем связанный контакт каталога
                                if(phoneContact.dateEdit > phoneContact.relatedContact.dateEdit){
                                    final Contact updateAppContactFromPhoneContact = pcWork.updateAppContactFromPhoneContact(phoneContact);
                                    if(sqLiteWork.updateOneContactWithGlobal(updateAppContactFromPhoneContact) == -1){
                                        contactsUpdateErrors++;
                                    } else {
                                        contactsUpdated++;
                                    }
                                }
                            }
                        }


                        //удаление скопированных файлов из временной папки
                        FileWork.deleteAllFilesInDir(Constants.pathToTmpDir(Activity_Catalog.this));


                        // Lambdas can only capture effectively final locals, so the counters are
                        // copied first.
                        final int finalGroupsAll = groupsAll;
                        final int finalGroupsNewAll = groupsNewAll;
                        final int finalGroupsAdded = groupsAdded;
                        final int finalGroupsErrors = groupsErrors;
                        final int finalContactsNewAll = contactsNewAll;
                        final int finalContactsAdded = contactsAdded;
                        final int finalContactsAddErrors = contactsAddErrors;
                        final int finalContactsExist = contactsExist;
                        final int finalContactsUpdated = contactsUpdated;
                        final int finalContactsUpdateErrors = contactsUpdateErrors;
                        runOnUiThread(()-> {
                            progress.close();
                            reFillList();

                            // Eleven values in this order fill the import result string's format
                            // arguments: groups total, new, added, errors, then contacts total,
                            // new, added, add errors, existing, updated, update errors.
                            Integer[] importResult = {
                                    finalGroupsAll
                                    , finalGroupsNewAll
                                    , finalGroupsAdded
                                    , finalGroupsErrors
                                    , contactsAll
                                    , finalContactsNewAll
                                    , finalContactsAdded
                                    , finalContactsAddErrors
                                    , finalContactsExist
                                    , finalContactsUpdated
                                    , finalContactsUpdateErrors
                            };

                            //диалог результата импорта
                            DialogUniverse dialog = new DialogUniverse(_ui
                                    , R.drawable.ic_copy_contacts_from_tel
                                    , getResources().getString(R.string.dialog_import_result_title)
                                    , getResources().getString(R.string.dialog_import_result_content, importResult));
                            // setContentTextAlignment is given 2 for the result text.
                            dialog.setContentTextAlignment(2);
                            dialog.show();
                        });
                    }).start();
                }
            });
        }).start();

    }

    //скопировать все контакты каталога в телефон
    public void copyAllContactsToTel(){
        // Copies every catalog contact to the phone on a worker thread and shows how many
        // succeeded and failed.
        progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        progress.setText(getResources().getString(R.string.progress_copy_contacts_title));
        progress.show();
        new Thread(()-> {

            try{

                //все контакты
                SQLiteWork sqLiteWork = new SQLiteWork(this);
                List<Contact> contacts = sqLiteWork.getContactList_Glob(null, null, null, null);
                if(contacts != null){
                    if(contacts.size() > 0){
                        int allCnt = contacts.size();
                        // The maximum equals the contact count, and each step reports i+1.
                        // Example: 3 contacts report 1, 2 and 3.
                        progress.setMax(allCnt);

                        int success = 0;
                        int error = 0;
                        PhoneContactsWork phoneContactsWork = new PhoneContactsWork(this);
                        for(int i=0; i<allCnt; i++){
                            // A false return from copyContact counts as an error, and the loop
                            // goes on.
                            if(phoneContactsWork.copyContact(contacts.get(i), null)){
                                success++;
                            } else {
                                error++;
                            }
                            progress.setProgress(i+1);
                        }

                        int finalSuccess = success;
                        int finalError = error;
                        runOnUiThread(()-> {

                            //диалог результата экспорта
                            Integer[] exportResult = {
                                    allCnt
                                    , finalSuccess
                                    , finalError
                            };
                            DialogUniverse dialog = new DialogUniverse(_ui
                                    , R.drawable.ic_copy_contact_to_tel
                                    , getResources().getString(R.string.dialog_export_result_title)
                                    , getResources().getString(R.string.dialog_export_result_content, exportResult));
                            dialog.setContentTextAlignment(2);
                            dialog.show();

                        });

                    } else {
                        // With no contacts, only a toast is shown.
                        runOnUiThread(()-> _ui.toast(getResources().getString(R.string.no_contacts_to_export), true));
                    }
                }

            } catch (Exception e){
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "copyAllContactsToTel", "1", e.getMessage(), e);
            } finally {
                // The dialog closes on success, on an empty catalog and on an exception.
                progress.close();
            }
        }).start();
    }

    //скопировать выбранные контакты в телефон
    public void copySelectedContactsToTel(){
        // Collects the selected contacts and every contact nested in the selected groups, removes
        // repeats, and copies the result to the phone.
        progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        progress.setText(getResources().getString(R.string.progress_copy_contacts_title));
        progress.show();
        new Thread(() -> {

            try{

                //удаляем возможные повторы контактов
                List<Contact> allContactsAnyway = new ArrayList<>();//все контакты любым образом
                List<Contact> allContactsNoRepeats = new ArrayList<>();//"   отфильтрованные
                //вытаскиваем контакты из выбраных по отдельности, и из каждой выбраной группы
                for(Map.Entry<String, ReferObject> referObjectEntry : selectedContactsData.entrySet()){
                    final Contact contact = Constants.cl_Get_Uniq(referObjectEntry.getKey());
                    if(contact != null) allContactsAnyway.add(contact);
                }
                //вытаскиваем контакты из групп
                SQLiteWork sqLiteWork = new SQLiteWork(this);
                // The accumulator fields are reset before getAllSubUniqId adds to them, and reset
                // again afterwards.
                sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
                for(Map.Entry<String, ReferObject> referObjectEntry : selectedGroupsData.entrySet()){
                    sqLiteWork.getAllSubUniqId(referObjectEntry.getKey());
                }
                for(String contactUniqId : sqLiteWork._allSubContactsUniqId){
                    final Contact contact = Constants.cl_Get_Uniq(contactUniqId);
                    if(contact != null) allContactsAnyway.add(contact);
                }
                sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
                // Repeats are removed by uniqId. Example: contact C selected directly and also
                // inside selected group G appears twice before this loop and once after it.
                all: for(Contact contactAnyway : allContactsAnyway){
                    for(Contact contactNoRepeats : allContactsNoRepeats){
                        if(contactAnyway.uniqId.equals(contactNoRepeats.uniqId)) continue all;
                    }
                    allContactsNoRepeats.add(contactAnyway);
                }

                // When nothing is left to copy, the only visible result is the progress dialog
                // closing.
                if(allContactsNoRepeats.size() > 0){
                    int allCnt = allContactsNoRepeats.size();
                    progress.setMax(allCnt);

                    int success = 0;
                    int error = 0;
                    PhoneContactsWork phoneContactsWork = new PhoneContactsWork(this);
                    for(int i=0; i<allCnt; i++){
                        if(phoneContactsWork.copyContact(allContactsNoRepeats.get(i), null)){
                            success++;
                        } else {
                            error++;
                        }
                        progress.setProgress(i+1);
                    }

                    int finalSuccess = success;
                    int finalError = error;
                    runOnUiThread(()-> {

                        //диалог результата экспорта
                        Integer[] exportResult = {
                                allCnt
                                , finalSuccess
                                , finalError
                        };
                        DialogUniverse dialog = new DialogUniverse(_ui
                                , R.drawable.ic_action_export_cnts_togadget
                                , getResources().getString(R.string.dialog_export_result_title)
                                , getResources().getString(R.string.dialog_export_result_content, exportResult));
                        dialog.setContentTextAlignment(2);
                        dialog.show();

                    });

                }

            } catch (Exception e){
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "copySelectedContactsToTel", "1", e.getMessage(), e);
            } finally {
                progress.close();
            }
        }).start();
    }

    //копировать выбранные контакты в указанную группу
    private boolean copySelectedToGroup(String grpTargetUniqId){
        // Runs on a worker thread from the picker handler. It adds the target group to each
        // selected or nested contact without removing existing parents.
        try{

            //удаляем возможные повторы контактов
            List<Contact> allContactsAnyway = new ArrayList<>();//все контакты любым образом
            List<Contact> allContactsNoRepeats = new ArrayList<>();//"   отфильтрованные
            //вытаскиваем контакты из выбраных по отдельности, и из каждой выбраной группы
            for(Map.Entry<String, ReferObject> referObjectEntry : selectedContactsData.entrySet()){
                // Contacts missing from the cache are skipped silently.
                final Contact contact = Constants.cl_Get_Uniq(referObjectEntry.getKey());
                if(contact != null) allContactsAnyway.add(contact);
            }
            //вытаскиваем контакты из групп
            SQLiteWork sqLiteWork = new SQLiteWork(this);
            sqLiteWork._allSubContactsUniqId = new ArrayList<>();
            sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
            for(Map.Entry<String, ReferObject> referObjectEntry : selectedGroupsData.entrySet()){
                sqLiteWork.getAllSubUniqId(referObjectEntry.getKey());
            }
            for(String contactUniqId : sqLiteWork._allSubContactsUniqId){
                final Contact contact = Constants.cl_Get_Uniq(contactUniqId);
                if(contact != null) allContactsAnyway.add(contact);
            }
            sqLiteWork._allSubContactsUniqId = new ArrayList<>();
            sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
            all: for(Contact contactAnyway : allContactsAnyway){
                for(Contact contactNoRepeats : allContactsNoRepeats){
                    if(contactAnyway.uniqId.equals(contactNoRepeats.uniqId)) continue all;
                }
                allContactsNoRepeats.add(contactAnyway);
            }


            //добавляем каждому выбранному контакту указанную группу, если в его parentGroups еще нет такой
            boolean isCopyError = false;
            // Contacts already in the target are left untouched. Example: C in {A} becomes {A, T},
            // while D already in {A, T} is not written.
            for(Contact oneC : allContactsNoRepeats){
                if(!oneC.isParentGroupExist(grpTargetUniqId)){
                    oneC.addToParentGroup(grpTargetUniqId);
                    if(sqLiteWork.updateOneContactWithGlobal(oneC) == -1) isCopyError = true;
                }
            }

            // False is returned on an exception or when an update failed.
            return !isCopyError;

        } catch (Exception e){
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "copySelectedToGroup", "1", e.getMessage(), e);
            return false;
        }
    }

    //переместить выбранные группы и контакты в указанную группу
    private boolean moveSelectedToGroup(String grpTargetUniqId){
        // Moves selected groups and contacts under the target group on a worker thread. It returns
        // true unless an exception occurs; the update results are not checked.
        try{

            SQLiteWork sqLiteWork = new SQLiteWork(this);
            //добавление рабочим группам нового родителя
            for(Map.Entry<String, ReferObject> workValuesEntry : selectedGroupsData.entrySet()){
                // A group is never made its own parent.
                if(grpTargetUniqId.equals(workValuesEntry.getKey()))continue;//чтобы группу не назначать родителем самой себя же

                // A group is skipped whenever isSubGroupExistInGroup_Uniq reports true for the
                // target and that group; otherwise its parent column is set to the target.
                if(!sqLiteWork.isSubGroupExistInGroup_Uniq(grpTargetUniqId, workValuesEntry.getKey())){
                    sqLiteWork.updateGroups(new String[]{"parentGrpUniqId"}
                            , new String[]{grpTargetUniqId}
                            , null
                            , null
                            , new String[]{"uniqId"}
                            , new String[]{workValuesEntry.getKey()});
                }
            }


            //добавление рабочим контактам нового родителя
            for(Map.Entry<String, ReferObject> worksEntry : selectedContactsData.entrySet()){
                // Contacts are moved with moveToParentGroupUniqId, and only the parent-list column
                // is rewritten.
                Contact contact = Constants.cl_Get_Uniq(worksEntry.getKey());
                if(contact != null){
                    contact.moveToParentGroupUniqId(grpTargetUniqId);
                    sqLiteWork.updateContacts(new String[]{"parentGrpUniqIds"}, new String[]{TypeStruct.ListToStr(contact.parentGrpUniqIds)}, null, null
                            , new String[]{"uniqId"}, new String[]{contact.uniqId});
                }
            }


            return true;

        } catch (Exception e){
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "moveSelectedToGroup", "1", e.getMessage(), e);
            return false;
        }
    }

    //комбинировать выбранные контакты в один просто
    private void mergeSelectedContactsToOne(){

        // Runs on the UI thread. It merges all selected contacts into the primary one in the
        // database, deletes the others, and then mirrors the change on the phone when enabled.
        List<Contact> selectedSourceContacts = new ArrayList<>();//контакты без первичного
        List<Contact> deletedSourceContacts = new ArrayList<>();
        Contact selectedPrimaryContact = null;//источник, в который присоединяются данные других


        //найдем первичный контакт и второстепенные контакты
        boolean containsErrorsInFoundContacts = false;
        // The entry with a non-null value is the primary and the rest are sources. One uniqId
        // missing from the cache ends the search as an error.
        Iterator<Map.Entry<String, ReferObject>> worksMapIterator = selectedContactsData.entrySet().iterator();
        while(worksMapIterator.hasNext()){
            Map.Entry<String, ReferObject> selectedEntry = worksMapIterator.next();
            Contact foundContact = Constants.cl_Get_Uniq(selectedEntry.getKey());
            if(foundContact == null){
                containsErrorsInFoundContacts = true;
                break;
            }
            if(selectedEntry.getValue() == null)
                selectedSourceContacts.add(foundContact);
            else
                selectedPrimaryContact = foundContact;
        }

        // With no marked entry, the first secondary contact becomes the primary.
        if(!containsErrorsInFoundContacts && selectedPrimaryContact == null && selectedSourceContacts.size() > 0)
            selectedPrimaryContact = selectedSourceContacts.remove(0);

        // Missing contacts or no primary abandon the merge, clearing the selection and reloading.
        if(containsErrorsInFoundContacts || selectedPrimaryContact == null) {
            _ui.toast(getResources().getString(R.string.something_wrong), true);

            //отчищаем данные выбора
            _chkBox_all.setChecked(false);
            clearRefObjLists();
            reFillList();
            return;
        }

        //объединяем данные
        List<Contact> allSelectedContacts = new ArrayList<>();
        // The primary comes first, so index 0 receives data from each source in turn.
        allSelectedContacts.add(selectedPrimaryContact);
        allSelectedContacts.addAll(selectedSourceContacts);
        // The same object as the primary, so the additions go straight into the primary contact.
        // The copy taken next keeps its pre-merge values for the phone lookup.
        Contact primaryMerged = allSelectedContacts.get(0);
        //копия первичного контакта до объединения
        final Contact contactBeforeMerging = allSelectedContacts.get(0).getClone();

        // Example: primary P with sources S1 and S2 runs P.addDataFrom(S1), then
        // P.addDataFrom(S2).
        for(int i=1; i<allSelectedContacts.size(); i++){
            primaryMerged.addDataFrom(allSelectedContacts.get(i));
        }

        SQLiteWork sqLiteWork = new SQLiteWork(this);
        boolean threadHasError = false;
        // The merged primary is updated first. If that update fails the loop stops, so no source
        // is deleted.
        for(int c=0; c<allSelectedContacts.size(); c++){
            if(c==0){
                //обновляем в бд первичный комбинированный, остальные удаляем
                if(sqLiteWork.updateOneContactWithGlobal(allSelectedContacts.get(c)) == -1){
                    threadHasError = true;
                    break;
                } else {
                    selectedPrimaryContact = allSelectedContacts.get(c);
                }
            } else {
                // A failed source delete is logged and the loop goes on with the rest.
                Object[] objArray = sqLiteWork.deleteContact_Uniq(allSelectedContacts.get(c).uniqId);
                if(!(boolean)objArray[0]){
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "mergeSelectedContactsToOne", "1", "Не удалось полностью или частично удалить Контакт с uniqId - "+allSelectedContacts.get(c).uniqId, null);
                    threadHasError = true;
                } else {
                    if(objArray[1] != null) deletedSourceContacts.add((Contact) objArray[1]);
                }
            }
        }

        // The phone is changed only when every database step succeeded and asynchronous copy is
        // enabled.
        if(threadHasError){
            _ui.toast(getResources().getString(R.string.something_wrong), true);
        } else if(PhoneContactsWork.isAsyncCopyEnabled(Activity_Catalog.this)){
            verifyPermissionsForMergeContacts(selectedPrimaryContact, contactBeforeMerging, deletedSourceContacts);
        }

        if(!threadHasError) _ui.toast(getResources().getString(R.string.success_merged), true);

        //отчищаем данные выбора
        _chkBox_all.setChecked(false);
        // Whatever the outcome, the selection is dropped and the level reloaded.
        clearRefObjLists();
        reFillList();
    }

    /**
     * Для работы с выбранным списком
     */

    private void mergeSelectedGroupsToOne(){
        // Merges the selected groups into one main group on a worker thread. Subgroups and
        // contacts of the merged groups move under it, and the merged groups are deleted.
        progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        progress.setText(getResources().getString(R.string.progress_merge_title));
        progress.show();

        new Thread(() -> {
            try{
                SQLiteWork sqLiteWork = new SQLiteWork(this);

                List<Group> groupsData = new ArrayList<>();
                List<Group> groupsData2 = new ArrayList<>();
                Group final_grp = null;
                // A group missing from the cache sets the main group to null and stops the search,
                // which abandons the merge.
                for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                    Group grp = Constants.gl_Get_Uniq(item.getKey());
                    if (grp == null) {
                        final_grp = null;
                        break;
                    }

                    if (item.getValue() == null){
                        groupsData2.add(grp);
                    }else {
                        final_grp = grp;
                    }
                }
                // With no marked entry and every group found, the first secondary group becomes
                // the main one.
                if (final_grp == null && !groupsData2.isEmpty() && groupsData2.size() == selectedGroupsData.size())
                    final_grp = groupsData2.remove(0);
                // The main group is first, followed by the groups merged into it.
                if (final_grp != null) {
                    groupsData.add(final_grp);
                    groupsData.addAll(groupsData2);
                }

                if (final_grp != null) {
                    // parentUniqIds collects the merged groups' ids, used to remove them from
                    // contacts and to delete them.
                    Group dataToMainEl = groupsData.get(0);
                    List<String> parentUniqIds = new ArrayList<>();
                    for (int i = 1; i < groupsData.size(); i++) {
                        Group grp = groupsData.get(i);
                        parentUniqIds.add(grp.uniqId);
                        dataToMainEl.addDataFrom(grp);
                    }
                    //Обновляем главную группу

                    //выдергиваем подгруппы и подконтакты для переноса вложенностей
                    List<Group> dChildsGrp = new ArrayList<>();
                    List<Contact> dChildsCont = new ArrayList<>();
                    // Children of the merged groups are read before those groups are deleted.
                    for (int i = 1; i < groupsData.size(); i++) {
                        Object[] resArr = sqLiteWork.getSubgroupsAndSubcontacts(groupsData.get(i).uniqId);
                        dChildsGrp.addAll((ArrayList<Group>) resArr[0]);
                        dChildsCont.addAll((ArrayList<Contact>) resArr[1]);
                    }

                    // Subgroups get the main group as their single parent.
                    for (int i = 0; i < dChildsGrp.size(); i++) {
                        dChildsGrp.get(i).parentGrpUniqId = dataToMainEl.uniqId;
                    }
                    // Example: a contact in {M2, X}, with M2 merged into M1, becomes {X, M1}.
                    for (int i = 0; i < dChildsCont.size(); i++) {
                        Contact cCont = dChildsCont.get(i);
                        cCont.deleteParentGroups(parentUniqIds);
                        cCont.addToParentGroup(dataToMainEl.uniqId);
                    }

                    //Обновляем элемент main данными
                    if (sqLiteWork.updateOneGroupWithGlobal(dataToMainEl) == -1) {
                        // Failures in the main update, the deletes and the child updates are only
                        // logged, and the merge goes on.
                        DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "1", "Не получилось обновить сведения об объединённой Группе", null);
                    }

                    //Удаляем все группы по uniqId, кроме main
                    for (String cprId : parentUniqIds) {
                        // The main group is not in parentUniqIds, so it is never deleted here.
                        if (!sqLiteWork.deleteGroup_Uniq(cprId)) {
                            DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "2", "Не получилось удалить Группу", null);
                        }
                    }

                    //Обновляем подгруппы
                    for (int i = 0; i < dChildsGrp.size(); i++) {
                        // Updated after the deletes; each child write is independent.
                        if (sqLiteWork.updateOneGroupWithGlobal(dChildsGrp.get(i)) == -1) {
                            DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "3", "Не получилось обновить сведения о подгруппе", null);
                        }
                    }

                    //Обновляем контакты
                    for (int i = 0; i < dChildsCont.size(); i++) {
                        // Contacts are written with their new parent lists one at a time.
                        if (sqLiteWork.updateOneContactWithGlobal(dChildsCont.get(i)) == -1) {
                            DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "4", "Не получилось обновить сведения о контакте", null);
                        }
                    }

                    // Success resets the selection and reloads, like the other bulk actions.
                    runOnUiThread(() -> {
                        _ui.toast(getResources().getString(R.string.success_merged), true);
                        _chkBox_all.setChecked(false);
                        clearRefObjLists();
                        reFillList();
                    });
                }else{
                    runOnUiThread(() -> {
                        _ui.toast(getResources().getString(R.string.something_wrong), true);
                        _chkBox_all.setChecked(false);
                        clearRefObjLists();
                        reFillList();
                    });
                }
            } catch (Exception e) {
                DLog.l(ERR, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "1", e.getMessage(), e);
                // Some records may already have changed, so the list is reloaded with the error.
                runOnUiThread(() -> {
                    _ui.toast(getResources().getString(R.string.something_wrong), true);
                    _chkBox_all.setChecked(false);
                    clearRefObjLists();
                    reFillList();
                });
            } finally {
                // This closes the dialog on success, on abandonment and on exception alike.
                progress.close();
            }
        }).start();
    }

    /**
     * Collects phone numbers on a worker thread. withSubItems adds nested groups and contacts;
     * allInArray takes every number instead of only the default one.
     */
    public void sendSmsToSelected(boolean withSubItems, boolean allInArray) {
        if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
            _ui.toast(getResources().getString(R.string.noSelectedInListToSend), true);
            return;
        }

        progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        progress.setText(getResources().getString(R.string.progress_load_data));
        progress.show();

        new Thread(() -> {
           try {
               // Numbers are gathered with repeats and deduplicated at the end.
               List<String> resList = new ArrayList<>();
               //По всем контактам
               for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
                   Contact cont = Constants.cl_Get_Uniq(item.getKey());
                   if (cont != null){
                       // Without allInArray only the default SMS number is used, and an empty one
                       // is skipped.
                       if (allInArray){
                           resList.addAll(cont.getPhonesNumArrayForSms());
                       }else{
                           String stPhone = cont.getDefaultPhoneNumForSms();
                           if (!stPhone.equals("")) {
                               resList.add(stPhone);
                           }
                       }
                   }
               }

               //добавляем с вложенностями
               if (withSubItems) {

                   //Добавляем телефоны отмеченных групп
                   for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                       // With nesting on, the selected groups' own numbers are added first.
                       Group grp = Constants.gl_Get_Uniq(item.getKey());
                       if (grp != null) {
                           if (allInArray){
                               resList.addAll(grp.getPhonesNumArrayForSms());
                           }else{
                               String stPhone = grp.getDefaultPhoneNumForSms();
                               if (!stPhone.equals("")) {
                                   resList.add(stPhone);
                               }
                           }
                       }
                   }

                   //собираем uniqId всех вложенных элементов
                   SQLiteWork sqLiteWork = new SQLiteWork(this);
                   // The accumulator lists are reset, filled for each selected group, and then
                   // walked.
                   sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                   sqLiteWork._allSubGroupsUniqId = new ArrayList<>();

                   for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                       sqLiteWork.getAllSubUniqId(item.getKey());
                   }

                   //добавляем телефоны вложенных групп и контактов
                   for (String gprUniq : sqLiteWork._allSubGroupsUniqId) {
                       // Numbers of every nested group.
                       Group grp = Constants.gl_Get_Uniq(gprUniq);
                       if (grp != null) {
                           if (allInArray){
                               resList.addAll(grp.getPhonesNumArrayForSms());
                           }else{
                               String stPhone = grp.getDefaultPhoneNumForSms();
                               if (!stPhone.equals("")) {
                                   resList.add(stPhone);
                               }
                           }
                       }
                   }
                   // Numbers of every nested contact.
                   for (String contUniq : sqLiteWork._allSubContactsUniqId) {
                       Contact cont = Constants.cl_Get_Uniq(contUniq);
                       if (cont != null) {
                           if (allInArray){
                               resList.addAll(cont.getPhonesNumArrayForSms());
                           }else{
                               String stPhone = cont.getDefaultPhoneNumForSms();
                               if (!stPhone.equals("")) {
                                   resList.add(stPhone);
                               }
                           }
                       }
                   }

                   // The SQLiteWork accumulators are emptied once they have been read.
                   sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                   sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
               }else{
                   //Добавлям телефоны для отмеченных групп, без вложенных подгрупп и контактов
                   for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                       Group grp = Constants.gl_Get_Uniq(item.getKey());
                       if (grp != null) {
                           if (allInArray){
                               resList.addAll(grp.getPhonesNumArrayForSms());
                           }else{
                               String stPhone = grp.getDefaultPhoneNumForSms();
                               if (!stPhone.equals("")) {
                                   resList.add(stPhone);
                               }
                           }
                       }
                   }
               }

               //формируем список уникальных тел.
               Set<String> uniqPhones = new HashSet<>(resList);
               // Example: contacts A and B both have "111" and C has "222", so the set holds "111"
               // and "222". An empty set shows a toast instead of opening an app.
               if (uniqPhones.size() > 0){
                   // The chooser must be opened on the UI thread.
                   runOnUiThread(() -> openIntentForSms(uniqPhones));
               }else{
                   runOnUiThread(() -> _ui.toast(getResources().getString(R.string.empty_phone_list_select), true));
               }
            } catch (Exception e) {
               DLog.l(ERR, this.getClass().getSimpleName(), "sendSmsToSelected", "1", e.getMessage(), e);
            } finally {
               // The progress dialog closes whether or not an app opens.
               progress.close();
            }
        }).start();
    }
    /**
     * All numbers go into one smsto: URI joined by ";". For example {"111","222"} gives
     * "smsto:111;222", in set iteration order.
     */
    private void openIntentForSms(Set<String> phones) {
        //отправляем стандартным способом.
        _intent = new Intent(Intent.ACTION_SENDTO);
        _intent.setData(Uri.parse("smsto:"+ StringUtils.join(phones, ";")));
        _intent.putExtra("sms_body", "");

        // Without a handler, a toast replaces the chooser.
        if(_intent.resolveActivity(getPackageManager()) != null){
            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
        }else{
            _ui.toast(getResources().getString(R.string.no_sms_clients), false);
        }
    }

    /**
     * Same collection as SMS, for email addresses; the local named stPhone holds an address.
     */
    public void sendEmailToSelected(boolean withSubItems, boolean allInArray) {
        if (selectedGroupsData.size() == 0 && selectedContactsData.size() == 0) {
            _ui.toast(getResources().getString(R.string.noSelectedInListToSend), true);
            return;
        }

        progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        progress.setText(getResources().getString(R.string.progress_load_data));
        progress.show();

        new Thread(() -> {
            try {
                List<String> resList = new ArrayList<>();
                //По всем контактам
                for (Map.Entry<String, ReferObject> item : selectedContactsData.entrySet()) {
                    Contact cont = Constants.cl_Get_Uniq(item.getKey());
                    if (cont != null){
                        if (allInArray){
                            resList.addAll(cont.getEmailsArrayForSend());
                        }else{
                            String stPhone = cont.getDefaultEmailNum();
                            if (!stPhone.equals("")) {
                                resList.add(stPhone);
                            }
                        }
                    }
                }

                //добавляем с вложенностями
                if (withSubItems) {

                    //Добавляем адреса отмеченных групп
                    for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                        Group grp = Constants.gl_Get_Uniq(item.getKey());
                        if (grp != null) {
                            if (allInArray){
                                resList.addAll(grp.getEmailsArrayForSend());
                            }else{
                                String stPhone = grp.getDefaultEmailNum();
                                if (!stPhone.equals("")) {
                                    resList.add(stPhone);
                                }
                            }
                        }
                    }

                    //собираем uniqId всех вложенных элементов
                    SQLiteWork sqLiteWork = new SQLiteWork(this);
                    sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                    sqLiteWork._allSubGroupsUniqId = new ArrayList<>();

                    for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                        sqLiteWork.getAllSubUniqId(item.getKey());
                    }

                    //добавляем адреса вложенных групп и контактов
                    for (String gprUniq : sqLiteWork._allSubGroupsUniqId) {
                        Group grp = Constants.gl_Get_Uniq(gprUniq);
                        if (grp != null) {
                            if (allInArray){
                                resList.addAll(grp.getEmailsArrayForSend());
                            }else{
                                String stPhone = grp.getDefaultEmailNum();
                                if (!stPhone.equals("")) {
                                    resList.add(stPhone);
                                }
                            }
                        }
                    }
                    for (String contUniq : sqLiteWork._allSubContactsUniqId) {
                        Contact cont = Constants.cl_Get_Uniq(contUniq);
                        if (cont != null) {
                            if (allInArray){
                                resList.addAll(cont.getEmailsArrayForSend());
                            }else{
                                String stPhone = cont.getDefaultEmailNum();
                                if (!stPhone.equals("")) {
                                    resList.add(stPhone);
                                }
                            }
                        }
                    }

                    sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                    sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
                }else{
                    //Добавляем адреса для отмеченных групп, без вложенных подгрупп и контактов
                    for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                        Group grp = Constants.gl_Get_Uniq(item.getKey());
                        if (grp != null) {
                            if (allInArray){
                                resList.addAll(grp.getEmailsArrayForSend());
                            }else{
                                String stPhone = grp.getDefaultEmailNum();
                                if (!stPhone.equals("")) {
                                    resList.add(stPhone);
                                }
                            }
                        }
                    }
                }

                //формируем список уникальных адресов
                Set<String> uniqEmails = new HashSet<>(resList);
                if (uniqEmails.size() > 0){
                    runOnUiThread(() -> openIntentForEmail(uniqEmails));
                }else{
                    runOnUiThread(() -> _ui.toast(getResources().getString(R.string.empty_email_list_select), true));
                }
            } catch (Exception e) {
                DLog.l(ERR, this.getClass().getSimpleName(), "sendEmailToSelected", "1", e.getMessage(), e);
            } finally {
                progress.close();
            }
        }).start();
    }
    /**
     * All addresses go into one mailto: URI joined by ";". For example {"a@x","b@y"} gives
     * "mailto:a@x;b@y".
     */
    private void openIntentForEmail(Set<String> emails) {
        //отправляем стандартным способом.
        _intent = new Intent(Intent.ACTION_SENDTO);
        _intent.setData(Uri.parse("mailto:"+ StringUtils.join(emails, ";")));
        _intent.putExtra(Intent.EXTRA_SUBJECT, "");

        if(_intent.resolveActivity(getPackageManager()) != null){
            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
        }else{
            _ui.toast(getResources().getString(R.string.no_email_clients), false);
        }
    }

    /**
     * Для работы с Контактами
     */
    private void verifyPermissionsGeneral(){
        // Notification permission exists only from API 33; older versions skip the request.
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                //Уведомления
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 9);
                }
            } catch (Exception e) {
                DLog.l(ERR, this.getClass().getSimpleName(), "verifyPermissionsGeneral", "1", e.getMessage(), e);
            }
        }
    }
    /**
     * The number is stored first because a granted request resumes in onRequestPermissionsResult,
     * which calls callPhone without arguments.
     */
    public void verifyPermissionsForCall(String phoneNum){
        phoneToCall = phoneNum;
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 4);
            } else {
                callPhone();
            }
        } catch (Exception e) {
            DLog.l(ERR, this.getClass().getSimpleName(), "verifyPermissionsForCall", "2", e.getMessage(), e);
        }
    }
    /**
     * The contact is stored before the check. Type 3 tells the shared code 8 which action to
     * resume.
     */
    public void verifyPermissionsForDeleteContact(Contact cont){
        contactToDelFromPhone = cont;
        try{
            int hasReadContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int hasWriteContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED && hasWriteContactPermission == PackageManager.PERMISSION_GRANTED) {
                deleteContact();
            } else {
                //действие запущено 3-м способом + permission
                typeOfContactsRequest = 3;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        8);
            }

        }
        catch (Exception e)
        {
            DLog.l(ERR, this.getClass().getSimpleName(),"verifyPermissionsForDeleteContact","1", e.getMessage(), e);
        }
    }
    /**
     * The list is stored before the check; type 4 selects the list delete when code 8 returns.
     */
    public void verifyPermissionsForDeleteContacts(List<Contact> cList){
        _contactsToDelFromPhone = cList;
        try{
            int hasReadContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int hasWriteContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED && hasWriteContactPermission == PackageManager.PERMISSION_GRANTED) {
                deleteContacts();
            } else {
                typeOfContactsRequest = 4;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        8);
            }

        }
        catch (Exception e)
        {
            DLog.l(ERR, this.getClass().getSimpleName(),"verifyPermissionsForDeleteContacts","1", e.getMessage(), e);
        }
    }
    /**
     * All four lists are stored before the check and resumed under code 10. This path leaves
     * typeOfContactsRequest unchanged.
     */
    public void verifyPermissionsForDeleteDuplicatedContacts(List<Contact> cListForDel,
                                                             List<Contact> cListForAdd,
                                                             List<Contact> cListForUpdate,
                                                             List<Contact> cListForUpdateOrigin){
        _contactsToDelFromPhone = cListForDel;
        _contactsToAddToPhone = cListForAdd;
        _contactsToUpdateInPhone = cListForUpdate;
        _contactsOriginToUpdateInPhone = cListForUpdateOrigin;

        try{
            int hasReadContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int hasWriteContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED && hasWriteContactPermission == PackageManager.PERMISSION_GRANTED) {
                deleteDuplicatedContacts();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        10);
            }

        }
        catch (Exception e)
        {
            DLog.l(ERR, this.getClass().getSimpleName(),"verifyPermissionsForDeleteDuplicatedContacts","1", e.getMessage(), e);
        }

    }

    /**
     * Import needs both contacts permissions here; the resumed code 6 accepts either one.
     */
    public void verifyPermissionsForReadContacts()
    {
        try {
            int PermissionStatusR = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS);
            int PermissionStatusW = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CONTACTS);

            if (PermissionStatusR == PackageManager.PERMISSION_GRANTED
                    && PermissionStatusW == PackageManager.PERMISSION_GRANTED) {
                copyAllContactsFromTel();
            } else {
                typeOfContactsRequest = 1;
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        6);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(),
                    "verifyPermissionsForReadContacts", "1", ex.getMessage(), ex);
        }
    }

    /**
     * Stores the contact pair and resumes with updateContact, directly or under code 11.
     */
    public void verifyPermissionsForWriteContact(Contact contactToUpdate, Contact contactOriginToUpdate)
    {
        _contactToUpdate = contactToUpdate;
        _contactOriginToUpdate = contactOriginToUpdate;
        try {
            int PermissionStatusR = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS);
            int PermissionStatusW = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CONTACTS);

            if (PermissionStatusR == PackageManager.PERMISSION_GRANTED
                    && PermissionStatusW == PackageManager.PERMISSION_GRANTED) {
                updateContact();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        11);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(),
                    "verifyPermissionsForWriteContact", "1", ex.getMessage(), ex);
        }
    }

    /**
     * Type 2 makes code 8 resume with copying every catalog contact to the phone.
     */
    public void verifyPermissionsForWriteContacts()
    {
        try {
            int PermissionStatusR = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS);
            int PermissionStatusW = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CONTACTS);

            if (PermissionStatusR == PackageManager.PERMISSION_GRANTED
                    && PermissionStatusW == PackageManager.PERMISSION_GRANTED) {
                copyAllContactsToTel();
            } else {
                typeOfContactsRequest = 2;
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        8);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(),
                    "verifyPermissionsForWriteContacts", "1", ex.getMessage(), ex);
        }
    }

    /**
     * Stores the merged contact, its pre-merge copy and the phone contacts to delete, then resumes
     * under code 12.
     */
    public void verifyPermissionsForMergeContacts(Contact contactToUpdate, Contact contactOriginToUpdate, List<Contact> phoneContactsToDel)
    {
        _contactToUpdate = contactToUpdate;
        _contactOriginToUpdate = contactOriginToUpdate;
        _contactsToDelFromPhone = phoneContactsToDel;
        try {
            int PermissionStatusR = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS);
            int PermissionStatusW = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CONTACTS);

            if (PermissionStatusR == PackageManager.PERMISSION_GRANTED
                    && PermissionStatusW == PackageManager.PERMISSION_GRANTED) {
                mergeContacts();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        12);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(),
                    "verifyPermissionsForMergeContacts", "1", ex.getMessage(), ex);
        }
    }

    /**
     * Type 5 makes code 8 resume with copying the selected contacts.
     */
    private void verifyPermissionsForWriteSelectedContacts()
    {
        try {
            int PermissionStatusR = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS);
            int PermissionStatusW = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CONTACTS);

            if (PermissionStatusR == PackageManager.PERMISSION_GRANTED
                    && PermissionStatusW == PackageManager.PERMISSION_GRANTED) {
                copySelectedContactsToTel();
            } else {
                typeOfContactsRequest = 5;
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS},
                        8);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(),
                    "verifyPermissionsForWriteSelectedContacts", "1", ex.getMessage(), ex);
        }
    }

    /**
     * Offers a phone import at most once per process, since the static flag is set after showing.
     */
    private void showOfferings()
    {
        if (!Constants.isOfferingsShow) {
            DialogUniverse dialogUniverse = new DialogUniverse(_ui,
                    R.drawable.ic_logo,
                    getResources().getString(R.string.dialog_offer_import_title),
                    getResources().getString(R.string.dialog_offer_import_content));
            dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
                @Override
                public void onClick() {
                    verifyPermissionsForReadContacts();
                }

                @Override
                public String getButtonName() {
                    return getResources().getString(R.string.ac_load);
                }
            });
            dialogUniverse.show();
            Constants.isOfferingsShow = true;
        }
    }

    /**
     * A banner is requested only when either cache holds at least one item.
     */
    private void showAdsBanner()
    {
        _adsYandexWork = new AdsYandexWork(this
        );

        if (Constants.cl != null && Constants.cl.size() > 0
                || Constants.gl != null && Constants.gl.size() > 0) {
            _adsYandexWork.loadAdsBanner(AdsBannerTypes.CATALOG, _linLayAdsWrapper,
                    _linLayContentWrapper, 0);
        }
    }

    /**
     * Opens the system document picker for openable files, filtering to octet-stream and vCard
     * types.
     */
    public void callContentActivityScgForResult()
    {
        Intent openDocumentIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openDocumentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openDocumentIntent.setType("application/x-binary");
        openDocumentIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                "application/octet-stream",
                "text/x-vcard"
        });
        launcherContentActivity_Scg.launch(openDocumentIntent);
    }
    /**
     * A result with no document URI is logged and dropped.
     */
    private void handleContentActivityScgResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null) {
            if (result.getData().getData() == null) {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                        "handleContentActivityScgResult", "1", "code: " + result.getResultCode() + ", intent: " + result.getData()
                                + ", uri: " + (result.getData() != null ? result.getData().getData() : "null")
                        , null);
                return;
            }

            // The chosen document is handed to the import screen as a VIEW intent.
            Intent intent = new Intent(this, Activity_ImportFromScg.class);
            intent.setData(result.getData().getData());
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    }

    /**
     * The picker's title is passed through its static field before launch.
     */
    private void callGroupPickerCopyResult()
    {
        Activity_GroupPicker.title = getResources().getString(R.string.ac_title_groupchoice_copy);
        _intent = new Intent(this, Activity_GroupPicker.class);
        launcherGroupPicker_Copy.launch(_intent);
    }
    /**
     * Copies on a worker thread. The toast is posted before the UI reset, so it shows first.
     */
    private void handleGroupPickerCopyResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null) {
            String selectedGroupUniqId = result.getData().getStringExtra("selectedgroup_uniqId");
            progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
            progress.setText(getResources().getString(R.string.ac_progress_copy_title));
            progress.show();

            new Thread(() -> {
                if (copySelectedToGroup(selectedGroupUniqId)) {
                    runOnUiThread(() -> _ui.toast(getResources().getString(R.string.ac_tocopy_success), true));
                } else {
                    runOnUiThread(() -> _ui.toast(getResources().getString(R.string.ac_tocopy_err), false));
                }

                runOnUiThread(() -> {
                    progress.close();
                    _chkBox_all.setChecked(false);
                    clearRefObjLists();
                    reFillList();
                });
            }).start();
        }
    }
    /**
     * Same picker as copy, with the move title in its static field.
     */
    private void callGroupPickerMoveResult()
    {
        Activity_GroupPicker.title = getResources().getString(R.string.ac_title_groupchoice);
        _intent = new Intent(this, Activity_GroupPicker.class);
        launcherGroupPicker_Move.launch(_intent);
    }
    /**
     * The result text is chosen on the worker thread and shown together with the reset.
     */
    private void handleGroupPickerMoveResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null) {
            String selectedGroupUniqId = result.getData().getStringExtra("selectedgroup_uniqId");
            progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
            progress.setText(getResources().getString(R.string.ac_progress_moving_title));
            progress.show();

            new Thread(() -> {
                boolean res = moveSelectedToGroup(selectedGroupUniqId);
                String resText = res ?
                        getResources().getString(R.string.t_moved_success)
                        : getResources().getString(R.string.t_moved_err);

                runOnUiThread(() -> {
                    progress.close();
                    _ui.toast(resText, true);
                    _chkBox_all.setChecked(false);
                    clearRefObjLists();
                    reFillList();
                });
            }).start();
        }
    }

    /**
     * The picker reads its static export flags, set by whoever called this.
     */
    public void callExportToScgResult()
    {
        _intent = new Intent(this, Activity_Picker_Fields.class);
        launcherExportToScg.launch(_intent);
    }
    /**
     * Exports the selection maps as they stand when the result arrives, together with the chosen
     * fields.
     */
    private void handleExportToScgResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                @SuppressWarnings("unchecked")
                List<FieldData> arrFields = (List<FieldData>) intent.getSerializableExtra("fields");

                XmlWork xmlWork = new XmlWork(_ui);
                xmlWork.startExportToSCG(
                        selectedContactsData,
                        selectedGroupsData,
                        Constants.exportWithSubs,
                        arrFields
                );
            } else {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                        "handleExportToScgResult", "1", "intent == null", null);
            }
        }
    }

    /**
     * Object id, kind and action go to the picker through its static fields before launch.
     */
    public void callPikerFieldDataResult(String objUid, boolean isContact, PickerFieldsActions actionType)
    {
        Activity_Picker_FieldsData.objUid = objUid;
        Activity_Picker_FieldsData.isContact = isContact;
        Activity_Picker_FieldsData.actionType = actionType;

        _intent = new Intent(this, Activity_Picker_FieldsData.class);
        launcherPikerFieldData.launch(_intent);
    }
    /**
     * The picker leaves its chosen object in a static field. isContact and actionType decide
     * between vCard file, QR screen or shared text.
     */
    private void handlePikerFieldDataResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                try {
                    if (Activity_Picker_FieldsData.isContact) {
                        Contact c = (Contact)Activity_Picker_FieldsData.resultObj;

                        if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.VCF) {
                            // A contact without main data is not turned into a vCard.
                            if (!c.isMainDataExist()) {
                                _ui.toast(getResources().getString(R.string.error_no_maindata), true);
                                return;
                            }

                            ArrayList<Contact> list = new ArrayList<>();
                            list.add(c);
                            VCardWork vCardWork = new VCardWork(this);
                            File file = vCardWork.getVCardFileFromContacts(list);
                            if (file == null) {
                                _ui.toast(getResources().getString(R.string.error_getpersondata), true);
                                return;
                            }

                            _intent = new Intent(Intent.ACTION_SEND);
                            // The file is shared through the app's FileProvider authority with
                            // read permission granted to the receiver.
                            Uri fileUrl = FileProvider.getUriForFile(this
                                    , "ru.elrotia.secretar.secretaryguide.provider"
                                    , file);
                            _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            _intent.setDataAndType(fileUrl, this.getContentResolver().getType(fileUrl));
                            _intent.putExtra(Intent.EXTRA_STREAM, fileUrl);
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                            }
                        } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.QR) {
                            // The QR screen gets the contact through its static field; the extra
                            // is empty.
                            Activity_QR.contact = c;

                            _intent = new Intent(this, Activity_QR.class);
                            _intent.putExtra("contactUniqId", "");
                            startActivity(_intent);
                        } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.TEXT) {
                            SQLiteWork worker = new SQLiteWork(this);
                            // An empty text result is treated as a failure.
                            String pText = worker.getContactTextData(c);
                            if (pText.equals("")) {
                                _ui.toast(getResources().getString(R.string.error_getpersondata), true);
                                return;
                            }

                            _intent = new Intent(Intent.ACTION_SEND);
                            _intent.setType("text/plain");
                            _intent.putExtra(Intent.EXTRA_TEXT, pText);
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                            } else {
                                DLog.l(LogTypes.INFO, getClass().getSimpleName(),
                                        "clickOnContactPhoto", "2", "Не удалось поделиться, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                            }
                        }
                    } else {
                        // Groups follow the same three branches, using the group vCard and text
                        // builders.
                        Group g = (Group)Activity_Picker_FieldsData.resultObj;

                        if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.VCF) {
                            ArrayList<Group> list = new ArrayList<>();
                            list.add(g);
                            VCardWork vCardWork = new VCardWork(this);
                            File file = vCardWork.getVCardFileFromGroup(list);
                            if (file == null) {
                                _ui.toast(getResources().getString(R.string.error_getgroupdata), true);
                                return;
                            }

                            _intent = new Intent(Intent.ACTION_SEND);
                            Uri fileUrl = FileProvider.getUriForFile(this
                                    , "ru.elrotia.secretar.secretaryguide.provider"
                                    , file);
                            _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            _intent.setDataAndType(fileUrl, this.getContentResolver().getType(fileUrl));
                            _intent.putExtra(Intent.EXTRA_STREAM, fileUrl);
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                            }
                        } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.QR) {
                            Activity_QR.group = g;

                            _intent = new Intent(this, Activity_QR.class);
                            _intent.putExtra("groupUniqId", "");
                            startActivity(_intent);
                        } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.TEXT) {
                            SQLiteWork worker = new SQLiteWork(this);
                            String gText = worker.getGroupTextData(g);
                            if (gText.equals("")) {
                                _ui.toast(getResources().getString(R.string.error_getgroupdata), true);
                                return;
                            }

                            _intent = new Intent(Intent.ACTION_SEND);
                            _intent.setType("text/plain");
                            _intent.putExtra(Intent.EXTRA_TEXT, gText);
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                            } else {
                                DLog.l(LogTypes.INFO, getClass().getSimpleName(),
                                        "clickOnContactPhoto", "2", "Не удалось поделиться, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                            }
                        }
                    }
                    // The shared static object is cleared once the action has been started.
                    Activity_Picker_FieldsData.resultObj = null;
                } catch (Exception ex) {
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(),
                            "handlePikerFieldDataResult", "1", ex.getMessage(), ex);
                }
            } else {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                        "handlePikerFieldDataResult", "2", "intent == null", null);
            }
        }
    }

    /**
     * Opens the per-group action dialog. The two guards make sure only photo taps outside
     * selection mode reach it.
     */
    private void clickOnPhotoGroup(final ReferObject rObj) {
        // click на Фото для Группы
        if(!rObj.typeBtn.equals("photo")) return;
        // если включен режим выбора (отображены чекбоксы), отменяем click
        if(isCheckBoxesVisible) return;

        // показать кнопки для вызова Действий с выбранным объектом

        // 1. получим данные группы из БД
        List<Group> titleGroups = new SQLiteWork(this).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
        // A group that no longer exists gives no dialog.
        if(titleGroups == null) return;
        if(titleGroups.size() == 0) return;

        String title = titleGroups.get(0).name;

        // сформируем и отобразим диалог со списком доступных действий с группой
        final DialogActionsUniverse dGroup = new DialogActionsUniverse(_ui, title);
        // Available actions depend on the group's cached data, such as phones, emails, photo and
        // favorite.
        addActionButtons(dGroup, rObj);
        // Each action reads the group again from the database, so it acts on current data rather
        // than the cached list.
        dGroup.setOnClickListener(actionName2 -> {
                List<Group> fGroups;
                switch (actionName2){
                    // The number at phoneDefault is trimmed; an empty list or a blank number only
                    // shows a toast.
                    case "call":
                        // 1. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. проверяем список телефонов
                        if(fGroups.get(0).phones.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_phone_list_group), true);
                            return;
                        }
                        // 3. проверяем номер телефона
                        phoneDefaultToCall = fGroups.get(0).phones.get(fGroups.get(0).phoneDefault).typedata.trim();
                        // The call itself goes through the permission check.
                        if(phoneDefaultToCall.equals("")){
                            _ui.toast(getResources().getString(R.string.empty_phone_num), false);
                            return;
                        }
                        // 4. проверка разрешений и звонок по номеру телефона, если проверка пройдена успешно
                        verifyPermissionsForCall(phoneDefaultToCall);
                        break;
                    // Needs at least one detected messenger and a default messenger number, then
                    // lets the user pick the app.
                    case "messangers":
                        // 1. проверим сколько выбрано доступных мессенджеров
                        if(Constants.AVAILABLE_MESSENGERS.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_available_messengers), true);
                            return;
                        }
                        // 2. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;

                        Group group = fGroups.get(0);
                        // 3. проверяем список телефонов
                        if(group.phones.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_phone_list_group), true);
                            return;
                        }
                        // 4. получаем телефон по умолчанию с проверкой
                        String defaultPhoneForMessengers = group.getDefaultPhoneNumForMessengers();
                        if(defaultPhoneForMessengers.equals("")){
                            _ui.toast(getResources().getString(R.string.no_set_phonenumbers_group), true);
                            return;
                        }

                        // 5. отобразим диалог с выбором
                        DialogActionsUniverse dMess = new DialogActionsUniverse(_ui, getResources().getString(R.string.select_messanger_toopen_number));
                        addMessengerActionButtons(dMess);
                        dMess.setOnClickListener(messengerCode -> {
                            Messengers mType = Messengers.getTypeFromCode(messengerCode);
                            MessengersWorker mWorker = new MessengersWorker(MainClass);
                            mWorker.openForPhone(mType, defaultPhoneForMessengers);
                        });
                        dMess.show();
                        break;
                    // Opens the add-group screen filled from this group; the "actionCopy" extra
                    // marks it as a copy.
                    case "copy":
                        // вызов Активити для добавления группы с заполнением полей предыдущими значениями и переданым parentGroupUniqId
                        _intent = new Intent(MainClass, Activity_AddGroup.class);
                        _intent.putExtra("uniqId", rObj.uniqId);
                        _intent.putExtra("parentGroupUniqId", rObj.parentGroupUniqId);
                        _intent.putExtra("actionCopy", "");
                        startActivity(_intent);
                        break;
                    // Same screen without the copy marker, so the group itself is edited.
                    case "edit":
                        // вызов Активити для редактирования группы с переданым parentGroupUniqId
                        _intent = new Intent(MainClass, Activity_AddGroup.class);
                        _intent.putExtra("uniqId", rObj.uniqId);
                        _intent.putExtra("parentGroupUniqId", rObj.parentGroupUniqId);
                        startActivity(_intent);
                        break;
                    // mailto: with an empty address; the recipient goes in EXTRA_EMAIL.
                    case "email":
                        // 1. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. проверяем списоки email
                        if(fGroups.get(0).emails.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_email_list_group), true);
                            return;
                        }
                        // 3. проверяем сами email
                        String emailtotransfer = fGroups.get(0).emails.get(fGroups.get(0).emailDefault).typedata.trim();
                        if(emailtotransfer.equals("")){
                            _ui.toast(getResources().getString(R.string.empty_email_name), false);
                            return;
                        }
                        // 4. все проверки пройдены. Вызов клиентов по отправке сообщений
                        _intent = new Intent(Intent.ACTION_SENDTO);
                        _intent.setData(Uri.parse("mailto:"));
                        _intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailtotransfer });
                        _intent.putExtra(Intent.EXTRA_SUBJECT, "");

                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        } else {
                            DLog.l(LogTypes.INFO, this.getClass().getSimpleName(), "onClick", "1", "Не удалось отослать по почте, так как не обнаружено ни одного настроенного почтового клиента", null);
                            _ui.toast(getResources().getString(R.string.dialog_err_not_mailed), false);
                        }
                        break;
                    // The large photo path comes from the cache; a blank path shows a toast.
                    case "look_photo":
                        MainContact cont = Constants.gl_Get_Uniq(rObj.uniqId);
                        if(cont == null){
                            _ui.toast(getResources().getString(R.string.something_wrong), true);
                            return;
                        }
                        if(cont.photoFileBig.trim().equals("")){
                            _ui.toast(getResources().getString(R.string.no_photo), true);
                            return;
                        }
                        // формируем диалог отображения фото
                        DialogWebViewImage dWeb = new DialogWebViewImage(_ui, cont.photoFileBig);
                        dWeb.show();
                        break;
                    // Flips favorite between 0 and 1 and saves. A result below 1 restores the flag
                    // and logs; success reloads the list.
                    case "favorite":
                        // 1. получаем данные группы/контакта
                        SQLiteWork ssdb = new SQLiteWork(MainClass);
                        fGroups = ssdb.getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. переключаем признак избранного
                        fGroups.get(0).favorite = fGroups.get(0).favorite == 1 ? 0 : 1;
                        // 3. обновим запись в БД
                        if(ssdb.updateOneGroupWithGlobal(fGroups.get(0)) >= 1){
                            _ui.toast(getResources().getString(fGroups.get(0).favorite == 1 ? R.string.toast_added_to_favourite : R.string.toast_del_from_favourite), true);
                            reFillList();
                        } else { // не удалось обновить данные в БД
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "clickOnPhotoGroup", "3", "для Группы с uniqId - " + fGroups.get(0).uniqId + " не удалось обновить данные в БД", null);
                            fGroups.get(0).favorite = fGroups.get(0).favorite == 1 ? 0 : 1; // вернем в исходное состояние после неудачного обновления записи в БД
                        }
                        break;
                    // Replaces the whole selection with this group, so the export handler sees
                    // only it.
                    case "to_scg":
                        // диалог уточнения формата файла
                        DialogUniverse dSend2 = new DialogUniverse(_ui, R.drawable.ic_action_toscg, getResources().getString(R.string.alc_dialog_toscg_title), getResources().getString(R.string.alc_dialog_grptoscg_content));
                        dSend2.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                // экспорт в формате *.txt
                                Constants.exportWithSubs = false;
                                Activity_Picker_Fields.isContactsExported = false;
                                Activity_Picker_Fields.isGroupsExported = true;
                                selectedGroupsData.clear(); selectedContactsData.clear();
                                selectedGroupsData.put(rObj.uniqId, null);
                                if (_adapter != null) _adapter.refresh();

                                callExportToScgResult();
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.alc_btnexport_txt);
                            }
                        });
                        dSend2.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                // экспорт в формате *.txt со вложениями
                                Constants.exportWithSubs = true;
                                Activity_Picker_Fields.isContactsExported = true;
                                Activity_Picker_Fields.isGroupsExported = true;
                                selectedGroupsData.clear(); selectedContactsData.clear();
                                selectedGroupsData.put(rObj.uniqId, null);
                                if (_adapter != null) _adapter.refresh();

                                callExportToScgResult();
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.alc_btnexportplus_txt);
                            }
                        });
                        dSend2.show();
                        break;
                    // Turns the group into a contact after confirmation.
                    case "transform":
                        // трансформация группы в контакт
                        DialogUniverse dTr = new DialogUniverse(_ui, R.drawable.ic_action_transform, getResources().getString(R.string.alc_dialog_transform_title), getResources().getString(R.string.alc_dialog_transform_grp_content));
                        dTr.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                transformGroupToContact(rObj);
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.transform);
                            }
                        });
                        dTr.show();
                        break;
                    // A full delete on a worker thread. On success it reloads, and may remove the
                    // returned contacts from the phone.
                    case "totrash":
                        final DialogUniverse dal = new DialogUniverse(_ui, R.drawable.ic_action_trash, getResources().getString(R.string.dialog_confirm_totrash_title), getResources().getString(R.string.dialog_confirm_totrash_group_content));
                        dal.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                                progress.setText(MainClass.getResources().getString(R.string.ac_progress_deleting_title));
                                progress.show();

                                Thread threadDelete = new Thread(() -> {
                                    SQLiteWork ssdb1 = new SQLiteWork(MainClass);
                                    Object[] res = ssdb1.deleteGroupFull_Uniq(rObj.uniqId);

                                    boolean isDeleted = (boolean) res[0];
                                    List listDeletedContacts = (List) res[1];

                                    runOnUiThread(() -> {
                                        progress.close();
                                        if(isDeleted){
                                            _ui.toast(getResources().getString(R.string.success_trash_group), true);
                                            reFillList();
                                            // если была произведена синхронизация с телефонными контактами Андройд
                                            // то удалим данные из ТелКонтктов
                                            if(listDeletedContacts.size() > 0)
                                                if(PhoneContactsWork.isAsyncCopyEnabled(MainClass))
                                                    verifyPermissionsForDeleteContacts(listDeletedContacts);
                                        }
                                        else _ui.toast(getResources().getString(R.string.err_trash_group), false);
                                    });
                                });
                                threadDelete.start();
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
                            }
                        });
                        dal.show();
                        break;
                    // Opens the group's view screen.
                    case "look":
                        // вызов Активити для просмотра Группы
                        _intent = new Intent(MainClass, Activity_LookGroup.class);
                        _intent.putExtra("uniqId", rObj.uniqId);
                        startActivity(_intent);
                        break;
                    // The share actions go through the field-data picker with isContact false.
                    case "share_txt":
                        callPikerFieldDataResult(rObj.uniqId, false, PickerFieldsActions.TEXT);
                        break;
                    case "share_vcf":
                        callPikerFieldDataResult(rObj.uniqId, false, PickerFieldsActions.VCF);
                        break;
                    case "share_qr":
                        callPikerFieldDataResult(rObj.uniqId, false, PickerFieldsActions.QR);
                        break;
                    // Uses the same default number as call, opened in an SMS app with an empty
                    // body.
                    case "sms":
                        // 1. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. проверяем список телефонов
                        if(fGroups.get(0).phones.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_phone_list_group), true);
                            return;
                        }
                        // 3. проверяем номер телефона
                        phoneDefaultToCall = fGroups.get(0).phones.get(fGroups.get(0).phoneDefault).typedata.trim();
                        if(phoneDefaultToCall.equals("")){
                            _ui.toast(getResources().getString(R.string.empty_phone_num_sms), false);
                            return;
                        }

                        _intent = new Intent(Intent.ACTION_VIEW);
                        _intent.setData(Uri.parse("smsto:" + phoneDefaultToCall));
                        _intent.putExtra("sms_body", "");
                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        } else {
                            _ui.toast(getResources().getString(R.string.no_sms_clients), false);
                        }
                        break;
                }
        });
        dGroup.show();
    }

    /**
     * Opens the per-contact action dialog. Callers pass typeBtn "photo", and selection mode blocks
     * it.
     */
    private void clickOnContactPhoto(final ReferObject rObj) {

        if(rObj.typeBtn.equals("photo") && !isCheckBoxesVisible){

            List<Contact> contactList = new SQLiteWork(this).getContactList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
            if (contactList == null) return;
            if (contactList.size() == 0) return;

            // The dialog title is the contact's full name from getFIO.
            String contactName = contactList.get(0).getFIO();


            // Built with the same action set as groups; a contact without phones gets no call, SMS
            // or messenger buttons.
            DialogActionsUniverse btnsDlg = new DialogActionsUniverse(_ui, contactName);
            addActionButtons(btnsDlg, rObj);
            btnsDlg.setOnClickListener(new DialogActionsUniverse.IClick() {
                @Override
                public void onClick(String action) {
                    switch (action){
                        // Needs a detected messenger and a default messenger number, then opens
                        // the chosen app for that number.
                        case "messangers":

                            if(Constants.AVAILABLE_MESSENGERS.size() == 0) {

                                _ui.toast(getResources().getString(R.string.empty_available_messengers), true);
                                return;
                            }

                            List<Contact> contactList2 = new SQLiteWork(Activity_Catalog.this).getContactList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                            if (contactList2 == null) return;
                            if (contactList2.size() == 0) return;
                            Contact rContact = contactList2.get(0);
                            if (rContact.phones.size() == 0) {
                                _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                                return;
                            }


                            String phoneToOpen = rContact.getDefaultPhoneNumForMessengers();
                            if(phoneToOpen.equals("")){
                                _ui.toast(getResources().getString(R.string.no_set_phonenumbers), true);
                                return;
                            }


                            DialogActionsUniverse msDlg =
                                    new DialogActionsUniverse(_ui, getResources().getString(R.string.select_messanger_toopen_number));
                            addMessengerActionButtons(msDlg);
                            msDlg.setOnClickListener(new DialogActionsUniverse.IClick() {
                                @Override
                                public void onClick(String action) {

                                    new MessengersWorker(Activity_Catalog.this)
                                            .openForPhone(Messengers.getTypeFromCode(action), phoneToOpen);

                                }
                            });
                            msDlg.show();


                            break;
                        // Uses the address at emailDefault, trimmed; a blank one shows a toast.
                        case "email":

                            List<Contact> contactList1 = new SQLiteWork(Activity_Catalog.this)
                                    .getContactList_Glob(
                                            new String[]{"uniqId"},
                                            new String[]{rObj.uniqId},
                                            null,
                                            null);
                            if(contactList1 == null)return;
                            if(contactList1.size()==0)return;
                            if(contactList1.get(0).emails.size()==0){
                                _ui.toast(getResources().getString(R.string.empty_email_list), true);
                                return;
                            }
                            String email = contactList1.get(0).emails.get(contactList1.get(0).emailDefault).typedata.trim();
                            if(email.equals("")){
                                _ui.toast(getResources().getString(R.string.empty_email_name),false);
                                return;
                            }


                            _intent = new Intent(Intent.ACTION_SENDTO);
                            _intent.setData(Uri.parse("mailto:"));
                            _intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            _intent.putExtra(Intent.EXTRA_SUBJECT,"");

                                if(_intent.resolveActivity(getPackageManager())!=null) {
                                    startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                                }else {
                                    DLog.l(LogTypes.INFO, MainClass.getClass().getSimpleName(), "clickOnContactPhoto", "1", "Не удалось отослать по почте, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                                    _ui.toast(getResources().getString(R.string.dialog_err_not_mailed), false);

                                }

                            break;
                        // The default number is kept in the static phoneDefaultToCall, then the
                        // permission check runs.
                        case "call":
                            List<Contact> contactList2_ = new SQLiteWork(Activity_Catalog.this)
                                    .getContactList_Glob(
                                            new String[]{"uniqId"},
                                            new String[]{rObj.uniqId},
                                            null,
                                            null);
                            if(contactList2_ == null)return;
                            if(contactList2_.size()==0)return;
                            if(contactList2_.get(0).phones.size()==0){
                                _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                                return;
                            }
                            phoneDefaultToCall = contactList2_.get(0).phones.get(contactList2_.get(0).phoneDefault).typedata.trim();
                            if(phoneDefaultToCall.equals("")){
                                _ui.toast(getResources().getString(R.string.empty_phone_num),false);
                                return;
                            }
                            verifyPermissionsForCall(phoneDefaultToCall);
                            break;
                        // The same default number as call, sent through an SMS app picked from a
                        // chooser.
                        case "sms":
                            List<Contact> contactList3 = new SQLiteWork(Activity_Catalog.this)
                                    .getContactList_Glob(
                                            new String[]{"uniqId"},
                                            new String[]{rObj.uniqId},
                                            null,
                                            null);
                            if(contactList3 == null)return;
                            if(contactList3.size()==0)return;
                            if(contactList3.get(0).phones.size()==0){
                                _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                                return;
                            }
                            phoneDefaultToCall = contactList3.get(0).phones.get(contactList3.get(0).phoneDefault).typedata.trim();
                            if(phoneDefaultToCall.equals("")){
                                _ui.toast(getResources().getString(R.string.empty_phone_num_sms),false);
                                return;
                            }

                            _intent = new Intent(Intent.ACTION_VIEW);
                            _intent.setData(Uri.parse("smsto:" + phoneDefaultToCall));
                            _intent.putExtra("sms_body", "");
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                            } else {
                                _ui.toast(getResources().getString(R.string.no_sms_clients),false);
                            }

                            break;
                        // The contact's current parents are passed so the edit screen keeps them.
                        case "edit":
                            _intent = new Intent(Activity_Catalog.this, Activity_AddContact.class);
                            _intent.putExtra("uniqId", rObj.uniqId);
                            _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(rObj.parentGroupUniqIds));
                            startActivity(_intent);
                            break;
                        // The same screen with the copy marker, so a new contact is made from this
                        // one.
                        case "copy":
                            _intent = new Intent(Activity_Catalog.this, Activity_AddContact.class);
                            _intent.putExtra("uniqId", rObj.uniqId);
                            _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(rObj.parentGroupUniqIds));
                            _intent.putExtra("actionCopy", "");
                            startActivity(_intent);


                            break;
                        case "look":
                            _intent = new Intent(Activity_Catalog.this, Activity_LookContact.class);
                            _intent.putExtra("uniqId", rObj.uniqId);
                            startActivity(_intent);


                            break;
                        // Runs on the UI thread. The contact is read from the cache before
                        // deletion, and the phone-side delete uses the contact the database call
                        // returns.
                        case "totrash":
                            DialogUniverse dlU = new DialogUniverse(_ui,
                                    R.drawable.ic_action_trash,
                                    getResources().getString(R.string.dialog_confirm_totrash_title),
                                    getResources().getString(R.string.dialog_confirm_totrash_person_content));
                            dlU.addCustomButton(new DialogUniverse.IButton() {
                                @Override
                                public void onClick() {

                                    MainContact delContact = Constants.cl_Get_Uniq(rObj.uniqId);


                                    Object[] result = new SQLiteWork(Activity_Catalog.this).deleteContact_Uniq(rObj.uniqId);

                                    Contact c = null;
                                    if(result[1] != null)c = (Contact) result[1];

                                    if(!(boolean)result[0]){
                                        _ui.toast(getResources().getString(R.string.err_trash_person), true);
                                    }else{
                                        _ui.toast(getResources().getString(R.string.success_trash_person), true);
                                        if(delContact != null) {
                                            if(PhoneContactsWork.isAsyncCopyEnabled(MainClass)) {
                                                //проверяем необходимые разрешения и удаляем контакт из телефона
                                                verifyPermissionsForDeleteContact(c);
                                            }
                                        }
                                        reFillList();
                                    }
                                }

                                @Override
                                public String getButtonName() {
                                    return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
                                }
                            });

                            dlU.show();

                            break;
                        // Replaces the whole selection with this contact before opening the export
                        // field picker.
                        case "to_scg":
                            DialogUniverse dlgToScg = new DialogUniverse(_ui,
                                    R.drawable.ic_action_toscg,
                                    getResources().getString(R.string.alc_dialog_toscg_title),
                                    getResources().getString(R.string.alc_dialog_cnttoscg_content));
                            dlgToScg.addCustomButton(new DialogUniverse.IButton() {
                                @Override
                                public String getButtonName() {
                                    return getResources().getString(R.string.alc_txt_continue);
                                }

                                @Override
                                public void onClick() {
                                    Constants.exportWithSubs = false;
                                    Activity_Picker_Fields.isContactsExported =true;
                                    Activity_Picker_Fields.isGroupsExported =false;
                                    selectedGroupsData.clear();
                                    selectedContactsData.clear();
                                    selectedContactsData.put(rObj.uniqId, null);
                                    if(_adapter != null)_adapter.refresh();
                                    callExportToScgResult();
                                }
                            });
                            dlgToScg.show();

                            break;

                        // Turns the contact into a group after confirmation.
                        case "transform":
                            DialogUniverse dlgTransform = new DialogUniverse(_ui,
                                    R.drawable.ic_action_transform,
                                    getResources().getString(R.string.alc_dialog_transform_title),
                                    getResources().getString(R.string.alc_dialog_transform_cnt_content));
                            dlgTransform.addCustomButton(new DialogUniverse.IButton() {
                                @Override
                                public void onClick() {
                                    transformContactToGroup(rObj);
                                }

                                @Override
                                public String getButtonName() {
                                    return getResources().getString(R.string.transform);
                                }
                            });
                            dlgTransform.show();
                            break;

                        // The share actions go through the field-data picker with isContact true.
                        case "share_vcf":
                            callPikerFieldDataResult(rObj.uniqId, true, PickerFieldsActions.VCF);
                            break;
                        case "share_qr":
                            callPikerFieldDataResult(rObj.uniqId, true, PickerFieldsActions.QR);
                            break;
                        case "share_txt":
                            callPikerFieldDataResult(rObj.uniqId, true, PickerFieldsActions.TEXT);
                            break;

                        // Flips favorite and saves. A result below 1 restores the value and logs;
                        // success shows a toast and reloads.
                        case "favorite":

                            SQLiteWork sw = new SQLiteWork(MainClass);
                            List<Contact> contactList4 = sw.getContactList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                            if (contactList4 == null) return;
                            if (contactList4.size() == 0) return;
                            Contact c = contactList4.get(0);
                            c.favorite = c.favorite ==1? 0 : 1;

                            if (sw.updateOneContactWithGlobal(c) < 1) {

                                DLog.l(LogTypes.WARN, MainClass.getClass().getSimpleName(), "clickOnContactPhoto", "3", "для Контакта с uniqId - " + c.uniqId + " не удалось обновить данные в БД", null);
                                c.favorite = c.favorite==1? 0 : 1;

                            }else{

                                _ui.toast(getResources().getString(
                                        c.favorite==1?
                                                R.string.toast_added_to_favourite
                                                :
                                                R.string.toast_del_from_favourite),
                                        true);
                                reFillList();

                            }
                            break;

                        // The large photo path comes from the cache; a blank path shows a toast.
                        case "look_photo":
                            MainContact lookC = Constants.cl_Get_Uniq(rObj.uniqId);
                            if(lookC == null){
                                _ui.toast(getResources().getString(R.string.something_wrong), true);
                                return;
                            }
                            if(lookC.photoFileBig.trim().equals("")){
                                _ui.toast(getResources().getString(R.string.no_photo),true);
                                return;
                            }

                            DialogWebViewImage dlg = new DialogWebViewImage(_ui, lookC.photoFileBig);
                            dlg.show();

                            break;
                    }
                }
            });

            btnsDlg.show();

        }
    }

    /**
     * Adds one button per messenger type listed in AVAILABLE_MESSENGERS. The action string is the
     * messenger's code, which the listeners turn back with Messengers.getTypeFromCode.
     */
    private void addMessengerActionButtons(DialogActionsUniverse btnsDlg){

        if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.TELEGRAM))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.TELEGRAM.getCode(), R.drawable.ic_action_telegram_plus, getResources().getString(R.string.telegram)));
        if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.WHATSAPP))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.WHATSAPP.getCode(), R.drawable.ic_action_whatsapp_plus, getResources().getString(R.string.whatsapp)));
        if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.VIBER))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.VIBER.getCode(), R.drawable.ic_action_viber_plus, getResources().getString(R.string.viber)));

    }

    /**
     * Builds the action list from cached data: call, SMS and messengers only with real phones,
     * email only with real emails, photo viewing only with a large photo. The share, scg, look,
     * edit, favorite, transform, copy and trash actions are always added.
     */
    private void addActionButtons(DialogActionsUniverse btnsDlg, ReferObject rObj){

        MainContact fullContact = rObj.type.equals("contact")?
                Constants.cl_Get_Uniq(rObj.uniqId)
                :
                Constants.gl_Get_Uniq(rObj.uniqId);


        if(fullContact != null && fullContact.isRealPhonesExist()){
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("call", R.drawable.ic_action_call, getResources().getString(R.string.dsa_call)));
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("sms", R.drawable.ic_action_sms, getResources().getString(R.string.dsa_sms)));
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("messangers", R.drawable.ic_action_messangers, getResources().getString(R.string.dsa_messangers)));
        }
        if(fullContact != null && fullContact.isRealEmailsExist()) {
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("email", R.drawable.ic_action_email, getResources().getString(R.string.dsa_email)));
        }
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("share_vcf", R.drawable.ic_action_share, getResources().getString(R.string.dsa_share_vcf)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("share_qr", R.drawable.ic_action_share, getResources().getString(R.string.dsa_share_qr)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("share_txt", R.drawable.ic_action_share, getResources().getString(R.string.dsa_share_txt)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("to_scg", R.drawable.ic_action_toscg, getResources().getString(R.string.dsa_scg)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("look", R.drawable.ic_look, getResources().getString(R.string.dsa_look)));

        if(fullContact != null && !fullContact.photoFileBig.equals(""))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("look_photo", R.drawable.ic_look_photo, getResources().getString(R.string.dsa_look_photo)));

        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("edit", R.drawable.ic_action_edit, getResources().getString(R.string.dsa_edit)));

        // "Remove from favorites" is the default; favorite 0 switches to "add". An item missing
        // from the cache therefore shows the remove wording.
        int fIcn = R.drawable.ic_action_favorite_sel;
        String fTitle = getResources().getString(R.string.dsa_from_favourite);
        if(fullContact != null && fullContact.favorite == 0){
            fIcn = R.drawable.ic_action_favorite;
            fTitle = getResources().getString(R.string.dsa_to_favourite);
        }
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("favorite", fIcn, fTitle));

        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("transform", R.drawable.ic_action_transform, getResources().getString(R.string.dsa_transform)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("copy", R.drawable.ic_action_copypaste, getResources().getString(R.string.dsa_copy)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("totrash", R.drawable.ic_action_trash, getResources().getString(R.string.dsa_trash)));

    }

    //обновить данные о списке (копирование)
    private void refreshSelectionsData(List<Contact> contacts, List<Group> groups) {
        //обнулить данные
        groupsDataAll.clear();
        // All four maps are cleared, so every reload drops the selection.
        contactsDataAll.clear();
        selectedGroupsData.clear();
        selectedContactsData.clear();

        // i becomes 0 at the first item and counts on across both loops, so only the first group,
        // or the first contact when there are no groups, is labelled "first". Example: 2 groups
        // and 3 contacts give i 0 to 4, and only group 0 is first.
        int i = -1;
        for (Group group : groups) {
            if (i == -1) i = 0;
            groupsDataAll.put(group.uniqId, new ReferObject(Long.toString(group.id), group.uniqId, group.parentGrpUniqId, null, "group", "", "", null, i == 0 ? "first" : ""));
            i++;
        }
        for (Contact contact : contacts) {
            if (i == -1) i = 0;
            contactsDataAll.put(contact.uniqId, new ReferObject(Long.toString(contact.id), contact.uniqId, "", contact.parentGrpUniqIds, "contact", "", "", null, i == 0 ? "first" : ""));
            i++;
        }
    }

    //проверить, что uniqId группы существует в списке выбранных групп
    private boolean isUniqIdGroupExistInCheckMap(String uniqId) {
        // Presence is tested by key because most values are null.
        return selectedGroupsData.containsKey(uniqId);
    }

    //проверить, что uniqId контакта существует в списке выбранных контактов
    private boolean isUniqIdContactExistInCheckMap(String uniqId) {
        // Used by row binding to redraw the contact checkbox state.
        return selectedContactsData.containsKey(uniqId);
    }

    //Сбросить чекбокс: выбрать все
    private void chkBoxAllDeCheck() {
        // Acts only when the header is checked. The one-shot tag makes the next onCheckedChanged
        // uncheck the header without clearing the remaining selections.
        if (_chkBox_all.isChecked()) {
            ReferObject rf = new ReferObject();
            rf.type = "checkbox_all_decheck";
            _chkBox_all.setTag(rf);
            _chkBox_all.setChecked(false);
        }
    }

    //конвертация контакта в группу
    private void transformContactToGroup(ReferObject ref) { //uniqId
        //проверить, что справочник открыт (массив группового стека не пустой)
        if (groupUniqIdStack.size() == 0) {
            _ui.toast(getResources().getString(R.string.fault_get_data), false);
            return;
        }

        //инициализируем диалоговое окно прогресса
        DialogProgress dp = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        // Converts a contact into a group in the level being viewed, on a worker thread, then
        // reports the result and reloads.
        dp.setText(getResources().getString(R.string.ac_progress_transforming));
        dp.show();

        new Thread(() -> {
            //вычислить, в какой группе сейчас находимся
            String folderUniqId = groupUniqIdStack.get(groupUniqIdStack.size() - 1);
            SQLiteWork sq = new SQLiteWork(this);
            boolean isTransfResult;
            String[] fields = new String[1];
            fields[0] = "uniqId";
            String[] values = new String[1];
            values[0] = ref.uniqId;

            List<Contact> clist = sq.getContactList_Glob(fields, values, null, null);
            if (clist == null || clist.size() <= 0) {
                runOnUiThread(() -> dp.close());
                return;
            }

            // Stored for phone deletion, though the later permission call passes the contact the
            // transform returns.
            contactToDelFromPhone = clist.get(0);
            //преобразовать контакт в группу
            Object[] res = sq.transformContactToGroup(clist.get(0), folderUniqId);

            //достать новую созданную группу для избранного
            Contact contactToFavorites = res[1] != null ? (Contact) res[1] : null;

            // The first slot is success; the second, when present, is the contact to remove from
            // the phone.
            isTransfResult = (boolean) res[0];
            String msg = isTransfResult ? getResources().getString(R.string.transform_success) : getResources().getString(R.string.transform_error_contact);

            // Phone removal only follows a successful transform with a returned contact and
            // asynchronous copy enabled.
            runOnUiThread(() -> {
                //если в настройках включена синхронизация с контактами телефона, то удалить контакт и из телефона
                if (isTransfResult && contactToFavorites != null && PhoneContactsWork.isAsyncCopyEnabled(this)) {
                    verifyPermissionsForDeleteContact(contactToFavorites);
                }
                //закрываем диалоговое окно прогресса
                dp.close();

                //выводим результат
                new DialogUniverse(_ui, R.drawable.ic_action_transform, getResources().getString(R.string.dialog_transform_result_title), msg).show();

                //перерисовать список
                reFillList();
            });
        }).start();
    }

    //конвертация группы в контакт
    private void transformGroupToContact(ReferObject ref) { //uniqId
        //проверить, что справочник открыт (массив группового стека не пустой)
        if (groupUniqIdStack.size() == 0) {
            _ui.toast(getResources().getString(R.string.fault_get_data), false);
            return;
        }

        //инициализируем диалоговое окно прогресса
        DialogProgress dp = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        // Converts a group into a contact in the level being viewed, then may write the new
        // contact to the phone.
        dp.setText(getResources().getString(R.string.ac_progress_transforming));
        dp.show();

        new Thread(() -> {
            //вычислить, в какой группе сейчас находимся
            String folderUniqId = groupUniqIdStack.get(groupUniqIdStack.size() - 1);
            SQLiteWork sq = new SQLiteWork(this);
            boolean isTransfResult;

            //преобразовать группу в контакт
            Object[] res = sq.transformGroupToContact(ref.uniqId, folderUniqId);

            // The transform result is read on the worker thread and used in the UI callback.
            isTransfResult = (boolean) res[0];
            String msg = isTransfResult ? getResources().getString(R.string.transform_success) : getResources().getString(R.string.transform_error_group);

            // A new phone entry is created with no origin to match, because the contact did not
            // exist before.
            runOnUiThread(() -> {
                //если в настройках включена синхронизация с контактами телефона, то добавить контакт и в телефон
                if (isTransfResult && res[1] != null && PhoneContactsWork.isAsyncCopyEnabled(this)) {
                    verifyPermissionsForWriteContact((Contact) res[1], null);
                }
                //закрываем диалоговое окно прогресса
                dp.close();

                //выводим результат
                new DialogUniverse(_ui, R.drawable.ic_action_transform, getResources().getString(R.string.dialog_transform_result_title), msg).show();

                //перерисовать список
                reFillList();
            });
        }).start();
    }

    //контроллер для общей настройки View ".activity_catalog" для RecyclerView
    private class RecycleViewUIController implements IRecyclerViewUIController {
        /**
         * Draws catalog rows: createElement builds an empty row once, and setDataToElement fills
         * it for a group or a contact.
         */
        private final Activity_Catalog _context; //ссылка на контекст
        /**
         * Chooses getFIO or getIOF for contact names; read from preferences on construction and on
         * refresh.
         */
        private boolean _isFio;
        /**
         * When false, the photo block gets no click listener, so photo taps do nothing.
         */
        private boolean _isPhotoClickable;
        /**
         * A concurrent map, because background count threads write to it while binding reads it.
         * Keys are group uniqIds and values hold the two sub counts.
         */
        private Map<String, Integer[]> _cacheGroupsData = new ConcurrentHashMap<>();

        /**
         * Keeps the activity for sizes, listeners and database access.
         */
        public RecycleViewUIController(Activity_Catalog context) {
            _context = context;

            _isFio = new PreferenceWork().getStringParamValue("fio_onoff", "on").equals("on");
            _isPhotoClickable = new PreferenceWork().getStringParamValue("switchBtnPhotoClickable_onoff", "on").equals("on");
        }

        /**
         * Fixed ids let setDataToElement find the checkbox, photo and data blocks in any recycled
         * row.
         */
        @Override
        public View createElement() {
            LinearLayout lLayXml = _ui.createClickAllLinLay(null, new ColorDrawable(Color.TRANSPARENT), LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL, -1, -1,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Graphics.pxFromDp(_context, 2), Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 2), 0, Graphics.pxFromDp(_context, 5), 0, 0, 0, null, _context);
            // The wrapper gets the activity as listener; its tag decides what a tap does.
            lLayXml.setId(R.id.objWrapper); //назначаем идентификатор
            //чекбокс
            CheckBox chkBox = _ui.createCheckedCheckBox(null, false, true, Graphics.pxFromDp(_context, 32),
                    Graphics.pxFromDp(_context, 50), _context);
            // The checkbox shares the activity as change listener, which routes to
            // onCheckedChanged.
            chkBox.setId(R.id.objCheckbox); //назначаем идентификатор
            //Добавляем чекбокс в основную контейнер
            lLayXml.addView(chkBox);

            //блок фото
            LinearLayout imgLayAll = _ui.createClickAllLinLay(null, null, 0, 0, -1, -1,
                    Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), 0, 0,
                    0, 0, _isPhotoClickable? _context : null, null);
            // The photo block is 50 by 50 dp with 5 dp margins. Its listener is the activity only
            // when photo taps are enabled.
            imgLayAll.setId(R.id.objPhoto); //назначаем идентификатор
            //добавляем imgLayAll в блок
            lLayXml.addView(imgLayAll);

            //блок информации
            LinearLayout linLayData = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, -1, -1, 0, 0, 0, 0, Graphics.pxFromDp(_context, 5),
                    0, 0, 0, 0, 0);
            // Cleared and refilled on each bind.
            linLayData.setId(R.id.objData); //назначаем идентификатор

            //Добавляем блок с данными linLayData в основную контейнер
            lLayXml.addView(linLayData);

            return lLayXml;
        }

        /**
         * The object is either a Contact or a Group; anything that is not a Contact is treated as
         * a Group.
         */
        @Override
        public void setDataToElement(View view, Object object) {
            MainContact obj = (MainContact) object;

            //получаем контакт или группу
            Contact contact = obj instanceof Contact ? (Contact) obj : null;
            Group group = obj instanceof Contact ? null : (Group) obj;

            //Ссылаем элементы для работы
            LinearLayout lLayAll = view.findViewById(R.id.objWrapper); //основной контейнер
            CheckBox chkBox = lLayAll.findViewById(R.id.objCheckbox); //чекбокс
            LinearLayout linLayImg = lLayAll.findViewById(R.id.objPhoto); //блок "фото"
            LinearLayout linLayData = lLayAll.findViewById(R.id.objData); //блок "данные"

            //основной контейнер
            if (obj instanceof Contact) {
                // The wrapper tag has an empty typeBtn, which onItemClick needs to open the
                // contact.
                lLayAll.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, "", contact.parentGrpUniqIds, "contact", "", "", null, ""));
                lLayAll.setBackground(Anims.makeBackgroundToContactBlocks());
            } else {
                lLayAll.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, group.parentGrpUniqId, null, "group", "", "", null, ""));
                lLayAll.setBackground(Anims.makeBackgroundToGroupBlocks());
            }

            //чекбокс
            if (obj instanceof Contact) {
                // The tag is set before setChecked so onCheckedChanged sees this row's uniqId. The
                // checked state comes from the selection maps, and containsKey there stops the
                // marker being lost.
                chkBox.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, "", contact.parentGrpUniqIds, "contact", "checkbox", "", null, ""));
                chkBox.setChecked(isUniqIdContactExistInCheckMap(obj.uniqId));
            } else {
                chkBox.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, group.parentGrpUniqId, null, "group", "checkbox", "", null, ""));
                chkBox.setChecked(isUniqIdGroupExistInCheckMap(obj.uniqId));
            }
            // Checkboxes show only in selection mode.
            if (!isCheckBoxesVisible) chkBox.setVisibility(View.GONE);
            else chkBox.setVisibility(View.VISIBLE);

            //блок фото
            addPhoto(linLayImg, obj.photoFileLittle);
            // The "photo" tag routes taps to the action dialog through onClick.
            if (obj instanceof Contact) linLayImg.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, "", contact.parentGrpUniqIds, "contact", "photo", "", null, ""));
            else linLayImg.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, group.parentGrpUniqId, null, "group", "photo", "", null, ""));

            //блок данные (очистка)
            linLayData.removeAllViews();

            // Contacts are centered vertically and groups aligned to the top.
            if (obj instanceof Contact) linLayData.setGravity(Gravity.CENTER_VERTICAL);
            else linLayData.setGravity(Gravity.TOP);

            //Добавляем краткую инфу
            linLayData.addView(createQuickInfoBlock(obj));

            // Contacts show their name and an info line; groups show name and city.
            if (contact != null) {
                //имя контакта (ФИО или ИОФ)
                TextView tvName = _ui.createTextView(
                        _isFio ? contact.getFIO() : contact.getIOF(),
                        _tm.colorDataLook, 17, 0,
                        2, -1, -1, -2,
                        Gravity.START, 1, 0, 0,
                        0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -2),
                        Graphics.pxFromDp(_context, 5), 0);
                linLayData.addView(tvName);

                //дополнительная инфо
                String mInfo = contact.getInfo();
                // The second line is added when there is text or any quick-info icon, so icon-only
                // rows keep the same layout.
                if (!mInfo.equals("") || obj.favorite == 1 || obj.events.size() > 0
                        || obj.phones.size() > 0 || obj.emails.size() > 0 ){
                    TextView tvInfo = _ui.createTextView(
                            mInfo,
                            _tm.colorTextMoreInfo, 14, 0,
                            2, -1, -1, -2,
                            0, 1, 0, 0,
                            0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5),
                            Graphics.pxFromDp(_context, 5), 0);
                    linLayData.addView(tvInfo);
                }
            } else {
                //название группы
                TextView tvName = _ui.createTextView(
                        group.name,
                        _tm.colorGroupBlockText, 17, 0,
                        2, -1, -1, -2,
                        Gravity.START, 1, 0, 0,
                        0, 0, Graphics.pxFromDp(_context, 5), 0,
                        Graphics.pxFromDp(_context, 5), 0);
                linLayData.addView(tvName);

                //группа города
                if (!group.city.equals("") || obj.favorite == 1 || obj.events.size() > 0
                        || obj.phones.size() > 0 || obj.emails.size() > 0 ){
                    // The city line follows the same rule as the contact info line.
                    TextView tvAddress = _ui.createTextView(
                            group.city,
                            _tm.colorGroupBlockText, 14, 0,
                            2, -1, -1, -2,
                            Gravity.START, 1, 0, 0,
                            0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5),
                            Graphics.pxFromDp(_context, 5), 0);
                    linLayData.addView(tvAddress);
                }
            }
        }

        /**
         * Called before each list replacement so preference changes apply and counts are worked
         * out again.
         */
        public void refresh() {
            //синхронизируем данные настроек
            _isFio = new PreferenceWork().getStringParamValue("fio_onoff", "on").equals("on");
            _isPhotoClickable = new PreferenceWork().getStringParamValue("switchBtnPhotoClickable_onoff", "on").equals("on");
            _cacheGroupsData.clear();
        }

        //внедрить фото
        private void addPhoto(LinearLayout layout, String photoFileLittle) {
            // Old views are removed first because rows are reused.
            layout.removeAllViews();

            // A non-empty path is decoded. A failed decode shows the placeholder background, and a
            // successful one clips the photo to the corner radius.
            if (!photoFileLittle.equals("")) {
                Bitmap photo = Graphics.getBitmapFromPhotoFile(_context, photoFileLittle);
                ImageView imgPhoto = _ui.createImageView(photo,
                        photo == null ? Anims.makePhotoBackground() : null, true,
                        ImageView.ScaleType.CENTER_CROP, -1, Graphics.pxFromDp(_context, 50),
                        Graphics.pxFromDp(_context, 50), 0, 0, 0,
                        0, 0, 0, 0, 0);
                layout.addView(imgPhoto);
                if (photo != null) {
                    layout.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false));
                    layout.setClipToOutline(true);
                }
            } else {
                // With no photo, the block shows the rounded empty-photo background.
                layout.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context,
                        Constants.BLOCK_PHOTO_CORNER), true));
                layout.setClipToOutline(true);
            }
        }

        //Добавление кружков (краткая информация о контакте/группе)
        private LinearLayout createQuickInfoBlock(MainContact obj) {
            // Icons are right-aligned. Groups also get the sub count text.
            LinearLayout lLayIcons = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, Gravity.END, -1,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0);
            //добавляем иконки
            addQuickInfoIcons(lLayIcons, obj);
            //subGroups / subContacts
            if (obj instanceof Group) addSubsCountsInfo(lLayIcons, obj);

            return lLayIcons;
        }

        //данные по subGroups / subContacts
        private void addSubsCountsInfo(LinearLayout lLayIcons, MainContact obj) {
            //добавить текст
            TextView tvSubCounts = _ui.createTextView( "-/-", _tm.colorTextMoreInfo,
                    12, 0, 3, -1, -2, -2, 0,
                    1, Graphics.pxFromDp(_context, 10), 0,
                    0, 0, 0, 0, 0, 0);
            // "-/-" shows until counts are known. Cached counts fill it at once; otherwise a
            // thread works them out, caches them and sets the text on the UI thread.
            lLayIcons.addView(tvSubCounts);

            if (_cacheGroupsData.containsKey(obj.uniqId)) {
                Integer[] counts = _cacheGroupsData.get(obj.uniqId);
                // Example: counts {2, 7} show as "2/7".
                tvSubCounts.setText(String.valueOf(counts[0]) + "/" + String.valueOf(counts[1]));
            } else {
                new Thread(() -> {
                    //Обновим данные
                    Integer[] data = new SQLiteWork(MainClass).calculateGroupSubsCounts(obj.uniqId);
                    _cacheGroupsData.put(obj.uniqId, data);
                    String msg = String.valueOf(data[0]) + "/" + String.valueOf(data[1]);

                    MainClass.runOnUiThread(() -> {
                        if (tvSubCounts != null) tvSubCounts.setText(msg);
                    });
                }).start();
            }
        }

        //быстрое добавление иконок
        private void addQuickInfoIcons(LinearLayout lLayIcons, MainContact obj) {
            //Favorite
            if (obj.favorite == 1) {
                // Icons appear in this order: favorite, events, phones, emails. Each one shows
                // only when its data is present.
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_favorite_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
            //Events
            if (obj.events.size() > 0) {
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_bithday_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
            //Phones
            if (obj.phones.size() > 0) {
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_phone_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
            //Emails
            if (obj.emails.size() > 0) {
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_email_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
        }

        //добавление иконки для краткой информации о контакте/группе
        private ImageView createQuickInfoImageView(int img, int w, int h) {
            // Quick-info icons are 12 by 12 dp with small top and side margins.
            ImageView imgIcon = _ui.createImageView(img, true,
                    ImageView.ScaleType.CENTER_CROP, -1, Graphics.pxFromDp(_context, w),
                    Graphics.pxFromDp(_context, h), 0, Graphics.pxFromDp(_context, 1), Graphics.pxFromDp(_context, 2),
                    0, 0, 0, 0, 0);
            return imgIcon;
        }
    }

    //--Класс контроллер scroll событий
    //контроллер для работы со скроллом
    private class RecycleViewScrollController extends RecyclerView.OnScrollListener
    {
        // хранилище высота последней прокрутки и высота экрана
        private int _scrollY = 0;
        /**
         * Holds the last scroll offset and the screen height; onScrolled only passes the event to
         * the base class.
         */
        private int _screenHeight = 0;
        /**
         * Stores the offset given; nothing in this class reads it back.
         */
        public void setScrollY(int scrollY) {_scrollY = scrollY;}
        /**
         * Set from the display height when the recycler is built.
         */
        public void setScreenHeight(int screenHeight) {_screenHeight = screenHeight;}
        /**
         * Delegates to the base implementation without other work.
         */
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {super.onScrolled(recyclerView, dx, dy);}
    }

    /**
     * Static state that picks which panel blocks show. READ is plain browsing; ACTION and EDIT are
     * the two selection modes with different button sets.
     */
    private enum Mode {
        READ, //начальный режим просмотра
        ACTION, //после вызова контекстного меню/внутреннего меню
        EDIT //во время происходящего процесса
    }
}
