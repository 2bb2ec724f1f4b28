package ru.elrotia.secretar.secretaryguide.struct_classes;

import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

/**
 * Специальный класс, который позволяет описать структуру данных аккаунта приложения
 * п.с.: есть состояние; '' - пустая строка
 */
public class AppAccount {
    /**
     * имя аккаунта, '' - пустая строка
     */
    public String name;
    /**
     * тип аккаунта, '' - пустая строка
     */
    public String type;

    public AppAccount(){
        // инициализация класса
        name = "";
        type = "";
    }

    /**
     * конструктор класса на базе строки параметров
     * @param params строка параметров
     */
    public AppAccount (String params){
        //инициализация класса
        name = "";
        type = "";
        parseParameterString(params);
    }

    /**
     * вернуть строку параметров (параметры, разделенные специальным символом '^') для записи в БД
     * @return строка параметров
     */

    public String getParameterString(){
        // Produces name + '^' + type, e.g. "a" and "b" give "a^b". Neither value may contain '^',
        // or parsing splits at the wrong place.
        return name + "^" + type;
    }

    /**
     * преобразовать полученную строку параметров (параметры, разделенные специальным символом '^') с БД
     * @param _params строка параметров в формате дополнительных полей
     */
    private void parseParameterString(String _params){
        // params must not be null. Without a '^' both fields keep their empty-string defaults.
        if(!(_params.contains("^"))){
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "parseParameterString", "1", "Параметр не содержат разделитель", null );
            return;
        }


        // Limit -1 keeps trailing empty parts, so "a^" still yields tmp[1] = "". Extra parts are
        // ignored: "a^b^c" gives name "a", type "b".
        String tmp[] = _params.split("\\^", -1); // разделить дополнительные поля ('^')

        name = tmp[0];
        type = tmp[1];
    }
}
