/*
 * Shows a locally stored photo in a full-screen black dialog with a zoomable WebView, and lets the
 * user share the photo with another app. show builds the layout through createContent, which
 * starts a background thread to decode the file. That thread posts back to the UI thread to do one
 * of two things: swap the progress text for the WebView and reveal the share button, or replace
 * both with an error text. The back and share buttons both report to onClick, which picks the
 * action from the typeBtn of the ReferObject stored as the view's tag. Sharing passes the same
 * file to another app through a FileProvider content URI.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class DialogWebViewImage extends AppDialog implements View.OnClickListener {

    /**
     * Photo file name. It is used to decode the bitmap, to detect the mime type once prefixed with
     * the image directory, and to find the file for sharing.
     */
    private String _photoFileName;

    public DialogWebViewImage(UIElementWorker ui, String fotoFileName) {
        super(ui);
        super.setBackgroundColor(Color.BLACK);
        _photoFileName = fotoFileName;
    }

    @Override
    public void onClick(View v) {
        // Untagged views are ignored. For tagged views, typeBtn is set to "back" or "share" in
        // createContent, and any other value does nothing.
        if (v.getTag() == null) return;
        ReferObject ref = (ReferObject) v.getTag();

        if (ref.typeBtn.equals("back")) {
            close();
        } else if (ref.typeBtn.equals("share")) {
            doAction_SharePhoto();
        }
    }


    @Override
    public void show() {
        // The layout is rebuilt on every call to show, and so is the background load that it
        // starts.
        RelativeLayout content = createContent();
        super.setContent(content);
        super.show();
    }

    private RelativeLayout createContent() {
        // The root layout is sized in pixels to the full display and aligned to the parent's top.
        int[] szDevice = Graphics.getDisplayWidthHeightPx(_activity);
        int szw = szDevice[0];
        int szh = szDevice[1];

        int bgColor = Color.BLACK;
        int[] alrProp = new int[]{RelativeLayout.ALIGN_PARENT_TOP};
        RelativeLayout rl = _ui.createRelativeLayout(bgColor, null, alrProp,
                szw, szh, 0, 0, 0, 0,
                0, 0, 0, 0);

        //Создаем панель для отображения изображения
        final WebView wv = new WebView(_activity);
        wv.setBackgroundColor(Color.BLACK);
        wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Pinch zoom works because the built-in zoom is on, while the on-screen zoom controls stay
        // hidden.
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.setPadding(0, 0, 0, 0);
        wv.setScrollbarFadingEnabled(true);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The WebView starts as GONE, so only the progress text shows until the image is ready.
        wv.setVisibility(View.GONE);
        rl.addView(wv);

        // Кнопка "Back"
        ReferObject ref = new ReferObject("", "", "", null, "", "back", "", null, "");
        ImageView iv_back = _ui.createClickImageViewRelative(ref, R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, Graphics.pxFromDp(_activity, 40), Graphics.pxFromDp(_activity, 40), new int[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_START},
                Graphics.pxFromDp(_activity, 5), 0, 0, 0, 0, 0, 0, 0, this);
        rl.addView(iv_back);

        // Кнопка "Шаринг изображение"
        ReferObject ref2 = new ReferObject("", "", "", null, "", "share", "", null, "");
        final ImageView iv_share = _ui.createClickImageViewRelative(ref2, R.drawable.ic_action_share_white, Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, Graphics.pxFromDp(_activity, 40), Graphics.pxFromDp(_activity, 40), new int[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_END},
                0, 0, Graphics.pxFromDp(_activity, 5), 0, 0, 0, 0, 0, this);
        // The share button stays hidden until the bitmap decodes, so a photo that fails to load
        // cannot be shared from this dialog.
        iv_share.setVisibility(View.GONE);
        rl.addView(iv_share);

        //Текст о загрузке фотографии
        final TextView tv_progress = _ui.createTextView(_activity.getResources().getText(R.string.progress_load_photo).toString(),
                Color.WHITE, 16f, 0, 4, -1.0f, -1, -1, Gravity.CENTER, Integer.MAX_VALUE,
                Graphics.pxFromDp(_activity, 15), 0, Graphics.pxFromDp(_activity, 15), 0,
                0, 0, 0, 0);
        rl.addView(tv_progress);

        //Загрузка файла-изображения в потоке, с последующим показом его
        final RelativeLayout finRl = rl;
        // Decoding runs off the UI thread. Every view change from here is posted through
        // runOnUiThread, because Android views may only be touched on the UI thread.
        Thread thr = new Thread(
                () -> {
                    Bitmap btm = Graphics.getBitmapFromPhotoFile(_activity, _photoFileName);
                    if (btm != null) {
                        //Если битмап занимает более 3 мегабайт, уменьшаем его
                        long lSz = btm.getByteCount();
                        // 3145728 bytes is 3 × 1024 × 1024. For example, a 1000×1000 bitmap at 4
                        // bytes per pixel holds 4,000,000 bytes, so it is passed to
                        // getResizedBitmap with 750.
                        if (lSz > 3145728)
                            btm = Graphics.getResizedBitmap(btm, 750);

                        //Определяем тип изображения
                        ImageMimeTypes mimeType = Graphics.getImageMimeType(Constants.imgFileDir(_activity) + _photoFileName);
                        // If the type cannot be detected, JPEG is used both to encode the bitmap
                        // and as the data URI subtype.
                        if (mimeType == null) mimeType = ImageMimeTypes.JPEG; //по умолчанию JPEG
                        //Переводим изображение в строку base64
                        String base64string = Graphics.convertBitmapToBase64String(btm, mimeType);

                        //Отображаем в WebView содержимое
                        String html = "<html style='margin:0;padding:0 5px 0 5px'><body style='margin:0;padding:0'><img style='width:100%;margin-top:50px;vertical-align:bottom;' src='data:image/" +
                                mimeType.getShortExtension() + ";base64, " + base64string + "'/></body></html>";
                        // The HTML page is itself base64-encoded to match the "base64" encoding
                        // given to loadData, so the page reaches the WebView without text
                        // escaping.
                        final String dataHtml = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);

                        _activity.runOnUiThread(
                                () -> {
                                    // On success, the progress text is replaced by the now-visible
                                    // WebView and the share button appears.
                                    finRl.removeView(tv_progress);
                                    wv.setVisibility(View.VISIBLE);
                                    wv.loadData(dataHtml, "text/html", "base64");
                                    iv_share.setVisibility(View.VISIBLE);
                                }
                        );
                    } else {
                        _activity.runOnUiThread(
                                () -> {
                                    // On a null bitmap, both the WebView and the progress text are
                                    // removed and an error text takes their place. The share
                                    // button stays hidden.
                                    finRl.removeView(wv);

                                    finRl.removeView(tv_progress);
                                    TextView tv_err = _ui.createTextView(_activity.getResources().getText(R.string.err_load_photo).toString(),
                                            Color.WHITE, 16f, 0, 4, -1.0f, -1, -1, Gravity.CENTER, Integer.MAX_VALUE,
                                            Graphics.pxFromDp(_activity, 15), 0, Graphics.pxFromDp(_activity, 15), 0,
                                            0, 0, 0, 0);
                                    finRl.addView(tv_err);
                                }
                        );
                    }
                }
        );
        thr.start();

        return rl;
    }

    //Акция - Шарить изображение
    private void doAction_SharePhoto() {
        //Делаем сообщение для шаринга и передаём его другому приложению, с использованием FileProvider
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The read-URI grant lets the receiving app open the content URI without any storage
            // permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File sdcard = Graphics.getFileFromPhotoFile(_activity, _photoFileName);
            // A null file means the photo was not found locally. That case is logged as a warning
            // and shown to the user as a toast.
            if(sdcard != null) {
                // The authority must match a FileProvider declared by the app. getUriForFile
                // throws IllegalArgumentException for a file outside that provider's configured
                // paths, and the catch below handles it.
                Uri palUri = FileProvider.getUriForFile(_activity, "ru.elrotia.secretar.secretaryguide.provider", sdcard);
                // The MIME type is whatever the content resolver reports for the provider URI.
                shareIntent.setDataAndType(palUri, _activity.getContentResolver().getType(palUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, palUri);
                // If no app can handle the intent, the code logs it and shows a toast, so no
                // chooser is started.
                if(shareIntent.resolveActivity(_activity.getPackageManager()) != null) {
                    Intent chooser = Intent.createChooser(shareIntent, _activity.getResources().getString(R.string.dialog_chooser_title));
                    _activity.startActivity(chooser);
                }else{
                    DLog.l(LogTypes.INFO, getClass().getSimpleName(), "doAction_SharePhoto", "1",
                            "Не удалось поделиться изображением, так как не обнаружено ни одного приложения, которое могло бы это сделать",null);
                    String toastText = _activity.getResources().getString(R.string.no_share_application);
                    _ui.toast(toastText, false);
                }
            }else{
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "doAction_SharePhoto", "2",
                            "В локальной папке не найден файл изображения с именем - " + _photoFileName,null);
                String text = _activity.getResources().getString(R.string.fotofile_noexist);
                _ui.toast(text, false);
            }
        } catch (Exception e) {
            // Any failure while building or sending the share intent is logged and reported as a
            // toast instead of being thrown to the click handler.
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "3", e.getMessage(), e);
            String toastText = _activity.getResources().getString(R.string.copy_buffer_error);
            _ui.toast(toastText,false);
        }
    }

}
