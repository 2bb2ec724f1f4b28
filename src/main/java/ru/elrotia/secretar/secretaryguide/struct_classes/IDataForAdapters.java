/*
 * Exposes a record's phone, email, address, website and custom field lists plus its default phone
 * and email indexes; Group implements it.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.util.ArrayList;

public interface IDataForAdapters {
    public ArrayList<TypeStruct> getPhones();

    public int getDefaultPhone();

    public void setDefaultPhone(int i);

    public ArrayList<TypeStruct> getEmails();

    public int getDefaultEmail();

    public void setDefaultEmail(int i);

    public ArrayList<TypeStruct> getPostAddresses();

    public ArrayList<TypeStruct> getWebSites();

    public ArrayList<TypeStruct> getCustomFields();

    /**
     * Group returns null from this and from getSortNums.
     */
    public ArrayList<TypeStruct> getParentGrpUniqIds();

    public ArrayList<TypeStruct> getSortNums();

}
