package ru.elrotia.secretar.secretaryguide.help_classes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeWork {

    /**
     * Returns the literal "error" if formatting fails; the failure is logged.
     */
    public static String millisecToDate(long millisec, String dateFormat) {
        String result = "error";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, LocaleWork.getGadgetLocale());
            result = sdf.format(millisec);
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, "DateTimeWork", "millisecToDate", "1", e.getMessage(), e);
        }
        return result;
    }

    public static int[] millisecToYMD(long millisec) {
        int[] result = new int[3]; //Год, месяц, день
        Date date=new java.util.Date(millisec);
        Calendar date_calendar_bd = Calendar.getInstance(); //текущее значение даты и времени
        date_calendar_bd.setTime(date);
        result[0] = date_calendar_bd.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0.
        result[1] = date_calendar_bd.get(Calendar.MONTH);
        result[2] = date_calendar_bd.get(Calendar.DAY_OF_MONTH);
        return result;
    }

    /**
     * Returns -1 when parsing fails or yields null. -1 is also the instant one millisecond before
     * the epoch.
     */
    public static Long dateToMillisec(String date, String dateFormat) {
        long result = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, LocaleWork.getGadgetLocale());
            Date resultdate = sdf.parse(date);
            if (resultdate != null) result = resultdate.getTime();
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, "DateTimeWork", "DateToMillisec", "1", e.getMessage(), e);
        }
        return result;
    }

    public static Long dateToMillisec(Date date) {
        return date.getTime();
    }

    /**
     * Checks only the shape DAY.MONTH.YEAR. Day and month are one or two characters in 1..31 and
     * 1..12. The year must be at least four characters and is not parsed. The day is not checked
     * against the month.
     */
    public static boolean checkDate(String date) {
        //Проверка Даты на завершенность ввода ДЕНЬ.МЕСЯЦ.ГОД
        date = date.trim();
        if (!date.contains(".")) return false;
        String[] dateMas = date.split("\\.");
        if (dateMas.length != 3) return false;
        if (dateMas[0].length() > 2 || dateMas[0].length() == 0) return false;
        if (dateMas[1].length() > 2 || dateMas[1].length() == 0) return false;
        if (dateMas[2].length() < 4) return false;

        try {
            int day = Integer.parseInt(dateMas[0]);
            int month = Integer.parseInt(dateMas[1]);

            if (day > 31 || day == 0) return false;
            if (month > 12 || month == 0) return false;

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Same result rules as dateToMillisec, but the caller chooses whether a parse failure is
     * logged.
     */
    public static long stringToDateMillisec(String Date, String format, boolean writeErrLog) {
        long result = -1;
        try {
            SimpleDateFormat sdFormat = new SimpleDateFormat(format, LocaleWork.getGadgetLocale());
            Date dt = sdFormat.parse(Date);
            if (dt != null) result = dt.getTime();
        } catch (Exception err) {
            if (writeErrLog) DLog.l(LogTypes.ERR, "DateTimeWork", "stringToDateMillisec", "1", err.getMessage(), err);
        }
        return result;
    }

    public static Integer birthdayAge (long bdMillisec) {
        //Возвращаем возраст, полных лет

        Calendar dateNow = Calendar.getInstance(); //текущее значение даты и времени
        Calendar date_calendar_bd = Calendar.getInstance(); //дата рождения
        Date date = new Date();
        date.setTime(bdMillisec);
        date_calendar_bd.setTime(date);

        // Example: born 1990, today is in 2024 before the birthday. 2024 - 1990 = 34, minus 1
        // gives 33.
        int resultAge = dateNow.get(Calendar.YEAR) - date_calendar_bd.get(Calendar.YEAR);

        //ДР в текущем году еще не наступил
        if (dateNow.get(Calendar.MONTH) < date_calendar_bd.get(Calendar.MONTH) ||
                (dateNow.get(Calendar.MONTH) == date_calendar_bd.get(Calendar.MONTH) &&
                        dateNow.get(Calendar.DAY_OF_MONTH) < date_calendar_bd.get(Calendar.DAY_OF_MONTH)))
            resultAge--;

        return resultAge;
    }

    /**
     * The window runs from now to now + senskDays. The stored time of day is kept, so the
     * day-and-month match is what catches a birthday today after its time has passed. The
     * December/January year shift keeps a January birthday from landing in the past when the
     * window crosses the new year.
     */
    public static boolean checkBirthday (Integer senskDays, long bdMillisec) {
        //Проверяем, попадает ли ДР в ближайший период
        //senskDays - Число дней, на сколько впереди (и включая) искать ДР

        if (bdMillisec == 0) return false;

        Calendar dateNow = Calendar.getInstance(); //текущее значение даты и времени
        Calendar date_calendar_bd = Calendar.getInstance(); //текущее значение даты и времени
        Calendar date_calendar_border = Calendar.getInstance(); //текущее значение даты и времени
        Date date = new Date();
        date.setTime(bdMillisec);
        date_calendar_bd.setTime(date);

        //Если сейчас декабрь, а ДР в январе, уст. след. год
        if (dateNow.get(Calendar.MONTH) == 11 && date_calendar_bd.get(Calendar.MONTH) == 0)
            date_calendar_bd.set(Calendar.YEAR, dateNow.get(Calendar.YEAR)+1 );
        else
            date_calendar_bd.set(Calendar.YEAR, dateNow.get(Calendar.YEAR));

        //Добавляем граничное число дней
        date_calendar_border.add(Calendar.DATE, senskDays);

        //Если находится в периоде или совпадает день рождения
        if ((date_calendar_bd.after(dateNow) &&
                date_calendar_bd.before(date_calendar_border)) ||
                (date_calendar_bd.get(Calendar.DAY_OF_MONTH) == dateNow.get(Calendar.DAY_OF_MONTH) &&
                        date_calendar_bd.get(Calendar.MONTH) == dateNow.get(Calendar.MONTH))) {
            return true;
        }

        return false;
    }

    /**
     * Returns -1 when no birthday is set or it falls outside the window.
     */
    public static long checkBirthdayDelta (Integer senskDays, long bdMillisec) {
        //НАХОДИМ ЧИСЛО ДНЕЙ ДО ДНЯ РОЖДЕНИЯ КОНТАКТА
        //senskDays - Число дней, на сколько впереди (и включая) искать ДР

        if (bdMillisec == 0) return -1;

        Calendar dateNow = Calendar.getInstance(); //текущее значение даты и времени
        Calendar date_calendar_bd = Calendar.getInstance(); //текущее значение даты и времени
        Calendar date_calendar_border = Calendar.getInstance(); //текущее значение даты и времени
        Date date = new Date();
        date.setTime(bdMillisec);
        date_calendar_bd.setTime(date);

        //Устанавливаем текущий год в ДР
        //Если сейчас декабрь, а ДР в январе, уст. след. год
        if (dateNow.get(Calendar.MONTH) == 11 && date_calendar_bd.get(Calendar.MONTH) == 0)
            date_calendar_bd.set(Calendar.YEAR, dateNow.get(Calendar.YEAR)+1 );
        else
            date_calendar_bd.set(Calendar.YEAR, dateNow.get(Calendar.YEAR));

        //Добавляем граничное число дней
        date_calendar_border.add(Calendar.DATE, senskDays);

        //Если находится в периоде или совпадает день рождения
        if (date_calendar_bd.after(dateNow) && date_calendar_bd.before(date_calendar_border)) {

            long deltaMS = date_calendar_bd.getTimeInMillis() - dateNow.getTimeInMillis();

            // Integer division truncates. Example: birthday tomorrow at 00:00, now 15:00. 9 h / 24
            // h = 0, plus 1 gives 1 day.
            long deltaDS = 1 + (deltaMS / ( 1000 * 60 * 60 * 24));

            return deltaDS; //в днях
        }
        else if (
                date_calendar_bd.get(Calendar.DAY_OF_MONTH) == dateNow.get(Calendar.DAY_OF_MONTH) &&
                date_calendar_bd.get(Calendar.MONTH) == dateNow.get(Calendar.MONTH)
                ) {
            // A birthday today returns 0 even when its stored time has already passed.
            return  0;
        }

        return -1;
    }

    /**
     * Compares day and month only; year and time of day are ignored.
     */
    public static boolean isBirthdayToday(long bdMillisec) {

        Calendar dateNow = Calendar.getInstance(); //текущее значение даты и времени
        Calendar date_calendar_bd = Calendar.getInstance(); //текущее значение даты и времени
        Date date = new Date();
        date.setTime(bdMillisec);
        date_calendar_bd.setTime(date);

        if (date_calendar_bd.get(Calendar.DAY_OF_MONTH) == dateNow.get(Calendar.DAY_OF_MONTH) &&
                date_calendar_bd.get(Calendar.MONTH) == dateNow.get(Calendar.MONTH))
            return true;
        else
            return false;
    }

    public static Long dateDaysDelta(long afterDate) {
        //Возвращает количество дней, прошедших с AfterDate, выражено в Long
        Calendar date_calendar_bd = Calendar.getInstance(); //текущее значение даты и времени
        long deltaS = date_calendar_bd.getTimeInMillis() - afterDate;
        // Truncates toward zero: 36 hours gives 1. A future afterDate gives zero or a negative
        // count.
        return deltaS / Constants.MILLISEC_IN_DAY;
    }

    public static String getCurrentYear() {
        //Получаем текущий год как СТРОКа
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

}
