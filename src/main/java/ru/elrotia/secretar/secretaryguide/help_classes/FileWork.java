/*
 * Static helpers for the app's file I/O: loading and downscaling a picked image, copying files,
 * writing a stream or UTF-8 text to a file, reading text back, and listing or deleting the plain
 * files of one directory. The methods share no state and can be called in any order. Most catch
 * their own exceptions, log them through DLog (or android Log when use_DLog is false) and report
 * failure as false, null or an empty string, while copy logs and rethrows.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FileWork {

    //Получить Bitmap из uri
    public static Bitmap getImageFromUri(Activity activity, Uri selectedImage) {
        // Stays null if loading fails, so callers must check the result; both a null bitmap and an
        // exception are only logged.
        Bitmap image = null;

        try {
            image = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImage);

            if (image != null) {
                // Only images wider than 1080 px are scaled, to exactly 1080 wide with the height
                // kept in proportion by integer division: a 2160x1440 image becomes 1080x720
                // (1080*1440/2160). Narrower images, even very tall ones, keep their size, and
                // scaling uses no filtering (last argument false).
                if (image.getWidth() > 1080) {//уменьшаем картинку
                    image = Bitmap.createScaledBitmap(image, 1080, 1080 * image.getHeight() / image.getWidth(), false);
                }
            } else {
                // The uri is used only for the log text, so a null uri is printed as the word null
                // rather than dereferenced.
                String uriStr = "null";
                if (selectedImage != null) {
                    uriStr = selectedImage.toString();
                }
                DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "getImageFromUri", "1", "image == null, uri: " + uriStr, null);
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "getImageFromUri", "2", ex.getMessage(), ex);
        }

        return image;
    }

    //Копировать файл
    public static void copy(File src, File dst) throws IOException {
        // Errors from opening the source or the destination are logged here and then rethrown, so a
        // failed copy reaches the caller as an exception.
        try (FileInputStream in = new FileInputStream(src)) {
            // The whole source length is handed to one transferFrom call that starts at position
            // 0.
            FileChannel inChannel = in.getChannel();
            // false opens the destination in overwrite mode, so an existing dst is truncated
            // rather than appended to.
            try (FileOutputStream out = new FileOutputStream(dst, false)) {
                out.getChannel().transferFrom(inChannel, 0, inChannel.size());
            } catch (Exception ex) {
                DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "copy", "1", ex.getMessage(), ex);
                throw ex;
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "copy", "2", ex.getMessage(), ex);
            throw ex;
        }
    }

    //Удалить изображение из приватной папки
    public static boolean deleteImageFromLocalStorage(Context context, String fileName) {
        // The file path is built by plain string concatenation with fileName, so the directory
        // string has to end with a separator for the file to land inside it.
        String directoryPictures = Constants.imgFileDir(context);

        File directory = new File(directoryPictures);
        if (directory.exists()) {
            File img = new File(directoryPictures + fileName);
            if (img.exists()) {//если файл существует, удаляем
                try {
                    if (!img.delete()) {
                        DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "deleteImageFromLocalStorage", "2", "Не удалось удалить файл '" + fileName + "'", null);
                        return false;
                    }
                } catch (Exception ex) {
                    DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "deleteImageFromLocalStorage", "1", ex.getMessage(), ex);
                    return false;
                }
            }
        }

        // Also returns true when the directory or the file does not exist. The method returns
        // false only if delete() fails or throws.
        return true;
    }

    //Записать данные из InputStream в файл
    public static boolean writeStreamToFile(InputStream input, File file) {
        // The output file is created or truncated, and input is closed in the finally block on
        // every path, so the caller hands over the stream and must not reuse it afterwards.
        try (OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[4 * 1024]; // or other buffer size
            int read;

            // Copies in 4 KiB chunks until read returns -1 at end of stream; only the bytes
            // actually read are written, so a short last chunk leaves no stale buffer data in the
            // file.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
        } catch (FileNotFoundException ex) {
            DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "writeStreamToFile", "1", ex.getMessage(), ex);
            return false;
        } catch (IOException ex) {
            DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "writeStreamToFile", "2", ex.getMessage(), ex);
            return false;
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when no exception was caught; each catch branch has already returned false,
        // with input closed by finally either way.
        return true;
    }

    //Сохранить текст в файл
    public static boolean saveToFile(String filePath, String text, @SuppressWarnings("SameParameterValue") boolean use_DLog) {
        try {
            File file = new File(filePath);

            // An existing file is removed first so createNewFile can succeed; the delete result is
            // not checked, and if deletion fails createNewFile returns false and the method
            // reports failure.
            if (file.exists()) {//удаляем файл, если уже существует
                file.delete();
            }
            if (!file.createNewFile()) {
                if (use_DLog) {
                    DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "saveToFile", "1", "Не удалось создать файл '" + filePath + "'", null);
                } else {
                    Log.e("ERR", FileWork.class.getSimpleName() + " -> saveToFile, код 1, текст: " + " не удалось создать файл '" + filePath + "'");
                }
                return false;
            }

            // Text is encoded as UTF-8 whatever the platform charset. PrintWriter does not throw
            // on write errors, so checkError is what turns a failed write into an IOException for
            // the catch below; closing the PrintWriter also closes the writer and stream it wraps.
            try (OutputStream os = new FileOutputStream(file)) {
                try (OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) { //UTF-8
                    try (PrintWriter pw = new PrintWriter(osw, true)) {
                        pw.print(text);
                        if (pw.checkError()) {
                            throw new IOException("Ошибка записи в файл '" + filePath + "'");
                        }
                    }
                }
            }

            // An empty text still returns true and leaves an empty file.
            return true;
        } catch (Exception ex) {
            if (use_DLog) {
                DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "saveToFile", "2", ex.getMessage(), ex);
            } else {
                Log.e("ERR", FileWork.class.getSimpleName() + " -> saveToFile, код 2, текст: " + ex.getMessage(), ex);
            }
            return false;
        }
    }

    //Сохранить текст в файл и вернуть файл
    public static File saveToFile(String filePath, String text) {
        // Same steps as the boolean overload, but it always logs through DLog and returns the
        // written File, or null on any failure; log codes 1-1 and 2-1 set it apart from the other
        // overload.
        File file = null;
        try {
            file = new File(filePath);

            if (file.exists()) {//удаляем файл, если уже существует
                file.delete();
            }
            if (!file.createNewFile()) {
                DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "saveToFile", "1-1", "Не удалось создать файл '" + filePath + "'", null);
                return null;
            }

            try (OutputStream os = new FileOutputStream(file)) {
                try (OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) { //UTF-8
                    try (PrintWriter pw = new PrintWriter(osw, true)) {
                        pw.print(text);
                        if (pw.checkError()) {
                            throw new IOException("Ошибка записи в файл '" + filePath + "'");
                        }
                    }
                }
            }

            return file;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "saveToFile", "2-1", ex.getMessage(), ex);

            return null;
        }
    }

    //Получить текст из файла
    public static String getFileContent(String filePath, @SuppressWarnings("SameParameterValue") boolean use_DLog) {
        try {
            File file = new File(filePath);
            // A missing path or a directory is turned into an exception so it goes through the
            // same catch, which logs it and returns null. A null result therefore means an error,
            // while an empty file gives an empty string.
            if (!file.exists()) {
                throw new Exception("Файл не найден. Путь: '" + filePath + "'");
            }
            if (file.isDirectory()) {
                throw new Exception("Получена директория вместо файла. Путь: '" + filePath + "'");
            }

            StringBuilder content = new StringBuilder();

            try (InputStreamReader ist = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) { //UTF-8
                try (BufferedReader bufferedReader = new BufferedReader(ist)) {
                    char[] buffer = new char[1024];
                    int reads;
                    // Reads up to 1024 chars per call, decoded as UTF-8, and appends only the
                    // count returned.
                    while ((reads = bufferedReader.read(buffer)) != -1) {
                        content.append(String.valueOf(buffer, 0, reads));
                    }
                }
            }

            return content.toString();
        } catch (Exception ex) {
            if (use_DLog) {
                DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "getFileContent", "1", ex.getMessage(), ex);
            } else {
                Log.e("ERR", FileWork.class.getSimpleName() + " -> getFileContent, код 1, текст: " + ex.getMessage(), ex);
            }
            return null;
        }
    }

    //Получить список всех файлов в директории
    public static List<File> getAllFilesInDir(String dirPath, @SuppressWarnings("SameParameterValue") boolean use_DLog) {
        List<File> files = null;

        try {
            File directory = new File(dirPath);
            // Returns null, not an empty list, when the path is not a directory or cannot be
            // listed; an existing but empty directory gives an empty list.
            if (!directory.isDirectory()) {
                return files;
            }

            @SuppressWarnings("ConstantConditions")
            File[] allFiles = directory.listFiles();
            if (allFiles == null) {
                return files;
            }

            files = new ArrayList<>();

            // Only the directory's own regular files are kept; subdirectories are skipped, not
            // descended into.
            for (File file : allFiles) {
                if (!file.isFile()) {
                    continue;
                }

                files.add(file);
            }
        } catch (Exception ex) {
            if (use_DLog) {
                DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "getAllFilesInDir", "1", ex.getMessage(), ex);
            } else {
                Log.e("ERR", FileWork.class.getSimpleName() + " -> getAllFilesInDir, код 1, текст: " + ex.getMessage(), ex);
            }
        }

        // If an exception is thrown midway, the list built up to that point is returned.
        return files;
    }

    //Удалить все файлы в директории
    public static int deleteAllFilesInDir(String dirPath) {
        File directory = new File(dirPath);
        if (!directory.exists()) {
            return 0;
        }
        if (!directory.isDirectory()) {
            return 0;
        }

        try {
            @SuppressWarnings("ConstantConditions")
            File[] allFiles = directory.listFiles();

            if (allFiles == null) {
                return 0;
            }

            // Deletes only the regular files directly inside dirPath, leaving subdirectories and
            // their contents; each delete result is ignored.
            for (File f : allFiles) {
                if (!f.isFile()) {
                    continue;
                }

                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, FileWork.class.getSimpleName(), "deleteAllFilesInDir", "1", ex.getMessage(), ex);
        }

        // The method returns 0 on every path, so the value does not tell how many files were
        // removed.
        return 0;
    }

    //Получить расширение файла по имени
    public static String getExtension(String fileName) {
        // Returns the text from the last dot to the end, dot included: " photo.tar.gz " is trimmed
        // and gives .gz, a name with no dot or a blank name gives an empty string, and .nomedia
        // gives the whole name.
        fileName = fileName.trim();

        if (fileName.equals("")) {
            return "";
        }

        if (!fileName.contains(".")) {
            return "";
        }

        //расширение вместе с точкой
        return fileName.substring(fileName.lastIndexOf("."));
    }
}
