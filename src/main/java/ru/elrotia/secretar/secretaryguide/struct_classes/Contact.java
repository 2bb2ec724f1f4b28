/*
 * Holds one address-book contact (names, job data, group membership and the contact lists
 * inherited from MainContact) along with the logic to compare, merge and label contacts. Group
 * membership lives in two parallel lists, parentGrpUniqIds and sortNums, and every method here
 * that adds or removes entries changes both lists at the same index. isDuplicateOf scores how
 * alike two contacts are, and addDataFrom folds one contact's data into another. When merging,
 * addDataFrom caps groups and events at 7 entries, other lists at 16 and comments at 1000
 * characters. calculateFioData must be called to refresh the fallback label that getFIO and getIOF
 * return when both names are blank, and the IDataForAdapters getters hand out the live lists.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import ru.elrotia.secretar.secretaryguide.MyApp;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

/**
 * Phones, emails, websites, postal addresses, events, custom fields, comments, photo fields, ids
 * and dates are not declared here but used as inherited fields; this class adds names, job data
 * and group membership.
 */
public class Contact extends MainContact implements Serializable, IDataForAdapters {

    /**
     * Ids of the groups the contact is in. Index i pairs with sortNums at index i, so both lists
     * must be changed together.
     */
    public ArrayList<TypeStruct> parentGrpUniqIds   = new ArrayList<>();

    public String  firstName            = "";                      // Имя
    public String  lastName             = "";                      // Фамилия
    public String  organization         = "";
    public String  department           = "";
    public String  position             = "";

    /**
     * Per-group sort values parallel to parentGrpUniqIds; every entry added in this class gets the
     * placeholder "-1".
     */
    public ArrayList<TypeStruct> sortNums    = new ArrayList<>();
    /**
     * Copied by getClone and printed by toString, but left out of equals and hashCode.
     */
    public int intVar1     = 0;

    /**
     * Only calculateFioData and getClone write it. It stays as it was until calculateFioData runs
     * again, and it takes no part in equals or hashCode.
     */
    private String fioData = "";                                   // краткое описание при отсутствии ФИО, см. calculateFioData()

    /**
     * Starts with one group entry of "-1" and one sort entry. The same TypeStruct instance goes
     * into both lists, so changing its typedata through one list also shows in the other.
     */
    public Contact() {
        super();

        TypeStruct tStruct = new TypeStruct();
        tStruct.typedata = "-1";
        parentGrpUniqIds.add(tStruct);
        sortNums.add(tStruct);
    }

    /**
     * True when isMainDataExist is true or any custom field has non-blank text; custom fields are
     * the only data checked here beyond isMainDataExist.
     */
    public boolean isDataExist() {
        if (isMainDataExist()) return true;
        for (TypeStruct ts : customFields)
            if (!ts.typedata.trim().equals("")) return true;
        return false;
    }

    /**
     * Stops at the first non-blank item, checked in this order: names, job fields, events, phones,
     * emails, websites, postal addresses, then comments. Events count by their type text rather
     * than typedata. Postal addresses are judged by PostalAddress.isPostalAddressEmpty.
     */
    public boolean isMainDataExist() {
        if (!firstName.  trim().equals("")) return true;
        if (!lastName.  trim().equals("")) return true;
        if (!organization.trim().equals("")) return true;
        if (!department.trim().equals("")) return true;
        if (!position.  trim().equals("")) return true;
        for (TypeStruct ts : events)
            if (!ts.type.trim().equals("")) return true;
        for (TypeStruct ts : phones)
            if (!ts.typedata.trim().equals("")) return true;
        for (TypeStruct ts : emails)
            if (!ts.typedata.trim().equals("")) return true;
        for (TypeStruct ts : websites)
            if (!ts.typedata.trim().equals("")) return true;
        for (TypeStruct ts : postaddrs) {
            PostalAddress pa = new PostalAddress(ts);
            if (!pa.isPostalAddressEmpty()) return true;
        }
        return !comments.trim().equals("");
    }

    /**
     * As a side effect, null names are replaced with empty strings, so later string calls on them
     * in this class do not hit null. A name made only of spaces counts as absent.
     */
    public boolean isFIOexist() {
        if (firstName == null) firstName = "";
        if (lastName  == null) lastName  = "";
        return !(lastName.trim() + firstName.trim()).trim().equals("");
    }

    // Оценка схожести с другим контактом в баллах; 100 - тот же контакт
    public int isDuplicateOf(Contact contact) {
        // A shared uniqId returns 100 at once, whatever the other data says. Otherwise the score
        // is summed from independent sections and can be negative.
        if (uniqId.equals(contact.uniqId)) return 100;
        int grade = 0;
        boolean fioEx = false, fioCom = false;

        // The name check runs only when both contacts have a real name, and the first matching
        // tier wins. An exact match gives +40. A case-insensitive match, or a match after
        // prepareForCompare letter folding, gives +30. One name containing the other, plain or
        // folded, gives +20, and a mismatch costs 10. fioEx then lowers the weight of later job,
        // phone and email matches.
        if (isFIOexist() && contact.isFIOexist()) {
            fioEx = true;
            if (getFIO().equals(contact.getFIO())) {
                fioCom = true;
                grade += 40;
            } else if (getFIO().equalsIgnoreCase(contact.getFIO())) {
                fioCom = true;
                grade += 30;
            } else if (prepareForCompare(getFIO().toLowerCase(Locale.ROOT)).equals(prepareForCompare(contact.getFIO().toLowerCase(Locale.ROOT)))) {
                fioCom = true;
                grade += 30;
            } else if (getFIO().toLowerCase(Locale.ROOT).contains(contact.getFIO().toLowerCase(Locale.ROOT))) {
                fioCom = true;
                grade += 20;
            } else if (contact.getFIO().toLowerCase(Locale.ROOT).contains(getFIO().toLowerCase(Locale.ROOT))) {
                fioCom = true;
                grade += 20;
            } else if (prepareForCompare(getFIO().toLowerCase(Locale.ROOT)).contains(prepareForCompare(contact.getFIO().toLowerCase(Locale.ROOT)))) {
                fioCom = true;
                grade += 20;
            } else if (prepareForCompare(contact.getFIO().toLowerCase(Locale.ROOT)).contains(prepareForCompare(getFIO().toLowerCase(Locale.ROOT)))) {
                fioCom = true;
                grade += 20;
            } else
                grade -= 10;
        }

        // Job fields score only when at least one side is non-blank and both match ignoring case,
        // or match after prepareForCompare. Organization and department each give 10 with names
        // present (15 without), and position gives 20 (30 without). One blank side against a
        // filled one earns nothing.
        boolean orgEx = !organization.equals("") || !contact.organization.equals("");
        if (!organization.trim().equals("") || !contact.organization.trim().equals("")) {
            if (organization.equalsIgnoreCase(contact.organization)) {
                if (fioEx) grade += 10;
                else       grade += 15;
            } else if (prepareForCompare(organization.toLowerCase(Locale.ROOT)).equals(prepareForCompare(contact.organization.toLowerCase(Locale.ROOT)))) {
                if (fioEx) grade += 10;
                else       grade += 15;
            }
        }

        boolean depEx = !department.equals("") || !contact.department.equals("");
        if (!department.trim().equals("") || !contact.department.trim().equals("")) {
            if (department.equalsIgnoreCase(contact.department)) {
                if (fioEx) grade += 10;
                else       grade += 15;
            } else if (prepareForCompare(department.toLowerCase(Locale.ROOT)).equals(prepareForCompare(contact.department.toLowerCase(Locale.ROOT)))) {
                if (fioEx) grade += 10;
                else       grade += 15;
            }
        }

        boolean posEx = !position.equals("") || !contact.position.equals("");
        if (!position.trim().equals("") || !contact.position.trim().equals("")) {
            if (position.equalsIgnoreCase(contact.position)) {
                if (fioEx) grade += 20;
                else       grade += 30;
            } else if (prepareForCompare(position.toLowerCase(Locale.ROOT)).equals(prepareForCompare(contact.position.toLowerCase(Locale.ROOT)))) {
                if (fioEx) grade += 20;
                else       grade += 30;
            }
        }

        // ни в одном из контактов нет организации, отдела и должности
        boolean noJobData = !orgEx && !depEx && !posEx;

        // Both sides pass through cleanPhoneNumber and change8toPlus7 before comparing, and blank
        // entries are skipped. The first matching pair adds 40 (50 without names) and both loops
        // stop, so several shared numbers still count once.
        boolean phoneEx = false, phoneCom = false;
        if (!phones.isEmpty() && !contact.phones.isEmpty()) {
            for (TypeStruct tsDstP : phones) {
                if (!tsDstP.typedata.trim().equals("")) {
                    phoneEx = true;
                    String dstPhone = tsDstP.typedata;
                    for (TypeStruct tsSrcP : contact.phones) {
                        if (tsSrcP.typedata.trim().equals("")) continue;
                        String srcPhone = tsSrcP.typedata;
                        if (change8toPlus7(cleanPhoneNumber(dstPhone)).equals(change8toPlus7(cleanPhoneNumber(srcPhone)))) {
                            phoneCom = true;
                            if (fioEx) grade += 40;
                            else       grade += 50;
                            break;
                        }
                    }
                    if (phoneCom) break;
                }
            }
            // Phones that never match cost 10 only when neither contact has job data. A phone
            // match without a name match earns a 10 bonus.
            if (phoneEx && !phoneCom && noJobData)
                    grade -= 10;
            if (!fioCom && phoneCom) grade += 10;
        }

        // When neither contact has any phone, the score rises by 40 or 50, the same as a phone
        // match. phonesExist then turns false, which changes the email and final penalties.
        boolean phonesExist = true;
        if (phones.isEmpty() && contact.phones.isEmpty()) {
            phonesExist = false;
            if (fioEx) grade += 40;
            else       grade += 50;
        }

        // Emails match ignoring case, with the same first-match-only rule and the same weights as
        // phones.
        boolean emailEx = false, emailCom = false;
        if (!emails.isEmpty() && !contact.emails.isEmpty()) {
            for (TypeStruct tsDstE : emails) {
                if (!tsDstE.typedata.trim().equals("")) {
                    emailEx = true;
                    String srcEmail = tsDstE.typedata;
                    for (TypeStruct tsSrcE : contact.emails) {
                        if (tsSrcE.typedata.trim().equals("")) continue;
                        String dstEmail = tsSrcE.typedata;
                        if (srcEmail.equalsIgnoreCase(dstEmail)) {
                            emailCom = true;
                            if (fioEx) grade += 40;
                            else       grade += 50;
                            break;
                        }
                    }
                    if (emailCom) break;
                }
            }
            // The email mismatch penalty applies only when there is no job data and neither
            // contact has phones.
            if (emailEx && !emailCom && noJobData && !phonesExist)
                    grade -= 10;
            if (!fioCom && emailCom) grade += 10;
        }
        boolean emailsExist = !(emails.isEmpty() && contact.emails.isEmpty());

        // Final penalty when no job data exists but some phone or email list is non-empty.
        // Example: identical names (+40), one shared phone (+40), no job data and no emails gives
        // 40 + 40 − 10 = 70.
        if (noJobData && (phonesExist || emailsExist)) grade -= 10;

        return grade;
    }

    /**
     * Replaces all membership with a single group whose sort value is "-1". New lists are assigned
     * rather than the old ones cleared, so any earlier reference to the old lists keeps its
     * contents.
     */
    public void moveToParentGroupUniqId(String parentGroupUniqId) {
        parentGrpUniqIds = new ArrayList<>();
        sortNums = new ArrayList<>();
        TypeStruct tStruct = new TypeStruct();
        tStruct.typedata = parentGroupUniqId;
        parentGrpUniqIds.add(tStruct);
        tStruct = new TypeStruct();
        tStruct.typedata = "-1";
        sortNums.add(tStruct);
    }

    /**
     * Matching indexes are collected first and removed from the highest down, so earlier removals
     * do not shift indexes still pending. i is an int, so remove drops entries by position in both
     * parallel lists. Example: groups [a, b, a] with ["a"] give indexes [0, 2], removed as 2 then
     * 0.
     */
    public void deleteParentGroups(List<String> parentGroupsUniqIds) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < parentGrpUniqIds.size(); i++)
            if (parentGroupsUniqIds.contains(parentGrpUniqIds.get(i).typedata))
                ids.add(i);
        Collections.reverse(ids);
        for (int i : ids) {
            parentGrpUniqIds.remove(i);
            sortNums.remove(i);
        }
    }

    public boolean isParentGroupExist(String parentGroupUniqIdCheck) {
        for (TypeStruct tStruct : parentGrpUniqIds)
            if (tStruct.typedata.equals(parentGroupUniqIdCheck)) return true;
        return false;
    }

    /**
     * Does nothing when the group is already present or the contact is already in 7 groups.
     * Otherwise the group is appended with a "-1" sort value.
     */
    public void addToParentGroup(String parentGroupUniqIdNew) {
        for (TypeStruct tStruct : parentGrpUniqIds)
            if (tStruct.typedata.equals(parentGroupUniqIdNew)) return;
        if (parentGrpUniqIds.size() >= 7) return;
        TypeStruct tStruct = new TypeStruct();
        tStruct.typedata = parentGroupUniqIdNew;
        parentGrpUniqIds.add(tStruct);
        tStruct = new TypeStruct();
        tStruct.typedata = "-1";
        sortNums.add(tStruct);
    }

    /**
     * When several "-1" group entries exist, keeps only the one with the lowest index and removes
     * the rest along with their sort values.
     */
    public void cleanUnwantedParentsGroups() {
        if (parentGrpUniqIds.size() < 2) return;
        // Проверка на дублей "-1" и их удаление если есть
        List<Integer> remInt = new ArrayList<>();
        for (int j = 0; j < parentGrpUniqIds.size(); j++) {
           if (parentGrpUniqIds.get(j).typedata.equals("-1")) remInt.add(j);
        }
        if (remInt.size() <= 1) return;
        try {
            // After reversal the last element is the lowest index, which the loop skips while
            // removing the others from the top down. Example: "-1" at [0, 2, 3] becomes [3, 2, 0],
            // so 3 and 2 are removed and 0 stays. The (int) casts select remove by index rather
            // than remove by object.
            Collections.reverse(remInt);

            for (int j = 0; j < remInt.size(); j++) {
                if (j != remInt.size()-1) {
                    parentGrpUniqIds.remove((int) remInt.get(j));
                    sortNums.remove((int) remInt.get(j));
                }
            }
        } catch (Exception e) {
            // Any exception is logged through DLog, and the lists stay as far as the loop got.
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "cleanUnwantedParentsGroups", "1", e.getMessage(), e);
        }
    }

    /**
     * Static helper that strips brackets, dashes and spaces, then turns *, #, comma and semicolon
     * into spaces, so text after those signs stays split from the digits before. Example: "+7
     * (495) 123-45-67,89" gives "+74951234567 89". Blank input returns "".
     */
    public static String cleanPhoneNumForSearch(String phone) {
        phone = phone.trim();
        if (!phone.equals("")) {
            phone = phone.replace("(", "");
            phone = phone.replace(")", "");
            phone = phone.replace("-", "");
            phone = phone.replace(" ", "");
            phone = phone.replace("*", " ");
            phone = phone.replace("#", " ");
            phone = phone.replace(",", " ");
            phone = phone.replace(";", " ");
            return phone;
        } else
            return "";
    }

    /**
     * Puts the surname first, and trim drops the gap when one of the names is empty. With no name
     * it returns fioData, which is empty or out of date if calculateFioData was not run after
     * edits.
     */
    public String getFIO() {
        return isFIOexist() ? (lastName + " " + firstName).trim() : fioData;
    }

    /**
     * Same as getFIO, but with the given name first.
     */
    public String getIOF() {
        return isFIOexist() ? (firstName + " " + lastName).trim() : fioData;
    }

    /**
     * Returns "" when there is no name or all job fields are empty. Otherwise joins the non-empty
     * organization, department and position with ", ". Example: organization "", department
     * "Sales", position "Head" gives "Sales, Head".
     */
    public String getInfo() {
        if (!isFIOexist()) return "";
        if (organization.equals("") && department.equals("") && position.equals("")) return "";
        String fio = organization;
        if (!fio.equals("")) {
            if (!department.equals("")) fio += ", " + department;
        } else
            fio += department;
        if (!fio.equals("")) {
            if (!position.equals("")) fio += ", " + position;
        } else
            fio += position;
        return fio;
    }

    /**
     * Slot 0 gets the first word of firstName, and slot 2 gets all later words joined by single
     * spaces; slot 1 takes lastName whole. Example: firstName "Anna Maria Luisa" with lastName
     * "Ross" gives ["Anna", "Ross", "Maria Luisa"]. Returns three empty strings when no name
     * exists.
     */
    public String[] getFIOArray() {
        String[] fio = new String[]{"", "", ""};
        if (!isFIOexist()) return fio;
        if (!firstName.equals("")) {
            String[] twoFI = firstName.split("\\s+");
            if (twoFI.length == 2) {
                fio[0] = twoFI[0];
                fio[2] = twoFI[1];
            } else if (twoFI.length == 1) {
                fio[0] = twoFI[0];
            } else {
                for (int i = 0; i < twoFI.length; i++)
                    if (i == 0) {
                        fio[0] = twoFI[i];
                    } else if (i == 1) {
                        fio[2] = twoFI[i];
                    } else {
                        fio[2] += " " + twoFI[i];
                    }
            }
        }
        if (!lastName.equals("")) fio[1] = lastName;
        return fio;
    }

    /**
     * Merges another contact into this one. This contact keeps its ids and dates and only gains
     * data. Items from the source are added as the same TypeStruct objects, not copies.
     */
    public void addDataFrom(Contact contact) {
        // Group ids and their sort values are taken from the same source index, which keeps the
        // lists parallel, up to 7 groups.
        for (int i = 0; i < contact.parentGrpUniqIds.size(); i++) {
            TypeStruct tStruct = contact.parentGrpUniqIds.get(i);
            if (!isParentGroupExist(tStruct.typedata) && parentGrpUniqIds.size() < 7) {
                parentGrpUniqIds.add(tStruct);
                sortNums.add(contact.sortNums.get(i));
            }
            if (parentGrpUniqIds.size() >= 7) break;
        }
        if (favorite == 0) favorite = contact.favorite;
        // The photo is taken only when this contact has none. The source bitmap is saved again
        // under file names built from this contact's uniqId with a "c_" prefix and an "_l" suffix
        // for the small file. An empty or unknown source MIME type falls back to PNG, and the
        // photo fields change only if saving succeeds.
        if (photoFileBig.equals("") && !contact.photoFileBig.equals("")) {
            MyApp context = MyApp.getContext();
            Bitmap bmp = Graphics.getBitmapFromPhotoFile(context, contact.photoFileBig);
            if (bmp != null) {
                String photoFileBig = "c_" + uniqId;
                String photoFileLittle = "c_" + uniqId + "_l";
                ImageMimeTypes photoFormat = contact.photoMimeType.equals("") ?
                        ImageMimeTypes.PNG : ImageMimeTypes.getTypeFromMimeType(contact.photoMimeType);
                if (photoFormat == null) photoFormat = ImageMimeTypes.PNG;
                if (Graphics.savePhotoFiles(context, bmp, photoFileBig, photoFileLittle, "", photoFormat)) {
                    this.photoFileBig = photoFileBig;
                    this.photoFileLittle = photoFileLittle;
                    this.photoMimeType = ImageMimeTypes.getMimeTypeFromType(photoFormat);
                }
            }
        }
        // A name is replaced when the other contact's name differs ignoring case yet contains this
        // one, e.g. "Ivan" becomes "Ivan Petrovich". Because every string contains "", an empty
        // field takes any non-empty value from the other contact.
        if (!firstName.toLowerCase(Locale.ROOT).equals(contact.firstName.toLowerCase(Locale.ROOT)) &&
             contact.firstName.toLowerCase(Locale.ROOT).contains(firstName.toLowerCase(Locale.ROOT))) firstName = contact.firstName;
        if (!lastName.toLowerCase(Locale.ROOT).equals(contact.lastName.toLowerCase(Locale.ROOT)) &&
             contact.lastName.toLowerCase(Locale.ROOT).contains(lastName.toLowerCase(Locale.ROOT))) lastName = contact.lastName;

        // Events are deduplicated by exact typedata and capped at 7.
        for (int i = 0; i < contact.events.size(); i++) {
            TypeStruct srcTs = contact.events.get(i);
            boolean isFound = false;
            for (TypeStruct tS : this.events) {
                if (srcTs.typedata.equals(tS.typedata)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                if (events.size() < 7) this.events.add(srcTs);
            }
            if (events.size() >= 7) break;
        }

        // Job fields follow the same contain-and-replace rule as the names.
        if (!organization.toLowerCase(Locale.ROOT).equals(contact.organization.toLowerCase(Locale.ROOT)) &&
             contact.organization.toLowerCase(Locale.ROOT).contains(organization.toLowerCase(Locale.ROOT))) organization = contact.organization;
        if (!department.toLowerCase(Locale.ROOT).equals(contact.department.toLowerCase(Locale.ROOT)) &&
             contact.department.toLowerCase(Locale.ROOT).contains(department.toLowerCase(Locale.ROOT))) department = contact.department;
        if (!position.toLowerCase(Locale.ROOT).equals(contact.position.toLowerCase(Locale.ROOT)) &&
             contact.position.toLowerCase(Locale.ROOT).contains(position.toLowerCase(Locale.ROOT))) position = contact.position;

        // Phones are compared after the same normalization isDuplicateOf uses, so numbers that
        // normalize alike are kept once; this list is capped at 16.
        for (int i = 0; i < contact.phones.size(); i++) {
            TypeStruct srcTs = contact.phones.get(i);
            if (srcTs.typedata.equals("")) continue;
            String numPhoneSrc = change8toPlus7(cleanPhoneNumber(srcTs.typedata));
            boolean isFound = false;
            for (TypeStruct tS : this.phones) {
                String numPhone = change8toPlus7(cleanPhoneNumber(tS.typedata));
                if (numPhoneSrc.equals(numPhone)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                if (phones.size() < 16) this.phones.add(srcTs);
            }
            if (phones.size() >= 16) break;
        }

        // Emails, websites and custom fields use exact string matching, skip empty entries and
        // stop at 16.
        for (int i = 0; i < contact.emails.size(); i++) {
            TypeStruct srcTs = contact.emails.get(i);
            if (srcTs.typedata.equals("")) continue;
            boolean isFound = false;
            for (TypeStruct tS : this.emails) {
                if (srcTs.typedata.equals(tS.typedata)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                if (emails.size() < 16) this.emails.add(srcTs);
            }
            if (emails.size() >= 16) break;
        }
        for (int i = 0; i < contact.websites.size(); i++) {
            TypeStruct srcTs = contact.websites.get(i);
            if (srcTs.typedata.equals("")) continue;
            boolean isFound = false;
            for (TypeStruct tS : this.websites) {
                if (srcTs.typedata.equals(tS.typedata)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                if (websites.size() < 16) this.websites.add(srcTs);
            }
            if (websites.size() >= 16) break;
        }
        // Postal addresses that PostalAddress reports as empty are skipped, and the rest are
        // matched on raw typedata ignoring case.
        for (int i = 0; i < contact.postaddrs.size(); i++) {
            TypeStruct srcTs = contact.postaddrs.get(i);
            PostalAddress pa = new PostalAddress(srcTs);
            if (pa.isPostalAddressEmpty()) continue;
            boolean isFound = false;
            for (TypeStruct tS : this.postaddrs) {
                if (srcTs.typedata.toLowerCase(Locale.ROOT).equals(tS.typedata.toLowerCase(Locale.ROOT))) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                if (postaddrs.size() < 16) this.postaddrs.add(srcTs);
            }
            if (postaddrs.size() >= 16) break;
        }

        // Comments are joined with a space and cut to their first 1000 characters. A null on
        // either side is turned into "" first, which also writes to the source contact.
        if (comments == null) comments = "";
        if (contact.comments == null) contact.comments = "";
        if (!contact.comments.equals("")) comments += " " + contact.comments;
        comments = comments.trim();
        if (comments.length() > 1000) comments = comments.substring(0, 1000);

        for (int i = 0; i < contact.customFields.size(); i++) {
            TypeStruct srcTs = contact.customFields.get(i);
            if (srcTs.typedata.equals("")) continue;
            boolean isFound = false;
            for (TypeStruct tS : this.customFields) {
                if (srcTs.typedata.equals(tS.typedata)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                if (customFields.size() < 16) this.customFields.add(srcTs);
            }
            if (customFields.size() >= 16) break;
        }
    }

    /**
     * Builds the label used when both names are blank. Pieces are added in order: organization,
     * department, position, comments, then the first non-blank custom field, event type, phone,
     * email, website and postal address. A piece is added only while the label is under 30
     * characters, and a label over 30 is cut to 28 characters plus "..". Example: a 25-character
     * organization plus department "Sales" gives 32 characters, cut to 30 with nothing more added.
     */
    public void calculateFioData() {
        fioData = "";
        // With a name present the label stays empty, because getFIO and getIOF then use the names
        // instead.
        if (isFIOexist()) return;
        if (!organization.trim().equals("")) fioData = organization;
        if (!department.trim().equals("") && fioData.length() < 30) {
            if (fioData.equals(""))
                fioData = department;
            else
                fioData = fioData + ", " + department;
        }
        if (!position.trim().equals("") && fioData.length() < 30) {
            if (fioData.equals(""))
                fioData = position;
            else
                fioData = fioData + ", " + position;
        }
        // Each checkpoint returns after cutting, so later sources are not read once the limit is
        // passed. A label of exactly 30 is kept uncut but blocks any further additions.
        if (fioData.length() > 30) {
            fioData = fioData.substring(0, 28) + "..";
            return;
        }

        // Line breaks in comments and custom fields become spaces so the label stays on one line.
        if (!comments.trim().equals("") && fioData.length() < 30) {
            if (fioData.equals(""))
                fioData = comments.replace("\n"," ").trim();
            else
                fioData = fioData + ", " + comments.replace("\n"," ").trim();
        }
        if (fioData.length() > 30) {
            fioData = fioData.substring(0, 28) + "..";
            return;
        }

        for (TypeStruct ts : customFields)
            if (!ts.typedata.trim().equals("") && fioData.length() < 30) {
                if (fioData.equals(""))
                    fioData = ts.typedata.replace("\n"," ").trim();
                else
                    fioData = fioData + ", " + ts.typedata.replace("\n"," ").trim();
                break;
            }
        if (fioData.length() > 30) {
            fioData = fioData.substring(0, 28) + "..";
            return;
        }

        for (TypeStruct ts : events)
            if (!ts.type.trim().equals("") && fioData.length() < 30) {
                if (fioData.equals(""))
                    fioData = ts.type;
                else
                    fioData = fioData + ", " + ts.type;
                break;
            }
        if (fioData.length() > 30) {
            fioData = fioData.substring(0, 28) + "..";
            return;
        }

        for (TypeStruct ts : phones)
            if (!ts.typedata.trim().equals("") && fioData.length() < 30) {
                if (fioData.equals(""))
                    fioData = ts.typedata;
                else
                    fioData = fioData + ", " + ts.typedata;
                break;
            }
        if (fioData.length() > 30) {
            fioData = fioData.substring(0, 28) + "..";
            return;
        }

        for (TypeStruct ts : emails)
            if (!ts.typedata.trim().equals("") && fioData.length() < 30) {
                if (fioData.equals(""))
                    fioData = ts.typedata;
                else
                    fioData = fioData + ", " + ts.typedata;
                break;
            }
        if (fioData.length() > 30) {
            fioData = fioData.substring(0, 28) + "..";
            return;
        }

        for (TypeStruct ts : websites)
            if (!ts.typedata.trim().equals("") && fioData.length() < 30) {
                if (fioData.equals(""))
                    fioData = ts.typedata;
                else
                    fioData = fioData + ", " + ts.typedata;
                break;
            }
        if (fioData.length() > 30) {
            fioData = fioData.substring(0, 28) + "..";
            return;
        }

        // Postal address parts are joined with "," by PostalAddress.
        for (TypeStruct ts : postaddrs) {
            PostalAddress pa = new PostalAddress(ts);
            if (!pa.isPostalAddressEmpty() && fioData.length() < 30) {
                if (fioData.equals(""))
                    fioData = pa.getPostAddressString(",");
                else
                    fioData = fioData + ", " + pa.getPostAddressString(",");
                break;
            }
        }
        if (fioData.length() > 30)
            fioData = fioData.substring(0, 28) + "..";
    }

    /**
     * Lists go through TypeStruct.cloneTypeStructsArray and ts through its own getClone, unlike
     * addDataFrom, which adds source objects directly. fioData is copied too, so the clone needs
     * no calculateFioData call.
     */
    public Contact getClone() {
        Contact result = new Contact();
        result.id              = this.id;

        result.parentGrpUniqIds= TypeStruct.cloneTypeStructsArray(this.parentGrpUniqIds);
        result.uniqId          = this.uniqId;
        result.dateCreate      = this.dateCreate;
        result.dateEdit        = this.dateEdit;
        result.arch            = this.arch;
        result.favorite        = this.favorite;

        result.photoFileBig    = this.photoFileBig;
        result.photoFileLittle = this.photoFileLittle;
        result.photoMimeType   = this.photoMimeType;

        result.firstName       = this.firstName;
        result.lastName        = this.lastName;
        result.events          = TypeStruct.cloneTypeStructsArray(this.events);
        result.organization    = this.organization;
        result.department      = this.department;
        result.position        = this.position;

        result.phones          = TypeStruct.cloneTypeStructsArray(this.phones);
        result.emails          = TypeStruct.cloneTypeStructsArray(this.emails);
        result.websites        = TypeStruct.cloneTypeStructsArray(this.websites);
        result.postaddrs       = TypeStruct.cloneTypeStructsArray(this.postaddrs);
        result.comments        = this.comments;
        result.customFields    = TypeStruct.cloneTypeStructsArray(this.customFields);

        result.sortNums        = TypeStruct.cloneTypeStructsArray(this.sortNums);
        result.phoneDefault    = this.phoneDefault;
        result.emailDefault    = this.emailDefault;
        result.var1            = this.var1;

        result.ts              = this.ts.getClone();
        result.tsArr           = TypeStruct.cloneTypeStructsArray(this.tsArr);
        result.str             = this.str;
        result.str1            = this.str1;
        result.intVar1         = this.intVar1;
        result.fioData         = this.fioData;
        return result;
    }

    /**
     * Folds ё to е, й to и and ъ to ь so that these spelling variants compare equal. Callers
     * lower-case first, so only lower-case letters are handled.
     */
    private String prepareForCompare(String source) {
        return source
               .replace("ё","е")
               .replace("й","и")
               .replace("ъ","ь");
    }

    /**
     * var1, ts, tsArr, str, str1, intVar1 and fioData are ignored here. hashCode uses the same
     * field set, so equal contacts hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Contact contact = (Contact) o;
        return id == contact.id && dateCreate == contact.dateCreate && dateEdit == contact.dateEdit && arch == contact.arch && favorite == contact.favorite && phoneDefault == contact.phoneDefault && emailDefault == contact.emailDefault && parentGrpUniqIds.equals(contact.parentGrpUniqIds) && uniqId.equals(contact.uniqId) && photoFileBig.equals(contact.photoFileBig) && photoFileLittle.equals(contact.photoFileLittle) && photoMimeType.equals(contact.photoMimeType) && firstName.equals(contact.firstName) && lastName.equals(contact.lastName) && events.equals(contact.events) && organization.equals(contact.organization) && department.equals(contact.department) && position.equals(contact.position) && phones.equals(contact.phones) && emails.equals(contact.emails) && websites.equals(contact.websites) && postaddrs.equals(contact.postaddrs) && comments.equals(contact.comments) && customFields.equals(contact.customFields) && sortNums.equals(contact.sortNums);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parentGrpUniqIds, uniqId, dateCreate, dateEdit, arch, favorite, photoFileBig, photoFileLittle, photoMimeType, firstName, lastName, events, organization, department, position, phones, emails, websites, postaddrs, comments, customFields, sortNums, phoneDefault, emailDefault);
    }

    @Override
    public String toString() {
        // Multi-line dump with dates formatted as dd.MM.yyyy through DateTimeWork; it also prints
        // fioData and the helper fields that equals ignores.
        return "Contact{\n" +
                "     parentGrpUniqIds=" + parentGrpUniqIds + "\n" +
                "     id=" + id + "\n" +
                "     uniqId='" + uniqId + "\'\n" +
                "     dateCreate=" + DateTimeWork.millisecToDate(dateCreate, "dd.MM.yyyy") + "\n" +
                "     dateEdit=" + DateTimeWork.millisecToDate(dateEdit, "dd.MM.yyyy") + "\n" +
                "     arch=" + arch + "\n" +
                "     favorite=" + favorite + "\n" +
                "     firstName=\'" + firstName + "\'\n" +
                "     lastName=\'" + lastName + "\'\n" +
                "     fioData=\'" + fioData + "\'\n" +
                "     organization=\'" + organization + "\'\n" +
                "     department=\'" + department + "\'\n" +
                "     position=\'" + position + "\'\n" +
                "     photoFileBig=\'" + photoFileBig + "\'\n" +
                "     photoFileLittle=\'" + photoFileLittle + "\'\n" +
                "     photoMimeType=\'" + photoMimeType + "\'\n" +
                "     events=" + events + "\n" +
                "     phones=" + phones + "\n" +
                "     emails=" + emails + "\n" +
                "     websites=" + websites + "\n" +
                "     postaddrs=" + postaddrs + "\n" +
                "     comments=\'" + comments + "\'\n" +
                "     customFields=" + customFields + "\n" +
                "     phoneDefault=" + phoneDefault + "\n" +
                "     emailDefault=" + emailDefault + "\n" +
                "     sortNums=" + sortNums + "\n" +
                "     intVar1=" + intVar1 + "\n" +
                "     var1=" + var1 + "\n" +
                "     ts=" + ts + "\n" +
                "     tsArr=" + tsArr + "\n" +
                "     str=\'" + str + "\'\n" +
                "     str1=\'" + str1 + "\'\n" +
                "}";
    }

    /**
     * The adapter getters return the live lists, not copies, so edits made through them change
     * this contact, including the paired group and sort lists.
     */
    @Override
    public ArrayList<TypeStruct> getParentGrpUniqIds() {
        return parentGrpUniqIds;
    }

    @Override
    public ArrayList<TypeStruct> getSortNums() {
        return sortNums;
    }

    @Override
    public ArrayList<TypeStruct> getPhones() {
        return phones;
    }

    @Override
    public int getDefaultPhone() {
        return phoneDefault;
    }

    @Override
    public void setDefaultPhone(int phoneDefault) {
        this.phoneDefault = phoneDefault;
    }

    @Override
    public ArrayList<TypeStruct> getEmails() {
        return emails;
    }

    @Override
    public int getDefaultEmail() {
        return emailDefault;
    }

    @Override
    public void setDefaultEmail(int emailDefault) {
        this.emailDefault = emailDefault;
    }

    @Override
    public ArrayList<TypeStruct> getPostAddresses() {
        return postaddrs;
    }

    @Override
    public ArrayList<TypeStruct> getWebSites() {
        return websites;
    }

    @Override
    public ArrayList<TypeStruct> getCustomFields() {
        return customFields;
    }
}
