/*
 * Writes a formatted entry to the Android log and, for every type except INFO, also hands the same
 * details to QueueWork as a DLOG item for later sending.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.util.Log;

import ru.elrotia.secretar.secretaryguide.server.QueueWork;
import ru.elrotia.secretar.secretaryguide.server.dto.SGDlogDTO;

public class DLog {

    public static void l(LogTypes logType, String fco, String fcm, String fcmCode, String msg, Throwable throwable) {
        switch (logType) {
            // Only ERR passes the throwable to Log.e, so its stack trace appears in the log; WARN
            // and INFO leave it out of the log line, though WARN still queues it.
            case ERR: {
                if (throwable == null) Log.e(LogTypes.ERR.toString(),
                        fco + " -> " + fcm + ", код " + fcmCode + ", текст: " + msg); else
                    Log.e(LogTypes.ERR.toString(),
                            fco + " -> " + fcm + ", код " + fcmCode + ", текст: " + msg, throwable);
                break;
            }
            case WARN: {
                Log.w(LogTypes.WARN.toString(),
                        fco + " -> " + fcm + ", код " + fcmCode + ", текст: " + msg);
                break;
            }
            case INFO: {
                Log.i(LogTypes.INFO.toString(),
                        fco + " -> " + fcm + ", код " + fcmCode + ", текст: " + msg);
                break;
            }
            default:
                break;
        }

        // INFO stays local. ERR, WARN and any other type reach the queue, including any type that
        // fell to the default branch and printed nothing.
        if (logType != LogTypes.INFO)
        {
            //ПОСТАНОВКА ЗАПИСИ ЖУРНАЛА В ОЧЕРЕДЬ НА ОТПРАВКУ
            QueueWork qw = new QueueWork();

            qw.addToQueue(QueueWork.DataTypes.DLOG, new SGDlogDTO(logType, fco, fcm, fcmCode, msg, throwable));
        }
    }

}
