package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Catalog extends AppCompatActivity
        implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, RecyclerAdapter.ItemClickListener {

    // ===================== Параметры запросов для ЕДИНСТВЕННОГО ОБЪЕКТА - ТЕКУЩЕЙ ГРУППЫ. ===============================================
    private static String[] selectionCntsArgs = {"-1"};
    private static String[] selectionGrpsArgs = {"-1"};
    private static String ascDesc = "asc";
    private static boolean isCheckBoxesVisible = false;

    /**
     * Selected rows are keyed by uniq id, and the delete calls use those keys. Both maps are
     * static, so selections are shared by every instance of this activity.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();


    // ====================================================================================================================================
    //Список "вложенных" Uniq id.
    public static ArrayList<String> groupUniqIdStack = new ArrayList<>();

    // ======================== Ui ========================================================================================================

    private UIElementWorker _ui = new UIElementWorker(this);
    private Intent _intent;

    /**
     * Alias for the activity, used in the dialog button classes and lambdas where this would not
     * be the activity.
     */
    private Activity_Catalog MainClass = this;
    private CheckBox _chkBox_all;
    private DrawerLayout _drawerLayout;

    private ImageView _imgBtnListBack;
    private ImageView _imgBtnToMain;

    /**
     * Static so the worker thread started from a dialog button can close it.
     */
    private static DialogProgress progress;

    @Override
    public void onClick(View view) {
        // Only views tagged with a ReferObject are handled; untagged views are ignored. Any other
        // tag type fails the cast below.
        if (view.getTag() == null) {
            return;
        }

        ReferObject rObj = (ReferObject)view.getTag();

        // This switch handles only photo taps on list rows. The typeBtn chain below still runs
        // afterwards, so typeBtn must not be null.
        switch (rObj.type) {
            case "contact":
                switch (rObj.typeBtn) {
                    case "photo":
                        // In checkbox mode a photo tap toggles the row's checkbox instead of
                        // opening the item. The checkbox has to be a sibling of the photo under
                        // the same parent, with id objCheckbox.
                        if (isCheckBoxesVisible) {
                            CheckBox objCheckbox = ((View) view.getParent()).findViewById(R.id.objCheckbox);

                            objCheckbox.setChecked(!objCheckbox.isChecked());
                        } else {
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
                            clickOnPhotoGroup(rObj);
                        }

                        break;
                }

                break;
        }

        // Toolbar and action-block buttons are told apart by typeBtn. The values must match the
        // tags set on those views.
        if (rObj.typeBtn.equals("btn_dialer")) {
            //закрываем Левое меню и показываем Правое.
            _drawerLayout.closeDrawer(Gravity.START);
            _drawerLayout.openDrawer(Gravity.END);
        }
        else if (rObj.typeBtn.equals("imgBtnListBack")) {
            // Going back needs two entries: the top is the current group and the one below becomes
            // current. For example, ["-1", "A", "B"] drops "B" and shows "A", and ["-1", "A"]
            // drops "A" and shows the top level.
            if (groupUniqIdStack.size() >= 2) {
                // If anything throws after the pop, the error is only logged, and the stack stays
                // one level shorter.
                try {

                    groupUniqIdStack.remove(groupUniqIdStack.size() - 1);
                    // Contacts and groups are both filtered by the same parent uniq id, so both
                    // argument arrays must always hold the same value.
                    selectionCntsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};
                    selectionGrpsArgs = new String[]{groupUniqIdStack.get(groupUniqIdStack.size() - 1)};

                    // With one entry left there is nothing to go back to, so back is hidden.
                    if (groupUniqIdStack.size() < 2) {
                        _imgBtnListBack.setVisibility(View.GONE);
                    }

                    // At depth two or less, one back step already reaches the top level, so the
                    // to-main button is hidden. With ["-1", "A"] after popping, back stays visible
                    // and to-main is hidden.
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
            // Resets to a stack holding only "-1", the same id the selection arguments start with.
            // Both arguments and the stack must agree, or the list shows one level while back and
            // safe delete act on another.
            groupUniqIdStack = new ArrayList<>();
            groupUniqIdStack.add("-1");
            selectionCntsArgs = new String[] {"-1"};
            selectionGrpsArgs = new String[] {"-1"};


            _imgBtnToMain.setVisibility(View.GONE);
            _imgBtnListBack.setVisibility(View.GONE);

            reFillList();
        }
        else if (rObj.typeBtn.equals("imgBtnSorting")) {
            // Toggles between "asc" and "desc". Any other value becomes "asc".
            if (ascDesc.equals("asc")) ascDesc = "desc";

            else ascDesc = "asc";

            reFillList();
        }
        else if (rObj.typeBtn.equals("imgViewSettings")) {
            _drawerLayout.openDrawer(Gravity.START);
        }
        else if (rObj.typeBtn.equals("imgViewSearch")) {
            _intent = new Intent(this, Activity_Search.class);

            startActivity(_intent);
        }
        else if (rObj.typeBtn.equals("imgBtnAddGroup")) {
            _intent = new Intent(this, Activity_AddGroup.class);
            _intent.putExtra("uniqId", "");
            // An empty uniqId opens the form for a new group, and the current group becomes its
            // parent. At the top level that parent is "-1".
            _intent.putExtra("parentGroupUniqId", selectionGrpsArgs[0]);
            startActivity(_intent);
        }
        else if (rObj.typeBtn.equals("imgBtnAddContact")) {
            _intent = new Intent(this, Activity_AddContact.class);
            _intent.putExtra("uniqId", "");

            // The new contact gets one parent, the current group. It is passed as a one-item
            // TypeStruct list serialized with ListToStr.
            TypeStruct ts = new TypeStruct();
            ts.typedata = selectionGrpsArgs[0];

            ArrayList<TypeStruct> tsList = new ArrayList<TypeStruct>();
            tsList.add(ts);

            _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(tsList));
            startActivity(_intent);
        }
        else if (rObj.typeBtn.equals("imgBtnActionMode")) {
            enableActionMode();
        }
        else if (rObj.typeBtn.equals("imgBtnEditMode")) {
            enableEditableMode();
        }
        else if (rObj.typeBtn.equals("imgBtnMergeContacts")) {

            // Merging contacts needs nothing but contacts, at least two of them. The checks run in
            // order: nothing selected, then groups present, then only one contact.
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

            // Same rules as the contact merge, applied to groups: at least two groups and no
            // contacts.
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

                    // progress is static and replaced on every delete. The worker thread closes
                    // whichever dialog the field holds when the cleanup runs.
                    progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                    progress.setText(MainClass.getResources().getString(R.string.ac_progress_deleting_title));
                    progress.show();

                    Thread thread = new Thread(() -> {
                        //Делаем в отдельном потоке.

                        SQLiteWork sq = new SQLiteWork(MainClass);

                        // One failed group or contact turns the whole run into the error toast,
                        // even if the others were deleted.
                        boolean deleted = true;

                        //---- Список успешно удаленных контактов для удаления контактов из SysContacts.
                        List<Contact> contactList = new ArrayList<>();

                        //Сначала перебираем Группы.
                        Object[] resArr;
                        // Groups are deleted before contacts. Each call returns an Object[]: [0]
                        // is a Boolean success flag, and [1] is a List<Contact> for groups or a
                        // single Contact (possibly null) for contacts. The casts below depend on
                        // that shape.
                        for (Map.Entry<String, ReferObject> obj : selectedGroupsData.entrySet()) {
                            resArr = sq.deleteGroupSafe_Uniq(obj.getKey());

                            if (!((Boolean)resArr[0])) {
                                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "3", "Не удалось полностью или частично удалить Группу с uniqId - " + obj.getKey(),  null);
                                deleted = false;
                            }
                            else {
                                // Only contacts from groups that were deleted successfully are
                                // passed on for removal from the phone's contacts.
                                contactList.addAll((List<Contact>)resArr[1]);
                            }
                        }

                        //Теперь все Контакты.
                        for (Map.Entry<String, ReferObject> obj : selectedContactsData.entrySet()) {
                            // Safe delete needs the group being viewed, which is the top of
                            // groupUniqIdStack. The stack must not be empty here, or get(size - 1)
                            // throws. It is read from the worker thread, not the UI thread.
                            String groupUniqId = groupUniqIdStack.get(groupUniqIdStack.size() -1);
                            resArr = sq.deleteContactSafe_Uniq(obj.getKey(), groupUniqId);

                            if (!((Boolean)resArr[0])) {
                                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "4", "Не удалось полностью или частично удалить Контакт с uniqId - " + obj.getKey(),  null);

                                deleted = false;
                            }
                            else {
                                // A successful delete may still return no Contact, and then there
                                // is nothing to remove from the phone's contacts.
                                if (resArr[1] != null) {
                                    contactList.add((Contact) resArr[1]);
                                }
                            }
                        }

                        boolean finalDeleted = deleted;
                        if (finalDeleted) {
                            // The delete runs on a worker thread, so the toast and any view
                            // changes must be posted back to the UI thread.
                            MainClass.runOnUiThread(() -> {

                                _ui.toast(getResources().getString(R.string.success_delete), true);

                                if (contactList.size() > 0) {
                                    // Contacts are removed from the phone's contacts only when
                                    // async copy is on, and only after the permission check in
                                    // verifyPermissionsForDeleteContacts.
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

                        // This is posted after the result toast, so the UI thread runs it second.
                        // It runs whether or not every delete succeeded. The selection maps are
                        // cleared before reFillList so the refilled list starts with nothing
                        // selected.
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

                    progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                    progress.setText(MainClass.getResources().getString(R.string.ac_progress_deleting_title));
                    progress.show();

                    Thread thread = new Thread(() -> {
                        //Делаем в отдельном потоке.

                        SQLiteWork sq = new SQLiteWork(MainClass);

                        boolean deleted = true;

                        //---- Список успешно удаленных контактов для удаления контактов из SysContacts.
                        List<Contact> contactList = new ArrayList<>();

                        //Сначала перебираем Группы.
                        Object[] resArr;
                        // Full delete of groups takes only the uniq id. Unlike safe delete, the
                        // contact delete below does not use the current group.
                        for (Map.Entry<String, ReferObject> obj : selectedGroupsData.entrySet()) {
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
                                _ui.toast(getResources().getString(R.string.error_delete), true)
                            );
                        }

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
            // Unchecks select-all and empties both selection maps before the action block and
            // checkboxes are hidden.
            _chkBox_all.setChecked(false);
            clearRefObjLists();
            closeAdditionalMenuAndCheckboxes();
        }
        else if (rObj.typeBtn.equals("imgBtnSendSms")) {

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
                    // These static flags are set before the export activity starts so it can read
                    // them. Without subgroups, each flag reflects only its own selection.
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
                    Constants.exportWithSubs = true;
                    // With subgroups, the contacts flag is also true when only groups are
                    // selected.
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
                    // Exporting to the phone's contacts goes through the permission check first.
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
            _chkBox_all.setChecked(false);
            clearRefObjLists();
            closeAdditionalMenuAndCheckboxes();
        }
    }
}
