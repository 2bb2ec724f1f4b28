package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.util.ArrayList;

/**
 * A stored object with its links to groups and to other objects.
 */
public class ReferObject {
    public String id = "";          //id объекта в базе
    public String uniqId = "";      //уникальный идентификатор объекта

    public String parentGroupUniqId = "";   //идентификатор группы к которой привязан текущий объект
    public ArrayList<TypeStruct> parentGroupUniqIds = new ArrayList<>();     //идентификаторы и типы объектов с которыми связан текущий объект
    public String type = "";       //Упрощенный тип объекта - согласно NodeTypes
    public String typeBtn = "";       //Тип согласно кнопок интерфейса - согласно NodeTypes
    public String data = "";       //Данные объекта
    public String label = "";      //отображаемое в интерфейсе имя объекта

    public Object dataObj;       //Для работы дочерним объектом если требуется - например вычисленный OffsetDateTime

    public ReferObject() {
    }

    public ReferObject(String id, String uniqId, String parentGroupUniqId, ArrayList<TypeStruct> parentGroupUniqIds,
                       String type, String typeBtn, String data,
                       Object dataObj, String label) {
        this.id = id;
        this.uniqId = uniqId;
        this.parentGroupUniqId = parentGroupUniqId;
        // A null list keeps the empty default, so this constructor never leaves parentGroupUniqIds
        // null.
        if (parentGroupUniqIds != null) {
            this.parentGroupUniqIds = parentGroupUniqIds;
        }
        this.type = type;
        this.typeBtn = typeBtn;
        this.data = data;
        this.dataObj = dataObj;
        this.label = label;
    }

    /**
     * A shallow copy. parentGroupUniqIds and dataObj are the same instances as in the source, so
     * changes made through the copy show in the original.
     */
    @Override
    public ReferObject clone() {
        ReferObject object = new ReferObject();
        object.id = this.id;          //id объекта в базе
        object.uniqId = this.uniqId;      //уникальный идентификатор объекта
        object.parentGroupUniqId = this.parentGroupUniqId;   //идентификатор группы к которой привязан текущий объект
        object.parentGroupUniqIds = this.parentGroupUniqIds;     //идентификаторы и типы объектов с которыми связан текущий объект
        object.type = this.type;       //Упрощенный тип объекта - согласно NodeTypes
        object.typeBtn = this.typeBtn;       //Тип согласно кнопок интерфейса - согласно NodeTypes
        object.data = this.data;       //Данные объекта
        object.dataObj = this.dataObj;       //Для работы дочерним объектом если требуется - например вычисленный OffsetDateTime
        object.label = this.label;      //отображаемое в интерфейсе имя объекта

        return object;
    }

    @Override
    public String toString() {
        return "ReferObject{" +
                "id='" + id + '\'' +
                ", uniqId='" + uniqId + '\'' +
                ", parentGroupUniqId='" + parentGroupUniqId + '\'' +
                ", parentGroupUniqIds=" + parentGroupUniqIds +
                ", type='" + type + '\'' +
                ", typeBtn='" + typeBtn + '\'' +
                ", data='" + data + '\'' +
                ", dataObj=" + dataObj +
                ", label='" + label + '\'' +
                '}';
    }
}
