/*
 * Carries out one of the four ActionsLong actions on a text value: it copies the value to the
 * clipboard, appends it to existing clipboard text, or does either of these and then offers the
 * text to other apps through a share chooser. The stored Activity supplies the clipboard service,
 * the string resources, the package manager for resolving the share intent, and the context for
 * the chooser and toasts. Each branch runs in its own try/catch, logs failures through DLog with a
 * distinct step code and shows an error toast, so an exception inside a branch does not reach the
 * caller.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class ActionsLongWorker {
    /**
     * Held for the worker's lifetime, and every branch of doAction reads services and resources
     * from it.
     */
    private Activity _activity;

    public ActionsLongWorker(Activity activity) {
        _activity = activity;
    }

    public void doAction(ActionsLong actionsLong, String value) {
        // getTypeFromCode returns null for an unknown code, and such a null is only logged as a
        // warning, with no toast.
        if(actionsLong == null) {
            DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "doAction", "1", "action == null", null);
            return;
        }

        // There is no default branch because the four cases cover every constant of ActionsLong.
        switch(actionsLong) {
            case BUFFER:
                try{
                    ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    // This overwrites whatever the clipboard held. The label secretary_guide
                    // describes the clip and is not part of the text.
                    ClipData clip = ClipData.newPlainText("secretary_guide", value);
                    clipboard.setPrimaryClip(clip);
                    new UIElementWorker(_activity).toast(_activity.getResources().getString(R.string.copy_buffer_success), true);
                }
                catch(Exception e) {
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "1", e.getMessage(),
                            e);
                    new UIElementWorker(_activity).toast(_activity.getResources().getString(R.string.copy_buffer_error), false);
                }
                break;
            case BUFFER_PLUS:
                try{
                    ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    // Проверяем, есть ли в буфере обмена текст
                    if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // Only the first item of the clip is read, and the value goes after a
                        // newline: clipboard abc and value def give abc, a line break, then def.
                        String tempClip = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
                        // Сработало, вставляем с переносом
                        tempClip += "\n" + value;
                        // Вставляем значение в буфер
                        ClipData clip = ClipData.newPlainText("secretary_guide", tempClip);
                        clipboard.setPrimaryClip(clip);
                        new UIElementWorker(_activity).toast(_activity.getResources().getString(R.string.copy_buffer_success), true);
                    }
                    else {
                        // Срабатывает, если в буфере нет текста: просто заменяем содержание буфера на наш текст
                        ClipData clip = ClipData.newPlainText("secretary_guide", value);
                        clipboard.setPrimaryClip(clip);
                        new UIElementWorker(_activity).toast(_activity.getResources().getString(R.string.copy_buffer_success), true);
                    }
                }
                catch(Exception e) {
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "2", e.getMessage(),
                            e);
                    new UIElementWorker(_activity).toast(_activity.getResources().getString(R.string.copy_buffer_error), false);
                }
                break;
            case SHARE:
                try{
                    // Копируем в буфер вручную
                    ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    // The value is placed on the clipboard before sharing, so it stays available
                    // even if the user cancels the chooser or no app can take it.
                    ClipData clip = ClipData.newPlainText("secretary_guide", value);
                    clipboard.setPrimaryClip(clip);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, value);

                    // resolveActivity returns null when no installed app handles ACTION_SEND for
                    // text/plain, and startActivity would then throw. That case is therefore
                    // checked first and only logged at INFO level, without a toast.
                    if (shareIntent.resolveActivity(_activity.getPackageManager()) != null) {
                        _activity.startActivity(Intent.createChooser(shareIntent,
                                _activity.getResources().getString(R.string.dialog_chooser_title)));
                    } else {
                        String message = "Не удалось поделиться, так как не обнаружено ни одного приложения, которое могло бы это сделать";
                        DLog.l(LogTypes.INFO, this.getClass().getSimpleName(), "onClick", "3", message, null);
                    }
                }
                catch(Exception e) {
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "4", e.getMessage(), e);
                    new UIElementWorker(_activity).toast(_activity.getResources().getString(R.string.copy_share_error), false);
                }
                break;
            case SHARE_PLUS:
                try{
                    // Алгоритм отличается от предыдущего тем, что осуществляем проверку наличия данных в буфере обмена
                    // Если данные есть - добавляем к ним, если нет - просто заменяем содержимое буфера на наш текст
                    ClipboardManager clipboard = (ClipboardManager) _activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                    // The append rule is the same as in BUFFER_PLUS, but value is then replaced by
                    // the combined text, so the shared text matches the clipboard: clipboard abc
                    // and value def share abc, a line break, then def.
                    if(clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        // Читаем, что было скопировано в буфер
                        String tempClip = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
                        tempClip += "\n" + value;
                        // Вставляем данные в буфер обмена
                        ClipData clip = ClipData.newPlainText("secretary_guide", tempClip);
                        clipboard.setPrimaryClip(clip);
                        // Теперь вставляем "расшаренные" данные
                        value = tempClip;
                    }
                    else {
                        // Данных не оказалось, вставляем свои данные в буфер
                        ClipData clip = ClipData.newPlainText("secretary_guide", value);
                        // With no plain-text clip, value is left unchanged and is both copied and
                        // shared as given.
                        clipboard.setPrimaryClip(clip);
                    }

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, value);

                    if (shareIntent.resolveActivity(_activity.getPackageManager()) != null) {
                        _activity.startActivity(Intent.createChooser(shareIntent,
                                _activity.getResources().getString(R.string.dialog_chooser_title)));
                    } else {
                        String message = "Не удалось поделиться, так как не обнаружено ни одного приложения, которое могло бы это сделать";
                        DLog.l(LogTypes.INFO, this.getClass().getSimpleName(), "onClick", "5", message, null);
                    }
                }
                catch(Exception e) {
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "6", e.getMessage(),
                            e);
                    // A failure in either copying or sharing shows the share error string rather
                    // than the copy error used by the buffer-only branches.
                    new UIElementWorker(_activity).toast(_activity.getResources().getString(R.string.copy_share_error), false);
                }
                break;
        }
    }
}
