/*
 * Holds one call-log entry (phone, call type, date, duration in seconds) and an optional matched
 * contact or group, and turns them into display strings. getName and getInfo read from the contact
 * when one is set and otherwise from the group. getDate and getDuration format the raw date and
 * seconds. equals and hashCode compare only phone, type, date and duration, so two entries matched
 * to different contacts still count as equal.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import android.content.Context;

import java.util.Date;
import java.util.Objects;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;

public class CallLogObj {
    public String phone;
    public String type; //тип звонка
    public Date date;
    public int duration; //продолжительность звонка
    public Contact contact = null; //*предпочитаемый контакт
    public Group group = null; //*предпочитаемая группа

    /**
     * Read on each getName call, so a change to the "fio_onoff" setting shows up without
     * rebuilding the object.
     */
    private PreferenceWork _preference = new PreferenceWork();

    //-----------------------------------------------------------------
    public CallLogObj(){
        phone = "";
        type = "";
        date = null;
        duration = 0;
        contact = null;
        group = null;
    }

    /**
     * получить фамилию и имя контакта (из предпочитаемого)
     * в зависимости от настроек в настройках
     * @return фамилия и имя
     */
    public String getName(){
        String result = "";

        // With neither a contact nor a group, the name is the empty string.
        if((contact == null)&&(group == null)) return result;

        if(contact!= null) {
            // A missing setting defaults to "on" and gives getFIO; any other stored value gives
            // getIOF.
            if (_preference.getStringParamValue("fio_onoff","on").equals("on")) {
                result = contact.getFIO();
            }
            else {
                result = contact.getIOF();
            }
        } else result = group.name; //имя группы
        return result;
    }


    /**
     * получить относительную информацию - название фирмы, название группы и т.п.
     * @return строка информации
     */
    public String getInfo(){
        String result = "";

        if((contact == null)&&(group == null)) return result;

        if(contact!= null) result = contact.getInfo();
        else if(group != null) {
                // A group city that is blank after trimming leaves the result empty.
                if(!(group.city.trim().equals(""))) result = group.city;
        }
        return result;
    }


    /**
     * получить строковое представление даты и времени звонка
     * @return {дата, время}; при ошибке преобразования - пустые строки
     */
    public String[] getDate(){
        String result[] = {"", ""};
        // date must be set before this call, because getTime is called on it without a null check.
        // "error" is the value this helper returns when it fails.
        String dateStr = DateTimeWork.millisecToDate(date.getTime(), "dd.MM.yyyy HH:mm"); // взять строку даты/времени
        // Splitting on whitespace gives two parts, the date and then the time. On failure the two
        // empty strings remain.
        if (!dateStr.equals("error")) result = dateStr.split("\\s+"); // дата, время

        return result;
    }

    /**
     * получить продолжительность звонка
     * @return продолжительность звонка
     */
    public String getDuration(Context context){
        String result = "";

        // Each else binds to the nearest if. For example, 125 seconds gives "2 min 5 sec" (125/60
        // = 2, 125%60 = 5). Because the test is strictly greater than 60, 60 gives "60 sec", and
        // zero or a negative value gives "0 sec".
        if(duration > 0) if(duration > 60) {//если секунд больше чем 60
            String secEnd = String.valueOf(duration%60);
            String minEnd = String.valueOf(duration/60);
            result = minEnd + " " + context.getResources().getString(R.string.min) + " " + secEnd + "  " + context.getResources().getString(R.string.sec);
        } else {
            result = duration + " " + context.getResources().getString(R.string.sec);
        } else result = "0 " + context.getResources().getString((R.string.sec));
        return result;
    }

    /**
     * Uses the same branches as getDuration, but with fixed English units so that toString works
     * without a Context.
     */
    public String getDurationTest(){
        String result = "";

        if(duration > 0) if(duration > 60) {//если секунд больше чем 60
            String secEnd = String.valueOf(duration%60);
            String minEnd = String.valueOf(duration/60);
            result = minEnd + " min. " + secEnd + " sec.";
        } else {
            result = duration + " sec.";
        } else result = "0 sec.";
        return result;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallLogObj that = (CallLogObj) o;
        return (duration == that.duration) &&
                (phone.equals(that.phone)) &&
                (type.equals(that.type)) &&
                (Objects.equals(date, that.date));
    }

    @Override
    public int hashCode() {
        return Objects.hash(phone, type, date, duration);
    }

    @Override
    public String toString() {
        // Calls getDate twice, so it also needs a non-null date.
        return "CallLogObj{" +
                "phone=" + phone +
                ", name=" + getName() +
                ", info=" + getInfo() +
                ", type=" + type +
                ", date=" + date +
                ", dateStr=" + getDate()[0] + " " + getDate()[1] +
                ", duration=" + duration +
                ", durationStr=" + getDurationTest() +
                '}';
    }
}
