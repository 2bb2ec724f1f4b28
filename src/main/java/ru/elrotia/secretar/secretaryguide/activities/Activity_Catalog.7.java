package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsBannerTypes;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.VCardWork;
import ru.elrotia.secretar.secretaryguide.help_classes.XmlWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.PickerFieldsActions;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * The catalog screen. Each contact operation first checks READ_CONTACTS and WRITE_CONTACTS. If
 * they are already granted it runs at once; otherwise it asks for them under its own request code.
 */
public class Activity_Catalog extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener
        , CompoundButton.OnCheckedChangeListener, RecyclerAdapter.ItemClickListener {

    // 1 - импорт всех контактов
    // 2 - копирование всех контактов
    // 5 - копирование выделенных в каталоге контактов
    private static int typeOfContactsRequest = 1;

    private UIElementWorker _ui = new UIElementWorker(this);

    private Contact _contactToUpdate, _contactOriginToUpdate;
    /**
     * Starts empty, so it is never null before a merge sets it.
     */
    private List<Contact> _contactsToDelFromPhone = new ArrayList<>();

    private AdsYandexWork _adsYandexWork;
    private LinearLayout _linLayAdsWrapper, _linLayContentWrapper;
    private CheckBox _chkBox_all;
    private Intent _intent;

    // Для многопоточности
    private static DialogProgress progress;

    /**
     * Importing from the phone also requires WRITE_CONTACTS. Both permissions must be granted
     * before copying starts, and both are requested together under code 6.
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
                // Set only when permissions must be requested, so it names the request in flight.
                // Codes 11 and 12 never set it, so it keeps whatever value it had before.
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
     * The arguments are stored before the permission check because updateContact takes no
     * parameters. After a permission request, the same fields still hold these contacts.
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
                // Set only when permissions must be requested, so it names the request in flight,
                // not the last operation that ran. Request code 8 is shared with copying the
                // selected contacts (type 5).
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
     * The list reference is stored as given and replaces the empty default. The caller's list is
     * what the merge sees.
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
                // Request code 8 is shared with copying all contacts, so typeOfContactsRequest (5
                // here, 2 there) is the only value that tells the two pending requests apart.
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
     * The flag is set right after show(), not on the button press, so dismissing the dialog also
     * counts. Because the flag is static, the offer appears at most once while it stays true.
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

    private void showAdsBanner()
    {
        _adsYandexWork = new AdsYandexWork(this
        );

        // Because && binds tighter than ||, this reads as "cl is non-empty, or gl is non-empty".
        // An empty catalog gets no banner.
        if (Constants.cl != null && Constants.cl.size() > 0
                || Constants.gl != null && Constants.gl.size() > 0) {
            _adsYandexWork.loadAdsBanner(AdsBannerTypes.CATALOG, _linLayAdsWrapper,
                    _linLayContentWrapper, 0);
        }
    }

    /**
     * Opens the system document picker for a file to import. It accepts octet-stream and vCard
     * types, and the chosen URI goes to the import screen.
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
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed. The Activity Result API requires registration before the activity is started.
     */
    private final ActivityResultLauncher<Intent> launcherContentActivity_Scg = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleContentActivityScgResult
    );
    /**
     * RESULT_OK can arrive with an intent that carries no URI. That case is logged and nothing is
     * opened.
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

            // The chosen document is handed to the import screen as an ACTION_VIEW intent, so that
            // screen reads the URI from getData().
            Intent intent = new Intent(this, Activity_ImportFromScg.class);
            intent.setData(result.getData().getData());
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    }

    private void callGroupPickerCopyResult()
    {
        // The picker reads its title from a static field, so the title must be assigned before
        // launch. The move flow writes the same field with a different string.
        Activity_GroupPicker.title = getResources().getString(R.string.ac_title_groupchoice_copy);
        _intent = new Intent(this, Activity_GroupPicker.class);
        launcherGroupPicker_Copy.launch(_intent);
    }
    private final ActivityResultLauncher<Intent> launcherGroupPicker_Copy = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerCopyResult
    );
    /**
     * The copy runs on a worker thread. The toast and the cleanup are posted to the UI thread in
     * that order, so the list refill runs after the toast is queued.
     */
    private void handleGroupPickerCopyResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null) {
            String selectedGroupUniqId = result.getData().getStringExtra("selectedgroup_uniqId");
            // progress is static and is replaced on each run. The worker's close() acts on
            // whatever dialog the field holds when the posted block runs.
            progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
            progress.setText(getResources().getString(R.string.ac_progress_copy_title));
            progress.show();

            new Thread(() -> {
                // selectedGroupUniqId is null if the picker returned no "selectedgroup_uniqId"
                // extra, and it is passed on unchanged.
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
    private void callGroupPickerMoveResult()
    {
        Activity_GroupPicker.title = getResources().getString(R.string.ac_title_groupchoice);
        _intent = new Intent(this, Activity_GroupPicker.class);
        launcherGroupPicker_Move.launch(_intent);
    }
    private final ActivityResultLauncher<Intent> launcherGroupPicker_Move = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleGroupPickerMoveResult
    );
    /**
     * Same threading pattern as the copy handler. Here the result text is built on the worker
     * thread, and a single UI-thread block shows it and resets the list.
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
     * Static, so the selection is shared by every instance of this screen and outlives any single
     * one. The export handler reads it directly, so it must still hold the selection when the
     * field picker returns.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();

    public void callExportToScgResult()
    {
        _intent = new Intent(this, Activity_Picker_Fields.class);
        launcherExportToScg.launch(_intent);
    }
    private final ActivityResultLauncher<Intent> launcherExportToScg = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleExportToScgResult
    );
    /**
     * Only RESULT_OK is acted on. Any other code, including a cancelled picker, returns silently
     * without logging.
     */
    private void handleExportToScgResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                @SuppressWarnings("unchecked")
                ArrayList<String> arrFields = (ArrayList<String>) intent.getSerializableExtra("fields");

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
     * The picker receives its inputs through static fields rather than intent extras, so they must
     * be assigned before launch. A second call before the result arrives overwrites them.
     */
    public void callPikerFieldDataResult(String objUid, boolean isContact, PickerFieldsActions actionType)
    {
        Activity_Picker_FieldsData.objUid = objUid;
        Activity_Picker_FieldsData.isContact = isContact;
        Activity_Picker_FieldsData.actionType = actionType;

        _intent = new Intent(this, Activity_Picker_FieldsData.class);
        launcherPikerFieldData.launch(_intent);
    }
    private final ActivityResultLauncher<Intent> launcherPikerFieldData = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handlePikerFieldDataResult
    );
    /**
     * The picked object comes from the static Activity_Picker_FieldsData.resultObj, not from the
     * returned intent, which is only checked for null. The cast follows isContact; a mismatch
     * throws, and the catch below logs it.
     */
    private void handlePikerFieldDataResult(ActivityResult result)
    {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null) {
                try {
                    if (Activity_Picker_FieldsData.isContact) {
                        Contact c = (Contact)Activity_Picker_FieldsData.resultObj;

                        if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.VCF) {
                            // Only contact vCards require main data; the group branch below has no
                            // equivalent check.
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
                            // The authority string must match the FileProvider declared for this
                            // app, or getUriForFile throws. The read grant lets the receiving app
                            // open the content URI.
                            Uri fileUrl = FileProvider.getUriForFile(this
                                    , "ru.elrotia.secretar.secretaryguide.provider"
                                    , file);
                            _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            _intent.setDataAndType(fileUrl, this.getContentResolver().getType(fileUrl));
                            _intent.putExtra(Intent.EXTRA_STREAM, fileUrl);
                            // When no app can handle the send, the VCF branches do nothing and log
                            // nothing, unlike the TEXT branches.
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                            }
                        } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.QR) {
                            // The contact goes to the QR screen through a static field; the extra
                            // is present but empty.
                            Activity_QR.contact = c;

                            _intent = new Intent(this, Activity_QR.class);
                            _intent.putExtra("contactUniqId", "");
                            startActivity(_intent);
                        } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.TEXT) {
                            SQLiteWork worker = new SQLiteWork(this);
                            String pText = worker.getContactTextData(c);
                            // An empty string is treated as "no data" and stops the share.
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
                    // Clearing it drops the static reference to the handled object. The early
                    // returns above skip this line.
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

    
}
