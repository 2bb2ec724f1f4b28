/*
 * Holds one group record as flat fields, each read and written through a paired name_get and
 * name_set accessor with no checks or side effects. Phones, emails, sites, addresses and extra
 * fields are each kept as one string, unlike Group, which keeps them as lists of TypeStruct, so
 * any splitting or joining happens outside this class. No call order is needed; a new object
 * starts with both ids at -1, both main indexes at 0 and every string empty.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

public class GroupV2 {

    /**
     * -1 is what id_get and groupid_get return on a new object until id_set or groupid_set is
     * called.
     */
    private long id = -1L;
    private long groupid = -1L;
    private String fotofilename = "";
    private String name = "";
    private String city = "";
    private String phones = "";
    private String emails = "";
    /**
     * The main phone and email indexes start at 0 and are stored as long, while Group keeps its
     * matching defaults as int.
     */
    private long mainphoneindex = 0;
    private long mainemailindex = 0;
    private String sites = "";
    private String addresses = "";
    private String comments = "";
    private String additionfields = "";
    private String label = "";


    public long id_get() { return id; }
    public void id_set(long id) { this.id = id; }


    public long groupid_get() { return groupid; }
    public void groupid_set(long groupid) { this.groupid = groupid; }

    public String fotofilename_get() { return fotofilename; }
    public void fotofilename_set(String fotofilename) { this.fotofilename = fotofilename; }

    public String name_get() { return name; }
    public void name_set(String name) { this.name = name; }

    public String city_get() { return city; }
    public void city_set(String city) { this.city = city; }

    public String phones_get() { return phones; }
    public void phones_set(String phones) { this.phones = phones; }

    public String emails_get() { return emails; }
    public void emails_set(String emails) { this.emails = emails; }

    public long mainphoneindex_get() { return mainphoneindex; }
    public void mainphoneindex_set(long mainphoneindex) { this.mainphoneindex = mainphoneindex; }

    public long mainemailindex_get() { return mainemailindex; }
    public void mainemailindex_set(long mainemailindex) { this.mainemailindex = mainemailindex; }

    public String sites_get() { return sites; }
    public void sites_set(String sites) { this.sites = sites; }

    public String addresses_get() { return addresses; }
    public void addresses_set(String addresses) { this.addresses = addresses; }

    public String comments_get() { return comments; }
    public void comments_set(String comments) { this.comments = comments; }

    public String additionfields_get() { return additionfields; }
    public void additionfields_set(String additionfields) { this.additionfields = additionfields; }

    public String label_get() { return label; }
    public void label_set(String label) { this.label = label; }
}
