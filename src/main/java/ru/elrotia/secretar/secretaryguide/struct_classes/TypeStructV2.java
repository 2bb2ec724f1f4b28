package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.util.ArrayList;
import java.util.Collections;

import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.EncDec;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

/**
 * Same "type|value/type|value" format as TypeStruct, but plain StrToList and ListToStr do no
 * escaping. Values containing "/" or "|" do not read back as written.
 */
public class TypeStructV2 {

    // Поля записи: type и typedata.
    private String type;
    private String typedata;

    public TypeStructV2(){
        this.type = "";
        this.typedata = "";
    }

    public String type_get(){
        return this.type;
    }
    public void type_set(String value){
        this.type = value;
    }
    public String typedata_get(){
        return this.typedata;
    }
    public void typedata_set(String value){
        this.typedata = value;
    }

    // Формирует коллекцию записей из строки, полученной при чтении поля с множественными вхождениями, к примеру, электронные адреса.
    public static ArrayList<TypeStructV2> StrToList(String fromStr){
        ArrayList<TypeStructV2> items = new ArrayList<>();
        try {
            // A null input throws inside the try and gives an empty list. Input is not trimmed.
            if(fromStr.contains("|")){
                // Without a limit, trailing empty records are dropped, so a trailing "/" is
                // tolerated. A record without "|" throws, and the catch keeps the items parsed
                // before it.
                String[] recsSplit = fromStr.split("/");                                                     // Массив записей "Тип|Значение".
                for(String curRec: recsSplit){
                    String[] typedataSplit = curRec.split("\\|", -1);                                         // Массив значений [0] тип, [1] значение.
                    TypeStructV2 newEl = new TypeStructV2();
                    newEl.type_set(typedataSplit[0]);
                    newEl.typedata_set(typedataSplit[1]);
                    items.add(newEl);
                }
            }
        }catch(Exception ex){
            DLog.l(LogTypes.ERR, "TypeStructV2", "StrToList", "1", ex.getMessage(), ex);
        }
        return items;
    }

    // Формирует строку значений из коллекции записей для записи в поле с множественными значениями, к примеру, электронные адреса.
    public static String ListToStr(ArrayList<TypeStructV2> items){
        StringBuilder sb = new StringBuilder();
        if(items.size()==0) return sb.toString();
        for(int i=0; i<items.size(); i++){
            if(i==0){
                sb.append(items.get(i).type_get());
                sb.append("|");
                sb.append(items.get(i).typedata_get());
            }else{
                sb.append("/");
                sb.append(items.get(i).type_get());
                sb.append("|");
                sb.append(items.get(i).typedata_get());
            }
        }
        return sb.toString();
    }

    // Формирует коллекцию строк из строки из любого поля, значения в котором разделены между собой чертой.
    public static ArrayList<String> StrToListStr(String fromStr){
        ArrayList<String> items = new ArrayList<>();
        try {
            if(fromStr.contains("|")){
                String[] recsSplit = fromStr.split("\\|", -1);
                Collections.addAll(items, recsSplit);
            }else{
                if(!fromStr.trim().equals("")){
                    items.add(fromStr);
                }
            }
        }catch(Exception ex){
            DLog.l(LogTypes.ERR, "TypeStructV2", "StrToListStr", "1", ex.getMessage(), ex);
        }
        return items;
    }

    // Формирует строку из коллекции записей типа строка, для записи в любое поле, где используются множественные значения, разделяемые между собой чертой.
    public static String ListStrToStr(ArrayList<String> items){
        StringBuilder sb = new StringBuilder();
        if(items.size()==0) return sb.toString();
        for(int i=0; i<items.size(); i++){
            if(i==0){
                sb.append(items.get(i));
            }else{
                sb.append("|");
                sb.append(items.get(i));
            }
        }
        return sb.toString();
    }

    // Декодирует и формирует коллекцию записей из строки, полученной при чтении поля с множественными вхождениями, к примеру, электронные адреса.
    public static ArrayList<TypeStructV2> StrToListCode(String fromStr){
        ArrayList<TypeStructV2> items = new ArrayList<>();
        try {
            if(fromStr.contains("|")){
                String[] recsSplit = fromStr.split("/");                                                     // Массив записей "Тип|Значение".
                for(String curRec: recsSplit){
                    // With no limit, a trailing empty field is dropped, so a record ending in "|"
                    // throws and ends parsing. Splitting happens before decoding, so coded fields
                    // must not contain "/" or "|".
                    String[] typedataSplit = curRec.split("\\|");                                         // Массив значений [0] тип, [1] значение.
                    TypeStructV2 newEl = new TypeStructV2();
                    newEl.type_set(EncDec.Decoder(typedataSplit[0]));
                    newEl.typedata_set(EncDec.Decoder(typedataSplit[1]));
                    items.add(newEl);
                }
            }
        }catch(Exception ex){
            DLog.l(LogTypes.ERR, "TypeStructV2", "StrToListCode", "1", ex.getMessage(), ex);
        }
        return items;
    }

    // Кодирует и формирует строку значений из коллекции записей для записи в поле с множественными значениями, к примеру, электронные адреса.
    public static String ListToStrCode(ArrayList<TypeStructV2> items){
        StringBuilder sb = new StringBuilder();
        if(items.size()==0) return sb.toString();
        for(int i=0; i<items.size(); i++){
            if(i==0){
                // Each field is coded separately and the delimiters are added uncoded, so
                // StrToListCode can split first and then decode.
                sb.append(EncDec.Coder(items.get(i).type_get()));
                sb.append("|");
                sb.append(EncDec.Coder(items.get(i).typedata_get()));
            }else{
                sb.append("/");
                sb.append(EncDec.Coder(items.get(i).type_get()));
                sb.append("|");
                sb.append(EncDec.Coder(items.get(i).typedata_get()));
            }
        }
        return sb.toString();
    }
    
}
