/*
 * Shows a QR code that encodes one contact or one group as a vCard string, and lets the user share
 * that image or go back. onCreate picks the contact or group from intent extras and then builds
 * the screen: getActivityContent makes the header and a scrolling area, reFillContent adds the
 * titles, and createQr makes the bitmap on a background thread behind a progress dialog, posting
 * views back with runOnUiThread. The bitmap stays in _qr, which is shared by the share button and
 * released by the back button.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.VCardWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

@SuppressWarnings("WeakerAccess")
public class Activity_QR extends AppCompatActivity implements View.OnClickListener {
    /**
     * Builds every view on this screen, bound to this activity as its context.
     */
    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();

    private LinearLayout _linLayContent, _linLayWrapper;

    private Contact _contact;
    private Group _group;
    /**
     * Static handoff for a caller that passes an empty unique id: onCreate copies the value into
     * the instance field and sets the static one back to null, so it is used by one launch only.
     */
    public static Contact contact;
    public static Group group;

    /**
     * Set on the worker thread in createQr and read on the UI thread by sharing and by the back
     * button; it stays null until generation succeeds.
     */
    private Bitmap _qr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.tw.applyTheme(this);

        Intent i = getIntent();
        // If neither extra is present, or both lookups give null, both fields stay null and
        // reFillContent shows only the error text.
        if(i.hasExtra("contactUniqId")){
            String c_uniq = i.getStringExtra("contactUniqId");
            if(c_uniq.equals("")) {
                this._contact = contact;
                contact = null;
            }else {
                this._contact = Constants.cl_Get_Uniq(c_uniq);
            }
        }
        if(i.hasExtra("groupUniqId")){
            String g_uniq = i.getStringExtra("groupUniqId");
            if(g_uniq.equals("")) {
                this._group = group;
                group = null;
            }else {
                this._group = Constants.gl_Get_Uniq(g_uniq);
            }
        }
        RelativeLayout mainWrapper = getActivityContent();
        setContentView(mainWrapper);
    }

    @Override
    public void onClick(View v) {
        // Only tagged views are handled, and their tag is cast to ReferObject; tags other than
        // "btnback" and "btnshare" fall through the switch and do nothing.
        if(v.getTag() == null) return;

        String btnTag = ((ReferObject)v.getTag()).typeBtn;

        switch (btnTag){
            case "btnshare":
                doAction_SharePhoto();
                break;

            case "btnback":
                this._contact = null;
                this._group = null;
                if(this._qr != null){
                    // Frees the QR bitmap's pixels when leaving. The reference is then cleared so
                    // sharing cannot touch a recycled bitmap. The views are removed first so no
                    // redraw while finishing uses it.
                    _linLayContent.removeAllViews();
                    this._qr.recycle();
                }
                this._qr = null;
                finish();
                break;
        }
    }

    private RelativeLayout getActivityContent(){
        //для удобства - размеры экрана
        int[] displaySize = Graphics.getDisplayWidthHeightPx(this);
        // 40 dp is both the header height and the side of each square header button.
        int secondBtnsMenuHeight = Graphics.pxFromDp(this, 40);

        RelativeLayout mainWrapper = _ui.createMainRelativeLayoutWrapper();

        LinearLayout linLayToAdd = _ui.createMainLinearLayoutWrapper(secondBtnsMenuHeight);
        mainWrapper.addView(linLayToAdd);

        LinearLayout linLayMenuHeader = _ui.createMenuLinearLayoutWrapper(secondBtnsMenuHeight);
        mainWrapper.addView(linLayMenuHeader);

        linLayMenuHeader.addView(_ui.createClickImageView(
                "btnback", "", "", "", "",
                "", null, R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(),
                true, ImageView.ScaleType.FIT_CENTER, -1, this,
                secondBtnsMenuHeight, secondBtnsMenuHeight, 0, 0,
                0, 0, 0, 0, 0, 0));

        linLayMenuHeader.addView(_ui.createImageView(
                R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1,
                secondBtnsMenuHeight, secondBtnsMenuHeight, 0, 0, 0,
                0, 0, 0, 0, 0));

        //расчёт ширины заголовка - из ширины экрана вычитаем его собственные отступы и секонд меню
        int titleWidth = displaySize[0] - (secondBtnsMenuHeight * 3) - Graphics.pxFromDp(this, 5);

        linLayMenuHeader.addView(_ui.createTextView(
                getResources().getString(R.string.title_activity_qr), _tm.colorScreenTitle, 18, 1,
                4, -1, titleWidth, -2, 0,
                1, 0, 0, 0, 0,
                Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0
        ));

        linLayMenuHeader.addView(_ui.createClickImageView(
                "btnshare", "", "", "", "",
                "", null, R.drawable.ic_action_share, Anims.makeBackgroundTranspToGray(),
                true, ImageView.ScaleType.FIT_CENTER, -1, this,
                secondBtnsMenuHeight, secondBtnsMenuHeight, 0, 0,
                Graphics.pxFromDp(this, 5), 0, 0, 0, 0, 0));

        ScrollView scrollContent = _ui.createScrollView(
                -1, -1, 0);
        linLayToAdd.addView(scrollContent);

        _linLayContent = _ui.createLinearLayout(
                0, LinearLayout.VERTICAL, 0, -1, -1,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0
        );
        scrollContent.addView(_linLayContent);

        // Must run after _linLayContent is created and attached, because reFillContent fills that
        // layout.
        reFillContent();

        return mainWrapper;
    }

    @SuppressWarnings("ConstantConditions")
    private void reFillContent(){
        int[] displaySize = Graphics.getDisplayWidthHeightPx(this);
        // Clears earlier content so that a repeated call does not add a second set of views.
        _linLayContent.removeAllViews();

        // The fault text is placed a third of the screen height down so that it sits near the
        // middle of an otherwise empty page.
        if(_contact == null && _group == null) {
            _linLayContent.addView(
                    createFaultText(getResources().getText(R.string.something_wrong).toString(),
                            displaySize[1] / 3));
            return;
        }

        _linLayWrapper = _ui.createLinearLayout(
                0, LinearLayout.VERTICAL, 1,
                -1, -2, 0, 0, 0, Graphics.pxFromDp(this, 50),
                0, 0, 0, 0, 0,
                0);
        _linLayContent.addView(_linLayWrapper);

        // When both a group and a contact are set, the group wins, here and in createQr.
        String strInfoType = (_group == null) ? getResources().getString(R.string.contact) : getResources().getString(R.string.group);
        _linLayWrapper.addView(
                _ui.createTextView(strInfoType, _tm.colorScreenTitle, 20,
                        1, 4, -1, -1,
                        -2, 17, Integer.MAX_VALUE,
                        Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15), 0,
                        0, 0, 0, 0));

        String strName = (_group == null) ? _contact.getFIO() : _group.name;
        _linLayWrapper.addView(
                _ui.createTextView(strName, _tm.colorDataLook, 18,
                        0, 4, -1, -1,
                        -2, 17, Integer.MAX_VALUE,
                        Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 15), 0,
                        0, 0, 0, 0));

        createQr(displaySize);
    }

    private void createQr(int[] displaySize){
        // The dialog is shown on the UI thread before the worker starts. It is closed in the
        // finally block, so it closes on every exit: success, each early return and any exception.
        DialogProgress progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        progress.setText(getResources().getString(R.string.progress_form_qr));
        progress.show();
        new Thread(
                () -> {
                    try {
                        VCardWork vCard = new VCardWork(this);
                        String content;
                        if(_group == null){
                            // A contact without its main data gets an explanatory message under
                            // its name instead of a QR code.
                            if(!_contact.isMainDataExist()){
                                runOnUiThread(
                                        () -> _linLayWrapper.addView(
                                                createFaultText(getResources().getText(R.string.qr_nodata_in_contact).toString(),
                                                        Graphics.pxFromDp(this, 25)
                                                ))
                                );
                                return;
                            }
                            content = vCard.getVCardQrStringFromContact(_contact);
                        } else {
                            content = vCard.getVCardQrStringFromGroup(_group);
                        }

                        // Each failure adds its own message under the name, 25 dp down, and
                        // returns before any bitmap is made.
                        if(content == null) {
                            DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "createQr", "1",
                                    "content == null", null);
                            runOnUiThread(
                                    () -> _linLayWrapper.addView(
                                            createFaultText(getResources().getText(R.string.something_wrong).toString(),
                                                    Graphics.pxFromDp(this, 25)
                                            ))
                            );
                            return;
                        } else if(content.length() >= 3360){
                            DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "createQr", "2",
                                    "Превышено QR_STRING_MAX_LENGTH", null);
                            runOnUiThread(
                                    () -> _linLayWrapper.addView(
                                            createFaultText(getResources().getText(R.string.qr_length_limit_exceed).toString(),
                                                    Graphics.pxFromDp(this, 25)
                                            ))
                            );
                            return;
                        }

                        int qrSize;
                        // The side is 80% of the shorter screen edge, and the division by 100
                        // happens first. For example, on a 1080 x 2340 screen, 1080 / 100 = 10 and
                        // 10 * 80 = 800 px, not 864, so the result is always a multiple of 80.
                        if(displaySize[0] <= displaySize[1]){
                            qrSize = (displaySize[0] / 100) * 80;
                        }else{
                            qrSize = (displaySize[1] / 100) * 80;
                        }

                        _qr = Graphics.generateQRCode(content, qrSize, qrSize);
                        if(_qr == null){
                            DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "createQr", "3",
                                    "_qr == null", null);
                            runOnUiThread(
                                    () -> _linLayWrapper.addView(
                                            createFaultText(getResources().getText(R.string.something_wrong).toString(),
                                                    Graphics.pxFromDp(this, 25)
                                            ))
                            );
                            return;
                        }

                        // Views may only be changed on the UI thread, so the image is added
                        // through runOnUiThread. CENTER_CROP with wrap-content size shows the
                        // bitmap at its own square size.
                        runOnUiThread(
                                () -> {
                                    ImageView qr = _ui.createImageView(
                                            _qr, new ColorDrawable(Color.TRANSPARENT), true,
                                            ImageView.ScaleType.CENTER_CROP, -1, -2,
                                            -2, 0, Graphics.pxFromDp(this, 25), 0,
                                            0, 0, 0, 0, 0);
                                    _linLayWrapper.addView(qr);
                                }
                        );

                    } catch (Exception e) {
                        // Exceptions are only logged: no message is added to the screen, and the
                        // page keeps just the titles while the finally block still closes the
                        // progress dialog.
                        DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "createQr", "4", e.getMessage(), e);
                    } finally {
                        progress.close();
                    }
                }
        ).start();
    }

    /**
     * topMarginN is the top margin in pixels. It is a third of the screen height when there is no
     * contact or group at all, and 25 dp when the message sits under the name.
     */
    private TextView createFaultText(String text, int topMarginN){
        return _ui.createTextView(text, _tm.colorTextListEmpty, 16,
                0, 4, -1, -1,
                -2, 17, Integer.MAX_VALUE, Graphics.pxFromDp(this, 15),
                0, Graphics.pxFromDp(this, 15), 0, 0, topMarginN, 0, 0);
    }

    private void doAction_SharePhoto(){
        // Sharing does nothing until a QR bitmap exists, for example while generation is still
        // running or after it failed.
        if(_qr == null) return;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI without needing storage permission of
            // its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            String cacheDir = this.getCacheDir().getAbsolutePath();
            // The bitmap is written as a JPEG under the app cache directory with the same file
            // name every time.
            File photoFile = Graphics.saveBitmap(_qr, "qrcode.jpg", cacheDir, ImageMimeTypes.JPEG);

            if(photoFile != null){
                Uri photoUri = FileProvider.getUriForFile(
                        this, "ru.elrotia.secretar.secretaryguide.provider", photoFile);

                intent.setDataAndType(photoUri, this.getContentResolver().getType(photoUri));
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                // Checking for a handler first avoids starting an intent that no app can receive;
                // in that case the user gets a short toast instead.
                if (intent.resolveActivity(this.getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.dialog_chooser_title)));
                }else{
                    DLog.l(LogTypes.INFO, this.getClass().getSimpleName(), "doAction_SharePhoto", "1",
                            "Не удалось поделиться изображением, так как не обнаружено ни одного приложения," +
                            " которое могло бы это сделать", null);
                    _ui.toast(getResources().getString(R.string.no_share_application), false);
                }

            }else{
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "doAction_SharePhoto", "2",
                        "photoFile == null", null);
                _ui.toast(getResources().getString(R.string.something_wrong), true);
            }
        } catch (Exception e) {
            // This logs under the name "onClick" because sharing is reached only from the click
            // handler; any failure also gets a long toast.
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "3",
                    e.getMessage(), e);
            _ui.toast(getResources().getString(R.string.something_wrong), true);
        }
    }
}
