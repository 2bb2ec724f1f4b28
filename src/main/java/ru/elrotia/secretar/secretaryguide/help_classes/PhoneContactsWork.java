/*
 * Moves contacts between the app's own catalog and the Android contacts provider in both
 * directions. Writing starts at copyContact, which finds the matching phone raw contact with
 * findPhoneContactIdsFor and then builds it with addNewContact or rewrites it with updateContact;
 * deletion finds it the same way. Reading starts at importGroupsAndContactsFromTel, which loads
 * groups and then each contact through getPhoneContact, and the convert and update methods turn
 * the results into app Contact and Group objects. The export and import accounts are read once in
 * the constructor and steer every query filter and insert. Provider type codes become localized
 * labels on read, and the write paths map those labels back to the same codes.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.AppAccount;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneGroup;
import ru.elrotia.secretar.secretaryguide.struct_classes.PostalAddress;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/**
 * Класс для работы(запись, считывание) с телефонным справочником (контактами)
 */

public class PhoneContactsWork {
    
    /**
     * Source of the content resolver, resources, shared preferences and account manager for every
     * instance method; it is set once in the constructor and only read afterwards.
     */
    private final Activity _activity;
    
    /**
     * Account that new raw contacts are written to and that findPhoneContactIdsFor searches. Null
     * means raw contacts without an account: inserts then carry null account type and name, and
     * the search drops any raw contact whose account name or type is set.
     */
    private AppAccount _accountExport;
    /**
     * Account that importGroupsAndContactsFromTel reads from. The name import_all lifts the
     * account filter entirely, while null keeps only groups with no account type and contacts
     * whose first raw contact has neither account name nor type.
     */
    private AppAccount _accountImport;
    
    /**
     * Filled from the activity at the start of addNewContact and updateContact and read only by
     * their label-to-code chains, so it must be assigned before those chains run.
     */
    private Resources _resources;
    
    /**
     * Candidate record for the weighted search in findPhoneContactIdsFor; weight sums the points
     * of matching field kinds, and the two ids are filled only when the candidate is kept in the
     * list.
     */
    private class ContactSimple {
        /**
         * Starts at 0 and grows by fixed points per matched kind, from 5 for the company up to 40
         * for a shared phone number; after sorting, the highest weight is returned.
         */
        public int weight = 0;
        /**
         * Aggregated contact id, returned as the second element of the id pair.
         */
        public String contactId = "";
        /**
         * Raw contact id, returned as the first element and the one used for update and delete.
         */
        public String rawContactId = "";
    }
    
    /**
     * Reads both active accounts once through getActiveAccount, which may also reset a stale
     * preference to its default; later preference changes are not seen by this instance because
     * the fields are set nowhere else.
     */
    public PhoneContactsWork(Activity activity) {
        this._activity = activity;
        _accountExport = getActiveAccount("accounts_export");
        _accountImport = getActiveAccount("account_import");
    }
    
    /** Создание/изменение телефонного контакта
     * @return Удачное завершение?
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean copyContact(Contact contact, Contact oldRelatedContact) {
        // Stays false when the contact lacks its main data, so nothing is written to the phone in
        // that case.
        boolean res = false;
        if (contact.isMainDataExist()) {
            // Looks up by the old version of the contact when one is given, so a contact whose
            // name or phones were just edited is still found by the values the phone already
            // holds; otherwise the current contact is the search key.
            String[] phoneIds = findPhoneContactIdsFor(oldRelatedContact != null ?
                    oldRelatedContact : contact);
            // An empty raw contact id means no match. An exception inside the lookup also resets
            // both ids to empty, so that case goes down the insert path too.
            if (phoneIds[0].equals("")) {
                // добавляем новый phoneContact
                res = addNewContact(contact);
            } else {
                // изменяем существующий контакт
                res = updateContact(contact, phoneIds);
            }
        }
        return res;
    }
    
    /** Удаление телефонного контакта
     * @return Удачное завершение?
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean deleteContact(Contact oldRelatedContact) {
        // When the lookup finds nothing, the inner deleteContact sees an empty raw id and returns
        // true without touching the provider, so a contact never copied to the phone counts as
        // deleted.
        return deleteContact(findPhoneContactIdsFor(oldRelatedContact));
    }
    
    /** Удаление телефонных контактов
     */
    public void deleteContacts(List<Contact> contacts) {
        // Each contact is looked up and deleted on its own and the results are ignored; both inner
        // steps catch their exceptions, so one failure does not stop the loop.
        for (Contact contact : contacts) {
            deleteContact(contact);
        }
    }
    
    /** Включен ли параметр - неявное автоматическое асинхронное копирование контактов при их изменении в списке контактов
     * @return true - асинхронное копирование включено;
     */
    public static boolean isAsyncCopyEnabled(Activity activity) {
        // The flag lives in the private appsettings preference file under the key
        // autoasync_copy_onoff, stored as text.
        SharedPreferences prefs = activity.getSharedPreferences("appsettings", Context.MODE_PRIVATE);
        // A missing key is written as on and true is returned, so the setting defaults to enabled
        // on first use.
        if (!prefs.contains("autoasync_copy_onoff")) {
            //если такого параметра нет - включаем его
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("autoasync_copy_onoff", "on");
            // commit writes synchronously, so the new key is stored before this method returns and
            // the next call takes the else branch.
            editor.commit();
        } else {
            // Only the exact value off disables copying; any other stored text, including an empty
            // string, counts as enabled.
            if (prefs.getString("autoasync_copy_onoff", "").equals("off")) {
                return false;
            }
        }
        return true;
    }
    
    
    /** Получение сформированных списков телефонных контактов и групп (из них формирует только группы, кот. дет. конт.).
     * Отчет по количеству контактов для группы - в поле contactsCounter класса PhoneGroup
     */
    public Object[] importGroupsAndContactsFromTel(DialogProgress dialogProgress) {
        
        // phoneContacts collects the detailed contacts, phoneGroups indexes groups by provider row
        // id for the membership lookup, and phoneGroupsFinal later receives only groups that
        // gained at least one member.
        List<PhoneContact> phoneContacts = new ArrayList<>();
        List<PhoneGroup> phoneGroupsFinal = new ArrayList<>();
        Map<String, PhoneGroup> phoneGroups = new HashMap<>();
        
        // Stays null if anything throws, which is how callers learn that the import failed.
        Object[] res = null;
        SQLiteWork sqLiteWork;
        
        Cursor contactsCursor = null;
        Cursor groupsCursor = null;
        try {
            // формируем список id разрешенных групп PhoneGroup
            sqLiteWork = new SQLiteWork(_activity);
            
            // Groups are filtered by passing the account as URI query parameters rather than a
            // selection.
            final ContentResolver cr = _activity.getContentResolver();
            Uri groupsUri = ContactsContract.Groups.CONTENT_URI;
            Uri.Builder builder = groupsUri.buildUpon();
            // import_all means all accounts, so no parameters are added then; a null import
            // account also adds none and is filtered group by group inside the loop.
            if (_accountImport != null && !_accountImport.name.equals("import_all")) {
                //формируем запрос для определённого аккаунта
                builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, _accountImport.type);
                builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, _accountImport.name);
            }
            groupsUri = builder.build();
            // All columns are requested; the loop reads the id, title, account name and account
            // type by column name.
            groupsCursor = cr.query(groupsUri, null, null, null, null);
            
            // A missing or empty group cursor leaves the map empty, so contacts still load but get
            // no groups.
            if (groupsCursor != null && groupsCursor.getCount() > 0) {
                while (groupsCursor.moveToNext()) {
                    PhoneGroup phoneGroup = new PhoneGroup();
                    // поля ContactsContract.Groups
                    phoneGroup.id = groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.Groups._ID));
                    phoneGroup.title = groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.Groups.TITLE));
                    // Groups without a title get NONAME_ plus the row id, e.g. row 7 becomes
                    // NONAME_7, so the title is never null for the catalog check here or the trim
                    // in convertPhoneGroupToAppGroup.
                    if (phoneGroup.title == null) {
                        phoneGroup.title = "NONAME_" + phoneGroup.id;
                    }
                    // поля аккаунта - для проверки на предмет фильтрации
                    phoneGroup.accountName = groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME));
                    phoneGroup.accountType = groupsCursor.getString(groupsCursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE));
                    // With no import account, groups that carry an account type are skipped; such
                    // a group is not put in the map, so memberships in it are ignored in the
                    // contact loop.
                    if (_accountImport == null && phoneGroup.accountType != null) {
                        continue;
                    }
                    
                    // The map key is the provider row id as text, the same form the membership
                    // loop builds from GROUP_ROW_ID.
                    phoneGroups.put(phoneGroup.id, phoneGroup);
                    
                    // помечаем группы, которые уже присутствуют в приложении (по наименованию)
                    phoneGroup.isExistInAppCatalog = sqLiteWork.isGroupExists(phoneGroup.title);
                }
            }
            // Closed and nulled here so the finally block does not close the same cursor a second
            // time.
            if (groupsCursor != null) {
                groupsCursor.close();
                groupsCursor = null;
            }
            
            //получаем контакты
            ContentResolver contentResolver = cr;
            
            // Contacts use the same account parameters as groups, except that a null import
            // account adds none and relies on the per-contact account check below.
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Uri.Builder builderCont = uri.buildUpon();
            if (_accountImport != null) {
                if (!_accountImport.name.equals("import_all")) {
                    builderCont.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, _accountImport.type);
                    builderCont.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, _accountImport.name);
                }
            }
            uri = builderCont.build();
            // This cursor is also closed in finally if an exception leaves it open.
            contactsCursor = contentResolver.query(uri, null, null, null, null);
            if (contactsCursor != null) {
                // The progress maximum is the full cursor count, and every row, whether kept or
                // skipped, advances the counter once so the bar reaches its end.
                dialogProgress.setMax(contactsCursor.getCount());
                // The counter starts at 1 and doubles as the list id, so ids follow cursor
                // position and leave gaps where rows are skipped; e.g. if row 1 is skipped and row
                // 2 kept, the first kept contact gets id 2.
                int currentCounter = 1;
                if (contactsCursor.getCount() > 0) {
                    while (contactsCursor.moveToNext()) {
                        final PhoneContact phoneContact = new PhoneContact();
                        
                        // последовательный расчетный id - для отображения item'а в списке
                        phoneContact.id = currentCounter;
                        // The provider's contact id as text keys every per-contact query below and
                        // the call to getPhoneContact.
                        String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        
                        // With no import account, a contact is skipped when its raw contact has an
                        // account name or type, which keeps only device-local contacts.
                        if (_accountImport == null) {
                            //ищем rawContact, входящий в контакт contactId
                            Cursor rawContactCursor = contentResolver.query(
                                    ContactsContract.RawContacts.CONTENT_URI,
                                    new String[]{
                                            ContactsContract.RawContacts.ACCOUNT_NAME,
                                            ContactsContract.RawContacts.ACCOUNT_TYPE
                                    },
                                    ContactsContract.RawContacts.CONTACT_ID + "=?",
                                    new String[]{String.valueOf(contactId)},
                                    null);
                            // moveToFirst reads one row, so the account check looks only at the
                            // first raw contact returned for this contact.
                            if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
                                phoneContact.accountName = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                                phoneContact.accountType = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                                if (phoneContact.accountName != null || phoneContact.accountType != null) {
                                    rawContactCursor.close();
                                    // Progress is advanced before continue because the skip
                                    // bypasses the update at the bottom of the loop.
                                    dialogProgress.setProgress(currentCounter++);
                                    continue;
                                } else {
                                    rawContactCursor.close();
                                }
                            } else if (rawContactCursor != null) {
                                rawContactCursor.close();
                            }
                        }
                        
                        // Last-update timestamp in milliseconds; it is copied onto the prepared
                        // contact and becomes the app contact's edit date in
                        // updateAppContactFromPhoneContact.
                        phoneContact.dateEdit = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
                        
                        // получаем соответствующие данному контакту группы
                        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                new String[]{contactId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
                                null);
                        // Each membership row whose group is in the map raises that group's
                        // counter and attaches the group to this contact; memberships in
                        // filtered-out groups are dropped. The counter rises before the details
                        // are loaded, so it also counts contacts that are left out further down.
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                // GROUP_ROW_ID is read as a long and turned to text so it matches
                                // the string keys made from group _ID values.
                                String groupId = String.valueOf(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
                                
                                if (phoneGroups.containsKey(groupId)) {
                                    PhoneGroup curPhoneGroup = phoneGroups.get(groupId);
                                    if (curPhoneGroup != null) {
                                        // помечаем группу phoneGroup участием в этом контакте
                                        curPhoneGroup.contactsCounter++;
                                        
                                        phoneContact.groups.add(curPhoneGroup);
                                    }
                                }
                                
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        
                        // получаем подробные данные по текущему контакту
                        PhoneContact phoneContactPrepared = getPhoneContact(contactId);
                        if (phoneContactPrepared != null) {
                            phoneContactPrepared.id = phoneContact.id; // установка расчетного id
                            phoneContactPrepared.accountName = phoneContact.accountName;
                            phoneContactPrepared.accountType = phoneContact.accountType;
                            phoneContactPrepared.dateEdit = phoneContact.dateEdit;
                            
                            phoneContactPrepared.groups = phoneContact.groups;
                            // Contacts whose isDataExist is false are left out of the result; the
                            // rest are matched to an existing app contact through SQLiteWork
                            // before being added.
                            if (phoneContactPrepared.isDataExist()) {
                                // получаем ассоциированный контакт Contact
                                phoneContactPrepared.relatedContact = sqLiteWork.findContactFor(phoneContactPrepared);
                                
                                phoneContacts.add(phoneContactPrepared);
                            }
                        } else {
                            // A null result means getPhoneContact caught an exception; the contact
                            // is logged and skipped but still counted for progress.
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "importGroupsAndContactsFromTel", "1",
                                    "phoneContact == null", null);
                        }
                        
                        dialogProgress.setProgress(currentCounter++);
                        
                    }
                }
            }
            
            // Only groups with at least one counted member survive; the map is a HashMap, so the
            // order of the returned group list is not defined.
            for (Map.Entry<String, PhoneGroup> phoneGroupEntry : phoneGroups.entrySet()) {
                PhoneGroup curPhoneGroup = phoneGroupEntry.getValue();
                if (curPhoneGroup.contactsCounter > 0) {
                    // оставляем только группы с контактами
                    phoneGroupsFinal.add(curPhoneGroup);
                }
            }
            // Element 0 is the List of PhoneGroup and element 1 the List of PhoneContact; callers
            // must cast by position.
            res = new Object[] {phoneGroupsFinal, phoneContacts};
        } catch (Exception ex) {
            // Any exception discards the partial lists and makes the whole result null.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "importGroupsAndContactsFromTel", "2", ex.getMessage(), ex);
            res = null;
        } finally {
            if (groupsCursor != null) {
                groupsCursor.close();
            }
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            // The progress dialog is closed in finally, whether the import succeeded or threw.
            if (dialogProgress != null) {
                dialogProgress.close();
            }
        }
        return res;
    }
    
    /** Заполнение данными - по данным phoneContact
     * @return Contact для импорта
     */
    public Contact convertPhoneContactToAppContact(PhoneContact phoneContact, List<String> parentGroupUniqIds) {
        // Builds a new app contact from a phone contact; the phone object itself is not changed,
        // but several of its lists end up shared with the result.
        Contact contact = new Contact();
        
        // parentGrpUniqIds and sortNums are filled as parallel lists: for each parent group one
        // entry with its id and one with sort number -1, so index i in both lists refers to the
        // same group.
        contact.parentGrpUniqIds = new ArrayList<>();
        contact.sortNums = new ArrayList<>();
        for (String parentGroupUniqId : parentGroupUniqIds) {
            TypeStruct newPrentGrpUniqIds = new TypeStruct();
            newPrentGrpUniqIds.typedata = parentGroupUniqId;
            contact.parentGrpUniqIds.add(newPrentGrpUniqIds);
            
            TypeStruct typeStruct = new TypeStruct();
            typeStruct.typedata = "-1";
            contact.sortNums.add(typeStruct);
        }
        
        // A non-empty uniqId on the phone contact is kept; an empty one gets a new id from
        // Contact.createUniqId, and this id also names the photo files below.
        contact.uniqId = phoneContact.uniqId.equals("") ? Contact.createUniqId() : phoneContact.uniqId;
        // Creation and edit time are both set to now, unlike the update path, which takes the
        // provider's timestamp.
        contact.dateEdit = contact.dateCreate = DateTimeWork.dateToMillisec(new Date());
        
        // photo holds the file name getPhoneContact saved into the temporary directory, or empty
        // when no photo was saved.
        if (!phoneContact.photo.equals("")) {
            // создаем новые файлы фото и миниатюры
            String pBig = "c_" + contact.uniqId;
            // File names derive from uniqId: c_ plus the id for the large photo and the same with
            // _l for the thumbnail, e.g. uniqId 42 gives c_42 and c_42_l.
            String pLit = "c_" + contact.uniqId + "_l";
            
            Bitmap bitmap1 = Graphics.getBitmapFromPhotoFile(phoneContact.photo, Constants.pathToTmpDir(_activity));
            // Photo fields are set only if the bitmap loads and both files save; otherwise the
            // contact is built without a photo and the rest of the conversion goes on.
            if (bitmap1 != null &&
                    Graphics.savePhotoFiles(_activity, bitmap1, pBig, pLit, "", phoneContact.photoMimeType)) {
                contact.photoFileBig = pBig;
                contact.photoFileLittle = pLit;
                contact.photoMimeType = ImageMimeTypes.getMimeTypeFromType(phoneContact.photoMimeType);
            }
        }
        
        // Given and middle names are joined with a space and trimmed, so an empty middle name
        // leaves no trailing space, e.g. Ivan plus an empty middle name gives Ivan.
        contact.firstName = (phoneContact.givenName + " " + phoneContact.middleName).trim();
        contact.lastName = phoneContact.familyName;
        // events stays at the Contact default when getPhoneContact got no cursor for events and
        // left the field null.
        if (phoneContact.events != null) {//заполняем только если определены (не null)
            contact.events = phoneContact.events;
        }
        // When the department is empty and the company text holds commas, the text is split: the
        // first non-empty part fills organization, the second fills department, and later parts
        // are appended to department after a comma and space. With empty starting fields, Acme,
        // Sales, East gives organization Acme and department Sales, East; blank pieces as in
        // Acme,,Sales are skipped.
        if (phoneContact.organization.contains(",") && phoneContact.department.equals("")) {
            // организация и отдел записаны через запятую в одном поле
            String[] parts = phoneContact.organization.trim().split(",");
            for (String part : parts) {
                if (!part.trim().equals("")) {
                    if (contact.organization.equals("")) {
                        contact.organization = part.trim();
                    } else if (contact.department.equals("")) {
                        contact.department = part.trim();
                    } else {
                        contact.department = contact.department + ", " + part.trim();
                    }
                }
            }
        } else {
            contact.organization = phoneContact.organization;
            contact.department = phoneContact.department;
        }
        contact.position = phoneContact.position;
        
        // Phones, emails and websites are assigned by reference, so the app contact and the phone
        // contact share the same list objects.
        contact.phones = phoneContact.phones;
        contact.emails = phoneContact.emails;
        contact.websites = phoneContact.websites;
        // Addresses are converted one by one into app format strings with the label as type; empty
        // addresses are skipped.
        for (PostalAddress pa : phoneContact.postaddrs) {//передаём только заполненные
            if (pa.isPostalAddressEmpty()) {
                continue;
            }
            TypeStruct typeStruct = new TypeStruct();
            typeStruct.type = pa.type;
            typeStruct.typedata = pa.getAppFormatPostAddressString();
            contact.postaddrs.add(typeStruct);
        }
        
        contact.comments = phoneContact.comments;
        
        return contact;
    }
    
    /** Заполнение данными - по данным phoneGroup
     * @return Group для импорта
     */
    public Group convertPhoneGroupToAppGroup(PhoneGroup phoneGroup, String parentGroupUniqId) {
        // Makes a new app group under the given parent with a fresh uniqId, sort number -1 and
        // timestamps of now; only the trimmed title comes from the phone group.
        Group group = new Group();
        
        group.parentGrpUniqId = parentGroupUniqId;
        group.sortNum = -1;
        group.uniqId = Contact.createUniqId();
        group.dateEdit = group.dateCreate = DateTimeWork.dateToMillisec(new Date());

        // A title from importGroupsAndContactsFromTel is never null there, because untitled groups
        // get a NONAME_ name.
        group.name = phoneGroup.title.trim();
        
        return group;
    }
    
    /** Обновление данных контакта (contact) контакт - по данным phoneContact
     * @return Обновленный контакт
     */
    public Contact updateAppContactFromPhoneContact(PhoneContact phoneContact) {
        // Works on the related app contact in place and returns that same object. If
        // relatedContact is null, the first assignment throws, the catch logs it, and null is
        // returned.
        Contact res = phoneContact.relatedContact;
        try {
            // The edit date is the provider's last-update timestamp, not the current time.
            res.dateEdit = phoneContact.dateEdit;
            
            // Photo handling matches the convert path but names the files after the existing
            // uniqId, so a new photo takes the old file names; with no phone photo the current
            // photo fields are kept.
            if (!phoneContact.photo.equals("")) {
                // создаем новые файлы фото и миниатюры
                String pBig = "c_" + res.uniqId;
                String pLit = "c_" + res.uniqId + "_l";

                Bitmap bitmap1 = Graphics.getBitmapFromPhotoFile(phoneContact.photo, Constants.pathToTmpDir(_activity));
                if (bitmap1 != null &&
                        Graphics.savePhotoFiles(_activity, bitmap1, pBig, pLit, "", phoneContact.photoMimeType)) {
                    res.photoFileBig = pBig;
                    res.photoFileLittle = pLit;
                    res.photoMimeType = ImageMimeTypes.getMimeTypeFromType(phoneContact.photoMimeType);
                }
            }
            
            // Name and events follow the same rules as in convertPhoneContactToAppContact.
            res.firstName = (phoneContact.givenName + " " + phoneContact.middleName).trim();
            res.lastName = phoneContact.familyName;
            if (phoneContact.events != null) //заполняем только если определены (не null)
                res.events = phoneContact.events;
            // The comma split places a part in organization only while that field is empty,
            // otherwise in department; e.g. an existing organization Old and phone text Acme,
            // Sales give department Acme, Sales while organization stays Old.
            if (phoneContact.organization.contains(",") && phoneContact.department.equals("")) {
                // организация и отдел записаны через запятую в одном поле
                String[] parts = phoneContact.organization.trim().split(",");
                for (String part: parts) {
                    if (!part.trim().equals("")) {
                        if (res.organization.equals("")) {
                            res.organization = part.trim();
                        } else if (res.department.equals("")) {
                            res.department = part.trim();
                        } else {
                            res.department = res.department + ", " + part.trim();
                        }
                    }
                }
            } else {
                res.organization = phoneContact.organization;
                res.department = phoneContact.department;
            }
            res.position = phoneContact.position;
            // Null lists are replaced by empty lists on the phone contact itself, so the input
            // object changes too and the shared list assigned below is never null.
            if (phoneContact.phones == null) {
                phoneContact.phones = new ArrayList<>();
            }
            res.phones = phoneContact.phones;
            // The default phone index is reset to 0 when it points past the new list; e.g. index 3
            // with two phones is reset because 3 > 1. With an empty list size minus one is -1, so
            // the index always ends at 0.
            if (res.phoneDefault > res.phones.size()-1) {
                res.phoneDefault = 0;
            }
            if (phoneContact.emails == null) {
                phoneContact.emails = new ArrayList<>();
            }
            res.emails = phoneContact.emails;
            // Same bound check for the default email index.
            if (res.emailDefault > res.emails.size()-1) {
                res.emailDefault = 0;
            }
            if (phoneContact.websites == null) {
                phoneContact.websites = new ArrayList<>();
            }
            res.websites = phoneContact.websites;
            if (phoneContact.postaddrs == null) {
                phoneContact.postaddrs = new ArrayList<>();
            }
            // Addresses are rebuilt from scratch: the old list is cleared and only non-empty phone
            // addresses are added back in app format.
            res.postaddrs.clear();
            for (PostalAddress pa : phoneContact.postaddrs) {//передаём только заполненные
                if(pa.isPostalAddressEmpty()) {
                    continue;
                }
                TypeStruct typeStruct = new TypeStruct();
                typeStruct.type = pa.type;
                typeStruct.typedata = pa.getAppFormatPostAddressString();
                res.postaddrs.add(typeStruct);
            }
            // A null comment becomes an empty string on both the phone contact and the app
            // contact.
            if (phoneContact.comments == null) {
                phoneContact.comments = "";
            }
            res.comments = phoneContact.comments;

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "updateAppContactFromPhoneContact", "1", ex.getMessage(), ex);
            res = null;
        }
        return res;
    }
    
    /** Возвращает число контактов для аккаунта
     * @param accName - аккаунт; если имя аккаунта "import_all" - вернет все контакты телефона
     * @return число контактов для аккаунта, если 0 контактов - 0
     */
    public int getAccountPhoneContactsCount(AppAccount accName) {
        // Counts raw contact rows; 0 is also the result on any error, including a null account
        // argument.
        int result = 0;
        try {
            Uri uri = ContactsContract.RawContacts.CONTENT_URI;
            Uri.Builder builder = uri.buildUpon();
            String selection = null;
            // An empty account name selects raw contacts whose account type and name are both
            // NULL, which are the device-local ones; import_all adds no filter and counts all raw
            // contacts; any other name filters by account URI parameters.
            if (accName.name.equals("")) {
                selection = ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NULL AND " + ContactsContract.RawContacts.ACCOUNT_NAME + " IS NULL";
            } else if (!accName.name.equals("import_all")) {
                //формируем запрос для определённого аккаунта
                builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accName.type);
                builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accName.name);
            }
            uri = builder.build();
            // All columns are requested only to read getCount, and the cursor is closed right
            // after.
            Cursor cursor = _activity.getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getAccountPhoneContactsCount", "1", ex.getMessage(), ex);
        }
        return result;
    }
    
    /** Поиск контакта телефона по данным приложения
     * @param appContact - экземпляр Contact
     * @return String[] из 2-х элементов: 1-й - raw_contact_id (для инструкции delete или update); 2-й - contact_id (для Uri ContactsContract.Contacts.CONTENT_URI).
     * - если не найден - строки в String[] равны ""
     */
    public String[] findPhoneContactIdsFor(Contact appContact) {
        // Uses one of two strategies: with a full name, an exact display-name match confirmed by
        // phone numbers; without one, a weighted score over company, note, dates, phones, emails,
        // websites and addresses.
        Cursor contactCursor = null;
        // Index 0 is the raw contact id and index 1 the aggregated contact id; both stay empty
        // when nothing matches.
        String[] result = {"", ""};
        try {
            ContentResolver contentResolver = _activity.getContentResolver();

            // isFIOexist selects the strategy, and the name compared against the provider is the
            // string built by getIOF.
            if (appContact.isFIOexist()) {
                //ищем по ФИО
                Uri.Builder builder = ContactsContract.RawContacts.CONTENT_URI.buildUpon();
                // The export account narrows the raw contact query through URI parameters; with no
                // export account, the per-row check below drops raw contacts that belong to any
                // account.
                if (_accountExport != null) {
                    //формируем запрос для определённого аккаунта
                    builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, _accountExport.type);
                    builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, _accountExport.name);
                }
                Uri uri = builder.build();

                // Raw contacts match only by exact equality of DISPLAY_NAME with getIOF, so any
                // difference in spelling, spacing or word order means no match on this path.
                contactCursor = contentResolver.query(uri,
                        null,
                        ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                        new String[]{appContact.getIOF()},
                        null);
                if (contactCursor != null) {
                    if (contactCursor.getCount() > 0) {
                        while (contactCursor.moveToNext()) {
                            // The raw row's CONTACT_ID and _ID columns supply the aggregated and
                            // raw ids.
                            String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                            String rawContactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));

                            // With no export account, a raw contact with a non-null account name
                            // or type is skipped, so only account-less raw contacts can match.
                            if (_accountExport == null) {
                                //если аккаунт не задан (все аккаунты) нужно проверить НЕ является ли контакт публичным
                                Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                                        new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
                                        ContactsContract.RawContacts._ID + "=?",
                                        new String[]{rawContactId},
                                        null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    String acntName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                                    String acntType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                                    if (acntName != null || acntType != null) {
                                        cursor.close();
                                        continue;
                                    } else {
                                        cursor.close();
                                    }
                                }
                            }
                            
                            //находим телефоны
                            Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",
                                    new String[]{rawContactId},
                                    null);
                            // Both sides pass through Contact.cleanPhoneNumber and
                            // Contact.changePlus7to8 before the equality test, so numbers match
                            // only in that shared normalized form; one shared number is enough.
                            if (phones != null) {
                                boolean phonesExist = false;
                                while (phones.moveToNext()) {
                                    String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    if (phone != null) {
                                        phone = Contact.changePlus7to8(Contact.cleanPhoneNumber(phone));
                                        for (TypeStruct ts : appContact.phones) {
                                            if (Contact.changePlus7to8(Contact.cleanPhoneNumber(ts.typedata)).equals(phone)) {
                                                phonesExist = true;
                                                break;
                                            }
                                        }
                                        if (phonesExist) {
                                            //в приложении контакта есть подходящий телефон из телефона
                                            break;
                                        }
                                    }
                                }
                                // A raw contact with no phone rows at all matches only an app
                                // contact that also has no phones.
                                if (phones.getCount() == 0) {
                                    //телефонов нет вообще
                                    if (appContact.phones.size() == 0) {
                                        //и нет ни одного у контакта из приложения - подходящий контакт (этот)
                                        phonesExist = true;
                                    }
                                }
                                phones.close();
                                // The first raw contact that passes wins and the loop stops, so
                                // later raw contacts with the same name are not considered.
                                if (phonesExist) {
                                    //в приложении контакта есть подходящий телефон из телефона
                                    result[0] = rawContactId;
                                    result[1] = contactId;
                                    break;
                                }
                            } else {
                                // When the phone query returns no cursor, the raw contact matches
                                // only if the app contact has no phones.
                                if (appContact.phones.size() == 0) {
                                    //телефоны не получены и нет ни одного у контакта из приложения - подходящий контакт (этот)
                                    result[0] = rawContactId;
                                    result[1] = contactId;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                //нет ФИО - поиск по весу совпадающих полей
                Uri.Builder builder = ContactsContract.RawContacts.CONTENT_URI.buildUpon();
                // Without a full name every raw contact in scope is scanned, and each one can cost
                // up to eight extra queries: the account check plus one per field kind below.
                if (_accountExport != null) {
                    //формируем запрос для определённого аккаунта
                    builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, _accountExport.type);
                    builder.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, _accountExport.name);
                }
                // No selection is given; filtering is by the account parameters alone.
                contactCursor = contentResolver.query(builder.build(), null,null, null, null);
                if (contactCursor != null) {
                    if (contactCursor.getCount() > 0) {
                        //ищем все контакты, имеющие общие поля со сравниваемым appContact - для определения веса

                        List<ContactSimple> contactSimples = new ArrayList<>();
                        while (contactCursor.moveToNext()) {
                            String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                            String rawContactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                            ContactSimple contactSimple = new ContactSimple();
                            boolean equalFlag;
                            // checkedCount counts field kinds compared for this raw contact and
                            // equalCount those that matched, while weight adds each match's
                            // points.
                            int checkedCount = 0;
                            int equalCount = 0;

                            if (_accountExport == null) {
                                //если аккаунт не задан (все аккаунты) нужно проверить НЕ является ли контакт публичным
                                Cursor cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                                        new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
                                        ContactsContract.RawContacts._ID + "=?",
                                        new String[]{rawContactId},
                                        null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    String acntName = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                                    String acntType = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                                    if (acntName != null || acntType != null) {
                                        cursor.close();
                                        continue;
                                    } else {
                                        cursor.close();
                                    }
                                }
                            }
                            
                            //находим организацию
                            if (!appContact.organization.trim().equals("") || !appContact.department.trim().equals("") || !appContact.position.trim().equals("")) {
                                // поиск экземпляра Organization среди телефонных контактов
                                Cursor organizationCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Data.CONTACT_ID,
                                                ContactsContract.CommonDataKinds.Organization.COMPANY,
                                                ContactsContract.CommonDataKinds.Organization.DEPARTMENT,
                                                ContactsContract.CommonDataKinds.Organization.TITLE
                                        },
                                        ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
                                        null);
                                if (organizationCursor != null && organizationCursor.moveToFirst()) {
                                    String companyName = organizationCursor.getString(organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                                    String departName = organizationCursor.getString(organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                                    String position = organizationCursor.getString(organizationCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                                    // Null columns become empty strings so the emptiness checks
                                    // below only need a trim.
                                    companyName = (companyName == null) ? "" : companyName;
                                    departName = (departName == null) ? "" : departName;
                                    position = (position == null) ? "" : position;
                                    
                                    // checkedCount rises only when both sides have a value, so a
                                    // blank company on either side neither helps nor hurts.
                                    if ((!appContact.organization.trim().equals("")) && (!companyName.trim().equals(""))) {
                                        checkedCount++;
                                        if (appContact.organization.trim().equalsIgnoreCase(companyName.trim())) {
                                            equalCount++;
                                            contactSimple.weight = contactSimple.weight + 5;
                                        }
                                    }
                                    if ((!appContact.department.trim().equals("")) && (!departName.trim().equals(""))) {
                                        checkedCount++;
                                        if (appContact.department.trim().equalsIgnoreCase(departName.trim())) {
                                            equalCount++;
                                            contactSimple.weight = contactSimple.weight + 10;
                                        }
                                    }
                                    if ((!appContact.position.trim().equals("")) && (!position.trim().equals(""))) {
                                        checkedCount++;
                                        if (appContact.position.trim().equalsIgnoreCase(position.trim())) {
                                            equalCount++;
                                            contactSimple.weight = contactSimple.weight + 15;
                                        }
                                    }
                                    organizationCursor.close();
                                } else if (organizationCursor != null) {
                                    organizationCursor.close();
                                }
                            }

                            //находим комментарий
                            if (!appContact.comments.trim().equals("")) {
                                // поиск экземпляра Note среди телефонных контактов
                                Cursor noteCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Data.CONTACT_ID,
                                                ContactsContract.CommonDataKinds.Note.NOTE
                                        },
                                        ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE},
                                        null);
                                if (noteCursor != null && noteCursor.moveToFirst()) {
                                    String note = noteCursor.getString(noteCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                                    note = (note == null) ? "" : note;
                                    if ((!appContact.comments.trim().equals("")) && (!note.trim().equals(""))) {
                                        checkedCount++;
                                        if (appContact.comments.trim().equalsIgnoreCase(note.trim())) {
                                            equalCount++;
                                            contactSimple.weight = contactSimple.weight + 10;
                                        }
                                    }
                                    noteCursor.close();
                                } else if (noteCursor != null) {
                                    noteCursor.close();
                                }
                            }

                            //находим данные важных дат
                            int appEventsCount = appContact.events.size();
                            if (appEventsCount > 0) {
                                // поиск экземпляров Events среди телефонных контактов
                                Cursor eventsCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Data.CONTACT_ID,
                                                ContactsContract.CommonDataKinds.Event.START_DATE
                                        },
                                        ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE},
                                        null);
                                if (eventsCursor != null) {
                                    List<TypeStruct> eventsAll = new ArrayList<>();
                                    while (eventsCursor.moveToNext()) {
                                        String dateStr = eventsCursor.getString(eventsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                                        if (dateStr == null) {
                                            continue;
                                        }
                                        if (dateStr.equals("")) {
                                            continue;
                                        }
                                        // Phone dates go through parseDate into a millisecond
                                        // string that must equal the app's stored string, so a
                                        // yearless phone date, given the current year by
                                        // parseDate, matches only an app date stored with that
                                        // same millisecond value.
                                        long date = this.parseDate(dateStr);
                                        if (date != -1) {
                                            TypeStruct dateTs = new TypeStruct();
                                            dateTs.typedata = String.valueOf(date);
                                            eventsAll.add(dateTs);
                                        }
                                    }
                                    
                                    // Counted as compared whenever the cursor exists, even if no
                                    // phone date parsed.
                                    checkedCount++;
                                    //сравниваем каждое поле Event из eventsAll с полями из appContact.events
                                    equalFlag = false;
                                    for (TypeStruct tsEventFromTel : eventsAll) {
                                        for (TypeStruct tsEventFromApp : appContact.events) {
                                            if (tsEventFromTel.typedata.trim().equalsIgnoreCase(tsEventFromApp.typedata.trim())) {
                                                equalFlag = true;
                                                break;
                                            }
                                        }
                                        if (equalFlag) {
                                            break;
                                        }
                                    }
                                    if (equalFlag) {
                                        equalCount++;
                                        contactSimple.weight = contactSimple.weight + 20;
                                    }

                                    eventsCursor.close();
                                }
                            }

                            // A shared phone number, normalized on both sides as in the name path,
                            // adds 40, the largest single weight.
                            int appPhonesCount = appContact.phones.size();
                            if (appPhonesCount > 0) {
                                // поиск экземпляров Phone среди телефонных контактов
                                Cursor phonesCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Data.CONTACT_ID,
                                                ContactsContract.CommonDataKinds.Phone.NUMBER
                                        },
                                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                                        null);
                                if (phonesCursor != null) {
                                    List<TypeStruct> phonesAll = new ArrayList<>();
                                    while (phonesCursor.moveToNext()) {
                                        String number = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        if (number != null) {
                                            TypeStruct phoneTs = new TypeStruct();
                                            phoneTs.typedata = number;
                                            phonesAll.add(phoneTs);
                                        }
                                    }
                                    
                                    checkedCount++;
                                    //сравниваем каждое поле Phone из phonesAll с полями из appContact.phones
                                    equalFlag = false;
                                    for (TypeStruct tsPhoneFromTel : phonesAll) {
                                        for (TypeStruct tsPhoneFromApp : appContact.phones) {
                                            if (Contact.changePlus7to8(Contact.cleanPhoneNumber(tsPhoneFromTel.typedata)).equals(Contact.changePlus7to8(Contact.cleanPhoneNumber(tsPhoneFromApp.typedata)))) {
                                                equalFlag = true;
                                                break;
                                            }
                                        }
                                        if (equalFlag) {
                                            break;
                                        }
                                    }
                                    if (equalFlag) {
                                        equalCount++;
                                        contactSimple.weight = contactSimple.weight + 40;
                                    }

                                    phonesCursor.close();
                                }
                            }

                            int appEmailsCount = appContact.emails.size();
                            if (appEmailsCount > 0) {
                                // поиск экземпляров Email среди телефонных контактов
                                Cursor emailsCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Data.CONTACT_ID,
                                                ContactsContract.CommonDataKinds.Email.ADDRESS
                                        },
                                        ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                                        null);
                                if (emailsCursor != null) {
                                    List<TypeStruct> emailsAll = new ArrayList<>();
                                    while (emailsCursor.moveToNext()) {
                                        String email = emailsCursor.getString(emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                        if (email != null) {
                                            // Phone-side emails get | and / replaced by spaces,
                                            // the same cleaning getPhoneContact applies, then
                                            // compare trimmed and case-insensitive with the app's;
                                            // a match adds 20.
                                            email = email.replace("|", " ").replace("/", " ");
                                        }
                                        if (email != null) {
                                            TypeStruct emailTs = new TypeStruct();
                                            emailTs.typedata = email;
                                            emailsAll.add(emailTs);
                                        }
                                    }

                                    checkedCount++;
                                    //сравниваем каждое поле Email из emailsAll с полями из appContact.emails
                                    equalFlag = false;
                                    for (TypeStruct tsEmailFromTel : emailsAll) {
                                        for (TypeStruct tsEmailFromApp : appContact.emails) {
                                            if (tsEmailFromTel.typedata.trim().equalsIgnoreCase(tsEmailFromApp.typedata.trim())) {
                                                equalFlag = true;
                                                break;
                                            }
                                        }
                                        if (equalFlag) {
                                            break;
                                        }
                                    }
                                    if (equalFlag) {
                                        equalCount++;
                                        contactSimple.weight = contactSimple.weight + 20;
                                    }

                                    emailsCursor.close();
                                }
                            }

                            int appWebsitesCount = appContact.websites.size();
                            if (appWebsitesCount > 0) {
                                // поиск экземпляров Website среди телефонных контактов
                                Cursor websitesCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Data.CONTACT_ID,
                                                ContactsContract.CommonDataKinds.Website.URL
                                        },
                                        ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE},
                                        null);
                                if (websitesCursor != null) {
                                    List<TypeStruct> websitesAll = new ArrayList<>();
                                    while (websitesCursor.moveToNext()) {
                                        String site = websitesCursor.getString(websitesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                                        if (site != null) {
                                            // Website URLs get only | replaced, as in
                                            // getPhoneContact; a trimmed, case-insensitive match
                                            // adds 10.
                                            site = site.replace("|", " ");
                                        }
                                        if (site != null) {
                                            TypeStruct siteTs = new TypeStruct();
                                            siteTs.typedata = site;
                                            websitesAll.add(siteTs);
                                        }
                                    }

                                    checkedCount++;
                                    //сравниваем каждое поле Website из websitesAll с полями из appContact.websites
                                    equalFlag = false;
                                    for (TypeStruct tsSiteFromTel : websitesAll) {
                                        for (TypeStruct tsSiteFromApp : appContact.websites) {
                                            if (tsSiteFromTel.typedata.trim().equalsIgnoreCase(tsSiteFromApp.typedata.trim())) {
                                                equalFlag = true;
                                                break;
                                            }
                                        }
                                        if (equalFlag) {
                                            break;
                                        }
                                    }
                                    if (equalFlag) {
                                        equalCount++;
                                        contactSimple.weight = contactSimple.weight + 10;
                                    }

                                    websitesCursor.close();
                                }
                            }

                            int appPostaddrsCount = appContact.postaddrs.size();
                            if (appPostaddrsCount > 0) {
                                // поиск экземпляров PostalAddress среди телефонных контактов
                                Cursor postaddrsCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Data.CONTACT_ID,
                                                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                                                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                                                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                                                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                                                ContactsContract.CommonDataKinds.StructuredPostal.STREET
                                        },
                                        ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                        new String[]{rawContactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                                        null);
                                if (postaddrsCursor != null) {
                                    List<PostalAddress> postaddrsAll = new ArrayList<>();
                                    while (postaddrsCursor.moveToNext()) {
                                        String postalCode = postaddrsCursor.getString(postaddrsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                                        String country = postaddrsCursor.getString(postaddrsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                                        String state = postaddrsCursor.getString(postaddrsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                                        String city = postaddrsCursor.getString(postaddrsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                                        String street = postaddrsCursor.getString(postaddrsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

                                        // Address parts are cleaned as in getPhoneContact and
                                        // joined with ^ in the order postcode, country, region,
                                        // city, street; the resulting PostalAddress is compared
                                        // with PostalAddress.equals, and a match adds 10.
                                        postalCode = postalCode != null ? postalCode.replace("|", " ").replace("/", " ") : "";
                                        country = country != null ? country.replace("|", " ").replace("/", " ") : "";
                                        state = state != null ? state.replace("|", " ").replace("/", " ") : "";
                                        city = city != null ? city.replace("|", " ").replace("/", " ") : "";
                                        street = street != null ? street.replace("|", " ").replace("/", " ") : "";

                                        PostalAddress postaddrsTs = new PostalAddress(postalCode + "^" + country + "^" + state + "^" + city + "^" + street);
                                        postaddrsAll.add(postaddrsTs);
                                    }

                                    checkedCount++;
                                    //сравниваем каждое поле PostalAddress из postaddrsAll с полями из appContact.postaddrs
                                    equalFlag = false;
                                    for (PostalAddress postalAddress : postaddrsAll) {
                                        for (TypeStruct tsPostaddrs : appContact.postaddrs) {
                                            if (postalAddress.equals(new PostalAddress(tsPostaddrs))) {
                                                equalFlag = true;
                                                break;
                                            }
                                        }
                                        if (equalFlag) {
                                            break;
                                        }
                                    }
                                    if (equalFlag) {
                                        equalCount++;
                                        contactSimple.weight = contactSimple.weight + 10;
                                    }

                                    postaddrsCursor.close();
                                }
                            }

                            // A candidate whose every compared kind matched replaces the whole
                            // list, but later raw contacts can still be appended after it, and a
                            // later full match replaces it in turn.
                            if (checkedCount > 0 && equalCount >= checkedCount) {
                                // все сравниваемые поля совпали (сравнивалось хотя бы одно поле)
                                // оставляем только этот contactSimple
                                contactSimples.clear();
                                contactSimple.contactId = contactId;
                                contactSimple.rawContactId = rawContactId;
                                contactSimples.add(contactSimple);
                            } else {
                                // Otherwise a candidate needs a weight above 5, so a company-only
                                // match is not kept when another compared kind failed. E.g.
                                // company matches but phone differs: checked 2, equal 1, weight 5,
                                // dropped; phone matches but company differs: weight 40, kept.
                                if (contactSimple.weight > 5) {
                                    // во всех прочих случаях - добавляем только с весом > 5
                                    contactSimple.contactId = contactId;
                                    contactSimple.rawContactId = rawContactId;
                                    contactSimples.add(contactSimple);
                                }
                            }
                        }

                        // The sort is stable and ascending, then reversed, so the highest weight
                        // comes first and among equal weights the one added last wins. E.g. a full
                        // match A at 45 followed by B at 40 returns A, while a later B at 60 would
                        // outrank A.
                        if (contactSimples.size() > 0) {
                            if (contactSimples.size() > 1) {
                                //сортируем по весам
                                Collections.sort(contactSimples, (phoneContact1, phoneContact2) -> Integer.compare(phoneContact1.weight, phoneContact2.weight));
                                Collections.reverse(contactSimples);
                            }
                            //берем первый (с максимальным весом)
                            result[0] = contactSimples.get(0).rawContactId;
                            result[1] = contactSimples.get(0).contactId;
                            contactSimples.clear();
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Any exception resets both ids to empty, which copyContact reads as not found and
            // answers with an insert.
            result = new String[] {"", ""};
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "findPhoneContactIdFor", "2", ex.getMessage(), ex);
        } finally {
            // Only the outer cursor is closed here; each inner cursor is closed where it is read.
            if (contactCursor != null) {
                contactCursor.close();
            }
        }
        return result;
    }
    
    /** Получение данных phoneContact по contactId
     * @param contactId - Id контакта телефона
     * @return экземпляр телефонного контакта, по его Id в телефоне
     */
    private PhoneContact getPhoneContact(String contactId) {
        // Fills a new PhoneContact from data rows of the kinds name, photo, events, organization,
        // phones, emails, websites, addresses and note, each by its own query on CONTACT_ID; any
        // exception turns the whole result into null.
        PhoneContact phoneContact = new PhoneContact();
        
        try {
            ContentResolver cr = _activity.getContentResolver();
            //находим имя
            Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE},
                    null);
            // Only the first StructuredName row is used, and null name parts become empty strings
            // before trimming.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String givenName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                    String familyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                    String middleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                    familyName = (familyName == null) ? "" : familyName;
                    middleName = (middleName == null) ? "" : middleName;
                    
                    givenName = (givenName == null) ? "" : givenName;
                    phoneContact.givenName = givenName.trim();
                    phoneContact.familyName = familyName.trim();
                    phoneContact.middleName = middleName.trim();
                    
                    // displayName grows from its initial value by given, middle and family names
                    // with a trim after each step, so missing parts leave no double spaces; from
                    // an empty start, Ivan, an empty middle name and Petrov give Ivan Petrov.
                    phoneContact.displayName = phoneContact.displayName + phoneContact.givenName;
                    phoneContact.displayName = phoneContact.displayName.trim();
                    phoneContact.displayName = phoneContact.displayName + " " + phoneContact.middleName;
                    phoneContact.displayName = phoneContact.displayName.trim();
                    phoneContact.displayName = phoneContact.displayName + " " + phoneContact.familyName;
                    phoneContact.displayName = phoneContact.displayName.trim();
                }
                cursor.close();
            }
           
            // достаем фото данного телефонного контакта
    
            // No photo gives a null stream, which Android decodes to null and Robolectric rejects.
            InputStream photoStream = openContactPhoto(Long.parseLong(contactId));
            Bitmap bitmap = photoStream == null ? null : BitmapFactory.decodeStream(photoStream);
            if (photoStream != null) {
                photoStream.close();
            }
            // A decoded photo is written as PNG into the temporary directory under the contact id,
            // e.g. contact 15 gives 15 and 15_l; the convert and update methods later read photo
            // from that directory.
            if (bitmap != null) {
                ImageMimeTypes inputimageFormat = ImageMimeTypes.PNG;
                // сохраняем новые файлы фото и миниатюры во временный каталог
                String pBig = contactId;
                String pLit = contactId + "_l";
    
                // Photo fields change only when saving succeeds; otherwise they keep their initial
                // values.
                if (Graphics.savePhotoFiles(_activity, bitmap, pBig, pLit, Constants.pathToTmpDir(_activity), inputimageFormat)) {
                    phoneContact.photo = pBig;
                    phoneContact.photol = pLit;

                    phoneContact.photoMimeType = inputimageFormat;
                }
    
            }
            
            //находим данные важных дат
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Event.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.CommonDataKinds.Event.LABEL, ContactsContract.CommonDataKinds.Event.TYPE},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE},
                    null);
            // Event rows with a null or empty date, or one parseDate cannot read, are dropped; the
            // rest store the date as milliseconds text with a label derived from the type.
            if (cursor != null) {
                List<TypeStruct> eventsList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String dateStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                    String labelStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
                    String typeStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                    
                    if (dateStr == null) {
                        continue;
                    }
                    if (dateStr.equals("")) {
                        continue;
                    }
                    // Labels have | and / replaced by spaces, like every other label read here.
                    labelStr = labelStr != null ? labelStr.replace("|", " ").replace("/", " ") : "";
                    long date = this.parseDate(dateStr);
                    typeStr = typeStr != null ? typeStr : "";
                    if (date != -1) {
                        TypeStruct ts = new TypeStruct();
                        ts.typedata = String.valueOf(date);
                        // Types 1, 2 and 3 become the localized anniversary, other and birthday
                        // labels, which addNewContact and updateContact map back to the same
                        // codes; custom rows keep their own label, an empty or -1 type gives an
                        // empty label, and any other value is logged and labelled other.
                        switch (typeStr) {
                            case "0":                  //TYPE_CUSTOM
                                labelStr = labelStr == null ? "" : labelStr;
                                break;
                            case "":
                            case "-1":
                                labelStr = "";
                                break;
                            case "1":                   //ANNIVERSARY
                                labelStr = _activity.getResources().getString(R.string.tv_anniversary);
                                break;
                            case "2":                   //OTHER
                                labelStr = _activity.getResources().getString(R.string.tv_other);
                                break;
                            case "3":                   //BIRTHDAY
                                labelStr = _activity.getResources().getString(R.string.tv_birthday);
                                break;
                            default: {
                                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getPhoneContact", "1", "Получено неожидаемое значение event type: " + typeStr, null);
                                labelStr = _activity.getString(R.string.tv_other);
                            }
                        }
                        ts.type = labelStr;
                        eventsList.add(ts);
                    }
                }
                // удаляем повторяющиеся элементы
                phoneContact.events = TypeStruct.deleteRepeatElements(eventsList);
                cursor.close();
            } else {
                phoneContact.events = null;
            }

            //находим организацию
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Organization.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Organization.COMPANY, ContactsContract.CommonDataKinds.Organization.DEPARTMENT, ContactsContract.CommonDataKinds.Organization.TITLE},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE},
                    null);
            // Only the first Organization row is read; a null column leaves the matching field at
            // its default.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String companyName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    String departmentName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
                    String tittleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                    
                    if (companyName != null) {
                        phoneContact.organization = companyName;
                    }
                    if (departmentName != null) {
                        phoneContact.department = departmentName;
                    }
                    if (tittleName != null) {
                        phoneContact.position = tittleName;
                    }
                }
                cursor.close();
            }

            //находим телефоны
            List<TypeStruct> phonesList = new ArrayList<>();
            cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.TYPE},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String labelStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                    String typeStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Numbers are cleaned with Contact.cleanPhoneNumber on read, and a null number
                    // becomes an empty string that is still added to the list.
                    number = number != null ? Contact.cleanPhoneNumber(number) : "";
                    labelStr = labelStr != null ? labelStr.replace("|", " ").replace("/", " ") : "";
                    typeStr = typeStr != null ? typeStr : "";

                    TypeStruct ts = new TypeStruct();
                    ts.typedata = number;
                    // Codes 1 to 20 map to localized labels that the write paths turn back into
                    // the same codes, custom keeps the stored label, an unset type gives an empty
                    // label, and unknown codes are logged and labelled other.
                    switch (typeStr) {
                        case "0":                   //CUSTOM
                            labelStr = labelStr != null ? labelStr : "";
                            break;
                        case "10":                  //TYPE_COMPANY_MAIN
                            labelStr = _activity.getResources().getString(R.string.tp_company_main);
                            break;
                        case "11":                  //TYPE_ISDN
                            labelStr = _activity.getResources().getString(R.string.tp_isdn);
                            break;
                        case "12":                  //TYPE_MAIN
                            labelStr = _activity.getResources().getString(R.string.tp_main);
                            break;
                        case "13":                  //TYPE_OTHER_FAX
                            labelStr = _activity.getResources().getString(R.string.tp_other_fax);
                            break;
                        case "14":                  //TYPE_RADIO
                            labelStr = _activity.getResources().getString(R.string.tp_radio);
                            break;
                        case "15":                  //TYPE_TELEX
                            labelStr = _activity.getResources().getString(R.string.tp_telex);
                            break;
                        case "16":                  //TYPE_TTY_TDD
                            labelStr = _activity.getResources().getString(R.string.tp_tty_tdd);
                            break;
                        case "17":                  //TYPE_WORK_MOBILE
                            labelStr = _activity.getResources().getString(R.string.tp_work_mobile);
                            break;
                        case "18":                  //TYPE_WORK_PAGER
                            labelStr = _activity.getResources().getString(R.string.tp_work_pager);
                            break;
                        case "19":                  //TYPE_ASSISTANT
                            labelStr = _activity.getResources().getString(R.string.tp_assistant);
                            break;
                        case "20":                  //TYPE_MMS
                            labelStr = _activity.getResources().getString(R.string.tp_mms);
                            break;
                        case "1":                   //TYPE_HOME
                            labelStr = _activity.getResources().getString(R.string.tp_home);
                            break;
                        case "2":                   //TYPE_MOBILE
                            labelStr = _activity.getResources().getString(R.string.tp_mobile);
                            break;
                        case "3":                   //TYPE_WORK
                            labelStr = _activity.getResources().getString(R.string.tp_work);
                            break;
                        case "4":                   //TYPE_FAX_WORK
                            labelStr = _activity.getResources().getString(R.string.tp_work_fax);
                            break;
                        case "":                    //тип не задан
                            labelStr = "";
                            break;
                        case "5":                   //TYPE_FAX_HOME
                            labelStr = _activity.getResources().getString(R.string.tp_home_fax);
                            break;
                        case "6":                   //TYPE_PAGER
                            labelStr = _activity.getResources().getString(R.string.tp_pager);
                            break;
                        case "7":                   //TYPE_OTHER
                            labelStr = _activity.getResources().getString(R.string.tp_other);
                            break;
                        case "8":                   //TYPE_CALLBACK
                            labelStr = _activity.getResources().getString(R.string.tp_callback);
                            break;
                        case "9":                   //TYPE_CAR
                            labelStr = _activity.getResources().getString(R.string.tp_car);
                            break;
                        default:
                            DLog.l(LogTypes.INFO, getClass().getSimpleName(), "getPhoneContact", "2", "Получено неожидаемое значения phone type: " + typeStr, null);
                            labelStr = _activity.getResources().getString(R.string.tp_other);
                    }
                    ts.type = labelStr;
                    phonesList.add(ts);
                }
                // Duplicates are dropped after reading; if the query returns no cursor, phones
                // keeps its initial value.
                cursor.close();
                // удаляем повторяющиеся элементы
                phoneContact.phones = TypeStruct.deleteRepeatElements(phonesList);
            }

            //находим Email
            List<TypeStruct> emailsList = new ArrayList<>();
            cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA,
                            ContactsContract.CommonDataKinds.Email.LABEL, ContactsContract.CommonDataKinds.Email.TYPE},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String labelStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                    String typeStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                    // Addresses and labels have | and / replaced by spaces; the address is read
                    // from the Email.DATA column.
                    address = address != null ? address.replace("|", " ").replace("/", " ") : "";
                    labelStr = labelStr != null ? labelStr.replace("|", " ").replace("/", " ") : "";
                    typeStr = typeStr != null ? typeStr : "";

                    TypeStruct ts = new TypeStruct();
                    ts.typedata = address;
                    // Codes 1 to 4 map to personal, work, other and mobile labels, matched back to
                    // the same codes on write; an unset type gives an empty label and unknown
                    // codes are logged and labelled other.
                    switch (typeStr) {
                        case "0":                   //CUSTOM
                            labelStr = labelStr == null ? "" : labelStr;
                            break;
                        case "1":                   //TYPE_HOME
                            labelStr = _activity.getResources().getString(R.string.te_personal);
                            break;
                        case "4":                   //TYPE_MOBILE
                            labelStr = _activity.getResources().getString(R.string.te_mobile);
                            break;
                        case "2":                   //TYPE_WORK
                            labelStr = _activity.getResources().getString(R.string.te_work);
                            break;
                        case "":                    //тип не задан
                            labelStr = "";
                            break;
                        case "3":                   //TYPE_OTHER
                            labelStr = _activity.getResources().getString(R.string.te_other);
                            break;
                        default:
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getPhoneContact", "3", "Получено неожидаемое значения email type: " + typeStr, null);
                            labelStr = _activity.getResources().getString(R.string.te_other);
                    }
                    ts.type = labelStr;
                    emailsList.add(ts);
                }
                // удаляем повторяющиеся элементы
                phoneContact.emails = TypeStruct.deleteRepeatElements(emailsList);
                cursor.close();
            }

            //находим сайты
            List<TypeStruct> siteList = new ArrayList<>();
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Website.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Website.URL, ContactsContract.CommonDataKinds.Website.LABEL, ContactsContract.CommonDataKinds.Website.TYPE},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String site = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
                    String labelStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL));
                    String typeStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));

                    // URLs get only | replaced, so slashes inside web addresses survive; labels
                    // lose both characters.
                    site = site != null ? site.replace("|", " ") : "";
                    labelStr = labelStr != null ? labelStr.replace("|", " ").replace("/", " ") : "";
                    typeStr = typeStr != null ? typeStr : "";

                    TypeStruct ts = new TypeStruct();
                    ts.typedata = site;
                    // Codes 1 to 7 map to homepage, blog, profile, home, work, ftp and other
                    // labels, mirrored by the write paths.
                    switch (typeStr) {
                        case "1":                   //TYPE_HOMEPAGE
                            labelStr = _activity.getResources().getString(R.string.tu_homepage);
                            break;
                        case "0":                   //CUSTOM
                            labelStr = labelStr == null ? "" : labelStr;
                            break;
                        case "2":                   //TYPE_BLOG
                            labelStr = _activity.getResources().getString(R.string.tu_blog);
                            break;
                        case "3":                   //TYPE_PROFILE
                            labelStr = _activity.getResources().getString(R.string.tu_profile);
                            break;
                        case "4":                   //TYPE_HOME
                            labelStr = _activity.getResources().getString(R.string.tu_home);
                            break;
                        case "5":                   //TYPE_WORK
                            labelStr = _activity.getResources().getString(R.string.tu_work);
                            break;
                        case "6":                   //TYPE_FTP
                            labelStr = _activity.getResources().getString(R.string.tu_ftp);
                            break;
                        case "":                    //тип не задан
                            labelStr = "";
                            break;
                        case "7":                   //TYPE_OTHER
                            labelStr = _activity.getResources().getString(R.string.tu_other);
                            break;
                        default:
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getPhoneContact", "4", "Получено неожидаемое значения site type: " + typeStr, null);
                            labelStr = _activity.getResources().getString(R.string.tu_other);
                    }
                    ts.type = labelStr;
                    siteList.add(ts);
                }
                // удаляем повторяющиеся элементы
                phoneContact.websites = TypeStruct.deleteRepeatElements(siteList);
                cursor.close();
            }

            //находим адреса
            List<PostalAddress> postAddrList = new ArrayList<>();
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,
                            ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                            ContactsContract.CommonDataKinds.StructuredPostal.REGION, ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                            ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                            ContactsContract.CommonDataKinds.StructuredPostal.LABEL, ContactsContract.CommonDataKinds.StructuredPostal.TYPE},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String postalCode = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    String country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    String state = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    String street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String labelStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                    String typeStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));

                    // Each address part has | and / replaced and null parts become empty, so the
                    // joined string below always has five slots.
                    postalCode = postalCode != null ? postalCode.replace("|", " ").replace("/", " ") : "";
                    country = country != null ? country.replace("|", " ").replace("/", " ") : "";
                    state = state != null ? state.replace("|", " ").replace("/", " ") : "";
                    city = city != null ? city.replace("|", " ").replace("/", " ") : "";
                    street = street != null ? street.replace("|", " ").replace("/", " ") : "";
                    labelStr = labelStr != null ? labelStr.replace("|", " ").replace("/", " ") : "";
                    typeStr = typeStr != null ? typeStr : "";

                    // Parts are joined with ^ in the order postcode, country, region, city, street
                    // to build the PostalAddress, the same layout the weighted search uses.
                    PostalAddress pa = new PostalAddress(postalCode + "^" + country + "^" + state + "^" + city + "^" + street);
                    // Codes 1 to 3 give home, work and other; as elsewhere, custom keeps its
                    // label, an unset type gives an empty label and unknown codes are logged as
                    // other.
                    switch (typeStr) {
                        case "0":                   //CUSTOM
                            labelStr = labelStr == null ? "" : labelStr;
                            break;
                        case "1":                   //TYPE_HOME
                            labelStr = _activity.getResources().getString(R.string.ta_home);
                            break;
                        case "2":                   //TYPE_WORK
                            labelStr = _activity.getResources().getString(R.string.ta_work);
                            break;
                        case "":                    //тип не задан
                            labelStr = "";
                            break;
                        case "3":                   //TYPE_OTHER
                            labelStr = _activity.getResources().getString(R.string.ta_other);
                            break;
                        default:
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getPhoneContact", "5", "Получено неожидаемое значения postal type: " + typeStr, null);
                            labelStr = _activity.getResources().getString(R.string.ta_other);
                    }
                    pa.type = labelStr;
                    postAddrList.add(pa);
                }
                // удаляем повторяющиеся элементы
                phoneContact.postaddrs = PostalAddress.deleteRepeatElements(postAddrList);
                // Duplicate addresses were removed with PostalAddress.deleteRepeatElements before
                // the cursor is closed.
                cursor.close();
            }
            
            // находим комментарии
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Note.CONTACT_ID, ContactsContract.CommonDataKinds.Note.NOTE},
                    ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{contactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE},
                    null);
            // Only the first Note row is read, and a null note leaves comments at its default.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String commentStr = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    if (commentStr != null) {
                        phoneContact.comments = commentStr;
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // On any exception the partial object is discarded and null returned;
            // importGroupsAndContactsFromTel then logs and skips this contact.
            phoneContact = null;//ошибка при получении phoneContact
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getPhoneContact", "6", ex.getMessage(), ex);
        }
        return phoneContact;
    }
    
    /** Добавление и создание phoneContact нового контакта из appContact
     * @return Удачное завершение?
     */
    private boolean addNewContact(Contact appContact) {
        // Builds every data row into one applyBatch and writes the photo afterwards; true only
        // when the batch and the photo step finish without an exception escaping to the outer
        // catch.
        boolean res = false;
        try {
            final ContentResolver cr = _activity.getContentResolver();
            
            // перечень операций
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            
            // Operation 0 inserts the raw contact under the export account, or with null account
            // type and name when none is set; every later insert points at it by back reference to
            // index 0, so this operation must stay first in the list.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, (_accountExport == null ? null : _accountExport.type))
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, (_accountExport == null ? null : _accountExport.name));
            
            ops.add(builder.build());
            
            // заполнение ФИО
            _resources = _activity.getResources();
            // getFIOArray elements go to the given, family and middle name columns in that order.
            String[] names = appContact.getFIOArray();
            // индекс связи(back reference) для элемента-владельца,
            // в нашем случае это вставка нового контакта с индексом в batch operation = 0.
            int backReferenceIndex = 0;
            //заполнение данных ФИО
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, backReferenceIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, names[0])
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, names[1])
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, names[2])
                    .build());
            
            //заполнение данных важных дат event's
            String label;
            int type;
            // Dates are stored as milliseconds text and written as yyyy-MM-dd; an empty date skips
            // the row, while a non-numeric one makes Long.parseLong throw, which aborts the method
            // before the batch is applied.
            for (int i1 = 0; i1 < appContact.events.size(); i1++) {
                String datePrim = appContact.events.get(i1).typedata;
                // Labels are lowercased with Locale.ROOT and compared against lowercased resource
                // strings, so case differences in the stored label do not matter.
                String name = appContact.events.get(i1).type.toLowerCase(Locale.ROOT).trim();
                if (!datePrim.equals("")) {
                    datePrim = DateTimeWork.millisecToDate(Long.parseLong(datePrim), "yyyy-MM-dd");
                    if (name.equals(_resources.getString(R.string.tv_birthday).toLowerCase(Locale.ROOT))) {
                        type = 3;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tv_anniversary).toLowerCase(Locale.ROOT))) {
                        type = 1;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tv_other).toLowerCase(Locale.ROOT))) {
                        type = 2;
                        label = null;
                    } else if (name.equals("")) {
                        // Empty and unknown labels both become custom type 0 with the lowercased
                        // text as label, while known labels give built-in types with a null label.
                        type = 0;//BaseTypes.TYPE_CUSTOM
                        label = name;
                    } else {//если добавлен новый тип - он идет в метку
                        type = 0;//BaseTypes.TYPE_CUSTOM
                        label = name;
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, datePrim)
                            .withValue(ContactsContract.CommonDataKinds.Event.LABEL, label)
                            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, type)
                            .build());
                }
            }
            
            // An Organization row is added when any of company, department or position is
            // non-empty.
            if ((!appContact.organization.equals("")) | (!appContact.department.equals("")) | (!appContact.position.equals(""))) {
                //заполнение данных организации - org
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, backReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, appContact.organization)
                        .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, appContact.department)
                        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, appContact.position)
                        .build());
            }
            
            //заполнение данных телефонов
            for (int i1 = 0; i1 < appContact.phones.size(); i1++) {
                String phonePrim = appContact.phones.get(i1).typedata;
                String uniqPref = appContact.phones.get(i1).type.toLowerCase(Locale.ROOT).trim();
                // Each non-empty number becomes one Phone row; the label maps to codes 1 to 20 as
                // on read, and unknown text becomes a custom label. E.g. the localized mobile
                // label gives type 2 with a null label.
                if (!phonePrim.equals("")) {
                    if (uniqPref.equals(_resources.getString(R.string.tp_home).toLowerCase(Locale.ROOT))) {
                        type = 1;//Phone.TYPE_HOME;
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_mobile).toLowerCase(Locale.ROOT))) {
                        type = 2;//Phone.TYPE_MOBILE;
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work).toLowerCase(Locale.ROOT))) {
                        type = 3;//Phone.TYPE_WORK;
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work_fax).toLowerCase(Locale.ROOT))) {
                        type = 4;//Phone.TYPE_FAX_WORK;
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_home_fax).toLowerCase(Locale.ROOT))) {
                        type = 5;//Phone.TYPE_FAX_HOME;
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_pager).toLowerCase(Locale.ROOT))) {
                        type = 6;//Phone.TYPE_PAGER;
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_other).toLowerCase(Locale.ROOT))) {
                        type = 7;//Phone.TYPE_OTHER
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_callback).toLowerCase(Locale.ROOT))) {
                        type = 8;//Phone.TYPE_CALLBACK
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_car).toLowerCase(Locale.ROOT))) {
                        type = 9;//Phone.TYPE_CAR
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_company_main).toLowerCase(Locale.ROOT))) {
                        type = 10;//Phone.TYPE_COMPANY_MAIN
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_isdn).toLowerCase(Locale.ROOT))) {
                        type = 11;//Phone.TYPE_ISDN
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_main).toLowerCase(Locale.ROOT))) {
                        type = 12;//Phone.TYPE_MAIN
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_other_fax).toLowerCase(Locale.ROOT))) {
                        type = 13;//Phone.TYPE_OTHER_FAX
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_radio).toLowerCase(Locale.ROOT))) {
                        type = 14;//Phone.TYPE_RADIO
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_telex).toLowerCase(Locale.ROOT))) {
                        type = 15;//Phone.TYPE_TELEX
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_tty_tdd).toLowerCase(Locale.ROOT))) {
                        type = 16;//Phone.TYPE_TTY_TDD
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work_mobile).toLowerCase(Locale.ROOT))) {
                        type = 17;//Phone.TYPE_WORK_MOBILE
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work_pager).toLowerCase(Locale.ROOT))) {
                        type = 18;//Phone.TYPE_WORK_PAGER
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_assistant).toLowerCase(Locale.ROOT))) {
                        type = 19;//Phone.TYPE_ASSISTANT
                        label = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_mms).toLowerCase(Locale.ROOT))) {
                        type = 20;//Phone.TYPE_MMS
                        label = null;
                    } else if (uniqPref.equals("")) {
                        type = 0;//Phone.TYPE_CUSTOM
                        label = uniqPref;
                    } else {//если добавлен новый тип - он идет в метку
                        type = 0;//Phone.TYPE_CUSTOM
                        label = uniqPref;
                    }
                    
                    // The number is cleaned with Contact.cleanPhoneNumber before insert, the same
                    // call applied on read.
                    phonePrim = Contact.cleanPhoneNumber(phonePrim);
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phonePrim)
                            .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                            .build());
                }
            }
            
            //заполнение данных Email
            for (int i1 = 0; i1 < appContact.emails.size(); i1++) {
                String emailPrim = appContact.emails.get(i1).typedata;
                String name = appContact.emails.get(i1).type.toLowerCase(Locale.ROOT).trim();
                // Each non-empty email becomes one row; labels map to codes 1 to 4 as on read, and
                // unknown text becomes a custom label.
                if (!emailPrim.equals("")) {
                    if (name.equals(_resources.getString(R.string.te_personal).toLowerCase(Locale.ROOT))) {
                        type = 1;//Email.TYPE_HOME;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.te_work).toLowerCase(Locale.ROOT))) {
                        type = 2;//Email.TYPE_WORK;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.te_other).toLowerCase(Locale.ROOT))) {
                        type = 3;//Email.TYPE_OTHER;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.te_mobile).toLowerCase(Locale.ROOT))) {
                        type = 4;//Email.TYPE_MOBILE;
                        label = null;
                    } else if (name.equals("")) {
                        type = 0;//Email.TYPE_CUSTOM;
                        label = name;
                    } else {//если добавлен новый тип - он идет в метку
                        type = 0;//Email.TYPE_CUSTOM;
                        label = name;
                    }
    
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Email.DATA, emailPrim)
                            .withValue(ContactsContract.CommonDataKinds.Email.LABEL, label)
                            .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                            .build());
                }
            }
            
            //заполнение данных Website
            for (int i1 = 0; i1 < appContact.websites.size(); i1++) {
                String websitePrim = appContact.websites.get(i1).typedata;
                String name = appContact.websites.get(i1).type.toLowerCase(Locale.ROOT).trim();
                // Each non-empty website becomes one row; labels map to codes 1 to 7 the same way.
                if (!websitePrim.equals("")) {
                    if (name.equals(_resources.getString(R.string.tu_homepage).toLowerCase(Locale.ROOT))) {
                        type = 1;//Website.TYPE_HOMEPAGE;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tu_blog).toLowerCase(Locale.ROOT))) {
                        type = 2;//Website.TYPE_BLOG;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tu_profile).toLowerCase(Locale.ROOT))) {
                        type = 3;//Website.TYPE_PROFILE;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tu_home).toLowerCase(Locale.ROOT))) {
                        type = 4;//Website.TYPE_HOME;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tu_work).toLowerCase(Locale.ROOT))) {
                        type = 5;//Website.TYPE_WORK;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tu_ftp).toLowerCase(Locale.ROOT))) {
                        type = 6;//Website.TYPE_FTP;
                        label = null;
                    } else if (name.equals(_resources.getString(R.string.tu_other).toLowerCase(Locale.ROOT))) {
                        type = 7;//Website.TYPE_OTHER;
                        label = null;
                    } else if (name.equals("")) {
                        type = 0;//Website.TYPE_CUSTOM;
                        label = name;
                    } else {//если добавлен новый тип - он идет в метку
                        type = 0;//Website.TYPE_CUSTOM;
                        label = name;
                    }
                    
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Website.DATA, websitePrim)
                            .withValue(ContactsContract.CommonDataKinds.Website.LABEL, label)
                            .withValue(ContactsContract.CommonDataKinds.Website.TYPE, type)
                            .build());
                }
            }
            
            //заполнение данных почтовых адресов
            PostalAddress phonePaTs;
            for (int i1 = 0; i1 < appContact.postaddrs.size(); i1++) {
                // Each stored address string is parsed into a PostalAddress and its label
                // lowercased; empty addresses are skipped, and the street is written through
                // getStreet_AndroidFormat.
                phonePaTs = new PostalAddress(appContact.postaddrs.get(i1).typedata.trim());
                String name = appContact.postaddrs.get(i1).type.toLowerCase(Locale.ROOT).trim();
                phonePaTs.type = name;
                if (!phonePaTs.isPostalAddressEmpty()) {
                    if (phonePaTs.type.equals(_resources.getString(R.string.ta_home).toLowerCase(Locale.ROOT))) {
                        type = 1;//StructuredPostal.TYPE_HOME;
                        label = null;
                    } else if (phonePaTs.type.equals(_resources.getString(R.string.ta_work).toLowerCase(Locale.ROOT))) {
                        type = 2;//StructuredPostal.TYPE_WORK;
                        label = null;
                    } else if (phonePaTs.type.equals(_resources.getString(R.string.ta_other).toLowerCase(Locale.ROOT))) {
                        type = 3;//StructuredPostal.TYPE_OTHER;
                        label = null;
                    } else if (phonePaTs.type.equals("")) {
                        type = 0;//StructuredPostal.TYPE_CUSTOM;
                        label = phonePaTs.type;
                    } else {//если добавлен новый тип - он идет в метку
                        type = 0;//StructuredPostal.TYPE_CUSTOM;
                        label = phonePaTs.type;
                    }
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, backReferenceIndex)
                            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, phonePaTs.postalCode)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, phonePaTs.country)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, phonePaTs.state)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, phonePaTs.city)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, phonePaTs.getStreet_AndroidFormat())
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, label)
                            .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, type)
                            .build());
                }
            }
            //заполнение данных комментария
            if (!appContact.comments.equals("")) {
                // A Note row is added only for a non-empty comment.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, backReferenceIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE, appContact.comments)
                        .build());
            }

            // results[0] belongs to the raw contact insert because it was the first operation; the
            // photo step below reads the new raw contact id from it.
            ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
            
            // заносим данные фото
            if (!appContact.photoFileBig.equals("")) {
                Uri rawContactUri = results[0].uri;
                
                long rawContactId1 = ContentUris.parseId(rawContactUri);
                
                // The photo is loaded from the app's own file named by photoFileBig.
                Bitmap bitmap1 = Graphics.getBitmapFromPhotoFile(_activity, appContact.photoFileBig);
                if (bitmap1 != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // With no stored mime type the photo is compressed as PNG, otherwise in the
                    // format of the stored type, at quality 100.
                    ImageMimeTypes largeFormat = appContact.photoMimeType.equals("") ? ImageMimeTypes.PNG : ImageMimeTypes.getTypeFromMimeType(appContact.photoMimeType);
                    bitmap1.compress(ImageMimeTypes.getCompressFormatFromType(largeFormat), 100, stream);
                    
                    // The bytes go to the raw contact's display photo directory through a
                    // read-write asset file descriptor; an IOException there is only logged, and
                    // the method still returns true.
                    Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId1), ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
                    AssetFileDescriptor fd;
                    try {
                        fd = cr.openAssetFileDescriptor(photoUri, "rw");
                        OutputStream os = fd.createOutputStream();
                        os.write(stream.toByteArray());
                        os.close();
                        fd.close();
                    } catch (IOException e) {
                        DLog.l(LogTypes.ERR, getClass().getSimpleName(), "addNewContact", "2", e.getMessage(), e);
                    }
                    
                }
            }
            
            res = true;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "addNewContact", "3", ex.getMessage(), ex);
        }
        return res;
    }
    
    /** Изменение phoneContact по appContact
     * @return Удачное завершение?
     */
    private boolean updateContact(Contact appContact, String[] phoneIds) {
        // Rewrites the raw contact named by phoneIds[0]: name, organization and note are updated
        // in one batch, the photo is replaced or removed, then phones, events, emails, websites
        // and addresses are each deleted and re-inserted one row at a time.
        boolean res = false;
        try {
            final ContentResolver cr = _activity.getContentResolver();
            
            // перечень операций
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            
            // поиск экземпляра StructuredName среди телефонных контактов
            String rawContactId = phoneIds[0];
            // Rows are chosen by raw contact id and mime type, so each update touches only this
            // raw contact's rows of that kind.
            String where_neo = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
            String[] params_neo = new String[]{rawContactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            String contactId = phoneIds[1];
            
            // заполнение данных ФИО
            _resources = _activity.getResources();
            // Name parts go to given, family and middle columns in the same order as in
            // addNewContact.
            String[] names_neo = appContact.getFIOArray();
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where_neo, params_neo)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, names_neo[0])
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, names_neo[1])
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, names_neo[2])
                    .build());
            
            // поиск экземпляра Organization среди телефонных контактов
            where_neo = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
            params_neo = new String[]{rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
            
            // заполнение данных организации
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where_neo, params_neo)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, appContact.organization)
                    .withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, appContact.department)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, appContact.position)
                    .build());
            
            // поиск экземпляра Note среди телефонных контактов
            where_neo = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
            params_neo = new String[]{rawContactId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
            
            // заполнение данных комментария
            ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where_neo, params_neo)
                    .withValue(ContactsContract.CommonDataKinds.Note.NOTE, appContact.comments)
                    .build());
            
            // The three updates are applied before the photo and list steps, so they are already
            // stored if a later step throws.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);

            // заносим данные фото
            if (!appContact.photoFileBig.equals("")) {
                Bitmap bitmap1 = Graphics.getBitmapFromPhotoFile(_activity, appContact.photoFileBig);
                if (bitmap1 != null) {
                    ByteArrayOutputStream stream;

                    stream = new ByteArrayOutputStream();
                    ImageMimeTypes largeFormat = appContact.photoMimeType.equals("") ? ImageMimeTypes.PNG : ImageMimeTypes.getTypeFromMimeType(appContact.photoMimeType);
                    bitmap1.compress(ImageMimeTypes.getCompressFormatFromType(largeFormat), 100, stream);

                    // The raw contact id string is parsed to build the display photo URI; a
                    // non-numeric id would throw and end in the outer catch.
                    Uri rawContactPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.parseLong(rawContactId)),
                            ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
                    AssetFileDescriptor fd;
                    try {
                        fd = cr.openAssetFileDescriptor(rawContactPhotoUri, "rw");
                        OutputStream os = fd.createOutputStream();
                        os.write(stream.toByteArray());
                        os.close();
                        fd.close();
                    } catch (IOException e) {
                        DLog.l(LogTypes.ERR, getClass().getSimpleName(), "updateContact", "1", e.getMessage(), e);
                    }

                }
            } else {
                // удаление фото по raw_contact_id
                cr.delete(ContactsContract.Data.CONTENT_URI,
                        ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                        new String[]{rawContactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
            }

            // заполнение данных телефонов
            int neType;
            String neLabel;
            // One ContentValues is reused for every insert and cleared before each row, so no key
            // from the previous row leaks in.
            ContentValues values = new ContentValues();

            // Existing phone rows of this raw contact are deleted first, so the phone's list
            // afterwards equals the app list minus empty numbers.
            deleteContactData(cr, rawContactId, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            for (int i2 = 0; i2 < appContact.phones.size(); i2++) {
                String phonePrim = appContact.phones.get(i2).typedata;
                String uniqPref = appContact.phones.get(i2).type.toLowerCase(Locale.ROOT).trim();
                // Label mapping is the same as in addNewContact; rows are inserted one by one with
                // an explicit RAW_CONTACT_ID instead of a back reference.
                if (!phonePrim.equals("")) {
                    if (uniqPref.equals(_resources.getString(R.string.tp_home).toLowerCase(Locale.ROOT))) {
                        neType = 1;//Phone.TYPE_HOME;
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_mobile).toLowerCase(Locale.ROOT))) {
                        neType = 2;//Phone.TYPE_MOBILE;
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work).toLowerCase(Locale.ROOT))) {
                        neType = 3;//Phone.TYPE_WORK;
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work_fax).toLowerCase(Locale.ROOT))) {
                        neType = 4;//Phone.TYPE_FAX_WORK;
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_home_fax).toLowerCase(Locale.ROOT))) {
                        neType = 5;//Phone.TYPE_FAX_HOME;
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_pager).toLowerCase(Locale.ROOT))) {
                        neType = 6;//Phone.TYPE_PAGER;
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_other).toLowerCase(Locale.ROOT))) {
                        neType = 7;//Phone.TYPE_OTHER
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_callback).toLowerCase(Locale.ROOT))) {
                        neType = 8;//Phone.TYPE_CALLBACK
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_car).toLowerCase(Locale.ROOT))) {
                        neType = 9;//Phone.TYPE_CAR
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_company_main).toLowerCase(Locale.ROOT))) {
                        neType = 10;//Phone.TYPE_COMPANY_MAIN
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_isdn).toLowerCase(Locale.ROOT))) {
                        neType = 11;//Phone.TYPE_ISDN
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_main).toLowerCase(Locale.ROOT))) {
                        neType = 12;//Phone.TYPE_MAIN
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_other_fax).toLowerCase(Locale.ROOT))) {
                        neType = 13;//Phone.TYPE_OTHER_FAX
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_radio).toLowerCase(Locale.ROOT))) {
                        neType = 14;//Phone.TYPE_RADIO
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_telex).toLowerCase(Locale.ROOT))) {
                        neType = 15;//Phone.TYPE_TELEX
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_tty_tdd).toLowerCase(Locale.ROOT))) {
                        neType = 16;//Phone.TYPE_TTY_TDD
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work_mobile).toLowerCase(Locale.ROOT))) {
                        neType = 17;//Phone.TYPE_WORK_MOBILE
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_work_pager).toLowerCase(Locale.ROOT))) {
                        neType = 18;//Phone.TYPE_WORK_PAGER
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_assistant).toLowerCase(Locale.ROOT))) {
                        neType = 19;//Phone.TYPE_ASSISTANT
                        neLabel = null;
                    } else if (uniqPref.equals(_resources.getString(R.string.tp_mms).toLowerCase(Locale.ROOT))) {
                        neType = 20;//Phone.TYPE_MMS
                        neLabel = null;
                    } else if (uniqPref.equals("")) {
                        neType = 0;//Phone.TYPE_CUSTOM
                        neLabel = uniqPref;
                    } else {//если добавлен новый тип - он идет в метку
                        neType = 0;//Phone.TYPE_CUSTOM
                        neLabel = uniqPref;
                    }
                    
                    phonePrim = Contact.cleanPhoneNumber(phonePrim);
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phonePrim);
                    values.put(ContactsContract.CommonDataKinds.Phone.LABEL, neLabel);
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, neType);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }
            
            //заполнение данных важных дат Events
            deleteContactData(cr, rawContactId, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            // Events are replaced the same way; dates are stored as milliseconds text and written
            // as yyyy-MM-dd, and an empty date skips the row.
            for (int i1 = 0; i1 < appContact.events.size(); i1++) {
                String datePrim = appContact.events.get(i1).typedata;
                String type = appContact.events.get(i1).type.toLowerCase(Locale.ROOT).trim();
                if (!datePrim.equals("")) {
                    datePrim = DateTimeWork.millisecToDate(Long.parseLong(datePrim), "yyyy-MM-dd");
                    if (type.equals(_resources.getString(R.string.tv_birthday).toLowerCase(Locale.ROOT))) {
                        neType = 3;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tv_anniversary).toLowerCase(Locale.ROOT))) {
                        neType = 1;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tv_other).toLowerCase(Locale.ROOT))) {
                        neType = 2;
                        neLabel = null;
                    } else if (type.equals("")) {
                        neType = 0;//BaseTypes.TYPE_CUSTOM
                        neLabel = type;
                    } else {//если добавлен новый тип - он идет в метку
                        neType = 0;//BaseTypes.TYPE_CUSTOM
                        neLabel = type;
                    }
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Event.START_DATE, datePrim);
                    values.put(ContactsContract.CommonDataKinds.Event.LABEL, neLabel);
                    values.put(ContactsContract.CommonDataKinds.Event.TYPE, neType);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }
            
            //заполнение данных Email контакта
            deleteContactData(cr, rawContactId, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            // Emails are replaced the same way, with labels mapped to codes 1 to 4.
            for (int i1 = 0; i1 < appContact.emails.size(); i1++) {
                String emailPrim = appContact.emails.get(i1).typedata;
                String name = appContact.emails.get(i1).type.toLowerCase(Locale.ROOT).trim();
                if (!emailPrim.equals("")) {
                    if (name.equals(_resources.getString(R.string.te_personal).toLowerCase(Locale.ROOT))) {
                        neType = 1;//Email.TYPE_HOME;
                        neLabel = null;
                    } else if (name.equals(_resources.getString(R.string.te_work).toLowerCase(Locale.ROOT))) {
                        neType = 2;//Email.TYPE_WORK;
                        neLabel = null;
                    } else if (name.equals(_resources.getString(R.string.te_other).toLowerCase(Locale.ROOT))) {
                        neType = 3;//Email.TYPE_OTHER;
                        neLabel = null;
                    } else if (name.equals(_resources.getString(R.string.te_mobile).toLowerCase(Locale.ROOT))) {
                        neType = 4;//Email.TYPE_MOBILE;
                        neLabel = null;
                    } else if (name.equals("")) {
                        neType = 0;//Email.TYPE_CUSTOM;
                        neLabel = name;
                    } else {
                        neType = 0;//Email.TYPE_CUSTOM;
                        neLabel = name;//если добавлен новый тип - он идет в метку
                    }
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Email.DATA, emailPrim);
                    values.put(ContactsContract.CommonDataKinds.Email.LABEL, neLabel);
                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, neType);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }
            
            //заполнение данных Website контакта
            deleteContactData(cr, rawContactId, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            // Websites are replaced the same way, with labels mapped to codes 1 to 7.
            for (int i1 = 0; i1 < appContact.websites.size(); i1++) {
                String sitePrim = appContact.websites.get(i1).typedata;
                String type = appContact.websites.get(i1).type.toLowerCase(Locale.ROOT).trim();
                if (!sitePrim.equals("")) {
                    if (type.equals(_resources.getString(R.string.tu_homepage).toLowerCase(Locale.ROOT))) {
                        neType = 1;//Website.TYPE_HOMEPAGE;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tu_blog).toLowerCase(Locale.ROOT))) {
                        neType = 2;//Website.TYPE_BLOG;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tu_profile).toLowerCase(Locale.ROOT))) {
                        neType = 3;//Website.TYPE_PROFILE;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tu_home).toLowerCase(Locale.ROOT))) {
                        neType = 4;//Website.TYPE_HOME;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tu_work).toLowerCase(Locale.ROOT))) {
                        neType = 5;//Website.TYPE_WORK;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tu_ftp).toLowerCase(Locale.ROOT))) {
                        neType = 6;//Website.TYPE_FTP;
                        neLabel = null;
                    } else if (type.equals(_resources.getString(R.string.tu_other).toLowerCase(Locale.ROOT))) {
                        neType = 7;//Website.TYPE_OTHER;
                        neLabel = null;
                    } else if (type.equals("")) {
                        neType = 0;//Website.TYPE_CUSTOM;
                        neLabel = type;
                    } else {//если добавлен новый тип - он идет в метку
                        neType = 0;//Website.TYPE_CUSTOM;
                        neLabel = type;
                    }
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Website.DATA, sitePrim);
                    values.put(ContactsContract.CommonDataKinds.Website.LABEL, neLabel);
                    values.put(ContactsContract.CommonDataKinds.Website.TYPE, neType);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }

            //заполнение данных PostalAddress контакта
            PostalAddress appPortAdr;
            deleteContactData(cr, rawContactId, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            // Addresses are replaced the same way; empty ones are skipped and the street goes out
            // through getStreet_AndroidFormat.
            for (int i1 = 0; i1 < appContact.postaddrs.size(); i1++) {
                appPortAdr = new PostalAddress(appContact.postaddrs.get(i1).typedata.trim());
                String name = appContact.postaddrs.get(i1).type.toLowerCase(Locale.ROOT).trim();
                appPortAdr.type = name;
                if (!appPortAdr.isPostalAddressEmpty()) {
                    if (appPortAdr.type.equals(_resources.getString(R.string.ta_home).toLowerCase(Locale.ROOT))) {
                        neType = 1;//StructuredPostal.TYPE_HOME;
                        neLabel = null;
                    } else if (appPortAdr.type.equals(_resources.getString(R.string.ta_work).toLowerCase(Locale.ROOT))) {
                        neType = 2;//StructuredPostal.TYPE_WORK;
                        neLabel = null;
                    } else if (appPortAdr.type.equals(_resources.getString(R.string.ta_other).toLowerCase(Locale.ROOT))) {
                        neType = 3;//StructuredPostal.TYPE_OTHER;
                        neLabel = null;
                    } else if (appPortAdr.type.equals("")) {
                        neType = 0;//StructuredPostal.TYPE_CUSTOM;
                        neLabel = appPortAdr.type;
                    } else {//если добавлен новый тип - он идет в метку
                        neType = 0;//StructuredPostal.TYPE_CUSTOM;
                        neLabel = appPortAdr.type;
                    }
                    values.clear();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, appPortAdr.postalCode);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, appPortAdr.country);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, appPortAdr.state);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, appPortAdr.city);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, appPortAdr.getStreet_AndroidFormat());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, neLabel);
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, neType);
                    cr.insert(ContactsContract.Data.CONTENT_URI, values);
                }
            }
            // True only when every step finished; an exception part-way returns false, while the
            // kinds handled before it stay rewritten because each insert runs on its own.
            res = true;
        } catch (Exception ex) {
            res = false;
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "updateContact", "2", ex.getMessage(), ex);
        }
        return res;
    }

    /** Удаление записей данных контакта для данного raw_contact_id и mime-типа
     * @param cr - Content Resolver
     * @param rawContactId - ID raw-контакта телефона
     * @param columnName - имя столбца, по значениям которого удаляются записи
     * @param mimeType - тип mime
     */
    private void deleteContactData(ContentResolver cr, String rawContactId, String columnName, String mimeType) {
        // Deletes in two steps: it collects the given column's values for rows of this raw contact
        // and mime type, closes the cursor, then deletes each row by that value plus the raw
        // contact id. Callers pass Data._ID, so each delete removes one row. Errors are logged and
        // swallowed, so the caller goes on to insert.
        try {
            String[] colName = new String[] {columnName};
            //сначала выбираем значения столбца для удаляемых записей
            Cursor corr = cr.query(ContactsContract.Data.CONTENT_URI,
                    colName,
                    ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{rawContactId, mimeType},
                    null);
            if (corr != null) {
                //собираем список значений (для удаления)
                ArrayList<String> paramValues = new ArrayList<>();
                while (corr.moveToNext()) {
                    String correction = corr.getString(corr.getColumnIndex(colName[0]));
                    // Rows whose column value is null are not collected and so are not deleted.
                    if (correction != null) {
                        paramValues.add(correction);
                    }
                }
                corr.close();
                for (String paramValue : paramValues) {
                    String[] paramVal = {paramValue, rawContactId};
                    // удаляем запись по значению столбца и raw_contact_id
                    cr.delete(ContactsContract.Data.CONTENT_URI, colName[0] + "=? AND " + ContactsContract.Data.RAW_CONTACT_ID + "=?", paramVal);
                }
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "deleteContactData", "1", ex.getMessage(), ex);
        }
    }

    /** Удаление phoneContact
     * @return Удачное завершение?
     */
    private boolean deleteContact(String[] phoneIds) {
        boolean res = false;
        String rawContactId = phoneIds[0];
        // An empty raw contact id means no phone contact was found, which counts as success.
        if (rawContactId.equals("")) {
            return true;
        }
        try {
            ContentResolver cr = _activity.getContentResolver();
            
            // Deletes the raw contact row by _ID; false comes back only if this call throws.
            cr.delete(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts._ID + "=?",
                    new String[] {rawContactId});
            
            res = true;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "deleteContact", "2", ex.getMessage(), ex);
        }
        return res;
    }
    
    /** Создание нового raw контакта и возврат его id (или -1, при невозможности получения)
     */
    @SuppressWarnings("unused")
    private int getNewRawContactId(ContentResolver cr) {
        int resId = -1;
        ContentValues values = new ContentValues();
        Uri _uri;
        _uri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        if (_uri != null) {
            long _id = ContentUris.parseId(_uri);
            if (_id <= Integer.MAX_VALUE) {
                resId = (int) _id;
            } else {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getNewRawContactId", "1", "достигнуто Integer.MAX_VALUE", null);
            }
        } else {
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getNewRawContactId", "2", "rawContactUri != null", null);
        }
        return resId;
    }
    
    /**
     * Opens the photo stream of the aggregated contact with this id, asking for the
     * high-resolution version where one exists; any exception is logged and gives null.
     */
    public InputStream openContactPhoto(long contactId) {
        InputStream res;
        try {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            res = ContactsContract.Contacts.openContactPhotoInputStream(_activity.getContentResolver(), contactUri, true);
            return res;
        } catch (Exception ex) {
            res = null;
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "openContactPhoto", "1", ex.getMessage(), ex);
        }
        return res;
    }
    
    /**
     * Reads an account preference stored as one string that AppAccount parses, and returns it only
     * if it can be used: an empty name gives null, and a name and type with no matching device
     * account reset the preference to its default and give null. For the import key, import_all
     * counts as present.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private AppAccount getActiveAccount(String accountsFlag) {
        PreferenceWork prefWork = new PreferenceWork();
        
        AppAccount resultAccount;
        // Defaults differ by key: import_all^ for account_import and ^ for any other key such as
        // accounts_export.
        String importAccount = prefWork.getStringParamValue(accountsFlag, accountsFlag.equals("account_import") ? "import_all^" : "^");
        resultAccount = new AppAccount(importAccount);
        if (resultAccount.name.equals("")) {
            return null;
        }
        boolean importAccExists = false;
        // A device account matches only when both its name and type equal the stored ones.
        Account[] accounts = AccountManager.get(_activity).getAccounts();
        for (Account account: accounts) {
            if (account.name.equals(resultAccount.name) && account.type.equals(resultAccount.type)) {
                importAccExists = true;
                break;
            }
        }
        // For the import key, import_all stands for every account and is accepted even though no
        // device account has that name.
        if (accountsFlag.equals("account_import")){
            if (resultAccount.name.equals("import_all")) {
                importAccExists = true;
            }
        }
        // A stale account is overwritten with the default, so the next read starts from the
        // default value.
        if (!importAccExists) {
            //сохранение значения по умолчанию как активного аккаунта
            prefWork.setStringParamValue(accountsFlag, (accountsFlag.equals("account_import") ? "import_all^" : "^"));
            resultAccount = null;
        }
        return resultAccount;
    }
    
    /** Разбор строки даты события в одном из поддерживаемых форматов
     * @return дата в миллисекундах, либо -1 при неудаче
     */
    private long parseDate(String dateString) {
        // Tries formats in a fixed order and keeps the first that parses; the helper returns -1 on
        // failure, which is also the final result when none fit.
        long res;
        
        res = DateTimeWork.stringToDateMillisec(dateString, "yyyy-MM-dd", false);
        if (res == -1) {
            // Yearless formats get the current year: the parsed month and day are kept and only
            // the year is replaced, so --03-15 becomes March 15 of the current year with the same
            // time of day.
            res = DateTimeWork.stringToDateMillisec(dateString, "--MM-dd", false);
            if (res != -1) { // подставляем текущий год
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(res);
                cal.set(Calendar.getInstance().get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                res = cal.getTimeInMillis();
            }
        }
        if (res == -1) {
            // Same year substitution for the compact --MMdd form, e.g. --0315.
            res = DateTimeWork.stringToDateMillisec(dateString, "--MMdd", false);
            if (res != -1) { // подставляем текущий год
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(res);
                cal.set(Calendar.getInstance().get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                res = cal.getTimeInMillis();
            }
        }
        if (res == -1) res = DateTimeWork.stringToDateMillisec(dateString, "yyyyMMdd", false);
        // The full form with a year is tried before the yearless dd MMM, so a date carrying a year
        // is read with it.
        if (res == -1) res = DateTimeWork.stringToDateMillisec(dateString, "dd MMM yyyy", false);
        if (res == -1) {
            res = DateTimeWork.stringToDateMillisec(dateString, "dd MMM", false);
            if (res != -1) { // подставляем текущий год
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(res);
                cal.set(Calendar.getInstance().get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                res = cal.getTimeInMillis();
            }
        }
        if (res == -1) res = DateTimeWork.stringToDateMillisec(dateString, "MMM dd, yyyy", false);
        if (res == -1) res = DateTimeWork.stringToDateMillisec(dateString, "dd.MM.yyyy", false);
        // Slash dates are read month first, so 03/04/2020 means March 4, and the yearless 03/04
        // gets the current year.
        if (res == -1) res = DateTimeWork.stringToDateMillisec(dateString, "MM/dd/yyyy", false);
        if (res == -1) {
            res = DateTimeWork.stringToDateMillisec(dateString, "MM/dd", false);
            if (res != -1) { // подставляем текущий год
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(res);
                cal.set(Calendar.getInstance().get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                res = cal.getTimeInMillis();
            }
        }
        if (res == -1) {
            // Dotted day-month without a year, e.g. 15.03, also gets the current year.
            res = DateTimeWork.stringToDateMillisec(dateString, "dd.MM", false);
            if (res != -1) { // подставляем текущий год
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(res);
                cal.set(Calendar.getInstance().get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                res = cal.getTimeInMillis();
            }
        }
        if (res == -1) res = DateTimeWork.stringToDateMillisec(dateString, "dd,MM,yyyy", false);
        // Unreadable strings are logged and -1 is returned; both callers then drop the event.
        if (res == -1) DLog.l(LogTypes.WARN, getClass().getSimpleName(), "parseDate", "1", "Не обработана строка с датой: '" + dateString + "'", null);
        
        return res;
    }
}
