package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

public abstract class MainContact {

    public long id = -1;    //id контакта в нашем справочнике
    public String uniqId = "";    //уникальный идентификатор контакта
    public long dateCreate = 0;    //дата создания
    public long dateEdit = 0;    //дата изменения
    public int arch = 0;        //0 - НЕ в архиве
                                //1 - в архиве
    public int favorite = 0;
    public String photoFileBig = "";    //Созданное имя файла с фото
    public String photoFileLittle = "";
    public String photoMimeType = "";  //mime тип изображения

    /**
     * Each list holds TypeStruct entries whose type is a label and whose typedata is the value
     * text. An entry counts as blank, and removeEmptyListFields prunes it, when both are blank
     * after trimming.
     */
    public ArrayList<TypeStruct> events = new ArrayList<>();
    public ArrayList<TypeStruct> phones = new ArrayList<>();
    public ArrayList<TypeStruct> emails = new ArrayList<>();
    public ArrayList<TypeStruct> websites = new ArrayList<>();
    public ArrayList<TypeStruct> postaddrs = new ArrayList<>();
    public String comments = "";
    public ArrayList<TypeStruct> customFields = new ArrayList<>();

    /**
     * removeEmptyListFields shifts this index down as earlier phones are removed. A value outside
     * phones only makes the default getters return an empty string.
     */
    public int phoneDefault = 0;            //телефон по умолч., его номер в массиве phones

    public int emailDefault = 0;            //email по умолч.,  его номер в массиве emails

    public long systemId = -1;

    public TypeStruct ts = new TypeStruct();
    public ArrayList<TypeStruct> tsArr = new ArrayList<>();

    public String str = "";
    public String str1 = "";
    public long var1 = -1;
    public long daysToBirthday = -1;

    /**
     * Prunes blank entries from each of the six lists in turn, using the same collect-then-remove
     * pattern for all of them.
     */
    public void removeEmptyListFields() {
        if (events.size() > 0) {
            List<Integer> delIds = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                TypeStruct event = events.get(i);
                if (event.type.trim().equals("") && event.typedata.trim().equals("")) {
                    delIds.add(i);
                }
            }
            // Indexes are gathered in ascending order, so reversing them removes from the end
            // first and leaves the lower indexes still waiting at the same entries. idDel is a
            // primitive int, so remove(int) drops by position rather than by value.
            Collections.reverse(delIds);
            for (int idDel : delIds) {
                events.remove(idDel);
            }
        }
        if (phones.size() > 0) {
            List<Integer> delIds = new ArrayList<>();
            for (int i = 0; i < phones.size(); i++) {
                TypeStruct ph = phones.get(i);
                if (ph.type.trim().equals("") && ph.typedata.trim().equals("")) {
                    delIds.add(i);
                }
            }
            Collections.reverse(delIds);
            for (int idDel : delIds) {
                phones.remove(idDel);
                // Keeps phoneDefault on the same entry when something before it goes: phones [a,
                // blank, b] with phoneDefault 2 removes index 1 and leaves phoneDefault 1, still
                // b. Removing the default entry itself leaves the index unchanged, so it then
                // names the next entry or lies past the end.
                if (idDel < phoneDefault) {
                    phoneDefault--;
                }
            }
        }
        if (emails.size() > 0) {
            List<Integer> delIds = new ArrayList<>();
            for (int i = 0; i < emails.size(); i++) {
                TypeStruct em = emails.get(i);
                if (em.type.trim().equals("") && em.typedata.trim().equals("")) {
                    delIds.add(i);
                }
            }
            Collections.reverse(delIds);
            for (int idDel : delIds) {
                emails.remove(idDel);
                // Same adjustment as for phones, applied to emailDefault.
                if (idDel < emailDefault) {
                    emailDefault--;
                }
            }
        }
        if (websites.size() > 0) {
            List<Integer> delIds = new ArrayList<>();
            for (int i = 0; i < websites.size(); i++) {
                TypeStruct ws = websites.get(i);
                if (ws.type.trim().equals("") && ws.typedata.trim().equals("")) {
                    delIds.add(i);
                }
            }
            Collections.reverse(delIds);
            for (int idDel : delIds) {
                websites.remove(idDel);
            }
        }
        if (postaddrs.size() > 0) {
            List<Integer> delIds = new ArrayList<>();
            for (int i = 0; i < postaddrs.size(); i++) {
                TypeStruct post = postaddrs.get(i);
                // Addresses are judged by their seven parsed parts rather than the raw typedata,
                // so text made only of carets and spaces, such as "^^^^^^", counts as empty.
                PostalAddress addr = new PostalAddress(post);
                if (post.type.trim().equals("") && addr.isPostalAddressEmpty()) {
                    delIds.add(i);
                }
            }
            Collections.reverse(delIds);
            for (int idDel : delIds) {
                postaddrs.remove(idDel);
            }
        }
        if (customFields.size() > 0) {
            List<Integer> delIds = new ArrayList<>();
            for (int i = 0; i < customFields.size(); i++) {
                TypeStruct customField = customFields.get(i);
                if (customField.type.trim().equals("") && customField.typedata.trim().equals("")) {
                    delIds.add(i);
                }
            }
            Collections.reverse(delIds);
            for (int idDel : delIds) {
                customFields.remove(idDel);
            }
        }
    }

    /**
     * Keeps only digits and the characters + # * , ; in their original order and drops everything
     * else: "+7 (916) 123-45-67" becomes "+79161234567". Text with none of them yields an empty
     * string.
     */
    public static String cleanPhoneNumber(String phone) {
        char allTrueChars[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '#', '*', ',', ';'};
//        Удаляем из строки недопустимые знаки, оставляем только разрешенные
        StringBuilder resPhone = new StringBuilder();

        char[] charArr = phone.toCharArray();
        for (char ch : charArr) {
            for (int i = 0; i < allTrueChars.length; i++) {
                if (ch == allTrueChars[i]) {
                    resPhone.append(ch);
                    break;
                }
            }
        }
        return resPhone.toString();
    }

    /**
     * Strips brackets, dashes and spaces, turns commas and semicolons into spaces, then swaps a
     * leading +7 for 8: "+7 (916) 123-45-67" becomes "89161234567". The spaces made from , and ;
     * survive because space removal runs first. Blank input returns an empty string.
     */
    public static String cleanPhoneNumForDialSearch(String phone) {
//        Приводим к формату мобильной или стационарного телефона вида "89161234567"
        String resultNum = "";
        phone = phone.trim();
        if (!phone.equals("")) {
            phone = phone.replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace(" ", "")
                    .replace(",", " ")
                    .replace(";", " ");
            resultNum = changePlus7to8(phone);
        }
        return resultNum;
    }

    /**
     * Returns an empty string for trimmed input shorter than 10 characters (counted before
     * brackets and dashes are removed) or containing any of * # , ;. Otherwise a leading 8 becomes
     * +7 and brackets, dashes and spaces are removed: "8 (916) 123-45-67" becomes "+79161234567".
     */
    public static String cleanPhoneNumForMessengers(String phone) {
//        Приводим к формату мобильной или стационарного телефона вида "+79161234567"
//        Убираем скобки если они есть
        String resultNum = "";
        phone = phone.trim();
        if (!phone.equals("")) {
            if (phone.length() < 10) {
                return resultNum;
            }
            if (phone.contains("*") || phone.contains("#")
                    || phone.contains(",") || phone.contains(";")) {
                return resultNum;
            }

            if (phone.startsWith("8")) {
                phone = phone.replaceFirst("8", "+7");
            }
//            Убираем скобки и лишние знаки если они есть
            resultNum = phone.replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace(" ", "");
        }
        return resultNum;
    }

    /**
     * True at the first phone whose trimmed text keeps at least one dialing character after
     * Contact.cleanPhoneNumber. False for an empty list.
     */
    public boolean isRealPhonesExist() {
        boolean isExist = false;
        for (TypeStruct ph : phones) {
            String resultNum = ph.typedata.trim();
            if (!resultNum.equals("")
                    && !Contact.cleanPhoneNumber(resultNum).equals("")) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Accepts the first trimmed address that has at least five characters and holds both @ and a
     * dot anywhere, with no check of their order.
     */
    public boolean isRealEmailsExist() {
        boolean isExist = false;
        for (TypeStruct em : emails) {
            String resultEm = em.typedata.trim();
            if (!resultEm.equals("")
//                    Простейшая проверка email
                    && resultEm.length() >= 5
                    && resultEm.contains("@")
                    && resultEm.contains(".")) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Builds new TypeStruct copies carrying the original type and the dial-search form of the
     * number. phones is left untouched, and entries that clean to empty are skipped.
     */
    public ArrayList<TypeStruct> getPhonesCleanedForDialSearch() {
        ArrayList<TypeStruct> phonesRes = new ArrayList<>();
        for (TypeStruct ph : phones) {
            String resultNum = cleanPhoneNumForDialSearch(ph.typedata);
            if (!resultNum.equals("")) {
                TypeStruct tmpStr = new TypeStruct();
                tmpStr.type = ph.type;
                tmpStr.typedata = resultNum;
                phonesRes.add(tmpStr);
            }
        }
        return phonesRes;
    }

    public ArrayList<TypeStruct> getWebsitesWithProcessingUrls() {
        ArrayList<TypeStruct> webs = new ArrayList<>();
        for (TypeStruct web : websites) {
            TypeStruct site = new TypeStruct();
            site.type = web.type;

//          Add http:// if it not exist
            if (!web.typedata.startsWith("http") && !web.typedata.trim().equals("")) {
                site.typedata = "http://" + web.typedata;
            } else {
                site.typedata = web.typedata;
            }

            webs.add(site);
        }
        return webs;
    }

    /**
     * Only numbers that pass cleanPhoneNumForMessengers appear, so the result can be shorter than
     * phones and its positions need not match phoneDefault.
     */
    public ArrayList<String> getPhonesNumArrayForMessengers() {
        ArrayList<String> phonesRes = new ArrayList<>();
        for (TypeStruct ph : phones) {
            String resultNum = cleanPhoneNumForMessengers(ph.typedata);
            if (!resultNum.equals("")) {
                phonesRes.add(resultNum);
            }
        }
        return phonesRes;
    }

    /**
     * Blank entries are skipped, but a non-blank entry with no dialing characters, such as "abc",
     * still adds an empty string after cleaning.
     */
    public ArrayList<String> getPhonesNumArrayForSms() {
        ArrayList<String> phonesRes = new ArrayList<>();
        for (TypeStruct ph : phones) {
            String resultNum = ph.typedata.trim();
            if (!resultNum.equals("")) {
                resultNum = Contact.cleanPhoneNumber(resultNum);
                phonesRes.add(resultNum);
            }
        }
        return phonesRes;
    }

    /**
     * Keeps every non-blank trimmed address without any format check, unlike isRealEmailsExist.
     */
    public ArrayList<String> getEmailsArrayForSend() {
        ArrayList<String> emailRes = new ArrayList<>();
        for (TypeStruct em : emails) {
            String resultEm = em.typedata.trim();
            if (!resultEm.equals("")) {
                emailRes.add(resultEm);
            }
        }
        return emailRes;
    }

    /**
     * An empty list returns an empty string without a lookup. An index outside phones throws, is
     * logged, and also yields an empty string.
     */
    public String getDefaultPhoneNumForMessengers() {
        String phoneNumForMessengers = "";

        if (phones.size() > 0) {
            try {
                phoneNumForMessengers = cleanPhoneNumForMessengers(phones.get(phoneDefault).typedata.trim());
            } catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getDefaultPhoneNumForMessengers", "1",
                        e.getMessage(), e);
                phoneNumForMessengers = "";
            }
        }

        return phoneNumForMessengers;
    }

    /**
     * Same default lookup without cleaning; the raw trimmed text is returned.
     */
    public String getDefaultPhoneNum() {
        String phoneNum = "";

        if (phones.size() > 0) {
            try {
                phoneNum = phones.get(phoneDefault).typedata.trim();
            } catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getDefaultPhoneNum", "1",
                        e.getMessage(), e);
                phoneNum = "";
            }
        }

        return phoneNum;
    }

    /**
     * Same default lookup, then only dialing characters are kept for a non-blank number.
     */
    public String getDefaultPhoneNumForSms() {
        String phoneNum = "";

        if (phones.size() > 0) {
            try {
                phoneNum = phones.get(phoneDefault).typedata.trim();
                if (!phoneNum.equals("")) {
                    phoneNum = Contact.cleanPhoneNumber(phoneNum);
                }
            } catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getDefaultPhoneNumForSms", "1",
                        e.getMessage(), e);
                phoneNum = "";
            }
        }

        return phoneNum;
    }

    /**
     * Returns the trimmed email at emailDefault, with the same empty-string fallback for an empty
     * list or an out-of-range index.
     */
    public String getDefaultEmailNum() {
        String emailNum = "";

        if (emails.size() > 0) {
            try {
                emailNum = emails.get(emailDefault).typedata.trim();
            } catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getDefaultEmailNum", "1",
                        e.getMessage(), e);
                emailNum = "";
            }
        }

        return emailNum;
    }

    /**
     * Joins a dashless random UUID (32 hex digits) with a three-digit number from 100 to 998,
     * since nextInt(899) gives 0 to 898. The result is upper-cased with the root locale, giving 35
     * characters.
     */
    public static String createUniqId() {
        Random rand = new Random();
        String uniqId = UUID.randomUUID().toString()
                .replace("-","");
        int ranSalt = rand.nextInt(899)+100;
        uniqId += String.valueOf(ranSalt);
        return uniqId.toUpperCase(Locale.ROOT);
    }

//    Заменяет в начале строки номера с 8 на +7
    public static String change8toPlus7(String phone) {
        String result;
        if (phone.startsWith("8")) {
            result = phone.replaceFirst("8", "+7");
        } else {
            result = phone;
        }
        return result;
    }

//    Заменяет в начале строки номера с +7 на 8
    public static String changePlus7to8(String phone) {
        String result;
        if (phone.startsWith("+7")) {
            result = phone.replaceFirst("\\+7", "8");   //Тут берется escape слеш, тк в регулярном выражении + имеет особое значение
        } else {
            result = phone;
        }
        return result;
    }
}
