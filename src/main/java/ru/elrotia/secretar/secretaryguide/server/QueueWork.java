/*
 * Collects outgoing data on disk and later sends it to the server. addToQueue starts a
 * QueuePutHandler thread that turns the object into JSON, zips it into a base64 string and writes
 * it, wrapped in a RequestPackageDTO, as its own file in the queue directory. After each file is
 * saved, startQueueHandler runs. The QueueHandler thread then reads every package file, sends it
 * through SendWork and deletes it once sent. A file that cannot be read, parsed or sent stays on
 * disk until a later handler run picks it up.
 */
package ru.elrotia.secretar.secretaryguide.server;

import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.FileWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Helper;
import ru.elrotia.secretar.secretaryguide.help_classes.ZipWork;
import ru.elrotia.secretar.secretaryguide.server.dto.RequestPackageDTO;

/**
 * Работа с очередью запросов
 */
public class QueueWork {

    /**
     * One handler thread shared by all QueueWork instances, because it is static. Any new
     * QueueWork() created by a put thread sees the same reference, so only one queue pass runs at
     * a time.
     */
    private static Thread _threadHandler;

    /**
     * Помещение запроса в очередь на отправку
     * @param d тип данных
     * @param obj данные
     */
    public void addToQueue(DataTypes d, Object obj){
        // Returns at once; each call starts its own thread, so several packages can be saved at
        // the same time and their files need not appear in call order.
        new QueuePutHandler(d, obj).start();
    }

    /**
     * Запуск потока работы с очередью
     */
    public void startQueueHandler(){
        // Locking on the class object makes the check and the start one atomic step across
        // threads. Without it, two put threads that finish together could each see a terminated
        // handler and start two passes over the same files.
        synchronized (QueueWork.class) {
            if (_threadHandler == null || _threadHandler.getState() == Thread.State.TERMINATED) {
                _threadHandler = new QueueHandler();
                _threadHandler.start();
            }
        }
    }


    /**
     * Поток сохранения пакета с данными в файл очереди
     */
    private class QueuePutHandler extends Thread {

        private DataTypes _dataType;
        private Object _data;

        public QueuePutHandler(DataTypes d, Object obj) {
            this._dataType = d;
            this._data = obj;
        }

        @Override
        public void run() {
            super.run();

            String callLogMsg = this.getClass().getSimpleName() + " -> run";

            RequestPackageDTO dto = new RequestPackageDTO();
            // The token stays empty on disk. SendWork.sendPackage fills it in just before each
            // send, so a stored file never holds a token.
            dto.setAppCode("SG");
            dto.setTn("");
            ZipWork zip = new ZipWork();

            //Преобразуем в JSON
            String tmp = Helper.convertObjToJSON(_data, false);
            if (tmp == null) {
                Log.e("ERR",callLogMsg + ", код 1, текст: не удалось преобразовать Object в JSON-строку");
                return;
            } else {
                //Пакуем в архив
                String fName = "archive.json";
                // The JSON is stored as the single entry "archive.json" inside the archive. The
                // base64 text becomes the package's Data field.
                tmp = zip.packToBase64String(tmp, fName, false);
                if (tmp == null) {
                    Log.e("ERR",callLogMsg + ", код 2, текст: не удалось запаковать " + fName);
                    return;
                } else {
                    dto.setData(tmp);
                    // The enum constant's name, for example "DLOG", is what goes into DataType.
                    dto.setDataType(_dataType.toString());

                    //Сохраняемся в файл
                    String fileName = Constants.pathToQueueDir() + "package_" + DateTimeWork.dateToMillisec(new Date()) + "_" + UUID.randomUUID().toString();
                    tmp = Helper.convertObjToJSON(dto, false);
                    if (tmp == null) {
                        Log.e("ERR",callLogMsg + ", код 3, текст: не удалось преобразовать RequestPackageDTO в JSON-строку");
                        return;
                    } else {
                        // The file name is the queue directory plus "package_", the current time
                        // in milliseconds and a random UUID, so two packages saved in the same
                        // millisecond still get different files. Only a successful save triggers
                        // the handler. If the handler is still running, it is not restarted, and a
                        // file written after it listed the directory waits for the next start.
                        if (!FileWork.saveToFile(fileName, tmp, false))
                            Log.e("ERR",callLogMsg + ", код 4, текст: не удалось сохранить файл '" + fileName + "'");
                        else
                            (new QueueWork()).startQueueHandler();   //Запускаем работу очереди
                    }
                }
            }
        }
    }

    /**
     * Класс обработки очереди запросов на отправку данных на сервер
     */
    private class QueueHandler extends Thread {

        public QueueHandler() {
        }

        @Override
        public void run() {
            super.run();

            String callLogMsg = this.getClass().getSimpleName() + " -> run";

            // The directory is listed once per run. The loop then works on this snapshot.
            List<File> files = FileWork.getAllFilesInDir(Constants.pathToQueueDir(), false);
            if (files == null) {
                Log.e("ERR",callLogMsg + ", код 1, текст: не удалось получить файлы из '" + Constants.pathToQueueDir() + "'");
                return;
            } else {
                SendWork s = new SendWork();
                for (File file : files) {
                    // Only files with the "package_" prefix, which QueuePutHandler writes, are
                    // treated as packages. Any other file in the directory is ignored.
                    if (file.getName().startsWith("package_")) {
                        String tmp = FileWork.getFileContent(file.getAbsolutePath(), false);
                        if (tmp == null) {
                            Log.e("ERR",callLogMsg + ", код 2, текст: не удалось получить содержимое файла '" + file.getAbsolutePath() + "'");
                            // A file that cannot be read or parsed is skipped but not removed, so
                            // each later run retries it.
                            continue;
                        } else {
                            RequestPackageDTO dto = Helper.convertJSONtoObj(tmp, RequestPackageDTO.class, false);
                            if (dto == null) {
                                Log.e("ERR",callLogMsg + ", код 3, текст: не удалось преобразовать в RequestPackageDTO файл '" + file.getAbsolutePath() + "'");
                                continue;
                            } else {
                                //Отправка
                                if (s.sendPackage(dto)) {
                                    // Removing the file after a successful send keeps it from
                                    // being sent again. When sendPackage returns false, the file
                                    // remains for the next run. Only a thrown exception is logged
                                    // here.
                                    try {
                                        file.delete();
                                    } catch (Exception e) {
                                        Log.e("ERR",callLogMsg + ", код 4, текст: не удалился файл после отправки '" + file.getAbsolutePath() + "'");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public enum DataTypes {
        /**
         * The only data type at present. Its name is sent to the server as DataType.
         */
        DLOG
    }
}
