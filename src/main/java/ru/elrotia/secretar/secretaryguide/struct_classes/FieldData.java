/*
 * A serializable record of one selectable field: its Fields type, a readable description and a
 * selected flag. The defaults are NONE, the empty string and false.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.io.Serializable;

public class FieldData implements Serializable {
    public Fields type = Fields.NONE;  //тип поля из перечисления
    public String description = ""; //описание поля "читабельное"
    public boolean isSelected = false; //признак выбора поля

    @Override
    public String toString() {
        return "FieldData: {" +
                "type: " + type + ", " +
                "description: " + description + ", " +
                "isSelected: " + isSelected + "}";
    }
}
