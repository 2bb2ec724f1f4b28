package ru.elrotia.secretar.secretaryguide.activities;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.FileWork;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneGroup;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Catalog screen. It copies contacts between the phone and the app catalog, and copies, moves or
 * merges the selected entries.
 */
public class Activity_Catalog extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, RecyclerAdapter.ItemClickListener {

    private UIElementWorker _ui = new UIElementWorker(this);
    private static DialogProgress progress;

    /**
     * Keys are uniqIds. Both maps are static, so every instance of this activity shares the same
     * selection.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();

    private CheckBox _chkBox_all;


    //копировать все контакты с телефона в каталог
    public void copyAllContactsFromTel(){
        progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        progress.setText(getResources().getString(R.string.ac_progress_copycntfrom_title));
        progress.show();
        new Thread(()->{
            PhoneContactsWork pcWork = new PhoneContactsWork(this);
            // A null result means no phone list was read; otherwise index 0 holds the phone groups
            // and index 1 the phone contacts.
            final Object[] objects = pcWork.importGroupsAndContactsFromTel(progress);

            runOnUiThread(()->{
                if(objects == null){
                    _ui.toast(getResources().getString(R.string.null_phones_list), false);
                } else {
                    List<PhoneGroup> phoneGroups = (List<PhoneGroup>) objects[0];
                    final int groupsAll = phoneGroups.size();

                    List<PhoneContact> phoneContacts = (List<PhoneContact>) objects[1];
                    final int contactsAll = phoneContacts.size();


                    // The field is reassigned before the second phase starts, so the later close()
                    // acts on this spinner.
                    progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                    progress.setText(getResources().getString(R.string.ac_progress_cnttoapp_title));
                    progress.show();

                    // Database writes for the import run on a second background thread; only the
                    // dialogs are touched on the UI thread.
                    new Thread(()->{

                        final SQLiteWork sqLiteWork = new SQLiteWork(Activity_Catalog.this);

                        int groupsNewAll = 0;
                        int groupsAdded = 0;
                        int groupsErrors = 0;

                        // Перебираем группы телефона
                        Map<String, Group> groupsMap = new HashMap<>();//ключ: PhoneGroup.id
                        for(PhoneGroup phoneGroup : phoneGroups){

                            // Groups already in the catalog are neither inserted nor counted in
                            // groupsNewAll.
                            if(!phoneGroup.isExistInAppCatalog){

                                groupsNewAll++;
                                // New groups get "-1" as their parent id, the same value contacts
                                // get below when no group matches.
                                final Group group = pcWork.convertPhoneGroupToAppGroup(phoneGroup, "-1");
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
                        for(PhoneContact phoneContact : phoneContacts){
                            if(phoneContact.relatedContact == null){
                                contactsNewAll++;
                                // формируем список uniqId родительских групп для текущего создаваемого контакта
                                parentGrpThisContactUniqIds.clear();
                                // A contact with no phone groups gets "-1" as its only parent.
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
                                    // If none of the contact's groups were inserted in this run,
                                    // it also falls back to "-1", so the list is never empty.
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
                                // Counts every linked contact, whether or not it ends up updated.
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


                        // Effectively final copies so the UI-thread lambda can capture them.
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

                            // The order must match the placeholders of
                            // dialog_import_result_content. Example: 5 phone groups, 2 not in the
                            // catalog, 1 inserted and 1 failed give 5, 2, 1, 1 as the first four
                            // values.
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
        progress = new DialogProgress(_ui, DialogProgress.Styles.progressLine);
        progress.setText(getResources().getString(R.string.progress_copy_contacts_title));
        progress.show();
        new Thread(()-> {

            try{

                //все контакты
                SQLiteWork sqLiteWork = new SQLiteWork(this);
                // All-null arguments fetch every contact. A null list shows nothing; the progress
                // dialog is still closed in finally.
                List<Contact> contacts = sqLiteWork.getContactList_Glob(null, null, null, null);
                if(contacts != null){
                    if(contacts.size() > 0){
                        int allCnt = contacts.size();
                        progress.setMax(allCnt);

                        int success = 0;
                        int error = 0;
                        PhoneContactsWork phoneContactsWork = new PhoneContactsWork(this);
                        // Progress advances by one per contact, so after the loop it equals
                        // allCnt, and success plus error equals allCnt.
                        for(int i=0; i<allCnt; i++){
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
                        // An empty catalog gets a toast instead of a result dialog.
                        runOnUiThread(()-> _ui.toast(getResources().getString(R.string.no_contacts_to_export), true));
                    }
                }

            } catch (Exception e){
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "copyAllContactsToTel", "1", e.getMessage(), e);
            } finally {
                // Runs on every path, including exceptions; the result dialog is posted to the UI
                // thread and can appear after this close.
                progress.close();
            }
        }).start();
    }

    //скопировать выбранные контакты в телефон
    public void copySelectedContactsToTel(){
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
                    // Selected ids with no matching contact are skipped silently.
                    final Contact contact = Constants.cl_Get_Uniq(referObjectEntry.getKey());
                    if(contact != null) allContactsAnyway.add(contact);
                }
                //вытаскиваем контакты из групп
                SQLiteWork sqLiteWork = new SQLiteWork(this);
                // The sub-id lists are emptied before the selected groups are walked, and
                // _allSubContactsUniqId is read once the loop ends.
                sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
                for(Map.Entry<String, ReferObject> referObjectEntry : selectedGroupsData.entrySet()){
                    sqLiteWork.getAllSubUniqId(referObjectEntry.getKey());
                }
                for(String contactUniqId : sqLiteWork._allSubContactsUniqId){
                    final Contact contact = Constants.cl_Get_Uniq(contactUniqId);
                    if(contact != null) allContactsAnyway.add(contact);
                }
                // Emptied again after reading, so later calls on this SQLiteWork start from empty
                // lists.
                sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                sqLiteWork._allSubGroupsUniqId = new ArrayList<>();
                // Removes duplicates by uniqId and keeps the first occurrence. Individually
                // selected contacts come first, then group members; a contact selected and also
                // inside a selected group is copied once.
                all: for(Contact contactAnyway : allContactsAnyway){
                    for(Contact contactNoRepeats : allContactsNoRepeats){
                        if(contactAnyway.uniqId.equals(contactNoRepeats.uniqId)) continue all;
                    }
                    allContactsNoRepeats.add(contactAnyway);
                }

                // An empty selection only closes the progress dialog, with no toast.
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
            for(Contact oneC : allContactsNoRepeats){
                // The target is added only when missing, so repeating the call adds no duplicate
                // parent; existing parents are kept.
                if(!oneC.isParentGroupExist(grpTargetUniqId)){
                    oneC.addToParentGroup(grpTargetUniqId);
                    sqLiteWork.updateOneContactWithGlobal(oneC);
                }
            }

            // False is returned only on an exception; results of single updates are not checked.
            return true;

        } catch (Exception e){
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "copySelectedToGroup", "1", e.getMessage(), e);
            return false;
        }
    }

    //переместить выбранные группы и контакты в указанную группу
    private boolean moveSelectedToGroup(String grpTargetUniqId){
        try{

            SQLiteWork sqLiteWork = new SQLiteWork(this);
            //добавление рабочим группам нового родителя
            for(Map.Entry<String, ReferObject> workValuesEntry : selectedGroupsData.entrySet()){
                // The target group is skipped so a group never becomes its own parent.
                if(grpTargetUniqId.equals(workValuesEntry.getKey()))continue;//чтобы группу не назначать родителем самой себя же

                // A group is reparented only when isSubGroupExistInGroup_Uniq(target, selected)
                // returns false.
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
                Contact contact = Constants.cl_Get_Uniq(worksEntry.getKey());
                if(contact != null){
                    // Only the parentGrpUniqIds column is written, stored as the string from
                    // TypeStruct.ListToStr.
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

        List<Contact> selectedSourceContacts = new ArrayList<>();//контакты без первичного
        List<Contact> deletedSourceContacts = new ArrayList<>();
        Contact selectedPrimaryContact = null;//источник, в который присоединяются данные других


        //найдем первичный контакт и второстепенные контакты
        boolean containsErrorsInFoundContacts = false;
        Iterator<Map.Entry<String, ReferObject>> worksMapIterator = selectedContactsData.entrySet().iterator();
        while(worksMapIterator.hasNext()){
            Map.Entry<String, ReferObject> selectedEntry = worksMapIterator.next();
            Contact foundContact = Constants.cl_Get_Uniq(selectedEntry.getKey());
            // One missing contact aborts the whole merge before any database change, so a partial
            // merge never starts.
            if(foundContact == null){
                containsErrorsInFoundContacts = true;
                break;
            }
            // A non-null value marks the primary contact and a null value a secondary one; if
            // several entries are non-null, the one iterated last becomes the primary.
            if(selectedEntry.getValue() == null)
                selectedSourceContacts.add(foundContact);
            else
                selectedPrimaryContact = foundContact;
        }

        // An aborted merge still clears the selection and redraws the list.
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
        // The primary goes first so index 0 is the merge target; primaryMerged is that same
        // object, so addDataFrom changes the element that gets saved.
        allSelectedContacts.add(selectedPrimaryContact);
        allSelectedContacts.addAll(selectedSourceContacts);
        Contact primaryMerged = allSelectedContacts.get(0);
        //копия первичного контакта до объединения
        final Contact contactBeforeMerging = allSelectedContacts.get(0).getClone();

        for(int i=1; i<allSelectedContacts.size(); i++){
            primaryMerged.addDataFrom(allSelectedContacts.get(i));
        }

        SQLiteWork sqLiteWork = new SQLiteWork(this);
        boolean threadHasError = false;
        // The primary is updated before any deletion; if that update fails the loop breaks and no
        // secondary contact is deleted.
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
                Object[] objArray = sqLiteWork.deleteContact_Uniq(allSelectedContacts.get(c).uniqId);
                // A failed delete sets the error flag but the loop goes on with the remaining
                // contacts.
                if(!(boolean)objArray[0]){
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "mergeSelectedContactsToOne", "1", "Не удалось полностью или частично удалить Контакт с uniqId - "+allSelectedContacts.get(c).uniqId, null);
                    threadHasError = true;
                } else {
                    // Only contacts whose deletion succeeded and came back in objArray[1] are
                    // passed on to the phone sync step.
                    if(objArray[1] != null) deletedSourceContacts.add((Contact) objArray[1]);
                }
            }
        }

        if(threadHasError){
            _ui.toast(getResources().getString(R.string.something_wrong), true);
        } else if(PhoneContactsWork.isAsyncCopyEnabled(Activity_Catalog.this)){
            verifyPermissionsForMergeContacts(selectedPrimaryContact, contactBeforeMerging, deletedSourceContacts);
        }

        // The success toast appears only when no step failed; the selection is cleared in both
        // cases.
        if(!threadHasError) _ui.toast(getResources().getString(R.string.success_merged), true);

        //отчищаем данные выбора
        _chkBox_all.setChecked(false);
        clearRefObjLists();
        reFillList();
    }

}
