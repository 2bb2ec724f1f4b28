package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.MimeTypeMap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.MyApp;

/**
 * Static helpers for dp/px conversion, the display and photo files. Photo files are stored without
 * an extension under Constants.imgFileDir unless a directory is given. Failures are logged through
 * DLog and reported by return value (null or false) instead of throwing.
 */
public class Graphics {

    //region dp / px

    //Перевести dp в px (с округлением)
    public static int pxFromDp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    //Перевести дробные dp в px (для тонких разделителей: не меньше 1 px)
    public static int pxFromDpFloat(Context context, float dp) {
        // Rounding alone turns 0.5 dp into 0 px on low densities, so a positive value gives at
        // least 1 px and a divider never disappears.
        int px = pxFromDp(context, dp);
        return (dp > 0 && px < 1) ? 1 : px;
    }

    //Перевести px в dp
    public static float dpFromPx(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    //Получить ширину и высоту экрана (области приложения) в px: {ширина, высота}
    @SuppressWarnings("deprecation")
    public static int[] getDisplayWidthHeightPx(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Same area as the old Display.getMetrics: the window without navigation bar and
            // cutout.
            WindowMetrics wm = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = wm.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            Rect bounds = wm.getBounds();
            return new int[]{bounds.width() - insets.left - insets.right, bounds.height() - insets.top - insets.bottom};
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    //Установить цвет строки состояния
    @SuppressWarnings("deprecation")
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    //endregion

    //region photo files

    //Получить Bitmap из файла фото в папке изображений Приложения
    public static Bitmap getBitmapFromPhotoFile(Context context, String fileName) {
        return getBitmapFromPhotoFile(fileName, Constants.imgFileDir(context));
    }

    //Получить Bitmap из файла фото в указанной папке
    public static Bitmap getBitmapFromPhotoFile(String fileName, String dirPath) {
        // An empty name or a missing file is an ordinary case and gives null without a log entry.
        if (fileName == null || fileName.equals("")) return null;
        File file = new File(dirPath, fileName);
        if (!file.isFile()) return null;

        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception | OutOfMemoryError ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "getBitmapFromPhotoFile", "1", ex.getMessage(), ex);
            return null;
        }
    }

    //Получить файл фото из папки изображений Приложения (null, если его нет)
    public static File getFileFromPhotoFile(Context context, String fileName) {
        if (fileName == null || fileName.equals("")) return null;
        File file = new File(Constants.imgFileDir(context), fileName);
        return file.isFile() ? file : null;
    }

    /**
     * Writes the full photo (no wider than IMAGE_RESIZE_WIDTH) and its thumbnail (no wider than
     * IMAGE_L_RESIZE_WIDTH) into dirPath, or into the image directory when dirPath is empty. A null
     * type is saved as PNG. Existing files with the same names are overwritten. Returns true only
     * when both files were written; otherwise neither file is left behind. The source bitmap is
     * never recycled.
     */
    public static boolean savePhotoFiles(Context context, Bitmap bitmap, String fileNameBig, String fileNameLittle,
                                         String dirPath, ImageMimeTypes mimeType) {
        if (bitmap == null || fileNameBig == null || fileNameBig.equals("")
                || fileNameLittle == null || fileNameLittle.equals("")) {
            DLog.l(LogTypes.WARN, Graphics.class.getSimpleName(), "savePhotoFiles", "1", "Не заданы изображение или имена файлов", null);
            return false;
        }

        String dir = (dirPath == null || dirPath.equals("")) ? Constants.imgFileDir(context) : dirPath;
        File directory = new File(dir);
        //создается папка, если ее нет
        if (!directory.isDirectory() && !directory.mkdirs()) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "savePhotoFiles", "2", "Не удалось создать папку: " + dir, null);
            return false;
        }

        File fileBig = new File(directory, fileNameBig);
        File fileLittle = new File(directory, fileNameLittle);
        Bitmap.CompressFormat format = ImageMimeTypes.getCompressFormatFromType(mimeType);

        boolean ok = writeResized(bitmap, Constants.IMAGE_RESIZE_WIDTH, fileBig, format)
                && writeResized(bitmap, Constants.IMAGE_L_RESIZE_WIDTH, fileLittle, format);
        if (!ok) {
            //noinspection ResultOfMethodCallIgnored
            fileBig.delete();
            //noinspection ResultOfMethodCallIgnored
            fileLittle.delete();
            DLog.l(LogTypes.WARN, Graphics.class.getSimpleName(), "savePhotoFiles", "3", "Не удалось сохранить фото: " + fileBig.getAbsolutePath(), null);
        }
        return ok;
    }

    //Удалить файл фото из папки изображений Приложения
    public static void deletePhotoFile(Context context, String fileName) {
        // Without this check an empty name would point at the image directory itself.
        if (fileName == null || fileName.equals("")) return;
        FileWork.deleteImageFromLocalStorage(context, fileName);
    }

    //Скопировать импортированные фото из временной папки в папку изображений Приложения
    public static void copyPhotoFiles_FromTmp(Context context, String fileNameBig, String fileNameLittle) {
        String tmpDir = Constants.pathToTmpDir(context);
        File imgDir = new File(Constants.imgFileDir(context));
        if (!imgDir.isDirectory() && !imgDir.mkdirs()) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "copyPhotoFiles_FromTmp", "1", "Не удалось создать папку: " + imgDir.getAbsolutePath(), null);
            return;
        }

        for (String name : new String[]{fileNameBig, fileNameLittle}) {
            if (name == null || name.equals("")) continue;
            File src = new File(tmpDir, name);
            if (!src.isFile()) {
                DLog.l(LogTypes.WARN, Graphics.class.getSimpleName(), "copyPhotoFiles_FromTmp", "2", "Не найден файл: " + src.getAbsolutePath(), null);
                continue;
            }
            try {
                // Byte copy: the file keeps its format and quality, and an older one is replaced.
                FileWork.copy(src, new File(imgDir, name));
            } catch (Exception ex) {
                DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "copyPhotoFiles_FromTmp", "3", ex.getMessage(), ex);
            }
        }
    }

    //Сохранить Bitmap в файл и вернуть файл (null при ошибке)
    public static File saveBitmap(Bitmap bitmap, String fileName, String dirPath, ImageMimeTypes mimeType) {
        if (bitmap == null || fileName == null || fileName.equals("")) return null;
        File directory = new File(dirPath);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "saveBitmap", "1", "Не удалось создать папку: " + dirPath, null);
            return null;
        }
        File file = new File(directory, fileName);
        return writeBitmap(bitmap, file, ImageMimeTypes.getCompressFormatFromType(mimeType), Constants.IMAGE_COPY_COMPRESSION_QUALITY) ? file : null;
    }

    //endregion

    //region mime types

    //Определить тип изображения по содержимому файла (null, если неизвестен)
    public static ImageMimeTypes getImageMimeType(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) return null;
        try (InputStream is = new FileInputStream(filePath)) {
            return getImageMimeTypeFromStream(is);
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "getImageMimeType", "1", ex.getMessage(), ex);
            return null;
        }
    }

    //Определить тип выбранного изображения по content Uri (null, если неизвестен)
    public static ImageMimeTypes getMediaStoreImageMimeType(Uri uri) {
        if (uri == null) return null;
        Context context = MyApp.getContext();
        try {
            String mime = (context != null) ? context.getContentResolver().getType(uri) : null;
            // No type from the provider: the extension of the uri decides.
            if (mime == null || mime.equals("")) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (ext != null && !ext.equals("")) mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            }
            if (mime != null && mime.equalsIgnoreCase("image/jpg")) mime = "image/jpeg";
            ImageMimeTypes type = (mime == null || mime.equals("")) ? null : ImageMimeTypes.getTypeFromMimeType(mime);
            // Last resort: the first bytes of the content itself.
            if (type == null && context != null) {
                try (InputStream is = context.getContentResolver().openInputStream(uri)) {
                    if (is != null) type = getImageMimeTypeFromStream(is);
                } catch (Exception ex) {
                    DLog.l(LogTypes.WARN, Graphics.class.getSimpleName(), "getMediaStoreImageMimeType", "2", ex.getMessage(), null);
                }
            }
            return type;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "getMediaStoreImageMimeType", "1", ex.getMessage(), ex);
            return null;
        }
    }

    //endregion

    //region conversions

    //Перевести Bitmap в строку base64 (без переносов строк; "" при ошибке)
    public static String convertBitmapToBase64String(Bitmap bitmap, ImageMimeTypes mimeType) {
        if (bitmap == null) return "";
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Only the bare base64 text is returned; a data: URI prefix is added by the caller.
            bitmap.compress(ImageMimeTypes.getCompressFormatFromType(mimeType), Constants.IMAGE_SAVE_COMPRESSION_QUALITY, baos);
            return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception | OutOfMemoryError ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "convertBitmapToBase64String", "1", ex.getMessage(), ex);
            return "";
        }
    }

    //Получить Bitmap из строки base64 (null при ошибке)
    public static Bitmap convertBase64StringToBitmap(String base64String) {
        if (base64String == null) return null;
        String data = base64String.trim();
        // A full data URI ("data:image/png;base64,...") is accepted too.
        if (data.startsWith("data:") && data.contains(",")) data = data.substring(data.indexOf(',') + 1);
        if (data.equals("")) return null;
        try {
            return convertBytesToBitmap(Base64.decode(data, Base64.NO_WRAP));
        } catch (IllegalArgumentException ex) {
            // Not valid base64: a damaged import file, not a program error.
            DLog.l(LogTypes.WARN, Graphics.class.getSimpleName(), "convertBase64StringToBitmap", "1", ex.getMessage(), null);
            return null;
        }
    }

    //Получить Bitmap из массива байт (null при ошибке)
    public static Bitmap convertBytesToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;
        try {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception | OutOfMemoryError ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "convertBytesToBitmap", "1", ex.getMessage(), ex);
            return null;
        }
    }

    //endregion

    //region bitmap operations

    //Уменьшить Bitmap, чтобы большая сторона была не больше maxSize (пропорции сохраняются)
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap that already fits is returned as is; it is never enlarged.
        if (maxSize <= 0 || (width <= maxSize && height <= maxSize)) return bitmap;
        if (width >= height) {
            height = Math.max(1, (int) ((long) maxSize * height / width));
            width = maxSize;
        } else {
            width = Math.max(1, (int) ((long) maxSize * width / height));
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    //Повернуть Bitmap на угол в градусах (по часовой стрелке; null при ошибке)
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null) return null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception | OutOfMemoryError ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "rotateBitmap", "1", ex.getMessage(), ex);
            return null;
        }
    }

    //Нарисовать текст (emoji) по центру квадратного прозрачного Bitmap со стороной sizePx
    public static Bitmap createBitmapFromText(Context context, String text, int sizePx) {
        if (text == null || text.trim().equals("") || sizePx <= 0) return null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(sizePx * 0.8f);
            // A wide text (several characters) is shrunk to fit 90% of the side.
            float textWidth = paint.measureText(text);
            if (textWidth > sizePx * 0.9f) paint.setTextSize(paint.getTextSize() * sizePx * 0.9f / textWidth);

            Paint.FontMetrics fm = paint.getFontMetrics();
            float y = sizePx / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, sizePx / 2f, y, paint);
            return bitmap;
        } catch (Exception | OutOfMemoryError ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "createBitmapFromText", "1", ex.getMessage(), ex);
            return null;
        }
    }

    //Создать QR-код с текстом (null при ошибке)
    public static Bitmap generateQRCode(String text, int width, int height) {
        if (text == null || text.equals("") || width <= 0 || height <= 0) return null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level L holds the most data, up to Constants.QR_STRING_MAX_LENGTH.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);

            // The matrix can be larger than asked for when the code does not fit the given size.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException ex) {
            // Expected for a text too long for a QR code.
            DLog.l(LogTypes.WARN, Graphics.class.getSimpleName(), "generateQRCode", "1", ex.getMessage(), null);
            return null;
        } catch (Exception | OutOfMemoryError ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "generateQRCode", "2", ex.getMessage(), ex);
            return null;
        }
    }

    //endregion

    //region private

    //Записать Bitmap, уменьшенный до ширины maxWidth, в файл
    private static boolean writeResized(Bitmap bitmap, int maxWidth, File file, Bitmap.CompressFormat format) {
        Bitmap toWrite = bitmap;
        try {
            if (bitmap.getWidth() > maxWidth) {
                int newHeight = Math.max(1, (int) ((long) maxWidth * bitmap.getHeight() / bitmap.getWidth()));
                toWrite = Bitmap.createScaledBitmap(bitmap, maxWidth, newHeight, true);
            }
            return writeBitmap(toWrite, file, format, Constants.IMAGE_SAVE_COMPRESSION_QUALITY);
        } catch (Exception | OutOfMemoryError ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "writeResized", "1", ex.getMessage(), ex);
            return false;
        } finally {
            // Only the scaled copy made here is freed; the caller's bitmap stays usable.
            if (toWrite != bitmap) toWrite.recycle();
        }
    }

    //Записать Bitmap в файл (файл перезаписывается)
    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try (OutputStream os = new FileOutputStream(file, false)) {
            if (!bitmap.compress(format, quality, os)) {
                DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "writeBitmap", "1", "compress == false: " + file.getAbsolutePath(), null);
                return false;
            }
            os.flush();
            return true;
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, Graphics.class.getSimpleName(), "writeBitmap", "2", ex.getMessage(), ex);
            return false;
        }
    }

    //Определить тип изображения по первым байтам (сигнатуре)
    private static ImageMimeTypes getImageMimeTypeFromStream(InputStream is) throws IOException {
        byte[] b = new byte[16];
        int n = 0;
        int r;
        while (n < b.length && (r = is.read(b, n, b.length - n)) > 0) n += r;

        if (n >= 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF) return ImageMimeTypes.JPEG;
        if (n >= 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return ImageMimeTypes.PNG;
        if (n >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return ImageMimeTypes.GIF;
        if (n >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return ImageMimeTypes.WEBP;
        if (n >= 2 && b[0] == 'B' && b[1] == 'M') return ImageMimeTypes.BMP;
        // DNG shares the TIFF header, so both are reported as TIFF.
        if (n >= 4 && ((b[0] == 'I' && b[1] == 'I' && b[2] == 42 && b[3] == 0)
                || (b[0] == 'M' && b[1] == 'M' && b[2] == 0 && b[3] == 42))) return ImageMimeTypes.TIFF;
        if (n >= 12 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
            String brand = new String(b, 8, 4, StandardCharsets.US_ASCII);
            if (brand.startsWith("hei") || brand.startsWith("hev") || brand.equals("mif1") || brand.equals("msf1")) return ImageMimeTypes.HEIC;
        }
        return null;
    }

    //endregion
}
