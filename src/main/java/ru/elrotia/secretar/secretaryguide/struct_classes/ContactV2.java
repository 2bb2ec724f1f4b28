/*
 * A serializable bean whose fields match the columns of the version-2 peoples table in DbHelper,
 * with additionfields included. Each field is read and written only through its plain name_get and
 * name_set pair, and the setters pass any value through, null included, without checks. id and
 * groupid start at -1, the other numbers at 0 and the strings at the empty string.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field changes it, and objects serialized before the change then fail to
 * deserialize.
 */
public class ContactV2 implements Serializable {
    public ContactV2() {
    }

    /**
     * The default is -1, unlike the 0 default of the index fields below.
     */
    private long id = -1;
    private long groupid = -1;
    private String fotofilename = "";
    private String fio = "";
    private long bithday = 0;
    private String organization = "";
    private String position = "";
    private String phones = "";
    private String emails = "";
    /**
     * These hold indexes into the phones and emails strings, and both start at 0.
     */
    private long mainphoneindex = 0;
    private long mainemailindex = 0;
    private String sites = "";
    private String addresses = "";
    private String comments = "";
    private String additionfields = "";
    private String label = "";
    private long var1 = -1; // имя поля важно для сериализации


    public long id_get() {
        return id;
    }

    public void id_set(long value) {
        id = value;
    }


    public long groupid_get() {
        return groupid;
    }

    public void groupid_set(long value) {
        groupid = value;
    }


    public String fotofilename_get() {
        return fotofilename;
    }

    public void fotofilename_set(String value) {
        fotofilename = value;
    }


    public String fio_get() {
        return fio;
    }

    public void fio_set(String value) {
        fio = value;
    }


    public long bithday_get() {
        return bithday;
    }

    public void bithday_set(long value) {
        bithday = value;
    }


    public String organization_get() {
        return organization;
    }

    public void organization_set(String value) {
        organization = value;
    }


    public String position_get() {
        return position;
    }

    public void position_set(String value) {
        position = value;
    }


    public String phones_get() {
        return phones;
    }

    public void phones_set(String value) {
        phones = value;
    }


    public String emails_get() {
        return emails;
    }

    public void emails_set(String value) {
        emails = value;
    }


    public long mainphoneindex_get() {
        return mainphoneindex;
    }

    public void mainphoneindex_set(long value) {
        mainphoneindex = value;
    }


    public long mainemailindex_get() {
        return mainemailindex;
    }

    public void mainemailindex_set(long value) {
        mainemailindex = value;
    }


    public String sites_get() {
        return sites;
    }

    public void sites_set(String value) {
        sites = value;
    }


    public String addresses_get() {
        return addresses;
    }

    public void addresses_set(String value) {
        addresses = value;
    }


    public String comments_get() {
        return comments;
    }

    public void comments_set(String value) {
        comments = value;
    }


    public String additionfields_get() {
        return additionfields;
    }

    public void additionfields_set(String value) {
        additionfields = value;
    }


    public String label_get() {
        return label;
    }

    public void label_set(String value) {
        label = value;
    }


    public long var1_get() {
        return var1;
    }

    public void var1_set(long value) {
        var1 = value;
    }
}
