package ru.elrotia.secretar.secretaryguide.activities;

import static ru.elrotia.secretar.secretaryguide.help_classes.LogTypes.ERR;
import static ru.elrotia.secretar.secretaryguide.help_classes.LogTypes.WARN;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ezvcard.util.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Catalog extends AppCompatActivity
        implements
        View.OnClickListener,
        View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener,
        RecyclerAdapter.ItemClickListener
{

    /**
     * These maps are static, so the selection is shared by every instance of this activity and
     * outlives any one of them.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();

    private UIElementWorker _ui = new UIElementWorker(this);
    private static DialogProgress progress;

    private CheckBox _chkBox_all;
    private Intent _intent;


    //Contacts
    private static int typeOfContactsRequest = 1; // 3-single to del, 4-list to del
    /**
     * The pending call number, contact and contact lists are stored before a permission request.
     * This keeps them available when the permission result arrives, so the action can continue
     * there.
     */
    private String phoneToCall = "";
    private Contact contactToDelFromPhone = null;
    private List<Contact> _contactsToDelFromPhone = new ArrayList<>();
    private List<Contact> _contactsToAddToPhone = new ArrayList<>();
    private List<Contact> _contactsToUpdateInPhone = new ArrayList<>();
    private List<Contact> _contactsOriginToUpdateInPhone = new ArrayList<>();


    /**
     * Для работы с выбранным списком
     */

    private void mergeSelectedGroupsToOne(){
        // This merges the selected groups into one: it moves their data, subgroups and contacts
        // onto the main group, then deletes the rest. The work runs on a background thread behind
        // a spinner.
        progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        progress.setText(getResources().getString(R.string.progress_merge_title));
        progress.show();

        new Thread(() -> {
            try{
                SQLiteWork sqLiteWork = new SQLiteWork(this);

                List<Group> groupsData = new ArrayList<>();
                List<Group> groupsData2 = new ArrayList<>();
                Group final_grp = null;
                // The entry whose ReferObject is non-null becomes the main group that survives.
                // Entries mapped to null are folded into it. If any key has no cached group, the
                // loop stops and the merge is abandoned with a "something wrong" toast.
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
                // The main group is placed at index 0 so that every later index is a group being
                // merged away. For example, with main A and selected B and C, the list is [A, B,
                // C], and B and C are absorbed into A.
                if (final_grp != null) {
                    groupsData.add(final_grp);
                    groupsData.addAll(groupsData2);
                }

                if (final_grp != null) {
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
                    for (int i = 1; i < groupsData.size(); i++) {
                        // Children are read while the source groups still exist, before the
                        // deletion loop below removes them.
                        Object[] resArr = sqLiteWork.getSubgroupsAndSubcontacts(groupsData.get(i).uniqId);
                        dChildsGrp.addAll((ArrayList<Group>) resArr[0]);
                        dChildsCont.addAll((ArrayList<Contact>) resArr[1]);
                    }

                    // Subgroups of the absorbed groups are re-parented to the main group so they
                    // don't point at groups deleted below.
                    for (int i = 0; i < dChildsGrp.size(); i++) {
                        dChildsGrp.get(i).parentGrpUniqId = dataToMainEl.uniqId;
                    }
                    for (int i = 0; i < dChildsCont.size(); i++) {
                        Contact cCont = dChildsCont.get(i);
                        // The old parent links are dropped before the new one is added. A contact
                        // that sat in both B and C therefore ends up with A once, not twice. Links
                        // to groups outside the merge are left alone.
                        cCont.deleteParentGroups(parentUniqIds);
                        cCont.addToParentGroup(dataToMainEl.uniqId);
                    }

                    //Обновляем элемент main данными
                    if (sqLiteWork.updateOneGroupWithGlobal(dataToMainEl) == -1) {
                        DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "1", "Не получилось обновить сведения об объединённой Группе", null);
                    }

                    //Удаляем все группы по uniqId, кроме main
                    for (String cprId : parentUniqIds) {
                        // A failed delete is logged but doesn't stop the merge. The children are
                        // still moved and saved afterwards.
                        if (!sqLiteWork.deleteGroup_Uniq(cprId)) {
                            DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "2", "Не получилось удалить Группу", null);
                        }
                    }

                    //Обновляем подгруппы
                    for (int i = 0; i < dChildsGrp.size(); i++) {
                        if (sqLiteWork.updateOneGroupWithGlobal(dChildsGrp.get(i)) == -1) {
                            DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "3", "Не получилось обновить сведения о подгруппе", null);
                        }
                    }

                    //Обновляем контакты
                    for (int i = 0; i < dChildsCont.size(); i++) {
                        if (sqLiteWork.updateOneContactWithGlobal(dChildsCont.get(i)) == -1) {
                            DLog.l(WARN, this.getClass().getSimpleName(), "mergeSelectedGroupsToOne", "4", "Не получилось обновить сведения о контакте", null);
                        }
                    }

                    // UI changes must run on the main thread, because this block executes on the
                    // worker thread. Both outcomes clear the selection and reload the list.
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
            } finally {
                // This closes the dialog on success, on abandonment and on exception alike. The
                // exception path shows no toast, only a log entry.
                progress.close();
            }
        }).start();
    }

    /**
     * This collects SMS numbers from the selected contacts and groups, and from nested items when
     * withSubItems is true. If allInArray is true it takes every number of each item, otherwise
     * only the default one. Empty default numbers are skipped, and missing cache entries are
     * ignored.
     */
    public void sendSmsToSelected(boolean withSubItems, boolean allInArray) {
        // With nothing selected, this returns before any dialog or thread is started.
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
                   // getAllSubUniqId accumulates into these fields across calls. They are reset
                   // first so that results from a previous use don't leak into this one.
                   sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                   sqLiteWork._allSubGroupsUniqId = new ArrayList<>();

                   // Each selected group is walked in turn, and all of its nested group and
                   // contact ids are appended to the two lists.
                   for (Map.Entry<String, ReferObject> item : selectedGroupsData.entrySet()) {
                       sqLiteWork.getAllSubUniqId(item.getKey());
                   }

                   //добавляем телефоны вложенных групп и контактов
                   for (String gprUniq : sqLiteWork._allSubGroupsUniqId) {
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

                   // The accumulators are reset again once they are read, so the next caller
                   // starts empty.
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
               // The HashSet removes duplicates. A number reached both through a selected contact
               // and through a selected group is sent only once. Order is not kept.
               if (uniqPhones.size() > 0){
                   runOnUiThread(() -> openIntentForSms(uniqPhones));
               }else{
                   runOnUiThread(() -> _ui.toast(getResources().getString(R.string.empty_phone_list_select), true));
               }
            } catch (Exception e) {
               DLog.l(ERR, this.getClass().getSimpleName(), "sendSmsToSelected", "1", e.getMessage(), e);
            } finally {
               progress.close();
            }
        }).start();
    }
    private void openIntentForSms(Set<String> phones) {
        //отправляем стандартным способом.
        _intent = new Intent(Intent.ACTION_SENDTO);
        // The numbers are joined with ";" into one recipient string, for example "smsto:111;222".
        _intent.setData(Uri.parse("smsto:"+ StringUtils.join(phones, ";")));
        _intent.putExtra("sms_body", "");

        // resolveActivity returns null when no app handles the intent. Checking it avoids starting
        // an activity that no app can handle, and shows a toast instead.
        if(_intent.resolveActivity(getPackageManager()) != null){
            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
        }else{
            _ui.toast(getResources().getString(R.string.no_sms_clients), false);
        }
    }

    /**
     * This mirrors sendSmsToSelected but gathers e-mail addresses, using the same selection,
     * nesting, default-only and de-duplication rules.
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
    private void openIntentForEmail(Set<String> emails) {
        //отправляем стандартным способом.
        _intent = new Intent(Intent.ACTION_SENDTO);
        // The addresses are joined with ";" into one mailto string, for example "mailto:a@x;b@y".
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
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that there is nothing
        // to request. Request code 9 identifies it.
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
    public void verifyPermissionsForCall(String phoneNum){
        phoneToCall = phoneNum;
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 4 identifies the call permission. Without the permission, the call
                // waits for the result and is not placed here.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 4);
            } else {
                callPhone();
            }
        } catch (Exception e) {
            DLog.l(ERR, this.getClass().getSimpleName(), "verifyPermissionsForCall", "2", e.getMessage(), e);
        }
    }
    /**
     * If both contacts permissions are already granted, the deletion runs immediately. Otherwise
     * it is deferred until the permission result arrives.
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
                // Both single and list deletion use request code 8. typeOfContactsRequest, set
                // just before, tells them apart: 3 means a single contact, 4 means a list.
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
    public void verifyPermissionsForDeleteContacts(List<Contact> cList){
        _contactsToDelFromPhone = cList;
        try{
            int hasReadContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int hasWriteContactPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED && hasWriteContactPermission == PackageManager.PERMISSION_GRANTED) {
                deleteContacts();
            } else {
                // This marks the request as the list variant sharing request code 8.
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
     * All four lists are stored before the permission check so that deleteDuplicatedContacts can
     * use them now or after the grant.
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
                // This path has its own request code 10, so it does not touch
                // typeOfContactsRequest.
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


}
