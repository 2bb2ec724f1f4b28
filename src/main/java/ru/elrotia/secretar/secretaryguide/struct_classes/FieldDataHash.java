package ru.elrotia.secretar.secretaryguide.struct_classes;

/**
 * Not Serializable, unlike FieldData, and selected by default. dataHash is stored next to data and
 * is not computed here.
 */
public class FieldDataHash {
    public int sortIndex = 0; // сортировочный номер нового поля
    public Fields type = Fields.NONE; // тип поля данных NONE - нет типа
    public String data = ""; // данные поля
    public String dataHash = ""; // хеш данных поля
    public boolean isSelected = true; // состояние поля true - выбрано для отображения

    @Override
    public String toString() {
        return "FieldDataHash{" +
                "sortIndex=" + sortIndex +

                ", type=" + type +
                ", data='" + data + '\'' +
                ", dataHash='" + dataHash + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
