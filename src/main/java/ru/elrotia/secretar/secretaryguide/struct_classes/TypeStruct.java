/*
 * Holds one labelled value, a type label plus its data, and converts lists of such pairs to and
 * from one stored string. ListToStr joins records with "/" and splits type from data with "|",
 * escaping those two characters inside fields as "&cherta;" and "&slash;". StrToList splits the
 * string back and then unescapes each field. deleteRepeatElements and the clone helpers work on
 * lists of these pairs. The nested Lists enum builds the localized type labels for each contact
 * category from Android resources and decides whether a label counts as a custom "other" type.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

public class TypeStruct implements Serializable {

    /**
     * Both fields start as empty strings rather than null, because the converters, equals and
     * hashCode call methods on them directly.
     */
    public String type = "";
    public String typedata = "";

    // Возвращает массив записей TypeStruct из строкового представления БД.
    public static ArrayList<TypeStruct> StrToList(String s){
        ArrayList<TypeStruct> items = new ArrayList<>();
        // Trimming comes first, so whitespace-only input also returns an empty list.
        s = s.trim();
        String q = "";
        String[] qSplit;
        int qSplitLength = 0;
        String[] recsSplit;
        if(s.equals("")) return items;
        try {
            // Input with no "|" at all, such as "home", yields an empty list rather than a record
            // with an empty value.
            if (s.contains("|")) {
                // The -1 limit keeps trailing empty pieces, so "a|b/" gives a last record "" that
                // has no data part.
                recsSplit = s.split("/", -1);
                for (String rec : recsSplit) {
                    // q and qSplitLength are declared outside the loop so the catch block can log
                    // the record being parsed and its field count.
                    q = rec;
                    // Only the first two parts are read, so "a|b|c" becomes type "a" with data
                    // "b". A record with no "|" makes qSplit[1] throw. The catch then logs it and
                    // returns the records already added.
                    qSplit = rec.split("\\|", -1);
                    qSplitLength = qSplit.length;
                    TypeStruct tc = new TypeStruct();
                    // Unescaping happens only after splitting, so an escaped "/" or "|" inside a
                    // field does not act as a separator.
                    tc.type = convertFromDbStr(qSplit[0]);
                    tc.typedata = convertFromDbStr(qSplit[1]);
                    items.add(tc);
                }
            }
            return items;
        }catch(Exception ex){
            DLog.l(LogTypes.ERR, "TypeStruct", "StrToList", "1", ex.getMessage() + " Принятая строка: '" + s + "'. Значение q='" + q + "'; значение qSplit.length='" + qSplitLength + "'", ex);
        }
        return items;
    }

    // Преобразовывает список значений в строку, подходящую для записи в БД.
    public static String ListToStr(ArrayList<TypeStruct> items){
        StringBuilder sb = new StringBuilder();
        // An empty list gives "". StrToList maps that back to an empty list.
        if(items.size()==0) return "";
        // Only the first record has no leading "/". For example, [(home, a/b), (work, c)] becomes
        // "home|a&slash;b/work|c".
        for(int i=0; i<items.size(); i++){
            if(i==0){
                sb.append(convertToDbStr(items.get(i).type));
                sb.append("|");
                sb.append(convertToDbStr(items.get(i).typedata));
            }else{
                sb.append("/");
                sb.append(convertToDbStr(items.get(i).type));
                sb.append("|");
                sb.append(convertToDbStr(items.get(i).typedata));
            }
        }
        return sb.toString();
    }

    // Удаляет повторяющиеся элементы из массива.
    public static ArrayList<TypeStruct> deleteRepeatElements(List<TypeStruct> ta){
        ArrayList<TypeStruct> ta_result = new ArrayList<>();
        if(ta.size()==0) return ta_result;        // Если исходный массив пуст, возвращаем пустой результативный массив.
        boolean isExist;
        // The loop consumes the argument: it removes the head of ta on each pass, so the caller's
        // list is empty afterward and must be modifiable.
        do{
            isExist = false;
            for(int i=0; i<ta_result.size(); i++){
                if(ta_result.get(i).typedata.equals(ta.get(0).typedata)){
                    isExist = true;
                    break;
                }
            }
            if(!isExist) ta_result.add(ta.get(0));
            ta.remove(0);
        }while(ta.size()>0);
        return ta_result;
    }

    /**
     * Builds a new object that refers to the same immutable strings, so assigning new values to
     * the clone's fields leaves the original unchanged.
     */
    public TypeStruct getClone(){
        TypeStruct resType = new TypeStruct();
        resType.type = this.type;
        resType.typedata = this.typedata;
        return resType;
    }

    /**
     * A null source gives an empty list. Every element is cloned, so the result shares no
     * TypeStruct instances with the source.
     */
    public static ArrayList<TypeStruct> cloneTypeStructsArray(ArrayList<TypeStruct> fromArray){
        ArrayList<TypeStruct> resultArray = new ArrayList<>();
        if(fromArray==null) return resultArray;
        for(TypeStruct item: fromArray){
            resultArray.add(item.getClone());
        }
        return resultArray;
    }

    /**
     * Each constant names a contact category whose localized labels getTypes supplies.
     */
    public enum Lists {
        events,
        phones,
        emails,
        websites,
        postaddrs;

        /**
         * Returns false for a blank label. It returns true when the label equals the te_other text
         * or matches none of the category's labels. For example, a custom phone label "Dacha"
         * gives true, and the localized "home" phone label gives false. The te_other check runs
         * before the list scan, so that text counts as other in every category.
         */
        public static boolean checkStringToOtherType(String type, Context context, Lists lists){
            type = type.trim();
            if(type.equals("")) return false;
            ArrayList<String> l = getTypes(context, lists);
            if(type.equals(context.getResources().getString(R.string.te_other))) return true;
            boolean isExists = false;
            for(String str: l){
                if(str.equals(type)){
                    isExists = true;
                    break;
                }
            }
            return !isExists;
        }

        // Возвращает список локализованных типов в зависимости от переданного типа списка.
        public static ArrayList<String> getTypes(Context context, Lists lists){
            // Labels are added in a fixed order per category, and each category's list ends with
            // its own "other" entry.
            ArrayList<String> types = new ArrayList<>();
            switch(lists){
                case events:
                    types.add(context.getResources().getString(R.string.tv_birthday));
                    types.add(context.getResources().getString(R.string.tv_anniversary));
                    types.add(context.getResources().getString(R.string.tv_other));
                    break;
                case phones:
                    types.add(context.getResources().getString(R.string.tp_main));
                    types.add(context.getResources().getString(R.string.tp_home));
                    types.add(context.getResources().getString(R.string.tp_home_fax));
                    types.add(context.getResources().getString(R.string.tp_mobile));
                    types.add(context.getResources().getString(R.string.tp_work));
                    types.add(context.getResources().getString(R.string.tp_work_mobile));
                    types.add(context.getResources().getString(R.string.tp_work_fax));
                    types.add(context.getResources().getString(R.string.tp_work_pager));
                    types.add(context.getResources().getString(R.string.tp_other_fax));
                    types.add(context.getResources().getString(R.string.tp_company_main));
                    types.add(context.getResources().getString(R.string.tp_assistant));
                    types.add(context.getResources().getString(R.string.tp_car));
                    types.add(context.getResources().getString(R.string.tp_pager));
                    types.add(context.getResources().getString(R.string.tp_callback));
                    types.add(context.getResources().getString(R.string.tp_isdn));
                    types.add(context.getResources().getString(R.string.tp_radio));
                    types.add(context.getResources().getString(R.string.tp_telex));
                    types.add(context.getResources().getString(R.string.tp_tty_tdd));
                    types.add(context.getResources().getString(R.string.tp_mms));
                    types.add(context.getResources().getString(R.string.tp_msg));
                    types.add(context.getResources().getString(R.string.tp_voice));
                    types.add(context.getResources().getString(R.string.tp_video));
                    types.add(context.getResources().getString(R.string.tp_bbs));
                    types.add(context.getResources().getString(R.string.tp_modem));
                    types.add(context.getResources().getString(R.string.tp_psc));
                    types.add(context.getResources().getString(R.string.tp_x_beeline));
                    types.add(context.getResources().getString(R.string.tp_x_megafon));
                    types.add(context.getResources().getString(R.string.tp_x_whatsapp));
                    types.add(context.getResources().getString(R.string.tp_x_yota));
                    types.add(context.getResources().getString(R.string.tp_x_tel));
                    types.add(context.getResources().getString(R.string.tp_x_etc));
                    types.add(context.getResources().getString(R.string.tp_other));
                    break;
                case emails:
                    types.add(context.getResources().getString(R.string.te_main));
                    types.add(context.getResources().getString(R.string.te_personal));
                    types.add(context.getResources().getString(R.string.te_work));
                    types.add(context.getResources().getString(R.string.te_mobile));
                    types.add(context.getResources().getString(R.string.te_internet));
                    types.add(context.getResources().getString(R.string.te_x400));
                    types.add(context.getResources().getString(R.string.te_x_gmail));
                    types.add(context.getResources().getString(R.string.te_x_mail));
                    types.add(context.getResources().getString(R.string.te_x_yandex));
                    types.add(context.getResources().getString(R.string.te_x_support));
                    types.add(context.getResources().getString(R.string.te_other));
                    break;
                case websites:
                    types.add(context.getResources().getString(R.string.tu_homepage));
                    types.add(context.getResources().getString(R.string.tu_home));
                    types.add(context.getResources().getString(R.string.tu_work));
                    types.add(context.getResources().getString(R.string.tu_blog));
                    types.add(context.getResources().getString(R.string.tu_profile));
                    types.add(context.getResources().getString(R.string.tu_ftp));
                    types.add(context.getResources().getString(R.string.tu_other));
                    break;
                case postaddrs:
                    types.add(context.getResources().getString(R.string.ta_main));
                    types.add(context.getResources().getString(R.string.ta_home));
                    types.add(context.getResources().getString(R.string.ta_work));
                    types.add(context.getResources().getString(R.string.ta_dom));
                    types.add(context.getResources().getString(R.string.ta_intl));
                    types.add(context.getResources().getString(R.string.ta_postal));
                    types.add(context.getResources().getString(R.string.ta_parcel));
                    types.add(context.getResources().getString(R.string.ta_other));
                    break;
            }
            return types;
        }
    }

    // Преобразует строку, приходящую из БД, для корректной обработки из меток.
    private static String convertFromDbStr(String s){
        // Turns the escape tokens back into the separators that convertToDbStr replaced. The empty
        // check only skips work, since replacing in "" also returns "".
        if(!s.equals("")){
            s = s.replace("&cherta;", "|");
            s = s.replace("&slash;", "/");
        }
        return s;
    }

    // Преобразует строку, вводимую пользователем в поля типа и значения, для корректной записи в БД.
    private static String convertToDbStr(String s){
        // Applied to each field before ListToStr joins them. The tokens contain neither "|" nor
        // "/", so the order of the two replacements does not matter. For example, "a/b|c" becomes
        // "a&slash;b&cherta;c".
        if(!s.equals("")){
            s = s.replace("|", "&cherta;");
            s = s.replace("/", "&slash;");
        }
        return s;
    }

    @Override
    public String toString() {
        return "TypeStruct{" +
                "type='" + type + '\'' +
                ", typedata='" + typedata + '\'' +
                '}';
    }

    /**
     * Two pairs are equal only when both type and typedata match exactly, including case and
     * whitespace.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TypeStruct that = (TypeStruct) o;

        if (!type.equals(that.type)) return false;
        return typedata.equals(that.typedata);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pairs behave consistently in
        // hash-based collections.
        return Objects.hash(type, typedata);
    }

}
