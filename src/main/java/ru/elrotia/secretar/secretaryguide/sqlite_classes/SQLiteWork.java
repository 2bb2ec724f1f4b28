/*
 * Keeps contacts and groups in two SQLite tables, "peoples" and "groups", mirrored in the static
 * lists Constants.cl and Constants.gl, which the _Glob readers load once and then filter and sort
 * in memory. Writers change rows through DbHelper and then patch, add or remove the matching
 * cached object. While DbHelper.updateStructsToDbVersion3 is set, the first contact read converts
 * old-layout rows before anything else. Groups form a tree linked by uniqId strings with "-1" as
 * root; recursive helpers walk it down for deletes and up for a path, and other methods swap a
 * contact and a group, export them as tagged text and score phone-contact matches.
 */
package ru.elrotia.secretar.secretaryguide.sqlite_classes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.FileWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ContactV2;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.GroupV2;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PostalAddress;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStructV2;

/**
 * Each instance owns one DbHelper; nearly every method takes a handle from it, does one job and
 * closes that handle again. Results of the recursive walks are left in the public fields below for
 * the caller to read back.
 */
public class SQLiteWork {

    private final Context _context;
    private final DbHelper _dbHelper;

    /**
     * Holds the converted contacts between the contacts step and the groups step of the upgrade;
     * the groups step rewrites their parent ids in place, writes them back and then replaces both
     * lists with empty ones.
     */
    private List<Contact> _listContactsTmp;
    /**
     * Converted groups, kept only while the groups step remaps old numeric parent ids to the new
     * uniqIds.
     */
    private List<Group> _listGroupsTmp;
    /**
     * The contacts converted by the contacts step, kept until the groups step has succeeded too,
     * so that a retry after a failed groups step runs only the groups step. Null otherwise.
     */
    private static List<Contact> _listContactsUpgraded;

    /**
     * Filled by getAllSubUniqId with the uniqIds of the groups and contacts below a start group.
     * Both stay null until deleteGroupFull_Uniq or the other subtree delete method assign fresh
     * lists, so a direct call to getAllSubUniqId needs them set first.
     */
    public List<String> _allSubGroupsUniqId;
    public List<String> _allSubContactsUniqId;
    /**
     * Used as sets by calculateAllSubGroupsAndContacts: the keys are uniqIds and every value is
     * null, so a contact reachable through two groups is stored once. Nothing in this class
     * empties them after the constructor, so repeated walks add to the earlier results.
     */
    public Map<String, Object> subGroupsAll;
    public Map<String, Object> subContactsAll;

    /**
     * Path buffer for getUpGroups_Uniq, replaced by a new list at the start of each call and then
     * returned, so a later call does not alter a list already handed out.
     */
    private List<Group> _allUpGroups;


    /**
     * Only the database helper and the collection fields are set up here; this constructor itself
     * runs no query and no upgrade.
     */
    public SQLiteWork(Context context)
    {
        _listContactsTmp = new ArrayList<>();
        _listGroupsTmp = new ArrayList<>();

        subGroupsAll = new HashMap<>();
        subContactsAll = new HashMap<>();

        _context = context;

        _dbHelper = new DbHelper(context);
    }


    /**
     * Reads contacts straight from the "peoples" table, bypassing the cache. Each whereNames entry
     * becomes an equality test joined with "and" and bound to the value at the same index of
     * whereValues, so both arrays must have equal length; for example {"arch","favorite"} gives
     * "arch = ? and favorite = ? ". orderNames are joined with commas, e.g.
     * {"lastName","firstName"} gives "lastName, firstName", and orderOrder is appended in lower
     * case only when it is "asc" or "desc".
     */
    public List<Contact> getContactList(String[] whereNames, String[] whereValues, String[] orderNames, String orderOrder) {

        List<Contact> list = new ArrayList<>();

        // Taken before the upgrade check; the upgrade opens and closes handles of the same helper,
        // which is why this handle is tested again just before the query.
        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        // A pending upgrade runs here, before any query; when it fails the empty list is returned
        // and the table is not read.
        if(!upgradeToDbVer_3()) return list;

        try {
            String whereClause = null;
            String[] whereArgs = null;
            String orderBy = null;

            if(whereNames != null)
            {
                String where = "";

                for (int i = 0; i < whereNames.length; i++) {
                    if(i == 0)
                        where += whereNames[i] + " = ? ";
                    else
                        where += "and " + whereNames[i] + " = ? ";
                }

                whereClause = where;

                whereArgs = whereValues;
            }

            if(orderNames != null)
            {
                String order = "";
                for (int i = 0; i < orderNames.length; i++) {
                    if(i == 0)
                        order += orderNames[i];
                    else
                        order += ", " + orderNames[i];
                }
                orderBy = order;
            }

            // Values other than "asc" or "desc" (after trimming, in any case) are ignored, leaving
            // the order columns in SQLite's default ascending order.
            if(orderOrder != null)
            {
                if(orderOrder.trim().equalsIgnoreCase("asc") ||
                        orderOrder.trim().equalsIgnoreCase("desc"))
                {
                    orderBy = orderBy + " " + orderOrder.toLowerCase(Locale.ROOT);
                }
            }

            if(!db.isOpen())
            {
                db = _dbHelper.getWritableDatabase();
            }

            Cursor cursor = db.query("peoples", null, whereClause, whereArgs, null, null, orderBy);

            ArrayList<Contact> _listWithroot = new ArrayList<>();

            // Column positions are looked up once per query rather than per row; when moveToFirst
            // returns false there are no rows and the list stays empty.
            if (cursor.moveToFirst()) {

                int idIndex = cursor.getColumnIndex("id");
                int parentGroupsUniqIdsIndex = cursor.getColumnIndex("parentGrpUniqIds");
                int uniqIdIndex = cursor.getColumnIndex("uniqId");
                int dateCreateIndex = cursor.getColumnIndex("dateCreate");
                int dateModifyIndex = cursor.getColumnIndex("dateEdit");
                int archiveIndex = cursor.getColumnIndex("arch");
                int favoriteIndex = cursor.getColumnIndex("favorite");
                int photoFileNameBigIndex = cursor.getColumnIndex("fotofilename");
                int photoFileNameLittleIndex = cursor.getColumnIndex("fotolfilename");
                int photoMimeTypeIndex = cursor.getColumnIndex("photoMimeType");
                int firstNameIndex = cursor.getColumnIndex("firstName");
                int lastNameIndex = cursor.getColumnIndex("lastName");
                int eventsIndex = cursor.getColumnIndex("events");
                int organizationIndex = cursor.getColumnIndex("organization");
                int departmentIndex = cursor.getColumnIndex("department");
                int positionIndex = cursor.getColumnIndex("position");
                int phonesIndex = cursor.getColumnIndex("phones");
                int emailsIndex = cursor.getColumnIndex("emails");
                int websitesIndex = cursor.getColumnIndex("websites");
                int postaddrsIndex = cursor.getColumnIndex("postaddrs");
                int commentsIndex = cursor.getColumnIndex("comments");
                int customFieldsIndex = cursor.getColumnIndex("customFields");
                int sortNumsIndex = cursor.getColumnIndex("sortNums");
                int phoneDefaultIndex = cursor.getColumnIndex("phoneDefault");
                int emailDefaultIndex = cursor.getColumnIndex("emailDefault");

                do {
                    Contact contact = new Contact();

                    contact.id = cursor.getLong(idIndex);
                    // List columns are stored as single strings and turned back into TypeStruct
                    // lists with TypeStruct.StrToList, the counterpart of the ListToStr calls in
                    // fillCvContact.
                    contact.parentGrpUniqIds = TypeStruct.StrToList(cursor.getString(parentGroupsUniqIdsIndex));
                    contact.uniqId = cursor.getString(uniqIdIndex);
                    contact.dateCreate = cursor.getLong(dateCreateIndex);
                    contact.dateEdit = cursor.getLong(dateModifyIndex);
                    contact.arch = cursor.getInt(archiveIndex);
                    contact.favorite = cursor.getInt(favoriteIndex);
                    contact.photoFileBig = cursor.getString(photoFileNameBigIndex);
                    contact.photoFileLittle = cursor.getString(photoFileNameLittleIndex);
                    contact.photoMimeType = cursor.getString(photoMimeTypeIndex);
                    contact.firstName = cursor.getString(firstNameIndex);
                    contact.lastName = cursor.getString(lastNameIndex);
                    contact.events = TypeStruct.StrToList(cursor.getString(eventsIndex));
                    contact.organization = cursor.getString(organizationIndex);
                    contact.department = cursor.getString(departmentIndex);
                    contact.position = cursor.getString(positionIndex);
                    contact.phones = TypeStruct.StrToList(cursor.getString(phonesIndex));
                    contact.emails = TypeStruct.StrToList(cursor.getString(emailsIndex));
                    contact.websites = TypeStruct.StrToList(cursor.getString(websitesIndex));
                    contact.postaddrs = TypeStruct.StrToList(cursor.getString(postaddrsIndex));
                    contact.comments = cursor.getString(commentsIndex);
                    contact.customFields = TypeStruct.StrToList(cursor.getString(customFieldsIndex));
                    contact.sortNums = TypeStruct.StrToList(cursor.getString(sortNumsIndex));
                    contact.phoneDefault = cursor.getInt(phoneDefaultIndex);
                    contact.emailDefault = cursor.getInt(emailDefaultIndex);

                    // A contact with no parent group is put into the root "-1", and its sort list
                    // is reset to one "-1" entry as well. Such contacts are collected for a
                    // write-back, so the fix is stored in the table instead of being redone on
                    // every read.
                    if(contact.parentGrpUniqIds.size() == 0)
                    {
                        TypeStruct rootstr = new TypeStruct();
                        rootstr.typedata = "-1";
                        contact.parentGrpUniqIds.add(rootstr);
                        contact.sortNums.clear();
                        contact.sortNums.add(rootstr);

                        _listWithroot.add(contact);
                    }

                    // calculateFioData runs on every contact before it leaves this method, as
                    // insertNewContactWithGlobal and updateOneContactWithGlobal also do for
                    // contacts entering the cache.
                    contact.calculateFioData();
                    list.add(contact);

                } while (cursor.moveToNext());
            }

            // The cursor and handle are closed before the write-back because updateOneContact
            // opens and closes its own handle.
            cursor.close();
            db.close();

            if(_listWithroot.size() > 0)
            {
                for (int i = 0; i < _listWithroot.size(); i++){
                    updateOneContact(_listWithroot.get(i));
                }
                _listWithroot.clear();
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getContactList", "1", ex.getMessage(), ex);
            db.close();
        }

        return list;
    }

    /**
     * Reads groups straight from the "groups" table with the same where and order rules as
     * getContactList. Unlike that method it does not run the conversion: while
     * DbHelper.updateStructsToDbVersion3 is still set it returns an empty list without querying,
     * so groups become readable only after getContactList has completed the upgrade. Each group
     * has a single parent uniqId string and gets no root fix-up.
     */
    public List<Group> getGroupList(String[] whereNames, String[] whereValues, String[] orderNames, String orderOrder) {

        List<Group> list = new ArrayList<>();

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        if(DbHelper.updateStructsToDbVersion3) return list;

        try {
            String whereClause = null;
            String[] whereArgs = null;
            String orderBy = null;

            if(whereNames != null)
            {
                String where = "";

                for (int i = 0; i < whereNames.length; i++) {
                    if(i == 0)
                        where += whereNames[i] + " = ? ";
                    else
                        where += "and " + whereNames[i] + " = ? ";
                }

                whereClause = where;

                whereArgs = whereValues;
            }

            if(orderNames != null)
            {
                String order = "";
                for (int i = 0; i < orderNames.length; i++) {
                    if(i == 0)
                        order += orderNames[i];
                    else
                        order += ", " + orderNames[i];
                }
                orderBy = order;
            }

            if(orderOrder != null)
            {
                if(orderOrder.trim().equalsIgnoreCase("asc") ||
                        orderOrder.trim().equalsIgnoreCase("desc"))
                {
                    orderBy = orderBy + " " + orderOrder.toLowerCase(Locale.ROOT);
                }
            }

            if(!db.isOpen())
            {
                db = _dbHelper.getWritableDatabase();
            }

            // The column indexes read below match those written by fillCvGroup; sortNum is a
            // single int here, not a list as for contacts.
            Cursor cursor = db.query("groups", null, whereClause, whereArgs, null, null, orderBy);

            if (cursor.moveToFirst()) {

                int idIndex = cursor.getColumnIndex("id");
                int parentGroupUniqIdIndex = cursor.getColumnIndex("parentGrpUniqId");
                int uniqIdIndex = cursor.getColumnIndex("uniqId");
                int dateCreateIndex = cursor.getColumnIndex("dateCreate");
                int dateModifyIndex = cursor.getColumnIndex("dateEdit");
                int archiveIndex = cursor.getColumnIndex("arch");
                int favoriteIndex = cursor.getColumnIndex("favorite");
                int photoFileNameBigIndex = cursor.getColumnIndex("fotofilename");
                int photoFileNameLittleIndex = cursor.getColumnIndex("fotolfilename");
                int photoMimeTypeIndex = cursor.getColumnIndex("photoMimeType");
                int nameIndex = cursor.getColumnIndex("name");
                int eventsIndex = cursor.getColumnIndex("events");
                int cityIndex = cursor.getColumnIndex("city");
                int phonesIndex = cursor.getColumnIndex("phones");
                int emailsIndex = cursor.getColumnIndex("emails");
                int websitesIndex = cursor.getColumnIndex("websites");
                int postaddrsIndex = cursor.getColumnIndex("postaddrs");
                int commentsIndex = cursor.getColumnIndex("comments");
                int customFieldsIndex = cursor.getColumnIndex("customFields");
                int sortNumIndex = cursor.getColumnIndex("sortNum");
                int phoneDefaultIndex = cursor.getColumnIndex("phoneDefault");
                int emailDefaultIndex = cursor.getColumnIndex("emailDefault");

                do {
                    Group group = new Group();

                    group.id = cursor.getLong(idIndex);
                    group.parentGrpUniqId = cursor.getString(parentGroupUniqIdIndex);
                    group.uniqId = cursor.getString(uniqIdIndex);
                    group.dateCreate = cursor.getLong(dateCreateIndex);
                    group.dateEdit = cursor.getLong(dateModifyIndex);
                    group.arch = cursor.getInt(archiveIndex);
                    group.favorite = cursor.getInt(favoriteIndex);
                    group.photoFileBig = cursor.getString(photoFileNameBigIndex);
                    group.photoFileLittle = cursor.getString(photoFileNameLittleIndex);
                    group.photoMimeType = cursor.getString(photoMimeTypeIndex);
                    group.name = cursor.getString(nameIndex);
                    group.events = TypeStruct.StrToList(cursor.getString(eventsIndex));
                    group.city = cursor.getString(cityIndex);
                    group.phones = TypeStruct.StrToList(cursor.getString(phonesIndex));
                    group.emails = TypeStruct.StrToList(cursor.getString(emailsIndex));
                    group.websites = TypeStruct.StrToList(cursor.getString(websitesIndex));
                    group.postaddrs = TypeStruct.StrToList(cursor.getString(postaddrsIndex));
                    group.comments = cursor.getString(commentsIndex);
                    group.customFields = TypeStruct.StrToList(cursor.getString(customFieldsIndex));
                    group.sortNum = cursor.getInt(sortNumIndex);
                    group.phoneDefault = cursor.getInt(phoneDefaultIndex);
                    group.emailDefault = cursor.getInt(emailDefaultIndex);

                    list.add(group);

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getGroupList", "1", ex.getMessage(), ex);
            db.close();
        }

        return list;
    }

    /**
     * Answers contact queries from the Constants.cl cache, which is loaded from the table by
     * getContactList whenever it is null. The returned list is new but holds the cached Contact
     * objects themselves, so changing one changes the cache. With whereNames null every cached
     * contact is returned.
     */
    public List<Contact> getContactList_Glob(String[] whereNames, String[] whereValues, String[] orderNames, String orderOrder) {
        List<Contact> list = new ArrayList<>();

        try {
            if (Constants.cl == null)
                Constants.cl = getContactList(null, null, null, null);

            // Every where pair must hold. Recognised names are id, uniqId, parentGrpUniqIds (true
            // when any parent equals the value), firstName, lastName, arch and favourite, all
            // compared as strings; any other name never matches and so excludes every contact.
            // Example: {"parentGrpUniqIds","arch"} with {"G1","0"} keeps a contact whose parents
            // are [G1, G2] and whose arch is 0, and drops the same contact with arch 1.
            if (whereNames != null) {
                List<Boolean> checkWhere = new ArrayList<Boolean>();
                for (int z = 0; z < whereNames.length; z++) {
                    checkWhere.add(false);
                }

                for (int i = 0; i < Constants.cl.size(); i++) {
                    Contact c = Constants.cl.get(i);
                    // The flags are reset for each contact so that a match found for the previous
                    // contact does not carry over.
                    for (int z = 0; z < checkWhere.size(); z++) {
                        checkWhere.set(z, false);
                    }
                    for (int j = 0; j < whereNames.length; j++) {
                        if ((whereNames[j].equals("id")) &&
                                (Long.toString(c.id).equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("uniqId")) &&
                                (c.uniqId.equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if (whereNames[j].equals("parentGrpUniqIds")) {
                            for (TypeStruct ts : c.parentGrpUniqIds) {
                                if (ts.typedata.equals(whereValues[j])) {
                                    checkWhere.set(j, true);
                                    break;
                                }
                            }
                        }
                        if ((whereNames[j].equals("firstName")) &&
                                (c.firstName.equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("lastName")) &&
                                (c.lastName.equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("arch")) &&
                                (String.valueOf(c.arch).equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("favourite")) &&
                                (String.valueOf(c.favorite).equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                    }

                    // flChk turns true at the first unmatched condition; only contacts with every
                    // flag set are kept.
                    boolean flChk = false;
                    for (int f = 0; f < checkWhere.size(); f++) {
                        if (!checkWhere.get(f)) {
                            flChk = true;
                            break;
                        }
                    }

                    if (!flChk) {
                        list.add(c);
                    }
                }
            } else if (Constants.cl != null) {
                list.addAll(Constants.cl);
            }

            // Sorting happens only when both orderNames and orderOrder are given, and orderOrder
            // must be exactly "asc" or "desc" in lower case; anything else keeps cache order. Each
            // name re-sorts the whole list, and since Collections.sort is stable the last name
            // becomes the main key while earlier ones only break ties. "firstName" sorts by
            // getIOF, "lastName" by getFIO, and unknown names are skipped.
            if ((orderNames != null) && (orderOrder != null)) {
                if (orderNames.length > 0) {
                    for (String orderName : orderNames) {
                        if (orderName.equals("firstName")) {
                            if (orderOrder.equals("asc"))
                                Collections.sort(list, (o1, o2) -> o1.getIOF().compareToIgnoreCase(o2.getIOF()));
                            else if (orderOrder.equals("desc"))
                                Collections.sort(list, (o1, o2) -> o2.getIOF().compareToIgnoreCase(o1.getIOF()));
                        } else if (orderName.equals("lastName")) {
                            if (orderOrder.equals("asc"))
                                Collections.sort(list, (o1, o2) -> o1.getFIO().compareToIgnoreCase(o2.getFIO()));
                            else if (orderOrder.equals("desc"))
                                Collections.sort(list, (o1, o2) -> o2.getFIO().compareToIgnoreCase(o1.getFIO()));
                        } else if (orderName.equals("sharedValue")) {
                            // For "sharedValue" the stored preference "lastnamesort_onoff" picks
                            // the key, with "on" passed as the fallback value: "on" sorts by
                            // getFIO, any other value by getIOF.
                            if(new PreferenceWork().getStringParamValue("lastnamesort_onoff", "on").equals("on"))
                            {
                                if (orderOrder.equals("asc"))
                                    Collections.sort(list, (o1, o2) -> o1.getFIO().compareToIgnoreCase(o2.getFIO()));
                                else if (orderOrder.equals("desc"))
                                    Collections.sort(list, (o1, o2) -> o2.getFIO().compareToIgnoreCase(o1.getFIO()));
                            }else{
                                if (orderOrder.equals("asc"))
                                    Collections.sort(list, (o1, o2) -> o1.getIOF().compareToIgnoreCase(o2.getIOF()));
                                else if (orderOrder.equals("desc"))
                                    Collections.sort(list, (o1, o2) -> o2.getIOF().compareToIgnoreCase(o1.getIOF()));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getContactList_Glob", "1", ex.getMessage(), ex);
        }

        return list;
    }

    /**
     * Group counterpart of getContactList_Glob over the Constants.gl cache, loaded by getGroupList
     * when null. Filters accept id, uniqId, parentGrpUniqId (exact match on the single parent),
     * arch and favourite; any other name excludes every group. Only "name" is a sort key, compared
     * ignoring case. The list holds the cached Group objects, not copies.
     */
    public List<Group> getGroupList_Glob(String[] whereNames, String[] whereValues, String[] orderNames, String orderOrder) {
        List<Group> list = new ArrayList<>();

        try {
            if (Constants.gl == null)
                Constants.gl = getGroupList(null, null, null, null);

            if (whereNames != null) {
                List<Boolean> checkWhere = new ArrayList<Boolean>();
                for (int z = 0; z < whereNames.length; z++) {
                    checkWhere.add(false);
                }

                for (int i = 0; i < Constants.gl.size(); i++) {
                    Group g = Constants.gl.get(i);
                    for (int z = 0; z < checkWhere.size(); z++) {
                        checkWhere.set(z, false);
                    }
                    for (int j = 0; j < whereNames.length; j++) {
                        if ((whereNames[j].equals("id")) &&
                                (Long.toString(g.id).equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("uniqId")) &&
                                (g.uniqId.equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("parentGrpUniqId")) &&
                                (g.parentGrpUniqId.equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("arch")) &&
                                (String.valueOf(g.arch).equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                        if ((whereNames[j].equals("favourite")) &&
                                (String.valueOf(g.favorite).equals(whereValues[j]))) {
                            checkWhere.set(j, true);
                        }
                    }

                    boolean flChk = false;
                    for (int f = 0; f < checkWhere.size(); f++) {
                        if (!checkWhere.get(f)) {
                            flChk = true;
                            break;
                        }
                    }

                    if (!flChk) {
                        list.add(g);
                    }
                }
            } else if (Constants.gl != null) {
                list.addAll(Constants.gl);
            }

            if ((orderNames != null) && (orderOrder != null)) {
                if (orderNames.length > 0) {
                    for (String orderName : orderNames) {
                        if (orderName.equals("name")) {
                            if (orderOrder.equals("asc"))
                                Collections.sort(list, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
                            else if (orderOrder.equals("desc"))
                                Collections.sort(list, (o1, o2) -> o2.name.compareToIgnoreCase(o1.name));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getGroupList_Glob", "1", ex.getMessage(), ex);
        }

        return list;
    }

    /**
     * Finds one cached contact by its numeric row id passed as text, e.g. "12" matches id 12; the
     * first match is returned, or null when there is none or the lookup throws.
     */
    public Contact getContact_Glob(String id) {
        Contact contact = null;

        try {
            List<Contact> lc = getContactList_Glob(new String[]{"id"},
                    new String[]{id},
                    null,
                    null);
            if ((lc != null)
                    && (lc.size() > 0)) {
                contact = lc.get(0);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getContact", "1", ex.getMessage(), ex);
        }

        return contact;
    }

    /**
     * Same lookup by row id as getContact_Glob, over the group cache.
     */
    public Group getGroup_Glob(String id) {
        Group group = null;

        try {
            List<Group> lg = getGroupList_Glob(new String[]{"id"},
                    new String[]{id},
                    null,
                    null);
            if ((lg != null)
                    && (lg.size() > 0)) {
                group = lg.get(0);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getGroup", "1", ex.getMessage(), ex);
        }

        return group;
    }

    /**
     * Builds a random, unsaved contact for test data. Names, organisation, department and position
     * are each drawn from ten-entry arrays with nextInt(10), and an event dated now, a phone and
     * an email are each added with a one-in-two chance. The contact gets a fresh uniqId and fixed
     * photo file names but no parent group and no row id.
     */
    private Contact createFakeContact() {
        Contact contact = new Contact();
        contact.uniqId = Contact.createUniqId();

        Random random = new Random();

        String[] firstNames = {"Ольга", "Андрей", "Игорь", "Пётр Иванович", "Василий Васильевич",
                "Даша", "Сергей", "Екатерина Ивановна", "Лиля", "Света"};
        String[] lastNames = {"", "Немерович", "Шапринов", "Сергиенко", "Волошина", "Семченко",
                "Петренко", "Иванова", "Петров", "Машуков"};
        String[] organizations = {"АО \"НТТ\"", "ООО Наши в городе", "Заря", "Питомник", "Новые",
                "Вишенки", "Клубнички", "ИП \"Хохлома\"", "Лучшие", ""};
        String[] departments = {"Отдел кадров", "Управление закупок", "Бухгалтерия", "ИТ",
                "Отдел разработки", "Лучшие люди", "ПГД", "Секретариат", "Руководство", ""};
        String[] positions = {"Начальник", "Специалист", "Технический писатель", "Дизайнер",
                "Старший специалист", "Менеджер", "Генеральный", "Секретарь", "Водитель", ""};

        contact.photoFileBig = "c_74CFD669E6E04319B881B4CF02CB6422368";
        contact.photoFileLittle = "c_74CFD669E6E04319B881B4CF02CB6422368_l";
        contact.firstName = firstNames[random.nextInt(10)];
        contact.lastName = lastNames[random.nextInt(10)];

        if (random.nextInt(2) == 1) {
            TypeStruct ev = new TypeStruct();
            ev.type = "";
            ev.typedata = String.valueOf(new Date().getTime());
            contact.events.add(ev);
        }

        contact.organization = organizations[random.nextInt(10)];
        contact.department = departments[random.nextInt(10)];
        contact.position = positions[random.nextInt(10)];

        if (random.nextInt(2) == 1) {
            TypeStruct ph = new TypeStruct();
            ph.type = "";
            // The phone is two random numbers joined as text: nextInt(89999) gives 0 to 89998 and
            // nextInt(999999) gives 0 to 999998, so 1234 and 56 yield "123456" and the length
            // varies.
            ph.typedata = "" + random.nextInt(89999) + random.nextInt(999999);
            contact.phones.add(ph);
        }

        if (random.nextInt(2) == 1) {
            TypeStruct em = new TypeStruct();
            em.type = "";
            em.typedata = "test@ya.ru";
            contact.emails.add(em);
        }

        return contact;
    }

    /**
     * Same as createFakeContact for a group; two of the ten cities are empty strings, so about one
     * group in five gets no city.
     */
    private Group createFakeGroup() {
        Group group = new Group();
        group.uniqId = Contact.createUniqId();

        Random random = new Random();

        String[] names = {"Работа", "Семья", "Друзья", "Знакомые", "Организации", "Полезные", "Такси",
                "Однокурсники", "Одноклассники", "Разные"};
        String[] cities = {"Москва", "Санкт-Петербург", "Ставрополь", "Рязань", "Уфа", "Омск", "Смоленск",
                "Прага", "", ""};

        group.photoFileBig = "g_F71ECE792D3142C59A66EF56FDCB067A4";
        group.photoFileLittle = "g_F71ECE792D3142C59A66EF56FDCB067A4_l";
        group.name = names[random.nextInt(10)];

        if (random.nextInt(2) == 1) {
            TypeStruct ev = new TypeStruct();
            ev.type = "";
            ev.typedata = String.valueOf(new Date().getTime());
            group.events.add(ev);
        }

        group.city = cities[random.nextInt(10)];

        if (random.nextInt(2) == 1) {
            TypeStruct ph = new TypeStruct();
            ph.type = "";
            ph.typedata = "" + random.nextInt(89999) + random.nextInt(999999);
            group.phones.add(ph);
        }

        if (random.nextInt(2) == 1) {
            TypeStruct em = new TypeStruct();
            em.type = "";
            em.typedata = "test@ya.ru";
            group.emails.add(em);
        }

        return group;
    }

    /**
     * Runs the one-time conversion of both tables to the version-4 layout while
     * DbHelper.updateStructsToDbVersion3 is set. Contacts go first, then groups. The flag is
     * cleared only when both steps succeed, so a failed step is retried on the next call, and
     * converted contacts are not converted again. Returns
     * false if either step failed and true when nothing had to be done.
     */
    private boolean upgradeToDbVer_3() {
        boolean ret = true;

        if(DbHelper.updateStructsToDbVersion3) {

            // Both caches are replaced by empty lists for the duration of the conversion: the
            // insert and update helpers it uses append to and patch them, and no objects read
            // before the upgrade can be matched.
            Constants.cl = new ArrayList<>();
            Constants.gl = new ArrayList<>();

            //Приводим к новому виду контакты
            if (_listContactsUpgraded == null) {
                ret = upgradeDbVerActions_Contacts();
                if (ret) _listContactsUpgraded = _listContactsTmp;
            } else {
                // On a retry after a failed groups step, the contacts converted earlier are reused
                // so the groups step can still remap their parent ids.
                _listContactsTmp = _listContactsUpgraded;
            }
            if (ret) {
                //Приводим к новому виду группы
                ret = upgradeDbVerActions_Groups();
            }

            if (ret) {
                //Обновление структур выполнено, сбрасываем флаг
                DbHelper.updateStructsToDbVersion3 = false;
                _listContactsUpgraded = null;
            }

            // The caches are dropped whether or not the steps succeeded, so the next _Glob call
            // reloads from the tables as they now stand.
            Constants.cl = null;
            Constants.gl = null;
        }

        return ret;
    }


    /**
     * Reads every row of "peoples" in the old layout (groupid, fio, bithday, mainphoneindex and so
     * on) into ContactV2 objects for conversion. Returns null, not an empty list, when the read
     * throws, so the caller can tell a failure from an empty table.
     */
    private List<ContactV2> getContactList_Upgrd() {
        List<ContactV2> list = new ArrayList<>();

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            Cursor cursor = db.query("peoples", null, null, null, null, null, null);

            if (cursor.moveToFirst()) {

                int idIndex = cursor.getColumnIndex("id");
                int groupIdIndex = cursor.getColumnIndex("groupid");
                int photoFileNameIndex = cursor.getColumnIndex("fotofilename");
                int fioIndex = cursor.getColumnIndex("fio");
                int bithdayIndex = cursor.getColumnIndex("bithday");
                int organizationIndex = cursor.getColumnIndex("organization");
                int positionIndex = cursor.getColumnIndex("position");
                int phonesIndex = cursor.getColumnIndex("phones");
                int emailsIndex = cursor.getColumnIndex("emails");
                int mainphoneindexIndex = cursor.getColumnIndex("mainphoneindex");
                int mainemailindexIndex = cursor.getColumnIndex("mainemailindex");
                int sitesIndex = cursor.getColumnIndex("sites");
                int addressesIndex = cursor.getColumnIndex("addresses");
                int commentsIndex = cursor.getColumnIndex("comments");
                int additionfieldsIndex = cursor.getColumnIndex("additionfields");
                int labelIndex = cursor.getColumnIndex("label");

                do {
                    ContactV2 contact = new ContactV2();

                    contact.id_set(cursor.getLong(idIndex));
                    contact.groupid_set(cursor.getLong(groupIdIndex));
                    contact.fotofilename_set(cursor.getString(photoFileNameIndex));
                    contact.fio_set(cursor.getString(fioIndex));
                    contact.bithday_set(cursor.getLong(bithdayIndex));
                    contact.organization_set(cursor.getString(organizationIndex));
                    contact.position_set(cursor.getString(positionIndex));
                    contact.phones_set(cursor.getString(phonesIndex));
                    contact.emails_set(cursor.getString(emailsIndex));
                    contact.mainphoneindex_set(cursor.getLong(mainphoneindexIndex));
                    contact.mainemailindex_set(cursor.getLong(mainemailindexIndex));
                    contact.sites_set(cursor.getString(sitesIndex));
                    contact.addresses_set(cursor.getString(addressesIndex));
                    contact.comments_set(cursor.getString(commentsIndex));
                    contact.additionfields_set(cursor.getString(additionfieldsIndex));
                    contact.label_set(cursor.getString(labelIndex));

                    list.add(contact);

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "GetContactList_Upgrd", "1", ex.getMessage(), ex);
            db.close();
            list = null;
        }

        return list;
    }

    /**
     * Converts each old contact row into a Contact and re-inserts it into a new "peoples" table.
     * Returns false only if the read or the table swap fails. An empty old table is still
     * replaced by a new table in the new layout.
     */
    private boolean upgradeDbVerActions_Contacts() {
        // The old rows are read in full before the table is renamed, so the rename and the new
        // table do not depend on reading peoples_tmp later.
        List<ContactV2> contactsv2 = getContactList_Upgrd();
        if(contactsv2 == null) return false;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        //Переименование таблицы контактов во временную
        try {
            // Renaming frees the name "peoples" for the new layout, while the old rows stay in
            // peoples_tmp until the converted rows have been inserted.
            db.execSQL("ALTER TABLE " + "peoples" + " RENAME TO peoples_tmp;");
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Contacts", "1", ex.getMessage(), ex);
            db.close();
            return false;
        }

        //Создание новой таблицы контактов
        try {
            db.execSQL(DbHelper.getContactsTable4_Cmd());
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Contacts", "2", ex.getMessage(), ex);
            db.close();
            // If the new table cannot be created, the old table is renamed back so the database is
            // left in the old layout for the next attempt.
            db = _dbHelper.getWritableDatabase();
            try {
                db.execSQL("ALTER TABLE " + "peoples_tmp" + " RENAME TO peoples;");
            } catch (Exception ex_del) {
                DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Contacts", "3", ex_del.getMessage(), ex_del);
                db.close();
            } finally {
                db.close();
            }

            return false;
        }

        //Заполняем новую версию класса Contact
        _listContactsTmp = new ArrayList<>();

        for (ContactV2 cv2 : contactsv2) {
            Contact contact = new Contact();

            contact.id = cv2.id_get();
            contact.parentGrpUniqIds = new ArrayList<>();
            contact.sortNums = new ArrayList<>();

            // The old numeric groupid is stored as text where a parent uniqId belongs; the groups
            // step later swaps it for the uniqId of the group with that old id. The sort list gets
            // one "-1" entry.
            TypeStruct grp = new TypeStruct();
            grp.typedata = Long.toString(cv2.groupid_get());
            contact.parentGrpUniqIds.add(grp);
            TypeStruct srt = new TypeStruct();
            srt.typedata = "-1";
            contact.sortNums.add(srt);

            // Every converted contact gets a new uniqId, and both dates are set to the moment of
            // conversion because no dates are read from the old layout.
            contact.uniqId = Contact.createUniqId();

            Date now = new Date();
            contact.dateCreate = DateTimeWork.dateToMillisec(now);
            contact.dateEdit = contact.dateCreate;

            contact.arch = 0;
            contact.favorite = 0;

            //Фотографию обрабатываем
            if(!cv2.fotofilename_get().equals(""))
            {
                Bitmap bmp = Graphics.getBitmapFromPhotoFile(_context, cv2.fotofilename_get());

                if(bmp != null) {
                    String fileMamePhotoBig = "c_" + contact.uniqId;
                    String fileMamePhotoLittle = "c_" + contact.uniqId + "_l";
                    boolean ok = Graphics.savePhotoFiles(_context, bmp, fileMamePhotoBig, fileMamePhotoLittle, "", null);
                    if(ok)
                    {
                        Graphics.deletePhotoFile(_context, cv2.fotofilename_get());

                        //Добавим информацию в данные класса Contact
                        contact.photoFileBig = fileMamePhotoBig;
                        contact.photoFileLittle = fileMamePhotoLittle;
                    }else{
                        DLog.l(LogTypes.WARN, "SQLiteWork", "upgradeDbVerActions_Contacts", "4", "Текст: не удалось сохранить фотографии для Контакта с uid: " + contact.uniqId, null);
                    }
                }else{
                    DLog.l(LogTypes.WARN, "SQLiteWork", "upgradeDbVerActions_Contacts", "5", "Не удалось получить файл предыдущего фото с именем: " + cv2.fotofilename_get(), null);
                }
            }

            List<String> _fio = new ArrayList<>();
            // The old single name field is split on whitespace. With fewer than three words the
            // whole trimmed text becomes firstName; with three or more the first word is lastName
            // and the rest, joined by single spaces, firstName. Example: "A B C D" gives lastName
            // "A" and firstName "B C D", while "A B" gives firstName "A B".
            String[] temp = cv2.fio_get().trim().split("\\s+");

            for(String s : temp){
                if(!s.equals("")) _fio.add(s);
            }

            if(_fio.size() < 3)
            {
                contact.firstName = cv2.fio_get().trim();
            }else{

                for (int i = 0; i < _fio.size(); i++) {
                    if(i == 0)
                        contact.lastName = _fio.get(i);
                    else if(i == 1)
                        contact.firstName = _fio.get(i);
                    else
                        contact.firstName += " " + _fio.get(i);
                }
            }

            // A positive birthday becomes an event whose type is the localised birthday label and
            // whose data is the same millisecond value as text.
            if(cv2.bithday_get() > 0)
            {
                TypeStruct ev = new TypeStruct();
                ev.type = _context.getResources().getString(R.string.type_events_birthday);
                ev.typedata = Long.toString(cv2.bithday_get());
                contact.events.add(ev);
            }

            contact.organization = cv2.organization_get();
            contact.department = "";
            contact.position = cv2.position_get();

            //Заполняем Телефоны
            List<TypeStructV2> _tmp = TypeStructV2.StrToList(cv2.phones_get());

            for (TypeStructV2 t : _tmp) {
                TypeStruct tst = new TypeStruct();
                tst.type = t.type_get().replace("__empty__", "").replace("_", "/");
                tst.typedata = t.typedata_get().replace("__empty__", "").replace("_", "/");
                tst.typedata = Contact.cleanPhoneNumber(tst.typedata);
                contact.phones.add(tst);
            }

            _tmp = TypeStructV2.StrToList(cv2.emails_get());

            for (TypeStructV2 t : _tmp) {
                TypeStruct tst = new TypeStruct();
                tst.type = t.type_get().replace("__empty__", "").replace("_", "/");
                tst.typedata = t.typedata_get().replace("__empty__", "").replace("_", "/");
                contact.emails.add(tst);
            }

            _tmp = TypeStructV2.StrToList(cv2.sites_get());

            for (TypeStructV2 t : _tmp) {
                TypeStruct tst = new TypeStruct();
                tst.type = t.type_get().replace("__empty__", "").replace("_", "/");
                tst.typedata = t.typedata_get().replace("__empty__", "").replace("_", "/");
                contact.websites.add(tst);
            }

            // Each old address becomes one caret-separated value of seven fields. Parts are split
            // on commas, or on semicolons when there is no comma; the first seven are joined with
            // "^", any further parts are appended to the seventh with spaces, and fewer than seven
            // are padded with carets. Examples: "a,b,c" gives "a^b^c^^^^" and "a,b,c,d,e,f,g,h"
            // gives "a^b^c^d^e^f^g h".
            List<String> _tmpStr = TypeStructV2.StrToListStr(cv2.addresses_get());

            for (String t : _tmpStr) {
                TypeStruct tst = new TypeStruct();

                t = t.replace("__empty__", "").replace("_","/");

                String _sep = ",";
                // String.split without a limit drops trailing empty parts, while the semicolon
                // split passes -1 and keeps them. An empty address has no comma, splits into one
                // empty part and stays empty, because padding is skipped for an empty result.
                String[] _value = t.split(_sep);
                if(!t.contains(_sep))
                {
                    _sep = ";";
                    _value = t.split(_sep, -1);
                }

                String typedata = t;
                for (int i = 0; i < _value.length; i++) {
                    if(i == 0)
                        typedata = _value[i].trim();
                    else if((i > 0) && (i < 7))
                        typedata += "^" + _value[i].trim();
                    else
                        typedata += " " + _value[i].trim();
                }
                if((_value.length < 7) && (!typedata.equals("")))
                {
                    int emptyDotsAdd = 7 - _value.length;
                    for (int i = 0; i < emptyDotsAdd; i++) {
                        typedata += "^";
                    }
                }
                tst.typedata = typedata;
                contact.postaddrs.add(tst);
            }

            contact.comments = cv2.comments_get();

            // Custom fields use a separate decoder, StrToListCode, and are copied without the
            // "__empty__" and "_" replacements applied to the other lists.
            _tmp = TypeStructV2.StrToListCode(cv2.additionfields_get());

            for (TypeStructV2 t : _tmp) {
                TypeStruct tst = new TypeStruct();
                tst.type = t.type_get();
                tst.typedata = t.typedata_get();
                contact.customFields.add(tst);
            }

            // The long default indexes are narrowed to int through their decimal text, e.g. 2L
            // becomes "2" and then 2.
            contact.phoneDefault = Integer.parseInt(Long.toString(cv2.mainphoneindex_get()));
            contact.emailDefault = Integer.parseInt(Long.toString(cv2.mainemailindex_get()));

            _listContactsTmp.add(contact);
        }
        // This handle is closed before the inserts because insertNewContactWithGlobal opens and
        // closes its own.
        db.close();

        // Clones are inserted so the new row ids land on the clones kept in Constants.cl, while
        // the originals here keep the old ids the groups step needs for remapping; later updates
        // match by uniqId, so the originals can still overwrite these rows.
        for (Contact c : _listContactsTmp) {
            insertNewContactWithGlobal(c.getClone());
        }

        //Удаление временной таблицы контактов
        db = _dbHelper.getWritableDatabase();
        try {
            // The old table is dropped only after the insert loop has run over every converted
            // contact.
            db.execSQL("DROP TABLE IF EXISTS " + "peoples_tmp;");
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Contacts", "6", ex.getMessage(), ex);
            db.close();
            return false;
        } finally {
            if(db != null) db.close();
        }

        return true;
    }



    /**
     * Old-layout counterpart for "groups", read into GroupV2 objects; returns null on failure, as
     * getContactList_Upgrd does.
     */
    private List<GroupV2> getGroupList_Upgrd() {
        List<GroupV2> list = new ArrayList<>();

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            Cursor cursor = db.query("groups", null, null, null, null, null, null);

            if (cursor.moveToFirst()) {

                int idIndex = cursor.getColumnIndex("id");
                int groupIdIndex = cursor.getColumnIndex("groupid");
                int photoFileNameIndex = cursor.getColumnIndex("fotofilename");
                int nameIndex = cursor.getColumnIndex("name");
                int cityIndex = cursor.getColumnIndex("city");
                int phonesIndex = cursor.getColumnIndex("phones");
                int emailsIndex = cursor.getColumnIndex("emails");
                int mainphoneindexIndex = cursor.getColumnIndex("mainphoneindex");
                int mainemailindexIndex = cursor.getColumnIndex("mainemailindex");
                int sitesIndex = cursor.getColumnIndex("sites");
                int addressesIndex = cursor.getColumnIndex("addresses");
                int commentsIndex = cursor.getColumnIndex("comments");
                int additionfieldsIndex = cursor.getColumnIndex("additionfields");
                int labelIndex = cursor.getColumnIndex("label");

                do {
                    GroupV2 group = new GroupV2();

                    group.id_set(cursor.getLong(idIndex));
                    group.groupid_set(cursor.getLong(groupIdIndex));
                    group.fotofilename_set(cursor.getString(photoFileNameIndex));
                    group.name_set(cursor.getString(nameIndex));
                    group.city_set(cursor.getString(cityIndex));
                    group.phones_set(cursor.getString(phonesIndex));
                    group.emails_set(cursor.getString(emailsIndex));
                    group.mainphoneindex_set(cursor.getLong(mainphoneindexIndex));
                    group.mainemailindex_set(cursor.getLong(mainemailindexIndex));
                    group.sites_set(cursor.getString(sitesIndex));
                    group.addresses_set(cursor.getString(addressesIndex));
                    group.comments_set(cursor.getString(commentsIndex));
                    group.additionfields_set(cursor.getString(additionfieldsIndex));
                    group.label_set(cursor.getString(labelIndex));

                    list.add(group);

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "GetGroupList_Upgrd", "1", ex.getMessage(), ex);
            db.close();
            list = null;
        }

        return list;
    }

    /**
     * Converts old group rows to the new layout like the contacts step, then replaces the old
     * numeric parent ids of both groups and converted contacts with uniqIds and writes both lists
     * back through the cache-updating methods. It runs only while
     * DbHelper.updateStructsToDbVersion3 is set. A failed read returns false; an empty old table
     * returns true with no rename or rewrite.
     */
    private boolean upgradeDbVerActions_Groups() {
        if(DbHelper.updateStructsToDbVersion3) {
            List<GroupV2> groupsv2 = getGroupList_Upgrd();
            if (groupsv2 == null) return false;
            if (groupsv2.size() == 0) return true;

            SQLiteDatabase db = _dbHelper.getWritableDatabase();

            //Переименование таблицы групп во временную
            try {
                // Same rename, create and roll-back sequence as for contacts, applied to the
                // "groups" table.
                db.execSQL("ALTER TABLE " + "groups" + " RENAME TO groups_tmp;");
            } catch (Exception ex) {
                DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Groups", "1", ex.getMessage(), ex);
                db.close();
                return false;
            }

            //Создание новой таблицы групп
            try {
                db.execSQL(DbHelper.getGroupsTable4_Cmd());
            } catch (Exception ex) {
                DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Groups", "2", ex.getMessage(), ex);
                db.close();
                db = _dbHelper.getWritableDatabase();
                try {
                    db.execSQL("ALTER TABLE " + "groups_tmp" + " RENAME TO groups;");
                } catch (Exception ex_del) {
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Groups", "3", ex_del.getMessage(), ex_del);
                    db.close();
                } finally {
                    db.close();
                }
                return false;
            }

            //Заполняем новую версию класса Group
            _listGroupsTmp = new ArrayList<>();

            for (GroupV2 gv2 : groupsv2) {
                Group group = new Group();

                group.id = gv2.id_get();
                // The old numeric parent id, or "-1" for the root, is kept as text until the
                // remapping pass below.
                group.parentGrpUniqId = Long.toString(gv2.groupid_get());
                group.sortNum = -1;

                group.uniqId = Contact.createUniqId();

                Date now = new Date();
                group.dateCreate = DateTimeWork.dateToMillisec(now);
                group.dateEdit = group.dateCreate;

                group.arch = 0;
                group.favorite = 0;

                //Фотографию обрабатываем
                if(!gv2.fotofilename_get().equals(""))
                {
                    Bitmap bmp = Graphics.getBitmapFromPhotoFile(_context, gv2.fotofilename_get());

                    if(bmp != null) {
                        String fileMamePhotoBig = "g_" + group.uniqId;
                        String fileMamePhotoLittle = "g_" + group.uniqId + "_l";
                        boolean ok = Graphics.savePhotoFiles(_context, bmp, fileMamePhotoBig, fileMamePhotoLittle, "", null);
                        if(ok)
                        {
                            Graphics.deletePhotoFile(_context, gv2.fotofilename_get());

                            //Добавим информацию в данные класса Group
                            group.photoFileBig = fileMamePhotoBig;
                            group.photoFileLittle = fileMamePhotoLittle;
                        }else{
                            DLog.l(LogTypes.WARN, "SQLiteWork", "upgradeDbVerActions_Groups", "4", "Не удалось сохранить фотографии для Контакта с uid: " + group.uniqId, null);
                        }
                    }else{
                        DLog.l(LogTypes.WARN, "SQLiteWork", "upgradeDbVerActions_Groups", "5", "Не удалось получить файл предыдущего фото с именем: " + gv2.fotofilename_get(), null);
                    }
                }

                group.name = gv2.name_get();
                // No events are read from old group rows, so the list starts empty; the remaining
                // fields use the same conversions as contacts.
                group.events = new ArrayList<>();
                group.city = gv2.city_get();

                //Заполняем Телефоны
                List<TypeStructV2> _tmp = TypeStructV2.StrToList(gv2.phones_get());

                for (TypeStructV2 t : _tmp) {
                    TypeStruct tst = new TypeStruct();
                    tst.type = t.type_get().replace("__empty__", "").replace("_", "/");
                    tst.typedata = t.typedata_get().replace("__empty__", "").replace("_", "/");
                    tst.typedata = Contact.cleanPhoneNumber(tst.typedata);
                    group.phones.add(tst);
                }

                _tmp = TypeStructV2.StrToList(gv2.emails_get());

                for (TypeStructV2 t : _tmp) {
                    TypeStruct tst = new TypeStruct();
                    tst.type = t.type_get().replace("__empty__", "").replace("_", "/");
                    tst.typedata = t.typedata_get().replace("__empty__", "").replace("_", "/");
                    group.emails.add(tst);
                }

                _tmp = TypeStructV2.StrToList(gv2.sites_get());

                for (TypeStructV2 t : _tmp) {
                    TypeStruct tst = new TypeStruct();
                    tst.type = t.type_get().replace("__empty__", "").replace("_", "/");
                    tst.typedata = t.typedata_get().replace("__empty__", "").replace("_", "/");
                    group.websites.add(tst);
                }

                List<String> _tmpStr = TypeStructV2.StrToListStr(gv2.addresses_get());

                for (String t : _tmpStr) {
                    TypeStruct tst = new TypeStruct();

                    t = t.replace("__empty__", "").replace("_","/");

                    String _sep = ",";
                    String[] _value = t.split(_sep);
                    if(!t.contains(_sep))
                    {
                        _sep = ";";
                        _value = t.split(_sep, -1);
                    }

                    String typedata = t;
                    for (int i = 0; i < _value.length; i++) {
                        if(i == 0)
                            typedata = _value[i].trim();
                        else if((i > 0) && (i < 7))
                            typedata += "^" + _value[i].trim();
                        else
                            typedata += " " + _value[i].trim();
                    }
                    if((_value.length < 7) && (!typedata.equals("")))
                    {
                        int emptyDotsAdd = 7 - _value.length;
                        for (int i = 0; i < emptyDotsAdd; i++) {
                            typedata += "^";
                        }
                    }
                    tst.typedata = typedata;
                    group.postaddrs.add(tst);
                }

                group.comments = gv2.comments_get();

                _tmp = TypeStructV2.StrToListCode(gv2.additionfields_get());

                for (TypeStructV2 t : _tmp) {
                    TypeStruct tst = new TypeStruct();
                    tst.type = t.type_get();
                    tst.typedata = t.typedata_get();
                    group.customFields.add(tst);
                }

                group.phoneDefault = Integer.parseInt(Long.toString(gv2.mainphoneindex_get()));
                group.emailDefault = Integer.parseInt(Long.toString(gv2.mainemailindex_get()));

                _listGroupsTmp.add(group);
            }
            db.close();

            // Inserted as clones for the same reason as contacts: the originals in _listGroupsTmp
            // keep their old ids for the remapping.
            for (Group g : _listGroupsTmp) {
                insertNewGroupWithGlobal(g.getClone());
            }

            //Удаление временной таблицы групп
            db =_dbHelper.getWritableDatabase();
            try {
                // Drops the renamed old group table once the converted groups have been inserted.
                db.execSQL("DROP TABLE IF EXISTS " + "groups" + "_tmp; VACUUM;");
            } catch (Exception ex) {
                DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "upgradeDbVerActions_Groups", "6", ex.getMessage(), ex);
                db.close();
                return false;
            } finally {
                if(db != null) db.close();
            }

            //Вычисляем parentgrpuniqid для группы parentgrpid
            for (int i = 0; i < _listGroupsTmp.size(); i++) {
                String _puid = _listGroupsTmp.get(i).parentGrpUniqId;
                if(!_puid.equals("-1")) {
                    for (Group g1 : _listGroupsTmp) {
                        String _uid = Long.toString(g1.id);
                        if (_uid.equals(_puid)) {
                            _listGroupsTmp.get(i).parentGrpUniqId = g1.uniqId;
                            break;
                        }
                    }
                }
            }

            //Вычисляем parentuniqid для контакта parentid
            for (int i = 0; i < _listContactsTmp.size(); i++) {
                for (int i1 = 0; i1 < _listContactsTmp.get(i).parentGrpUniqIds.size(); i1++) {
                    String _puid = _listContactsTmp.get(i).parentGrpUniqIds.get(i1).typedata;
                    if(!_puid.equals("-1")) {
                        for (Group g1 : _listGroupsTmp) {
                            String _uid = Long.toString(g1.id);
                            if (_uid.equals(_puid)) {
                                _listContactsTmp.get(i).parentGrpUniqIds.get(i1).typedata = g1.uniqId;
                                break;
                            }
                        }
                    }
                }
            }

            // The rewritten parents are stored with updates matched by uniqId, which also replace
            // the cached copies inserted earlier.
            for (Contact c : _listContactsTmp) {
                updateOneContactWithGlobal(c);
            }

            for (Group g1 : _listGroupsTmp) {
                updateOneGroupWithGlobal(g1);
            }

            // Cleared so that the converted data is not kept after a completed groups step.
            _listContactsTmp = new ArrayList<>();
            _listGroupsTmp = new ArrayList<>();
        }

        return true;
    }

    /**
     * Inserts a contact in its own transaction, then sets the object's id to the returned row id,
     * prepares its name data and appends the same object to Constants.cl, creating the list if it
     * is null. Returns the row id; SQLiteDatabase.insert reports failure with -1, the value
     * callers such as transformGroupToContact check. An exception is logged and -1 returned
     * without touching the cache.
     */
    public long insertNewContactWithGlobal(Contact _contact) {
        long res = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues cv = fillCvContact(_contact);

            res = db.insert("peoples", null, cv);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            _contact.id = res;
            _contact.calculateFioData();

            if (Constants.cl == null)
                Constants.cl = new ArrayList<>();
            Constants.cl.add(_contact);

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "InsertNewContact", "1", ex.getMessage(), ex);
            db.close();
        }

        return res;
    }

    /**
     * Group counterpart of insertNewContactWithGlobal: inserts in a transaction, stores the row id
     * on the object and appends it to Constants.gl.
     */
    public long insertNewGroupWithGlobal(Group _group) {
        long res = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues cv = fillCvGroup(_group);

            res = db.insert("groups", null, cv);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            _group.id = res;

            if (Constants.gl == null)
                Constants.gl = new ArrayList<>();
            Constants.gl.add(_group);

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "InsertNewGroup", "1", ex.getMessage(), ex);
            db.close();
        }

        return res;
    }

    /**
     * Rewrites every column of the row whose uniqId equals the contact's and returns the number of
     * rows changed, or -1 on an exception. The cache is left alone, which suits the root fix-up in
     * getContactList, run while the cache may not be loaded yet.
     */
    public int updateOneContact(Contact _contact){
        int c = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues cv = fillCvContact(_contact);

            c = db.update("peoples",
                    cv,
                    "uniqId = ?",
                    new String[] {_contact.uniqId});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "updateOneContact", "1", ex.getMessage(), ex);
            db.close();
        }

        return c;
    }

    /**
     * Same full update as updateOneContact, followed by recomputing the name data and replacing
     * the cached contact through Constants.cl_Update; the cache is touched only when the update
     * did not throw.
     */
    public int updateOneContactWithGlobal(Contact _contact){
        int c = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues cv = fillCvContact(_contact);

            c = db.update("peoples",
                    cv,
                    "uniqId = ?",
                    new String[] {_contact.uniqId});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            _contact.calculateFioData();
            Constants.cl_Update(_contact);

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "updateOneContactWithGlobal", "1", ex.getMessage(), ex);
            db.close();
        }

        return c;
    }

    /**
     * Group version of updateOneContactWithGlobal: full update by uniqId, then
     * Constants.gl_Update.
     */
    public int updateOneGroupWithGlobal(Group _group){
        int c = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues cv = fillCvGroup(_group);

            c = db.update("groups",
                    cv,
                    "uniqId = ?",
                    new String[] {_group.uniqId});
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            Constants.gl_Update(_group);

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "updateOneGroupWithGlobal", "1", ex.getMessage(), ex);
            db.close();
        }

        return c;
    }

    /**
     * Updates only the given columns of every contact matching all where pairs. keysS/valuesS
     * supply text columns and keysL/valuesL integer ones, paired by index, so each pair of arrays
     * must be the same length; whereNames must not be null. After the write the keys and values
     * are merged and passed to updateContacts_Glob to patch the cache. Returns the number of rows
     * changed, or -1 if anything throws.
     */
    public int updateContacts(String[] keysS, String[] valuesS, String[] keysL, long[] valuesL, String[] whereNames, String[] whereValues){
        int c = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();

            if((keysS != null) && (valuesS != null)) {
                for (int i = 0; i < keysS.length; i++) {
                    cv.put(keysS[i], valuesS[i]);
                }
            }
            if((keysL != null) && (valuesL != null)) {
                for (int i = 0; i < keysL.length; i++) {
                    cv.put(keysL[i], valuesL[i]);
                }
            }

            // Built like the where clause in getContactList: {"uniqId"} gives "uniqId = ? ", and
            // two names give "a = ? and b = ? ".
            String where = "";

            for (int i = 0; i < whereNames.length; i++) {
                if(i == 0)
                    where += whereNames[i] + " = ? ";
                else
                    where += "and " + whereNames[i] + " = ? ";
            }

            db.beginTransaction();

            c = db.update("peoples",
                    cv,
                    where,
                    whereValues);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            // Strings come first and longs after in both merged lists, so keys and values line up
            // only when every key array had a value array of the same length.
            List<String> keysSL = new ArrayList<>();
            List<String> valuesSL = new ArrayList<>();
            if(keysS != null) Collections.addAll(keysSL, keysS);
            if(valuesS != null) Collections.addAll(valuesSL, valuesS);
            if(keysL != null) Collections.addAll(keysSL, keysL);
            if(valuesL != null) {
                for (long l : valuesL) {
                    valuesSL.add(String.valueOf(l));
                }
            }

            updateContacts_Glob(keysSL, valuesSL, whereNames, whereValues);

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "UpdateContacts", "1", ex.getMessage(), ex);
            db.close();
        }

        return c;
    }

    /**
     * Mirrors a partial update in Constants.cl, which must already be loaded. The column and value
     * lists must be non-empty and of equal size, or nothing happens. Only the where names id and
     * uniqId can match, and of the changed columns only parentGrpUniqIds is copied to the cached
     * contacts; other columns stay as they were in memory. Always returns 0.
     */
    private int updateContacts_Glob(List<String> columns, List<String> values, String[] whereNames, String[] whereValues){
        int c = 0;

        if(columns == null) return c;
        if(values == null) return c;
        if(columns.size() == 0) return c;
        if(values.size() == 0) return c;
        if(columns.size() != values.size()) return c;

        List<Boolean> checkWhere = new ArrayList<Boolean>();
        for (int z = 0; z < whereNames.length; z++) {
            checkWhere.add(false);
        }

        for (int i = 0; i < Constants.cl.size(); i++) {
            for (int z = 0; z < checkWhere.size(); z++) {
                checkWhere.set(z, false);
            }

            for (int j = 0; j < whereNames.length; j++) {
                if((whereNames[j].equals("id"))
                        && (Long.toString(Constants.cl.get(i).id).equals(whereValues[j]))){
                    checkWhere.set(j, true);
                }
                if((whereNames[j].equals("uniqId"))
                        && (Constants.cl.get(i).uniqId.equals(whereValues[j]))){
                    checkWhere.set(j, true);
                }
            }

            boolean flChk = false;
            for (int r = 0; r < checkWhere.size(); r++) {
                if(!checkWhere.get(r)){
                    flChk = true;
                    break;
                }
            }

            if(!flChk){

                for (int j = 0; j < columns.size(); j++) {
                    if (columns.get(j).equals("parentGrpUniqIds")) {
                        Constants.cl.get(i).parentGrpUniqIds = TypeStruct.StrToList(values.get(j));
                    }
                }
            }
        }

        return c;
    }

    /**
     * Group counterpart of updateContacts on the "groups" table, with the cache patched afterwards
     * by updateGroups_Glob.
     */
    public int updateGroups(String[] keysS, String[] valuesS, String[] keysL, long[] valuesL, String[] whereNames, String[] whereValues){
        int c = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();

            if((keysS != null) && (valuesS != null)) {
                for (int i = 0; i < keysS.length; i++) {
                    cv.put(keysS[i], valuesS[i]);
                }
            }
            if((keysL != null) && (valuesL != null)) {
                for (int i = 0; i < keysL.length; i++) {
                    cv.put(keysL[i], valuesL[i]);
                }
            }

            String where = "";

            for (int i = 0; i < whereNames.length; i++) {
                if(i == 0)
                    where += whereNames[i] + " = ? ";
                else
                    where += "and " + whereNames[i] + " = ? ";
            }

            db.beginTransaction();

            c = db.update("groups",
                    cv,
                    where,
                    whereValues);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();

            List<String> keysSL = new ArrayList<>();
            List<String> valuesSL = new ArrayList<>();
            if(keysS != null) Collections.addAll(keysSL, keysS);
            if(valuesS != null) Collections.addAll(valuesSL, valuesS);
            if(keysL != null) Collections.addAll(keysSL, keysL);
            if(valuesL != null) {
                for (long l : valuesL) {
                    valuesSL.add(String.valueOf(l));
                }
            }

            updateGroups_Glob(keysSL, valuesSL, whereNames, whereValues);

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "UpdateGroups", "1", ex.getMessage(), ex);
            db.close();
        }

        return c;
    }

    /**
     * Mirrors a partial group update in Constants.gl: matches by id or uniqId only and copies only
     * the parentGrpUniqId column to the cached groups. Always returns 0.
     */
    private int updateGroups_Glob(List<String> columns, List<String> values, String[] whereNames, String[] whereValues){
        int c = 0;

        if(columns == null) return c;
        if(values == null) return c;
        if(columns.size() == 0) return c;
        if(values.size() == 0) return c;
        if(columns.size() != values.size()) return c;

        List<Boolean> checkWhere = new ArrayList<Boolean>();
        for (int z = 0; z < whereNames.length; z++) {
            checkWhere.add(false);
        }

        for (int i = 0; i < Constants.gl.size(); i++) {
            for (int z = 0; z < checkWhere.size(); z++) {
                checkWhere.set(z, false);
            }

            for (int j = 0; j < whereNames.length; j++) {
                if((whereNames[j].equals("id"))
                        && (Long.toString(Constants.gl.get(i).id).equals(whereValues[j]))){
                    checkWhere.set(j, true);
                }
                if((whereNames[j].equals("uniqId"))
                        && (Constants.gl.get(i).uniqId.equals(whereValues[j]))){
                    checkWhere.set(j, true);
                }
            }

            boolean flChk = false;
            for (int r = 0; r < checkWhere.size(); r++) {
                if(!checkWhere.get(r)){
                    flChk = true;
                    break;
                }
            }

            if(!flChk){

                for (int j = 0; j < columns.size(); j++) {
                    if (columns.get(j).equals("parentGrpUniqId")) {
                        Constants.gl.get(i).parentGrpUniqId = values.get(j);
                    }
                }
            }
        }

        return c;
    }

    /**
     * Deletes contact rows matching all where pairs and returns their count, or -1 on an
     * exception. Neither the cache nor photo files are touched here; the public delete methods
     * handle both.
     */
    private int deleteContacts(String[] whereNames, String[] whereValues) {
        int c = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            String where = "";

            for (int i = 0; i < whereNames.length; i++) {
                if(i == 0)
                    where += whereNames[i] + " = ? ";
                else
                    where += "and " + whereNames[i] + " = ? ";
            }

            db.beginTransaction();
            c = db.delete("peoples", where, whereValues);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "DeleteContacts", "1", ex.getMessage(), ex);
            db.close();
        }

        return c;
    }

    /**
     * Group counterpart of deleteContacts for the "groups" table.
     */
    private int deleteGroups(String[] whereNames, String[] whereValues) {
        int c = -1;

        SQLiteDatabase db = _dbHelper.getWritableDatabase();

        try {
            String where = "";

            for (int i = 0; i < whereNames.length; i++) {
                if(i == 0)
                    where += whereNames[i] + " = ? ";
                else
                    where += "and " + whereNames[i] + " = ? ";
            }

            db.beginTransaction();
            c = db.delete("groups", where, whereValues);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "DeleteGroups", "1", ex.getMessage(), ex);
            db.close();
        }

        return c;
    }


    /**
     * Maps every stored contact field to its column, serialising list fields with
     * TypeStruct.ListToStr; the column names must stay in step with the reads in getContactList,
     * e.g. photoFileBig goes to "fotofilename" and photoFileLittle to "fotolfilename". The id is
     * left out, so inserts get a new row id and updates keep the existing one.
     */
    private ContentValues fillCvContact(Contact _contact){
        ContentValues cv = new ContentValues();

        cv.put("parentGrpUniqIds", TypeStruct.ListToStr(_contact.parentGrpUniqIds));
        cv.put("uniqId", _contact.uniqId);
        cv.put("dateCreate", _contact.dateCreate);
        cv.put("dateEdit", _contact.dateEdit);
        cv.put("arch", _contact.arch);
        cv.put("favorite", _contact.favorite);
        cv.put("fotofilename", _contact.photoFileBig);
        cv.put("fotolfilename", _contact.photoFileLittle);
        cv.put("photoMimeType", _contact.photoMimeType);
        cv.put("firstName", _contact.firstName);
        cv.put("lastName", _contact.lastName);
        cv.put("events", TypeStruct.ListToStr(_contact.events));
        cv.put("organization", _contact.organization);
        cv.put("department", _contact.department);
        cv.put("position", _contact.position);
        cv.put("phones", TypeStruct.ListToStr(_contact.phones));
        cv.put("emails", TypeStruct.ListToStr(_contact.emails));
        cv.put("websites", TypeStruct.ListToStr(_contact.websites));
        cv.put("postaddrs", TypeStruct.ListToStr(_contact.postaddrs));
        cv.put("comments", _contact.comments);
        cv.put("customFields", TypeStruct.ListToStr(_contact.customFields));
        cv.put("sortNums", TypeStruct.ListToStr(_contact.sortNums));
        cv.put("phoneDefault", _contact.phoneDefault);
        cv.put("emailDefault", _contact.emailDefault);

        return cv;
    }

    /**
     * Group counterpart of fillCvContact; the parent is a single string and sortNum a plain int.
     */
    private ContentValues fillCvGroup(Group _group){
        ContentValues cv = new ContentValues();

        cv.put("parentGrpUniqId", _group.parentGrpUniqId);
        cv.put("uniqId", _group.uniqId);
        cv.put("dateCreate", _group.dateCreate);
        cv.put("dateEdit", _group.dateEdit);
        cv.put("arch", _group.arch);
        cv.put("favorite", _group.favorite);
        cv.put("fotofilename", _group.photoFileBig);
        cv.put("fotolfilename", _group.photoFileLittle);
        cv.put("photoMimeType", _group.photoMimeType);
        cv.put("name", _group.name);
        cv.put("events", TypeStruct.ListToStr(_group.events));
        cv.put("city", _group.city);
        cv.put("phones", TypeStruct.ListToStr(_group.phones));
        cv.put("emails", TypeStruct.ListToStr(_group.emails));
        cv.put("websites", TypeStruct.ListToStr(_group.websites));
        cv.put("postaddrs", TypeStruct.ListToStr(_group.postaddrs));
        cv.put("comments", _group.comments);
        cv.put("customFields", TypeStruct.ListToStr(_group.customFields));
        cv.put("sortNum", _group.sortNum);
        cv.put("phoneDefault", _group.phoneDefault);
        cv.put("emailDefault", _group.emailDefault);

        return cv;
    }


    /**
     * Deletes all group rows in a transaction, then runs VACUUM after the transaction has ended,
     * since SQLite cannot vacuum inside one. Constants.gl is set to null so the next
     * getGroupList_Glob reloads the now empty table.
     */
    public void clearGroupTable() {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("groups", null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.execSQL("VACUUM");
            db.close();

            Constants.gl = null;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "ClearGroupTable", "1", ex.getMessage(), ex);
            db.close();
        }
    }


    /**
     * Contact counterpart of clearGroupTable; resets Constants.cl instead.
     */
    public void clearContactTable() {

        SQLiteDatabase db = _dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            db.delete("peoples", null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.execSQL("VACUUM");
            db.close();

            Constants.cl = null;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "ClearContactTable", "1", ex.getMessage(), ex);
            db.close();
        }
    }

    /**
     * Drops both tables outright, unlike the clear methods which keep them, then vacuums and
     * forgets both caches.
     */
    public void dropGroupAndContactTables() {
        try {
            SQLiteDatabase db = _dbHelper.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + "groups" + ";");
            db.execSQL("DROP TABLE IF EXISTS " + "peoples" + ";");
            db.execSQL("VACUUM;");
            db.close();

            Constants.gl = null;
            Constants.cl = null;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "DropGroupAndContactTables", "1", ex.getMessage(), ex);
        }
    }


    /**
     * Deletes the database file named "secretary" in the databases directory under
     * Constants.fileDir, when it exists, and forgets both caches.
     */
    public void deleteDb() {
        String dbPath = Constants.fileDir(_context) + "databases/" + "secretary";
        File dbFile = new File(dbPath);
        try {
            if(dbFile.exists())
                dbFile.delete();

            Constants.gl = null;
            Constants.cl = null;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "DeleteDb", "1", ex.getMessage(), ex);
        }
    }

    /**
     * Depth-first walk below parentUniqId: adds the uniqIds of the contacts directly in it to
     * _allSubContactsUniqId, then adds each child group to _allSubGroupsUniqId and recurses into
     * it. Both lists must be set before the call. A contact in several groups of the subtree is
     * added once per group. Returns false as soon as a lookup yields null, which stops the walk.
     */
    public boolean getAllSubUniqId(String parentUniqId) {
        boolean result = true;

        List<Group> groupsOfParent = getGroupList_Glob(new String[]{"parentGrpUniqId"},
                new String[]{parentUniqId},
                null,
                null);
        List<Contact> contactsOfParent = getContactList_Glob(new String[]{"parentGrpUniqIds"},
                new String[]{parentUniqId},
                null,
                null);

        if(groupsOfParent == null) return false;
        if(contactsOfParent == null) return false;

        for (int j = 0; j < contactsOfParent.size(); j++) {
            _allSubContactsUniqId.add(contactsOfParent.get(j).uniqId);
        }

        for (int i = 0; i < groupsOfParent.size(); i++) {
            Group g = groupsOfParent.get(i);
            String uniqIdOfI = g.uniqId;
            _allSubGroupsUniqId.add(uniqIdOfI);
            result = getAllSubUniqId(uniqIdOfI);
            if(!result) break;
        }

        return result;
    }

    /**
     * Same walk as getAllSubUniqId, but collects the uniqIds as keys of subGroupsAll and
     * subContactsAll, so duplicates collapse; parentUniqId itself is not added.
     */
    public void calculateAllSubGroupsAndContacts(String parentUniqId){
        List<Group> groupsOfParent = getGroupList_Glob(new String[]{"parentGrpUniqId"},
                new String[]{parentUniqId},
                null,
                null);
        List<Contact> contactsOfParent = getContactList_Glob(new String[]{"parentGrpUniqIds"},
                new String[]{parentUniqId},
                null,
                null);

        if(groupsOfParent == null) return;
        if(contactsOfParent == null) return;

        for (Contact c1 : contactsOfParent) {
            subContactsAll.put(c1.uniqId, null);
        }

        for (Group g1 : groupsOfParent) {
            subGroupsAll.put(g1.uniqId, null);
            calculateAllSubGroupsAndContacts(g1.uniqId);
        }
    }

    /**
     * Counts only the direct children of a group: index 0 holds the number of subgroups and index
     * 1 the number of contacts listing it among their parents.
     */
    public Integer[] calculateGroupSubsCounts(String uniqId)
    {
        List<Group> groups = getGroupList_Glob(new String[]{"parentGrpUniqId"},
                new String[]{uniqId},
                null,
                null);
        List<Contact> contacts = getContactList_Glob(new String[]{"parentGrpUniqIds"},
                new String[]{uniqId},
                null,
                null);


        Integer[] res = new Integer[2];
        res[0] = groups.size();
        res[1] = contacts.size();

        return res;
    }

    /**
     * Deletes one group by uniqId: its photo files first, then the row; only when exactly one row
     * went does it report true and drop the group from Constants.gl. Subgroups and contacts are
     * not touched. A group missing from the cache returns false with nothing deleted.
     */
    public boolean deleteGroup_Uniq(String uniqId){
        boolean res = false;

        List<Group> list = getGroupList_Glob(new String[]{"uniqId"},
                new String[]{uniqId},
                null,
                null);

        if((list == null) || (list.size() == 0)){
            return res;
        }

        if(!list.get(0).photoFileBig.equals("")) {
            Graphics.deletePhotoFile(_context, list.get(0).photoFileBig);
        }

        if(!list.get(0).photoFileLittle.equals("")) {
            Graphics.deletePhotoFile(_context, list.get(0).photoFileLittle);
        }

        int delGr = deleteGroups(new String[]{"uniqId"}, new String[]{uniqId});
        if(delGr == 1) {
            res = true;
            Constants.gl_Delete_Uniq(uniqId);
        }

        return res;
    }

    /**
     * Returns the direct children of a group as [List<Group>, List<Contact>]; the placeholder
     * objects put in first are always replaced.
     */
    public Object[] getSubgroupsAndSubcontacts(String uniqId){
        Object[] res = new Object[2];
        Object o = new Object();
        res[0] = o;
        res[1] = new Object();

        List<Group> allSubGroups = getGroupList_Glob(
                new String[]{"parentGrpUniqId"},
                new String[]{uniqId},null,null);
        List<Contact> allSubContacts = getContactList_Glob(
                new String[]{"parentGrpUniqIds"},
                new String[]{uniqId},null,null);

        res[0] = allSubGroups;
        res[1] = allSubContacts;

        return res;
    }

    /**
     * Deletes a group with its whole subtree: the start group is listed first so it is deleted
     * too, then every group and every contact found is deleted, whatever other groups a contact is
     * in. Returns [Boolean walk result, List<Contact>], the list holding contacts that
     * deleteContact_Uniq handed back. A contact found twice is deleted once, as the second lookup
     * finds it gone and returns [true, null].
     */
    public Object[] deleteGroupFull_Uniq(String uniqId) {
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();

        res[0] = false;
        res[1] = new ArrayList<Contact>();

        _allSubGroupsUniqId = new ArrayList<String>();
        _allSubContactsUniqId = new ArrayList<String>();

        _allSubGroupsUniqId.add(uniqId);
        res[0] = getAllSubUniqId(uniqId);

        List<Contact> _listDeletedContacts = new ArrayList<>();

        if((res[0] instanceof Boolean) && ((boolean)res[0]))
        {
            for (String UniqIdOfGroup : _allSubGroupsUniqId) {
                deleteGroup_Uniq(UniqIdOfGroup);
            }

            for (String uniqIdOfContact : _allSubContactsUniqId) {

                Object[] resDelContact = deleteContact_Uniq(uniqIdOfContact);
                if(
                    ((boolean)resDelContact[0])
                    && (resDelContact[1] != null)
                    && (resDelContact[1] instanceof Contact)
                 ) _listDeletedContacts.add((Contact)resDelContact[1]);
            }
        }

        res[1] = _listDeletedContacts;

        return res;
    }

    /**
     * Deletes a group subtree but keeps contacts that also belong to groups outside it. Each
     * cached contact found loses every subtree group from its parents; with none left it is
     * deleted, otherwise its shorter list is saved. Example: a contact in G2 inside the deleted G1
     * and also in G9 outside ends with parents [G9] and is kept. The result has the same shape as
     * in deleteGroupFull_Uniq.
     */
    public Object[] deleteGroupSafe_Uniq(String uniqId) {
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();

        res[0] = false;
        res[1] = new ArrayList<Contact>();

        _allSubGroupsUniqId = new ArrayList<String>();
        _allSubContactsUniqId = new ArrayList<String>();

        _allSubGroupsUniqId.add(uniqId);
        res[0] = getAllSubUniqId(uniqId);

        List<Contact> _listDeletedContacts = new ArrayList<>();

        if((res[0] instanceof Boolean) && ((boolean)res[0]))
        {
            for (String UniqIdOfGroup : _allSubGroupsUniqId) {
                deleteGroup_Uniq(UniqIdOfGroup);
            }

            Contact fullContact_N;

            for (String uniqIdOfContact : _allSubContactsUniqId) {

                // The cached object itself is changed, so Constants.cl shows the new parents even
                // before the update is written.
                fullContact_N = Constants.cl_Get_Uniq(uniqIdOfContact);
                if(fullContact_N == null) continue;

                fullContact_N.deleteParentGroups(_allSubGroupsUniqId);

                if(fullContact_N.parentGrpUniqIds.size() == 0){
                    Object[] resDelContact = deleteContact_Uniq(uniqIdOfContact);
                    if(
                            ((boolean)resDelContact[0])
                                    && (resDelContact[1] != null)
                                    && (resDelContact[1] instanceof Contact)
                    ) _listDeletedContacts.add((Contact)resDelContact[1]);
                }else{
                    updateOneContactWithGlobal(fullContact_N);
                }
            }
        }

        res[1] = _listDeletedContacts;

        return res;
    }

    /**
     * Deletes one contact found by uniqId in the cache: photo files first, then the row, then the
     * cache entry. Returns [Boolean, Contact]; a contact that is not found counts as success with
     * a null second element, and index 0 is false only when the row delete did not remove exactly
     * one row. _context must be an Activity here because it is cast to one for
     * PhoneContactsWork.isAsyncCopyEnabled, whose true result puts the deleted contact into index
     * 1.
     */
    public Object[] deleteContact_Uniq(String uniqId){
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();

        res[0] = true;
        res[1] = null;

        List<Contact> list = getContactList_Glob(new String[]{"uniqId"}, new String[]{uniqId}, null, null);
        if((list == null) || (list.size() == 0)){
            return res;
        }

        if(!list.get(0).photoFileBig.equals("")) {
            Graphics.deletePhotoFile(_context, list.get(0).photoFileBig);
        }

        if(!list.get(0).photoFileLittle.equals("")) {
            Graphics.deletePhotoFile(_context, list.get(0).photoFileLittle);
        }

        int delContact = deleteContacts(new String[]{"uniqId"}, new String[]{uniqId});
        if(delContact != 1) {
            res[0] = false;
        }else {

            boolean isAsyncCopyEnabled = PhoneContactsWork.isAsyncCopyEnabled((Activity) _context);
            if(isAsyncCopyEnabled) res[1] = list.get(0);
            Constants.cl_Delete_Uniq(uniqId);
        }

        return res;
    }

    /**
     * Same deletion for a contact object already in hand, so no cache lookup is made; the photo
     * files it names are removed before the row delete is attempted.
     */
    public Object[] deleteContact_Uniq(Contact contact){
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();

        res[0] = true;
        res[1] = null;

        if(!contact.photoFileBig.equals("")) {
            Graphics.deletePhotoFile(_context, contact.photoFileBig);
        }

        if(!contact.photoFileLittle.equals("")) {
            Graphics.deletePhotoFile(_context, contact.photoFileLittle);
        }

        int delContact = deleteContacts(new String[]{"uniqId"}, new String[]{contact.uniqId});
        if(delContact != 1) {
            res[0] = false;
        }else {

            boolean isAsyncCopyEnabled = PhoneContactsWork.isAsyncCopyEnabled((Activity) _context);
            if(isAsyncCopyEnabled) res[1] = contact;
            Constants.cl_Delete_Uniq(contact.uniqId);
        }

        return res;
    }


    /**
     * Removes one parent group from a cached contact. If no parent remains, the contact is deleted
     * with its photo files; otherwise its remaining parents are saved. Returns [Boolean, Contact]:
     * false when the contact is not in the cache or the row delete fails, and index 1 holds the
     * contact when PhoneContactsWork.isAsyncCopyEnabled is true, set before the delete result is
     * known.
     */
    public Object[] deleteContactSafe_Uniq(String uniqIdOfContact, String uniqIdOfParent){
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();

        res[0] = true;
        res[1] = null;

        Contact contact = Constants.cl_Get_Uniq(uniqIdOfContact);

        if(contact == null) {
            res[0] = false;
            return res;
        }else {

            List<String> _uappUIDs = new ArrayList<>();
            _uappUIDs.add(uniqIdOfParent);
            contact.deleteParentGroups(_uappUIDs);

            if(contact.parentGrpUniqIds.size() == 0){
                if(!contact.photoFileBig.equals("")) {
                    Graphics.deletePhotoFile(_context, contact.photoFileBig);
                }
                if(!contact.photoFileLittle.equals("")) {
                    Graphics.deletePhotoFile(_context, contact.photoFileLittle);
                }

                boolean isAsyncCopyEnabled = PhoneContactsWork.isAsyncCopyEnabled((Activity) _context);
                if(isAsyncCopyEnabled) res[1] = contact;

                int delContact = deleteContacts(new String[]{"uniqId"}, new String[]{uniqIdOfContact});
                if(delContact != 1) {
                    res[0] = false;
                }else {
                    Constants.cl_Delete_Uniq(uniqIdOfContact);
                }
            }else {
                updateOneContactWithGlobal(contact);
            }
        }

        return res;
    }


    /**
     * Exports a contact as plain text, one "[tag] value" line each, with a header line before each
     * non-empty list. Empty scalar fields and list entries with empty data are skipped, and a
     * type, when present, follows the value after " - ". Example: a phone "123" of type "work"
     * gives "[phone] 123 - work". Any exception makes the whole result an empty string.
     */
    public String getContactTextData(Contact contact) {
        StringBuilder res = new StringBuilder();

        try {
            if (contact.isFIOexist()) {
                res.append("[name] ").append(contact.getFIO()).append("\n");
            }
            if (!contact.organization.equals("")) {
                res.append("[organization] ").append(contact.organization).append("\n");
            }
            if (!contact.department.equals("")) {
                res.append("[department] ").append(contact.department).append("\n");
            }
            if (!contact.position.equals("")) {
                res.append("[position] ").append(contact.position).append("\n");
            }

            if (contact.events.size() > 0) {
                res.append("[events]").append("\n");
                for (TypeStruct ev : contact.events) {
                    // Event data must parse as a long millisecond time, shown here as dd.MM.yyyy
                    // followed by the event type.
                    res.append("[event] ").append(DateTimeWork.millisecToDate(Long.parseLong(ev.typedata), "dd.MM.yyyy")).append(" - ").append(ev.type).append("\n");
                }
            }

            if (contact.phones.size() > 0) {
                res.append("[phones]").append("\n");
                for (TypeStruct ph : contact.phones) {
                    if (ph.typedata.equals("")) continue;

                    if (!ph.type.equals("")) {
                        res.append("[phone] ").append(ph.typedata).append(" - ").append(ph.type).append("\n");
                    } else
                        res.append("[phone] ").append(ph.typedata).append("\n");
                }
            }

            if (contact.emails.size() > 0) {
                res.append("[emails]").append("\n");
                for (TypeStruct e : contact.emails) {
                    if (e.typedata.equals("")) continue;
                    if (!e.type.equals("")) {
                        res.append("[email] ").append(e.typedata).append(" - ").append(e.type).append("\n");
                    } else
                        res.append("[email] ").append(e.typedata).append("\n");
                }
            }

            if (contact.websites.size() > 0) {
                res.append("[websites]").append("\n");
                // Websites are taken from getWebsitesWithProcessingUrls rather than from the raw
                // list.
                for (TypeStruct w : contact.getWebsitesWithProcessingUrls()) {
                    if (w.typedata.equals("")) continue;
                    if (!w.type.equals("")) {
                        res.append("[website] ").append(w.typedata).append(" - ").append(w.type).append("\n");
                    } else
                        res.append("[website] ").append(w.typedata).append("\n");
                }
            }

            if (contact.postaddrs.size() > 0) {
                res.append("[postal addresses]").append("\n");
                for (TypeStruct ad : contact.postaddrs) {
                    if (ad.typedata.equals("")) continue;
                    if (!ad.type.equals("")) {
                        // The caret-separated address fields are shown joined by ", ", e.g.
                        // "a^b^c" becomes "a, b, c".
                        res.append("[postal address] ").append(ad.typedata.replace("^", ", ")).append(" - ").append(ad.type).append("\n");
                    } else
                        res.append("[postal address] ").append(ad.typedata.replace("^", ", ")).append("\n");
                }
            }

            if (contact.customFields.size() > 0) {
                res.append("[custom fields]").append("\n");
                for (TypeStruct cst : contact.customFields) {
                    if (cst.typedata.equals("")) continue;
                    // Custom fields print the label before the value, the reverse of the other
                    // lists.
                    res.append("[custom field] ").append(cst.type).append(" - ").append(cst.typedata).append("\n");
                }
            }

            if (!contact.comments.equals("")) {
                res.append("[comment] ").append(contact.comments).append("\n");
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getContactTextData", "1", ex.getMessage(), ex);
            return "";
        }

        return res.toString();
    }

    /**
     * Group counterpart of getContactTextData, with name and city lines in place of the contact's
     * name, organisation, department and position.
     */
    public String getGroupTextData(Group group) {
        StringBuilder res = new StringBuilder();

        try {
            if (!group.name.equals("")) {
                res.append("[name] ").append(group.name).append("\n");
            }
            if (!group.city.equals("")) {
                res.append("[city] ").append(group.city).append("\n");
            }

            if (group.events.size() > 0) {
                res.append("[events]").append("\n");
                for (TypeStruct ev : group.events) {
                    res.append("[event] ").append(DateTimeWork.millisecToDate(Long.parseLong(ev.typedata), "dd.MM.yyyy")).append(" - ").append(ev.type).append("\n");
                }
            }

            if (group.phones.size() > 0) {
                res.append("[phones]").append("\n");
                for (TypeStruct ph : group.phones) {
                    if (ph.typedata.equals("")) continue;

                    if (!ph.type.equals("")) {
                        res.append("[phone] ").append(ph.typedata).append(" - ").append(ph.type).append("\n");
                    } else
                        res.append("[phone] ").append(ph.typedata).append("\n");
                }
            }

            if (group.emails.size() > 0) {
                res.append("[emails]").append("\n");
                for (TypeStruct e : group.emails) {
                    if (e.typedata.equals("")) continue;
                    if (!e.type.equals("")) {
                        res.append("[email] ").append(e.typedata).append(" - ").append(e.type).append("\n");
                    } else
                        res.append("[email] ").append(e.typedata).append("\n");
                }
            }

            if (group.websites.size() > 0) {
                res.append("[websites]").append("\n");
                for (TypeStruct w : group.getWebsitesWithProcessingUrls()) {
                    if (w.typedata.equals("")) continue;
                    if (!w.type.equals("")) {
                        res.append("[website] ").append(w.typedata).append(" - ").append(w.type).append("\n");
                    } else
                        res.append("[website] ").append(w.typedata).append("\n");
                }
            }

            if (group.postaddrs.size() > 0) {
                res.append("[postal addresses]").append("\n");
                for (TypeStruct ad : group.postaddrs) {
                    if (ad.typedata.equals("")) continue;
                    if (!ad.type.equals("")) {
                        res.append("[postal address] ").append(ad.typedata.replace("^", ", ")).append(" - ").append(ad.type).append("\n");
                    } else
                        res.append("[postal address] ").append(ad.typedata.replace("^", ", ")).append("\n");
                }
            }

            if (group.customFields.size() > 0) {
                res.append("[custom fields]").append("\n");
                for (TypeStruct cst : group.customFields) {
                    if (cst.typedata.equals("")) continue;
                    res.append("[custom field] ").append(cst.type).append(" - ").append(cst.typedata).append("\n");
                }
            }

            if (!group.comments.equals("")) {
                res.append("[comment] ").append(group.comments).append("\n");
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getGroupTextData", "1", ex.getMessage(), ex);
            return "";
        }

        return res.toString();
    }

    /**
     * Returns the chain of groups from the top down to uniqId, led by a pseudo-group with id -1
     * and the localised main group name. Example: C inside B inside A inside the root gives [root,
     * A, B, C]; for "-1" only the root entry is returned. Ancestors come from Constants.gl, which
     * must be loaded.
     */
    public List<Group> getUpGroups_Uniq(String uniqId) {
        _allUpGroups = new ArrayList<>();

        Group g2 = new Group();
        g2.id = -1;
        g2.name = _context.getResources().getString(R.string.mainGroupName);

        if (uniqId.equals("-1")) {
            _allUpGroups.add(0, g2);
        } else {
            searchUpGroups_Uniq(uniqId);
            // searchUpGroups_Uniq collects from the group upwards, so the list is reversed before
            // the root entry is put at the front.
            Collections.reverse(_allUpGroups);
            _allUpGroups.add(0, g2);
        }

        return _allUpGroups;
    }

    /**
     * Adds the cached group and recurses through its parent until a parent of "-1" or a uniqId not
     * in the cache ends the chain.
     */
    private void searchUpGroups_Uniq(String uniqId) {
        Group g = Constants.gl_Get_Uniq(uniqId);
        if (g == null) return;
        _allUpGroups.add(g);
        if (!g.parentGrpUniqId.equals("-1")) {
            searchUpGroups_Uniq(g.parentGrpUniqId);
        }
    }

    /**
     * Tells whether findUniqId lies on the path from the root to rootGroupUniqId, that is, whether
     * it is that group itself or one of its ancestors, by scanning the list from getUpGroups_Uniq;
     * the pseudo-root at its head is compared as well.
     */
    public boolean isSubGroupExistInGroup_Uniq(String rootGroupUniqId, String findUniqId) {
        boolean ret = false;

        List<Group> listup = getUpGroups_Uniq(rootGroupUniqId);
        if (listup != null) {
            for (int i = 0; i < listup.size(); i++) {
                if (listup.get(i).uniqId.equals(findUniqId)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Finds the stored contact that best matches a phone contact by scoring every cached contact.
     * Points: displayName equal to getIOF or getFIO 40, organisation 5, department 10, position
     * 15, any shared event 20, any shared phone 40, email 20, website 10, postal address 10,
     * comment 10. Text fields count only when both sides are non-empty, compared trimmed and
     * ignoring case, and each list scores at most once. Returns the best candidate, or null when
     * none qualifies or an exception occurs.
     */
    public Contact findContactFor(PhoneContact _contact) {

        String fio = _contact.displayName.trim();

        // Phones are cloned before normalising with cleanPhoneNumber and changePlus7to8, so the
        // phone contact passed in is not changed; stored phones get the same normalisation at
        // comparison time.
        List<TypeStruct> stPhones = new ArrayList<>();
        for (TypeStruct st : _contact.phones) {
            stPhones.add(st.getClone());
        }
        for (TypeStruct st : stPhones) {
            st.typedata = Contact.changePlus7to8(Contact.cleanPhoneNumber(st.typedata));
        }

        Contact avalaibleContact = null;

        try {
            List<Contact> priorityContacts = new ArrayList<>();

            for (int i = 0; i < Constants.cl.size(); i++) {

                Contact contact = Constants.cl.get(i);
                int contactSuitable = 0;

                // The name counts only when displayName is non-empty and equals getIOF or getFIO
                // exactly, case included.
                if ((!fio.equals(""))
                        && ((contact.getIOF().equals(fio) || contact.getFIO().equals(fio)))) {
                    contactSuitable += 40; //40
                }
                if ((!contact.organization.trim().equals(""))
                        && (!_contact.organization.trim().equals(""))
                        && (contact.organization.trim().equalsIgnoreCase(_contact.organization.trim()))) {
                    contactSuitable += 5; //45
                }
                if ((!contact.department.trim().equals(""))
                        && (!_contact.department.trim().equals(""))
                        && (contact.department.trim().equalsIgnoreCase(_contact.department.trim()))) {
                    contactSuitable += 10; //55
                }
                if ((!contact.position.trim().equals(""))
                        && (!_contact.position.trim().equals(""))
                        && (contact.position.trim().equalsIgnoreCase(_contact.position.trim()))) {
                    contactSuitable += 15; //70
                }

                // Events match only when both type and data are equal, trimmed and ignoring case;
                // the first match adds 20 and ends the scan.
                boolean exitLabelPoint1 = false;
                for (TypeStruct ts2 : _contact.events) {
                    for (TypeStruct ts : contact.events) {
                        if ((ts2.type.trim().equalsIgnoreCase(ts.type.trim()))
                                && (ts2.typedata.trim().equalsIgnoreCase(ts.typedata.trim()))) {
                            exitLabelPoint1 = true;
                            break;
                        }
                    }
                    if (exitLabelPoint1) {
                        contactSuitable += 20; //90
                        break;
                    }
                }

                boolean exitLabelPoint2 = false;
                for (TypeStruct ts3 : stPhones) {
                    TypeStruct ts2 = ts3;
                    for (TypeStruct ts : contact.phones) {
                        if ((ts2.typedata.equals(Contact.changePlus7to8(Contact.cleanPhoneNumber(ts.typedata))))) {
                            exitLabelPoint2 = true;
                            break;
                        }
                    }
                    if (exitLabelPoint2) {
                        contactSuitable += 40; //130
                        break;
                    }
                }

                boolean exitLabelPoint3 = false;
                for (TypeStruct ts2 : _contact.emails) {
                    for (TypeStruct ts : contact.emails) {
                        if ((ts2.typedata.trim().equalsIgnoreCase(ts.typedata.trim()))) {
                            exitLabelPoint3 = true;
                            break;
                        }
                    }
                    if (exitLabelPoint3) {
                        contactSuitable += 20; //150
                        break;
                    }
                }

                boolean exitLabelPoint4 = false;
                for (TypeStruct ts2 : _contact.websites) {
                    for (TypeStruct ts : contact.websites) {
                        if ((ts2.typedata.trim().equalsIgnoreCase(ts.typedata.trim()))) {
                            exitLabelPoint4 = true;
                            break;
                        }
                    }
                    if (exitLabelPoint4) {
                        contactSuitable += 10; //160
                        break;
                    }
                }

                // Postal addresses are compared as PostalAddress objects, each stored TypeStruct
                // being wrapped before equals is called.
                boolean exitLabelPoint5 = false;
                for (PostalAddress ts2 : _contact.postaddrs) {
                    for (TypeStruct ts3 : contact.postaddrs) {
                        PostalAddress ts = new PostalAddress(ts3);
                        if (ts2.equals(ts)) {
                            exitLabelPoint5 = true;
                            break;
                        }
                    }
                    if (exitLabelPoint5) {
                        contactSuitable += 10; //170
                        break;
                    }
                }

                if ((!contact.comments.trim().equals(""))
                        && (!_contact.comments.trim().equals(""))
                        && (contact.comments.trim().equalsIgnoreCase(_contact.comments.trim()))) {
                    contactSuitable += 10; //180
                }

                // Acceptance depends on the name: without a displayName a score above 5 suffices,
                // so an organisation match alone (5) is rejected but organisation plus department
                // (15) passes; with a displayName at least 40 is needed, met by a name or a phone
                // match alone. The score is written into intVar1 of the cached contact itself.
                if (fio.equals("")) {
                    if (contactSuitable > 5) {
                        contact.intVar1 = contactSuitable;
                        priorityContacts.add(contact);
                    }
                } else {
                    if (contactSuitable >= 40) {
                        contact.intVar1 = contactSuitable;
                        priorityContacts.add(contact);
                    }
                }
            }

            if (priorityContacts.size() > 0) {
                if (priorityContacts.size() == 1) {
                    avalaibleContact = priorityContacts.get(0);
                } else {
                    // Sorted ascending by score and then reversed, so the highest comes first; as
                    // the sort is stable, tied contacts end up in reverse cache order and the last
                    // tied one in Constants.cl wins.
                    Collections.sort(priorityContacts, (c1, c2) -> Integer.compare(c1.intVar1, c2.intVar1));
                    Collections.reverse(priorityContacts);
                    avalaibleContact = priorityContacts.get(0);
                }
                priorityContacts.clear();
            } else {
                avalaibleContact = null;
            }

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "findContact", "2", ex.getMessage(), ex);
        }

        return avalaibleContact;
    }

    /**
     * Tells whether a cached group has exactly this name after trimming the argument, case
     * included; a blank name gives false. Constants.gl must be loaded.
     */
    public boolean isGroupExists(String name){
        boolean res = false;

        name = name.trim();
        if(!name.equals("")){
            for (Group g : Constants.gl) {
                if(g.name.equals(name)){
                    res = true;
                    break;
                }
            }
        }

        return res;
    }


    /**
     * Looks the contact up by uniqId in the cache and converts it; an unknown uniqId gives [false,
     * null].
     */
    public Object[] transformContactToGroup(String contactUniqId, String uniqIdNewParentGroup){
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();

        res[0] = true;
        res[1] = null;

        List<Contact> list = getContactList_Glob(new String[]{"uniqId"}, new String[]{contactUniqId}, null, null);
        if((list == null) || (list.size() == 0)){
            res[0] = false;
            return res;
        }else{
            res = transformContactToGroup(list.get(0), uniqIdNewParentGroup);
        }

        return res;
    }

    /**
     * Replaces a contact with a group that keeps its uniqId and creation date. The group's name is
     * getFIO; a custom field labelled with the city title becomes the city (the last such wins),
     * and organisation, department and position become custom fields appended after the rest.
     * Events, phones, emails, websites and addresses are handed over as the same list objects. The
     * group gets the single parent uniqIdNewParentGroup. A contact for which isFIOexist is false
     * is refused with false.
     */
    public Object[] transformContactToGroup(Contact contact, String uniqIdNewParentGroup){
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();
        res[0] = true;
        res[1] = null;

        if(!contact.isFIOexist()) {
            res[0] = false;
            return res;
        }

        File newPhotoFileBig = null;
        File newPhotoFileLittle = null;

        try {
            Group newGroup = new Group();

            newGroup.parentGrpUniqId = uniqIdNewParentGroup;
            newGroup.uniqId = contact.uniqId;
            newGroup.dateCreate = contact.dateCreate;
            newGroup.dateEdit = DateTimeWork.dateToMillisec(new Date());

            newGroup.arch = contact.arch;
            newGroup.favorite = contact.favorite;

            // Photos are copied, not moved, to "g_" names: deleting the contact afterwards removes
            // its own files, and if the group insert fails only the copies are removed.
            if(!contact.photoFileBig.equals("")) {
                String _pfb = "g_" + contact.uniqId;
                String _pfl = "g_" + contact.uniqId + "_l";

                String _fullphotopath = Constants.imgFileDir(_context);

                File oldfileb = new File(_fullphotopath + contact.photoFileBig);
                File oldfilel = new File(_fullphotopath + contact.photoFileLittle);

                File newfileb = new File(_fullphotopath + _pfb);
                File newfilel = new File(_fullphotopath + _pfl);

                FileWork.copy(oldfileb, newfileb);
                FileWork.copy(oldfilel, newfilel);

                newPhotoFileBig = newfileb;
                newPhotoFileLittle = newfilel;

                newGroup.photoFileBig = _pfb;
                newGroup.photoFileLittle = _pfl;
                newGroup.photoMimeType = contact.photoMimeType;
            }

            newGroup.name = contact.getFIO();
            newGroup.events = contact.events;

            ArrayList<TypeStruct> _listCustomFields = new ArrayList<>();
            for (TypeStruct cs : contact.customFields) {
                if(cs.type.equals(_context.getResources().getString(R.string.fieldCityTitle))) {
                    newGroup.city = cs.typedata;
                }else{
                    _listCustomFields.add(cs);
                }
            }

            newGroup.phones = contact.phones;
            newGroup.emails = contact.emails;
            newGroup.websites = contact.websites;
            newGroup.postaddrs = contact.postaddrs;
            newGroup.comments = contact.comments;
            newGroup.customFields = _listCustomFields;
            newGroup.phoneDefault = contact.phoneDefault;
            newGroup.emailDefault = contact.emailDefault;

            if(!contact.organization.equals("")) {
                TypeStruct t1 = new TypeStruct();
                t1.type = _context.getResources().getString(R.string.fieldOrganizationTitle);
                t1.typedata = contact.organization;
                newGroup.customFields.add(t1);
            }
            if(!contact.department.equals("")) {
                TypeStruct t2 = new TypeStruct();
                t2.type = _context.getResources().getString(R.string.fieldDepartmentTitle);
                t2.typedata = contact.department;
                newGroup.customFields.add(t2);
            }
            if(!contact.position.equals("")) {
                TypeStruct t3 = new TypeStruct();
                t3.type = _context.getResources().getString(R.string.fieldPositionTitle);
                t3.typedata = contact.position;
                newGroup.customFields.add(t3);
            }

            // The group is inserted first; on -1 the copied photos are removed and the contact
            // stays as it was.
            long _newIdDb = insertNewGroupWithGlobal(newGroup);
            if(_newIdDb == -1){
                res[0] = false;
                if(!contact.photoFileBig.equals("")) {
                    if(newPhotoFileBig != null)
                        newPhotoFileBig.delete();
                    if(newPhotoFileLittle != null)
                        newPhotoFileLittle.delete();
                }
            }else{
                //Если контакт удалить не удалось, остаются и группа, и контакт
                Object[] resDelContact = deleteContact_Uniq(contact);

                if((boolean)resDelContact[0]) {

                    // Index 1 receives the deleted contact when deleteContact_Uniq returned one,
                    // that is when PhoneContactsWork.isAsyncCopyEnabled was true.
                    if(resDelContact[1] != null) res[1] = resDelContact[1];

                }
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "transformContactToGroup", "3", ex.getMessage(), ex);
            res[0] = false;
        }

        return res;
    }

    /**
     * Replaces a group with a contact that keeps its uniqId and creation date and has the single
     * parent uniqIdNewParentGroup. Custom fields labelled with the organisation, department or
     * position titles fill those fields, the city becomes a custom field, and the lists are handed
     * over as the same objects. After the insert the old group's children are moved to
     * uniqIdNewParentGroup and the group is deleted. Returns [Boolean, Contact] with the new
     * cached contact in index 1.
     */
    public Object[] transformGroupToContact(String groupUniqId, String uniqIdNewParentGroup){
        Object[] res = new Object[2];
        res[0] = new Object();
        res[1] = new Object();
        res[0] = true;
        res[1] = null;

        File newPhotoFileBig = null;
        File newPhotoFileLittle = null;

        try {
            List<Group> list = getGroupList_Glob(new String[]{"uniqId"}, new String[]{groupUniqId}, null, null);
            if ((list == null) || (list.size() == 0)) {
                res[0] = false;
                return res; //Группы не существует
            } else {
                Group group_n = list.get(0);

                Contact contact_n = new Contact();

                TypeStruct pgrp = new TypeStruct();
                pgrp.typedata = uniqIdNewParentGroup;
                contact_n.parentGrpUniqIds.clear();
                contact_n.parentGrpUniqIds.add(pgrp);

                contact_n.uniqId = group_n.uniqId;
                contact_n.dateCreate = group_n.dateCreate;
                contact_n.dateEdit = DateTimeWork.dateToMillisec(new Date());

                contact_n.arch = group_n.arch;
                contact_n.favorite = group_n.favorite;

                // Photos are copied to "c_" names before the insert; the group's own files are
                // removed later by deleteGroup_Uniq, and the copies are deleted again if the
                // insert fails.
                if(!group_n.photoFileBig.equals("")) {

                    String _pfb = "c_" + group_n.uniqId;
                    String _pfl = "c_" + group_n.uniqId + "_l";

                    String _fullphotopath = Constants.imgFileDir(_context);

                    File oldfileb = new File(_fullphotopath + group_n.photoFileBig);
                    File oldfilel = new File(_fullphotopath + group_n.photoFileLittle);

                    File newfileb = new File(_fullphotopath + _pfb);
                    File newfilel = new File(_fullphotopath + _pfl);

                    FileWork.copy(oldfileb, newfileb);
                    FileWork.copy(oldfilel, newfilel);

                    newPhotoFileBig = newfileb;
                    newPhotoFileLittle = newfilel;

                    contact_n.photoFileBig = _pfb;
                    contact_n.photoFileLittle = _pfl;
                    contact_n.photoMimeType = group_n.photoMimeType;
                }

                contact_n.events = group_n.events;

                ArrayList<TypeStruct> _listCustomFields = new ArrayList<>();
                for (TypeStruct cs : group_n.customFields) {
                    if(cs.type.equals(_context.getResources().getString(R.string.fieldOrganizationTitle))) {
                        contact_n.organization = cs.typedata;
                    }else if(cs.type.equals(_context.getResources().getString(R.string.fieldDepartmentTitle))) {
                        contact_n.department = cs.typedata;
                    }else if(cs.type.equals(_context.getResources().getString(R.string.fieldPositionTitle))) {
                        contact_n.position = cs.typedata;
                    }else{
                        _listCustomFields.add(cs);
                    }
                }

                // Exactly three words split into last name plus a two-word first name, e.g. "A B
                // C" gives lastName "A" and firstName "B C"; any other count, such as "A B" or "A
                // B C D", keeps the whole original name in firstName.
                String[] temp = group_n.name.trim().split("\\s+");

                if(temp.length == 3){
                    contact_n.lastName = temp[0];
                    contact_n.firstName = temp[1] + " " + temp[2];
                }else{
                    contact_n.firstName = group_n.name;
                }

                contact_n.phones = group_n.phones;
                contact_n.emails = group_n.emails;
                contact_n.websites = group_n.websites;
                contact_n.postaddrs = group_n.postaddrs;
                contact_n.comments = group_n.comments;
                contact_n.customFields = _listCustomFields;
                contact_n.phoneDefault = group_n.phoneDefault;
                contact_n.emailDefault = group_n.emailDefault;

                if(!group_n.city.equals("")) {
                    TypeStruct t1 = new TypeStruct();
                    t1.type = _context.getResources().getString(R.string.fieldCityTitle);
                    t1.typedata = group_n.city;
                    contact_n.customFields.add(t1);
                }


                long _newIdDb = insertNewContactWithGlobal(contact_n);
                if(_newIdDb == -1){
                    res[0] = false;
                    if(!group_n.photoFileBig.equals("")) {
                        if(newPhotoFileBig != null)
                            newPhotoFileBig.delete();
                        if(newPhotoFileLittle != null)
                            newPhotoFileLittle.delete();
                    }
                }else{

                    //Переопределение дочерних групп
                    List<Group> childListGroups = getGroupList_Glob(new String[]{"parentGrpUniqId"},
                            new String[]{group_n.uniqId},
                            null,
                            null);
                    if ((childListGroups == null)) childListGroups = new ArrayList<>();
                    // Subgroups move to uniqIdNewParentGroup, the parent given to the new contact,
                    // and each is saved with its cache entry.
                    for (Group g : childListGroups) {
                        g.parentGrpUniqId = uniqIdNewParentGroup;
                        updateOneGroupWithGlobal(g);
                    }

                    //Переопределение дочерних контактов
                    List<Contact> childListContacts = getContactList_Glob(new String[]{"parentGrpUniqIds"},
                            new String[]{group_n.uniqId},
                            null,
                            null);
                    if ((childListContacts == null)) childListContacts = new ArrayList<>();
                    List<String> _oldParentUIDs = new ArrayList<>();
                    _oldParentUIDs.add(group_n.uniqId);
                    // deleteParentGroups is given only the old group's uniqId and addToParentGroup
                    // the new parent, so a child contact's other parents are left in its list.
                    for (Contact c : childListContacts) {
                        c.deleteParentGroups(_oldParentUIDs);
                        c.addToParentGroup(uniqIdNewParentGroup);
                        updateOneContactWithGlobal(c);
                    }

                    // The group row and its original photo files are removed only after its
                    // children have been moved.
                    deleteGroup_Uniq(group_n.uniqId);

                    // Index 1 is read back from the cache, where insertNewContactWithGlobal put
                    // the new contact.
                    res[1] = Constants.cl_Get_Uniq(contact_n.uniqId);
                }
            }

        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "transformContactToGroup", "3", ex.getMessage(), ex);
            res[0] = false;
        }

        return res;
    }

}
