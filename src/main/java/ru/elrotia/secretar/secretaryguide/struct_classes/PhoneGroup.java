/*
 * Serializable value for a phone-book group with its account fields and a counter, compared and
 * hashed field by field.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.io.Serializable;
import java.util.Objects;

public class PhoneGroup implements Serializable {
    public String id = "";    //id группы телефонной книги

    public String title = "";        //заголовок группы

    public String accountName = null;    //имя аккаунта

    public String accountType = null;    //тип аккаунта

    public int contactsCounter = 0;

    public boolean isExistInAppCatalog = false;    //существует ли группа в базе приложения

    @Override
    public String toString() {
        // Null account values print as 'null' inside the quotes.
        return "PhoneGroup{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", accountName='" + accountName + '\'' +
                ", accountType='" + accountType + '\'' +
                ", contactsCounter=" + contactsCounter +
                ", isExistInAppCatalog=" + isExistInAppCatalog +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PhoneGroup that = (PhoneGroup) o;
        return contactsCounter == that.contactsCounter && isExistInAppCatalog == that.isExistInAppCatalog && Objects.equals(id, that.id) && Objects.equals(title, that.title) && Objects.equals(accountName, that.accountName) && Objects.equals(accountType, that.accountType);
    }

    @Override
    public int hashCode() {
        // Account fields join the hash only when both are non-null. equals requires both to match,
        // so equal groups always take the same branch and hash alike.
        if (accountName != null && accountType != null) {
            return Objects.hash(id, title, accountName, accountType, contactsCounter, isExistInAppCatalog);
        } else {
            return Objects.hash(id, title, contactsCounter, isExistInAppCatalog);
        }
    }
}
