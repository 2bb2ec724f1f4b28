package ru.elrotia.secretar.secretaryguide.form_classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Events;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.services.NoticeWorkerService;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.vibrate_music.VibrateSg;

/**
 * Builds and posts the daily events notification and keeps the on/off and last-shown settings. A
 * missing "notice_onoff" value counts as "on".
 */
public class Notices {
    private final Context _context;
    private PreferenceWork _preferenceWork;

    public Notices(Context context) {
        this._context = context;
    }

    //Проверка включен ли таймер уведомлений
    public String checkNoticeOnOff() {
        _preferenceWork = new PreferenceWork();
        return _preferenceWork.getStringParamValue("notice_onoff", "on");
    }

    //Включение планировщика уведомлений
    public void setNoticeOn() {
        _preferenceWork = new PreferenceWork();
        _preferenceWork.setStringParamValue("notice_onoff", "on");
        //Планировщик включить
        NoticeWorkerService.startScheduler();
    }

    //Выключение планировщика уведомлений
    public void setNoticeOff() {
        _preferenceWork = new PreferenceWork();
        _preferenceWork.setStringParamValue("notice_onoff", "off");
        //Планировщик выключить
        NoticeWorkerService.stopScheduler();
    }

    //Показ уведомлений о событиях
    public void showNotice() {
        //Если время уведомления не настало, то ничего не делаем
        if (!isTimeToBirthdayNotice()) return;

        try {
            //Получаем список контактов и групп, у которых в ближайшие 9 дней день рождения или другое событие
            List<Contact> lstCntForCheck = getContactsList();
            List<Group> lstGrpForCheck = getGroupsList();
            // The return happens before setNoticeDateLast, so with no events the check repeats on
            // every run during the 9 o'clock hour.
            if (lstCntForCheck.size() == 0 && lstGrpForCheck.size() == 0) return; //Если событий нет, то выходим

            //Определяем переходы для открытия активити
            Intent notificationIntent = new Intent(_context, Activity_Catalog.class);
            Intent activityIntent_events = new Intent(_context, Activity_Events.class);
            // The back stack holds the Activity_Events parents, then Activity_Catalog, with
            // Activity_Events on top, so Back from the opened events screen leads to the catalog.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(_context);
            stackBuilder.addParentStack(Activity_Events.class);
            stackBuilder.addNextIntent(notificationIntent);
            stackBuilder.addNextIntent(activityIntent_events);
            int PendingIntentFlags = 0;
            // The request code is always 0, so each call refers to the same PendingIntent slot.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                //Начиная с Android 12 (S) нужно указывать FLAG_IMMUTABLE или FLAG_MUTABLE
                PendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
            }
            else{
                PendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntentFlags);

            NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

            // A channel keeps the vibration it was created with, so the app's vibration setting
            // picks one of two channels.
            boolean vibrate = new VibrateSg(_context).vibrate_onoff_get().equals("on");
            String channelId = vibrate ? "secretary_guide_channel_birthday_notify" : "secretary_guide_channel_birthday_notify_novibro";

            //Проверяем сейчас версия андроида >=8.0.0 (26), это означает, что нужно создавать канал
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String description = "Secretary Guide birthday notification channel";
                // The id must equal the one passed to NotificationCompat.Builder below. Recreating
                // an existing channel does not change its importance, vibration or lights.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "secretary_guide_birthday_notify_channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(description);
                notificationChannel.enableLights(true);

                notificationChannel.setLightColor(Constants.tw.tm().colorNoticeIndication);

                notificationChannel.enableVibration(vibrate);
                notificationChannel.setVibrationPattern(vibrate ? new long[]{0, 100, 200, 300} : null);
                notificationChannel.setShowBadge(false);
                notificationChannel.setSound(Uri.parse("android.resource://" + _context.getPackageName() + "/raw/notice"), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                notificationManager.createNotificationChannel(notificationChannel);
            }

            //Прорисовываем уведомление
            NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, channelId)
                    .setSmallIcon(R.drawable.ic_bithdays_notice)
                    .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(_context.getResources().getString(R.string.notice_bithday_content_title))
                    .setContentText(_context.getResources().getString(R.string.notice_bithday_content_text))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true); //После нажатия убирается

            //Настраиваем вибрацию, если была включена в настройках
            if (vibrate) {
                long[] vibroPattern = new long[]{0, 100, 200, 300};
                builder.setVibrate(vibroPattern);
            }

            //Настраиваем звук уведомления
            Uri uri = Uri.parse("android.resource://" + _context.getPackageName() + "/raw/notice");
            builder.setSound(uri);

            //Настраиваем световую индикацию
            builder.setLights(Constants.tw.tm().colorNoticeIndication, 1000, 1000);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(_context.getResources().getString(R.string.notice_bithday_bigcontent_title));

            // At most four lines are shown. Contacts fill them first, and groups use what remains.
            int quontViewedNotify = 4; //Количество отображаемых событий в уведомлении
            for (Contact cnt : lstCntForCheck) {
                if (quontViewedNotify == 0) break;
                inboxStyle.addLine(formEventTextCnt(cnt));
                quontViewedNotify--;
            }
            for (Group grp : lstGrpForCheck) {
                if (quontViewedNotify == 0) break;
                inboxStyle.addLine(formEventTextGrp(grp));
                quontViewedNotify--;
            }

            //Если событий больше, чем показали, то пишем - Еще n событий
            if ((lstCntForCheck.size() + lstGrpForCheck.size()) > 0) {
                // Anything beyond the four shown lines is counted in the summary. For example, 5
                // contacts and 2 groups give 7 - 4 = 3.
                if ((lstCntForCheck.size() + lstGrpForCheck.size()) > 4) {
                    inboxStyle.setSummaryText(formSummaryText(Integer.toString(lstCntForCheck.size() + lstGrpForCheck.size() - 4)));
                }
            }
            builder.setStyle(inboxStyle);

            //Помещаем уведомление
            notificationManager.notify(1, builder.build());

            //Запоминаем время сегодняшнего уведомления
            setNoticeDateLast();

        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "showNotice", "1", e.getMessage(), e);
        }
    }

    //Получение списка контактов, у которых в ближайшие 9 дней день рождения
    private List<Contact> getContactsList() {
        List<Contact> result = new ArrayList<>();
        List<Contact> listCheck = new ArrayList<>();

        if (Constants.cl == null) {
            try {
                SQLiteWork db = new SQLiteWork(_context);
                listCheck = db.getContactList(null, null, null, null);
            } catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getContactsList", "1", e.getMessage(), e);
            }
        } else {
            // A copy of the shared list, taken so this method does not depend on later changes to
            // Constants.cl.
            listCheck.addAll(Constants.cl);
        }

        //Получаем список контактов у которых на 9 ближайших дней день рождения, начиная с текущего
        List<Contact> eventsFound = new ArrayList<>();
        for (int i = 0; i < listCheck.size(); i++) {
            Contact cnt = listCheck.get(i);
            for (int j = 0; j < cnt.events.size(); j++) {
                TypeStruct ts = cnt.events.get(j);
                // A result above -1 counts as an event inside the 9-day window. typedata must hold
                // a millisecond timestamp. A non-numeric value throws, and that exception reaches
                // showNotice's catch, so no notice is posted that run.
                long dDaysTo = DateTimeWork.checkBirthdayDelta(9, Long.parseLong(ts.typedata));
                if (dDaysTo > -1) {
                    // Each matching event gets its own clone. A contact with two events in the
                    // window appears twice, each with its own daysToBirthday and ts.
                    Contact cntxt = cnt.getClone();
                    cntxt.daysToBirthday = dDaysTo;
                    cntxt.ts = ts;
                    eventsFound.add(cntxt);
                }
            }
        }

        //Сортируем по числу дней до дня рождения, от ближайшего к дальнему
        if (eventsFound.size() > 0) {
            // Insertion sort. Each pending event goes before the first stored event whose number
            // of days to the event is strictly larger, or at the end if there is none. Equal
            // counts keep their input order. For example, with stored counts of 5 and 9 and a new
            // count of 7, the new event goes in at index 1.
            do {
                Contact min = eventsFound.get(0);
                int placeMin = 0; //Позиция вставки события в итоговый список
                for (int i = 0; i < result.size(); i++) {//Проходим по уже занесенному списку

                    //Если до уже занесенного события дней больше, чем до текущего, то вставляем текущее перед ним
                    if (result.get(i).daysToBirthday > min.daysToBirthday) {
                        placeMin = i;
                        break;
                    }
                    if (i == (result.size() - 1)) {
                        // placeMin is only set to a non-zero value by the break above. So 0 on the
                        // last pass means no later event was found, and -1 marks an append.
                        if (placeMin == 0) placeMin = (-1);
                    } //Если более позднего события не нашлось, ставим в конец
                }
                if (placeMin == (-1)) {
                    result.add(min); //Добавляем событие в конец итогового списка
                } else {
                    result.add(placeMin, min); //Вставляем событие в итоговый список на найденную позицию
                }
                eventsFound.remove(0); //Удаляем обработанное событие из оставшихся
            } while (eventsFound.size() > 0);
        }

        return result;
    }

    //Получение списка групп, у которых в ближайшие 9 дней событие
    private List<Group> getGroupsList() {
        List<Group> result = new ArrayList<>();
        List<Group> listCheck = new ArrayList<>();

        if (Constants.gl == null) {
            try {
                SQLiteWork db = new SQLiteWork(_context);
                listCheck = db.getGroupList(null, null, null, null);
            } catch (Exception e) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getGroupsList", "1", e.getMessage(), e);
            }
        } else {
            listCheck.addAll(Constants.gl);
        }

        //Получаем список групп, у которых на 9 ближайших дней событие, начиная с текущего
        List<Group> eventsFound = new ArrayList<>();
        for (int i = 0; i < listCheck.size(); i++) {
            Group grp = listCheck.get(i);
            for (int j = 0; j < grp.events.size(); j++) {
                TypeStruct ts = grp.events.get(j);
                long dDaysTo = DateTimeWork.checkBirthdayDelta(9, Long.parseLong(ts.typedata));
                if (dDaysTo > -1) {
                    Group grpext = grp.getClone();
                    grpext.daysToBirthday = dDaysTo;
                    grpext.ts = ts;
                    eventsFound.add(grpext);
                }
            }
        }

        //Сортируем по числу дней до события, от ближайшего к дальнему
        if (eventsFound.size() > 0) {
            // Same ordering as for contacts, applied to group events.
            do {
                Group min = eventsFound.get(0);
                int placeMin = 0; //Позиция вставки события в итоговый список
                for (int i = 0; i < result.size(); i++) {//Проходим по уже занесенному списку

                    //Если до уже занесенного события дней больше, чем до текущего, то вставляем текущее перед ним
                    if (result.get(i).daysToBirthday > min.daysToBirthday) {
                        placeMin = i;
                        break;
                    }
                    if (i == (result.size() - 1)) {
                        if (placeMin == 0) placeMin = (-1);
                    } //Если более позднего события не нашлось, ставим в конец
                }

                if (placeMin == (-1)) {
                    result.add(min); //Добавляем событие в конец итогового списка
                } else {
                    result.add(placeMin, min); //Вставляем событие в итоговый список на найденную позицию
                }
                eventsFound.remove(0); //Удаляем обработанное событие из оставшихся
            } while (eventsFound.size() > 0);
        }

        return result;
    }

    //Форматирование текста для показа в уведомлении о событии контакта
    private String formEventTextCnt(Contact cnt) {
        String dTo = Long.toString(cnt.daysToBirthday);
        String fio = cnt.getFIO();
        String result = "";

        // Names of 20 characters or more are cut to their first 19 characters, followed by "..". A
        // 25-character name is shown as 19 characters plus "..".
        if (fio.length() >= 20) {//Слишком длинные текста обрезаем и показываем многоточие
            result += fio.substring(0, 19) + "..  " + "  ";
        } else {

            result += fio + "  ";
        }

        // 0 and 1 days get their own words. Other counts get an opening word and the number here,
        // and the ending below is chosen by the last digits. For example, 21 gives den, 22 to 24
        // give dnya, and 11 to 14 or 5 give dnei.
        if (!dTo.equals("0") && !dTo.equals("1")) result += "(" + _context.getResources().getString(R.string.notice_bithday_event_text_start) + " " + dTo + " ";

        if (dTo.equals("0"))
            result += "(" + _context.getResources().getString(R.string.notice_bithday_event_text_today) + ")";
        else if (dTo.equals("1"))
            result += "(" + _context.getResources().getString(R.string.notice_bithday_event_text_tomorrow) + ")";
        else if (dTo.endsWith("1") && !dTo.endsWith("11"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_den) + ")";
        else if (dTo.endsWith("2") && !dTo.endsWith("12"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnya) + ")";
        else if (dTo.endsWith("3") && !dTo.endsWith("13"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnya) + ")";
        else if (dTo.endsWith("4") && !dTo.endsWith("14"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnya) + ")";
        else
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnei) + ")";

        return result;
    }

    //Форматирование текста для показа в уведомлении о событии группы
    private String formEventTextGrp(Group grp) {
        String dTo = Long.toString(grp.daysToBirthday);
        String nm = grp.name;
        String result = "";

        if (nm.length() >= 20) {//Слишком длинные текста обрезаем и показываем многоточие
            result += nm.substring(0, 19) + "..  " + "  ";
        } else {

            result += nm + "  ";
        }

        // The same wording rules as for contacts: 0 and 1 have their own words, others take the
        // number plus an ending chosen by the last digits.
        if (!dTo.equals("0") && !dTo.equals("1")) result += "(" + _context.getResources().getString(R.string.notice_bithday_event_text_start) + " " + dTo + " ";

        if (dTo.equals("0"))
            result += "(" + _context.getResources().getString(R.string.notice_bithday_event_text_today) + ")";
        else if (dTo.equals("1"))
            result += "(" + _context.getResources().getString(R.string.notice_bithday_event_text_tomorrow) + ")";
        else if (dTo.endsWith("1") && !dTo.endsWith("11"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_den) + ")";
        else if (dTo.endsWith("2") && !dTo.endsWith("12"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnya) + ")";
        else if (dTo.endsWith("3") && !dTo.endsWith("13"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnya) + ")";
        else if (dTo.endsWith("4") && !dTo.endsWith("14"))
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnya) + ")";
        else
            result += _context.getResources().getString(R.string.notice_bithday_event_text_dnei) + ")";

        return result;
    }

    //Собираем текст Еще n событий
    private String formSummaryText(String nCount) {
        String s = _context.getResources().getString(R.string.notice_bithday_summary_text_start) + " " + nCount + " ";
        // The noun form follows the last digits. For example, 1 and 21 take sobitie, 2 to 4 take
        // sobitiya, and 5 or 11 to 14 take sobitii.
        if (nCount.endsWith("1") && !nCount.endsWith("11"))
            s += _context.getResources().getString(R.string.notice_bithday_summary_text_sobitie);
        else if (nCount.endsWith("2") && !nCount.endsWith("12"))
            s += _context.getResources().getString(R.string.notice_bithday_summary_text_sobitiya);
        else if (nCount.endsWith("3") && !nCount.endsWith("13"))
            s += _context.getResources().getString(R.string.notice_bithday_summary_text_sobitiya);
        else if (nCount.endsWith("4") && !nCount.endsWith("14"))
            s += _context.getResources().getString(R.string.notice_bithday_summary_text_sobitiya);
        else s += _context.getResources().getString(R.string.notice_bithday_summary_text_sobitii);

        return s;
    }

    //Проверка на то, что время для отображения уведомления о дне рождения настало
    private boolean isTimeToBirthdayNotice() {
        boolean isno = false;
        Calendar nowDateTime = Calendar.getInstance();
        int hour = nowDateTime.get(Calendar.HOUR_OF_DAY);
        // Notices only go out between 9:00 and 9:59, and only if at least one hour has passed
        // since the last stored time. Within that single hour this allows at most one notice per
        // day. If the clock is earlier than the stored time, the difference is negative and
        // nothing is shown.
        if (hour == 9) { //Заходим с 9 по 9 59
            //Показываем уведомление, только если с последнего прошло не меньше часа
            Date dtLastBday = new Date(getNoticeDateLast());
            Calendar dtLastBdayCalendar = Calendar.getInstance();
            dtLastBdayCalendar.setTime(dtLastBday);
            long lhour = TimeUnit.HOURS.toMillis(1); //количество милисекунд в одном часе
            long lSinceLast = nowDateTime.getTimeInMillis() - dtLastBdayCalendar.getTimeInMillis(); //время, прошедшее с последнего уведомления
            if ((lSinceLast / lhour) >= 1) isno = true;
        }
        return isno;
    }

    //Получение даты последней проверки дЯ. Если даты нет, то сохраняем и возвращаем текущую дату минус 2 часа
    private long getNoticeDateLast() {
        String nameParam = "notice_bithday_last"; //Имя параметра в настройках
        Calendar nowDateTime = Calendar.getInstance();
        // On first use the stored value is now minus 2 hours, so the first check at 9 o'clock
        // already passes the one-hour test.
        nowDateTime.add(Calendar.HOUR_OF_DAY, (-2));
        long lDateTimePar = nowDateTime.getTimeInMillis(); //Текущее время минус два часа

        SharedPreferences settings = _context.getSharedPreferences("appsettings", 0);
        if (!settings.contains(nameParam)) {
            SharedPreferences.Editor ed = settings.edit();
            ed.putLong(nameParam, lDateTimePar);
            ed.commit();
        } else {
            lDateTimePar = settings.getLong(nameParam, 0);
        }
        return lDateTimePar;
    }

    //Установка даты последней проверки дЯ
    private void setNoticeDateLast() {
        String nameParam = "notice_bithday_last"; //Имя параметра в настройках
        Calendar nowDateTime = Calendar.getInstance();
        long lDateTimePar = nowDateTime.getTimeInMillis();

        SharedPreferences settings = _context.getSharedPreferences("appsettings", 0);
        SharedPreferences.Editor ed = settings.edit();
        ed.putLong(nameParam, lDateTimePar);
        // The time is saved only after notify succeeded. An exception in showNotice leaves it
        // unchanged, so the next run in the 9 o'clock hour tries again.
        ed.commit();
    }
}
