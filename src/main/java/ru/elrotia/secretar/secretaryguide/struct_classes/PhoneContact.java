/*
 * Serializable container for a contact's names, organization, photo, typed lists, groups and
 * account. Postal addresses here are already parsed PostalAddress objects rather than
 * caret-formatted TypeStruct text. isDataExist tells whether any content field is filled.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;

public class PhoneContact implements Serializable {
    public String uniqId = "";
    public String photo = "";
    public String photol = "";
    public ImageMimeTypes photoMimeType = ImageMimeTypes.PNG;
    public String givenName = "";
    public String familyName = "";
    public String middleName = "";
    public String displayName = "";
    public String organization = "";
    public String department = "";
    public String position = "";
    public ArrayList<TypeStruct> events = new ArrayList<>();
    public ArrayList<TypeStruct> phones = new ArrayList<>();
    public ArrayList<TypeStruct> emails = new ArrayList<>();
    public ArrayList<TypeStruct> websites = new ArrayList<>();
    public ArrayList<PostalAddress> postaddrs = new ArrayList<>();
    public String comments = "";

    public List<PhoneGroup> groups = new ArrayList<>();

    public long id = -1;
    public String accountName = null;
    public String accountType = null;

    public Contact relatedContact;
    public Long dateEdit;

    /**
     * Returns true at the first non-blank photo, displayName, organization, department, position
     * or comments, or the first non-empty list among events, phones, emails, websites and
     * postaddrs. givenName, familyName, middleName, photol and groups are not consulted, so a
     * contact with only a given name reports false.
     */
    public boolean isDataExist() {
        if (!photo.trim().equals("")) {
            return true;
        }
        if (!displayName.trim().equals("")) {
            return true;
        }
        if (!organization.trim().equals("")) {
            return true;
        }
        if (!department.trim().equals("")) {
            return true;
        }
        if (!position.trim().equals("")) {
            return true;
        }
        if (events != null && events.size() > 0) {
            return true;
        }
        if (phones.size() > 0) {
            return true;
        }
        if (emails.size() > 0) {
            return true;
        }
        if (websites.size() > 0) {
            return true;
        }
        if (postaddrs.size() > 0) {
            return true;
        }
        if (!comments.trim().equals("")) {
            return true;
        }
        return false;
    }
}
