package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.Notices;
import ru.elrotia.secretar.secretaryguide.form_classes.ViewFormDialer;
import ru.elrotia.secretar.secretaryguide.form_classes.ViewFormNavigation;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.server.QueueWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Catalog extends AppCompatActivity implements
        View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener,
        RecyclerAdapter.ItemClickListener
{

    //region Инициализация

    private static boolean active = false;
    private static DialogProgress progress;
    public static boolean isActive() {return active;}

    //--Класс контроллер scroll событий
    private class RecycleViewScrollController extends RecyclerView.OnScrollListener
    {
        private int _scrollY = 0;
        private int _screenHeight = 0;
        public void setScrollY(int scrollY) {_scrollY = scrollY;}
        public void setScreenHeight(int screenHeight) {_screenHeight = screenHeight;}
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {super.onScrolled(recyclerView, dx, dy);}
    }

    private Contact contactToDelFromPhone = null;

    private List<Contact> _contactsToDelFromPhone = new ArrayList<Contact>();
    private List<Contact> _contactsToAddToPhone = new ArrayList<Contact>();
    private List<Contact> _contactsToUpdateInPhone = new ArrayList<Contact>();
    private List<Contact> _contactsOriginToUpdateInPhone = new ArrayList<Contact>();

    private Contact _contactToUpdate;
    private Contact _contactOriginToUpdate;
    private Activity_Catalog MainClass = this;
    private Intent _intent;
    private RecyclerView _recycler;
    private RecycleViewScrollController _recyclerScrollController;
    private RecycleViewUIController _recycleViewUIController;
    private RecyclerAdapter _adapter;
    private AdsYandexWork _adsYandexWork;
    private String phoneToCall = "";

    /**
     * Static state is shared by every instance and outlives recreate() while the process lives.
     */
    public static ArrayList<String> groupUniqIdStack = new ArrayList<String>();

    /**
     * Contacts filter on "parentGrpUniqIds" and groups on "parentGrpUniqId". Both start at the
     * root id "-1", matching the stack base.
     */
    private static String[] selectionCnts = new String[] { "parentGrpUniqIds" };
    private static String[] selectionCntsArgs = new String[] { "-1" };

    private static String[] selectionGrps = new String[] { "parentGrpUniqId" };
    private static String[] selectionGrpsArgs = new String[] { "-1" };

    private static String[] orderByContact = new String[] { "sharedValue" };
    private static String[] orderByGroup = new String[] { "name" };
    private static String ascDesc = "asc";

    public static boolean isAllDataChanged = false;
    public static boolean isDataChanged = false;
    public static boolean isButtonDialerChanged = false;
    private static boolean isCheckBoxesVisible = false;
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<String, ReferObject>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<String, ReferObject>();
    private static Map<String, ReferObject> groupsDataAll = new HashMap<String, ReferObject>();
    private static Map<String, ReferObject> contactsDataAll = new HashMap<String, ReferObject>();
    private static String phoneDefaultToCall = "";
    /**
     * The permission result handler also dispatches values 3, 4 and 5. The value must be set
     * before the permission request, because the result runs whichever action it names then.
     */
    private static int typeOfContactsRequest = 1; //1- when get contacts 2- when add all contacts
    SharedPreferences preferences;
    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private ThemeWorker.Themes _themeOld;
    private LinearLayout _linLayMenu, _linLayCountsBlock, _mainMenuLeftMainBlock, _blockUp, _blockDown,
            _mainMenuLeftAdditionalBlock, _linLayAdsWrapper, _mainMenuRightMainBlock,
            _mainMenuRightAdditionalBlock, _mainMenuRightAdditionActionBlock, _linLayMain,
            _linLayContentWrapper;
    private RelativeLayout _relLayMain;
    private ImageView _imgBtnSorting, _imgViewSettings, _imgViewSearch, _imgBtnToMain, _imgBtnListBack,
            _imgBtnRemoveSelected, _imgBtnAddGroup, _imgBtnAddContact,
            _imgBtnSendSms, _imgBtnSendEmail, _imgBtnCopyToGroup, _imgBtnMoveToGroup, _imgBtnCloseAdditionalBlock,
            _imgBtnCloseAdditionActionBlock, _imgBtnRemoveSelected_Safe, _imgBtnEditMode, _imgBtnActionMode,
            _imgBtnExportToGadget, _imgBtnExportToScg;
    private NavigationView _navigationViewMenu, _navigationViewDialer;
    private DrawerLayout _drawerLayout;
    private FloatingActionButton _btnDialer;
    private ViewFormNavigation _viewFormNavigation;
    private ViewFormDialer _viewFormDialer;
    private CheckBox _chkBox_all;
    String helloOnOff;
    private TextView _textViewEmptyCatalog;

    private enum Mode {
        READ,
        ACTION,
        EDIT
    }
    private static Mode _mode = Mode.READ;

    //endregion

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // These keys must match the ones read in onCreate and onRestoreInstanceState. The fields
        // are static, so this is what restores them after the process is recreated.
        savedInstanceState.putStringArrayList("groupUniqIdStack", groupUniqIdStack);
        savedInstanceState.putStringArray("selectionCnts", selectionCnts);
        savedInstanceState.putStringArray("selectionCntsArgs", selectionCntsArgs);
        savedInstanceState.putStringArray("selectionGrps", selectionGrps);
        savedInstanceState.putStringArray("selectionGrpsArgs", selectionGrpsArgs);
        savedInstanceState.putStringArray("orderByContact", orderByContact);
        savedInstanceState.putStringArray("orderByGroup", orderByGroup);
        savedInstanceState.putString("ascDesc", ascDesc);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // isActive() reports false once the activity is destroyed, and also when onCreate
        // redirected to the intro.
        active = false;
    }

    //region onCreate, onRestoreInstance, onResume

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme type is captured before it is applied. onResume compares it with the current
        // type and recreates the activity when the theme was changed elsewhere.
        _themeOld = _tm.type;
        Constants.tw.applyTheme(this);
        // The stack always starts with the root id "-1". Back navigation pops only while two or
        // more entries remain, so the root is never removed and the filter args always have a
        // value.
        if (groupUniqIdStack.size() == 0) groupUniqIdStack.add("-1");
        // Mode 0 is MODE_PRIVATE.
        preferences = getSharedPreferences("appsettings", 0);
        // On first run the intro defaults to "on". commit() writes synchronously before the value
        // is read below.
        if (!preferences.contains("hello_onoff")) {
            SharedPreferences.Editor helloOnOff = preferences.edit();
            helloOnOff.putString("hello_onoff", "on");
            helloOnOff.commit();
            this.helloOnOff = "on";
        } else {
            this.helloOnOff = preferences.getString("hello_onoff", "");
        }
        // The random id is generated once and kept for as long as the preferences exist.
        if (!preferences.contains("uid_sgu")) {
            SharedPreferences.Editor editorUid = preferences.edit();
            editorUid.putString("uid_sgu", UUID.randomUUID().toString());
            editorUid.commit();
        }

        final String VAL_CIRCLE = "circle";
        String photoForm = new PreferenceWork().getStringParamValue("switchListPhotoForm", VAL_CIRCLE);
        // Only a non-circle photo form changes the corner value. The circle form leaves Constants
        // untouched.
        if (!photoForm.equals(VAL_CIRCLE)) Constants.BLOCK_PHOTO_CORNER = 8;

        _intent = getIntent();
        String fromHello = _intent.getStringExtra("fromHello");
        // Any non-null "fromHello" extra counts as the intro having been shown, so returning from
        // Activity_Hello does not redirect again.
        if (fromHello!= null) Constants.isZastavkaShow = true;
        // When the intro is enabled and has not been shown yet, this activity only redirects and
        // finishes. No content view is set and active stays false.
        if (!Constants.isZastavkaShow && MainClass.helloOnOff.equals("on"))
        {
            _intent = new Intent(this, Activity_Hello.class);
            startActivity(_intent);
            finish();
        } else {
            Notices notices = new Notices(this);
            if (notices.checkNoticeOnOff().equals("on"))
                notices.setNoticeOn();
            // Navigation, filter and sort state is restored before the layout and list are built,
            // so the first reFillList uses it. onRestoreInstanceState later applies the same keys
            // again.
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
            setContentView(R.layout.activity_main);

            //region - Show left navigation menu
            _navigationViewMenu = findViewById(R.id.navigation_view);
            _navigationViewMenu.setBackgroundColor(_tm.colorBackground);
            _drawerLayout = findViewById(R.id.drawer);
            _viewFormNavigation = new ViewFormNavigation(_ui, _drawerLayout, _navigationViewMenu);
            _viewFormNavigation.reFill();
            //endregion

            //region - Show right dialer window
            _navigationViewDialer = findViewById(R.id.navigation_view_right);
            _navigationViewDialer.setBackgroundColor(_tm.colorBackground);
            // The right dialer drawer is widened to the full display width.
            int[] widthHeightPx = Graphics.getDisplayWidthHeightPx(this);
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) _navigationViewDialer.getLayoutParams();
            params.width = widthHeightPx[0];
            _navigationViewDialer.setLayoutParams(params);
            _viewFormDialer = new ViewFormDialer(_ui, _drawerLayout, _navigationViewDialer);
            _viewFormDialer.fill();
            //endregion

            formMainStruct();

            // formMainStruct must create the views before the menu blocks are wired and the list
            // is filled. active becomes true only after the whole setup.
            setupMenuBlocks();
            verifyPermissionsGeneral();
            reFillList();
            active = true;
        }
    }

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

    @Override
    protected void onResume() {
        super.onResume();

        //region - Change theme if it require
        if (_themeOld != Constants.tw.tm().type)
        {
            // Both flags are cleared because recreate() rebuilds everything anyway. Returning
            // skips work on views that are about to be discarded.
            isAllDataChanged = false;
            isDataChanged = false;
            recreate();
            return;
        }
        else
            Constants.tw.applyTheme(this);
        //endregion

        Constants.checkAvailableMessengers(this);

        // Failures while setting button visibility are logged rather than rethrown.
        try {
            // The back button shows below the root and the to-main button from two levels down.
            // For example, a stack of size 3 shows both, and size 2 shows only back.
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

        // A full rebuild empties the root layout and drops the counts block and adapter, so
        // formMainStruct and reFillList create fresh ones. isDataChanged is cleared too because
        // the full refill covers it.
        if (isAllDataChanged)
        {
            isAllDataChanged=false;
            isDataChanged=false;

            RelativeLayout relLayRoot = findViewById(R.id.root_rellay);
            relLayRoot.removeAllViews();

            _linLayCountsBlock = null;
            _adapter = null;

            _viewFormNavigation.reFill();

            formMainStruct();
            setupMenuBlocks();
            reFillList();
        }

        if (isDataChanged)
        {
            isDataChanged=false;
            reFillList();
        }

        if (isButtonDialerChanged)
        {
            isButtonDialerChanged = false;
            recreateDialerButton();
        }

        showAdsBanner();

        // The queue handler is started on every resume.
        QueueWork qw = new QueueWork();
        qw.startQueueHandler();
    }
    //endregion

    //region Events

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // 82 is KEYCODE_MENU. It toggles the left navigation drawer.
        if (keyCode == 82)
        {
            if (_drawerLayout.isDrawerOpen(Gravity.START))
                _drawerLayout.closeDrawer(Gravity.START);
            else _drawerLayout.openDrawer(Gravity.START);
            return true;
        }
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

            // Back closes things in this order: left drawer, right drawer, checkbox selection,
            // then one group level. Only when none apply does the default back action run.
            if (isCheckBoxesVisible)
            {
                _chkBox_all.setChecked(false);
                clearRefObjLists();
                closeAdditionalMenuAndCheckboxes();
                return true;
            }

            // Leaves the current group. For example, ["-1","g1","g2"] becomes ["-1","g1"], and
            // "g1" becomes the parent filter for both contacts and groups. If this throws, control
            // falls through to the default back handling.
            if (!(Activity_Catalog.groupUniqIdStack.size() < 2))
                try
                {
                    Activity_Catalog.groupUniqIdStack.remove(Activity_Catalog.groupUniqIdStack.size() - 1);
                    Activity_Catalog.selectionCntsArgs = new String[]{Activity_Catalog.groupUniqIdStack.get(Activity_Catalog.groupUniqIdStack.size() - 1)};
                    Activity_Catalog.selectionGrpsArgs = new String[]{Activity_Catalog.groupUniqIdStack.get(Activity_Catalog.groupUniqIdStack.size() - 1)};
                    // These visibility thresholds are the same as in onResume.
                    if (Activity_Catalog.groupUniqIdStack.size() == 1)
                        _imgBtnListBack.setVisibility(View.GONE);
                    if (Activity_Catalog.groupUniqIdStack.size() <= 2)
                        _imgBtnToMain.setVisibility(View.GONE);
                    reFillList();
                    return true;
                } catch (Exception ex) {
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onKeyDown", "1", ex.getMessage(), ex);
                }
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    @Override
    public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults)
    {
        super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults);
        // Each request code runs the action that was waiting for its permission. A denied or empty
        // result does nothing.
        switch (_requestCode)
        {
            case 4:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    callPhone();
                break;
            }
            case 8:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Codes 8 share one request, and typeOfContactsRequest picks the action: 2
                    // copy all, 3 delete one, 4 delete several, 5 copy selected.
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
            case 6:
            {
                // This code expects exactly two results, and one granted permission is enough to
                // copy from the phone.
                if (_grantResults.length == 2 && (_grantResults[0] == PackageManager.PERMISSION_GRANTED || _grantResults[1] == PackageManager.PERMISSION_GRANTED))
                    if (typeOfContactsRequest == 1)
                        copyAllContactsFromTel();
                break;
            }
            case 10:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    deleteDuplicatedContacts();
                break;
            }
            case 11:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    updateContact();
                break;
            }
            case 12:
            {
                if (_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    mergeContacts();
                break;
            }
        }
    }
    //endregion

    //region Activity launcher event handlers

    private final ActivityResultLauncher<Intent> launcherContentActivity_Scg = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleContentActivityScgResult);

    /**
     * registerForActivityResult must run before the activity is started, and field initializers
     * meet that.
     */
    private final ActivityResultLauncher<Intent> launcherGroupPicker_Copy = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerCopyResult);

    private final ActivityResultLauncher<Intent> launcherGroupPicker_Move = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerMoveResult);

    private final ActivityResultLauncher<Intent> launcherExportToScg = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handleExportToScgResult);

    private final ActivityResultLauncher<Intent> launcherPikerFieldData = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            this::handlePikerFieldDataResult);

    //endregion
}
