/*
 * Takes a file handed to the app through a VIEW intent, copies it into the temp directory on a
 * worker thread, parses it as an scg archive or, failing that, as vCard, and shows how many groups
 * and contacts arrived and how many already exist. Pressing continue opens a group picker, and the
 * chosen group becomes the fallback parent when the imported items are written into the database.
 * Parse results, counts, the progress dialog and the loading flag are static, so an instance
 * recreated mid-load can draw the same state. Worker threads finish by posting fillContent to
 * whichever instance _current points to at that moment.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.FileWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.VCardWork;
import ru.elrotia.secretar.secretaryguide.help_classes.XmlWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_ImportFromScg extends AppCompatActivity implements View.OnClickListener {
    /**
     * Result of the copy step: false makes fillContent show only the "temp file not saved" message
     * instead of the summary.
     */
    private static boolean _isReceivedFileSaved;
    /**
     * Ends up true only when both the scg restore and the vCard fallback fail; fillContent then
     * adds a partial-data warning above the summary.
     */
    private static boolean _isErrorsInReceivedFile;
    /**
     * Static so a recreated activity keeps the parsed data; getAndCheckImportedData and the end of
     * moveDataToApp replace these lists with new ones rather than clearing them.
     */
    private static List<Group> _listOfImportedGroups = new ArrayList<Group>();
    private static List<Contact> _listOfImportedContacts = new ArrayList<Contact>();
    /**
     * Number of imported-to-database uniqId matches, counted once per matching pair; the "new"
     * figure shown is the list size minus this.
     */
    private static int _countOfExistingGroups = 0;
    private static int _countOfExistingContacts = 0;
    /**
     * Static so worker threads and later instances can close the dialog opened by whichever
     * instance started the work.
     */
    private static DialogProgress _progress;
    /**
     * True from the start of file loading until the UI-thread callback runs; a recreated instance
     * skips fillContent while it is set, and the callback draws the content instead.
     */
    private static boolean _isLoading;
    /**
     * Live instance that receives fillContent when a worker finishes, so results land in the
     * activity existing at that time rather than the one that started the thread.
     */
    private static Activity_ImportFromScg _current;
    /**
     * Set in onCreate; decides whether the file is read again or the static state is just redrawn.
     */
    private boolean _isRecreated;
    private LinearLayout _linLayMain;
    private LinearLayout _linLayContent;
    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();



    // ############# Переопределяемые методы
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme is applied before any view is built so the views pick it up.
        Constants.tw.applyTheme(this);
        // A non-null bundle means the system recreated the activity (for example on rotation), so
        // the file must not be read a second time.
        _isRecreated = savedInstanceState != null;
        // Assigned before setContentView because building the content may start loading, whose
        // callback goes through _current.
        _current = this;

        setContentView(getActivityContent());
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so destroying an old instance after its
        // replacement's onCreate does not drop the new instance's reference.
        if (_current == this) _current = null;
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        // Only views built with a ReferObject tag react; typeBtn holds the key passed to the
        // createClick* helpers, here "back" or "continue".
        if (view.getTag() == null) return;

        switch (((ReferObject) view.getTag()).typeBtn) {
            case "back":
                finish();
                break;
            case "continue":
                callActivityGroupPickerResult();
                break;
        }
    }




    // ############# Построение экрана
    private RelativeLayout getActivityContent() {
        // 40dp converted to pixels, used both as the main margin and as the width and height of
        // the menu icons.
        int mainMarPad = Graphics.pxFromDp(this, 40);

        // Создаем общую обертку, на которой все размещается
        RelativeLayout relLayWrap = _ui.createMainRelativeLayoutWrapper();
        // The main wrapper is kept in a field because the scroll view and content are added to it
        // later in this method.
        relLayWrap.addView(_linLayMain = _ui.createMainLinearLayoutWrapper(mainMarPad));

        // Меню
        LinearLayout linLayMenu = _ui.createMenuLinearLayoutWrapper(mainMarPad);
        relLayWrap.addView(linLayMenu);
        // Back button tagged "back"; onClick maps it to finish().
        linLayMenu.addView(
                _ui.createClickImageView("back", "", "", "", "",
                        "", null, R.drawable.ic_action_hardware_keyboard_backspace,
                        Anims.makeBackgroundTranspToGray(), true,
                        ImageView.ScaleType.FIT_CENTER, -1, this,
                        mainMarPad, mainMarPad,
                        0, 0, 0, 0, 0, 0, 0, 0)
        );
        linLayMenu.addView(
                _ui.createImageView(R.drawable.ic_logo, true,
                        ImageView.ScaleType.FIT_CENTER, -1,
                        mainMarPad, mainMarPad,
                        0, 0, 0, 0, 0, 0, 0, 0)
        );

        // Screen title placed in the menu row beside the logo.
        linLayMenu.addView(
                _ui.createTextView(this.getResources().getString(R.string.aifs_activity_title),
                        _tm.colorScreenTitle, 18, 1, 4,
                        -1, -1, -2,
                        0, 1, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0)
        );
        // /Меню

        ScrollView scrollView = _ui.createScrollView(-1, -1, 0);
        _linLayMain.addView(scrollView);
        // _linLayContent is the container fillContent appends to, so it must exist before loading
        // can finish.
        scrollView.addView(_linLayContent = _ui.createLinearLayout(0, 1, 0,
                -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

        // First creation starts reading the file; after recreation the summary is drawn from
        // static state unless loading is still running, in which case the worker callback will
        // draw it.
        if (!_isRecreated) getDataFromFile();
        else if (!_isLoading) fillContent();

        return relLayWrap;
    }


    /**
     * Only appends views to _linLayContent, so it must run once per instance: either from onCreate
     * after recreation or from the loading callback.
     */
    private void fillContent() {
        // Index 0 is used for the row widths and index 1 for the title's top offset.
        int[] widthHeight = Graphics.getDisplayWidthHeightPx(this);

        // A failed copy shows only the centred error text and no counts or continue button.
        if (!_isReceivedFileSaved) {
            _linLayContent.setGravity(Gravity.CENTER);
            _linLayContent.addView(
                    _ui.createTextView(this.getResources().getString(R.string.aifs_import_tmpfilenotsaved),
                            _tm.colorTextError, 16, 2, 2,
                            -1, -1, -2, Gravity.START, Integer.MAX_VALUE,
                            Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 10), 0,
                            Graphics.pxFromDp(this, 5), 0, 0, 0)
            );
            return;
        }

        // Partial data still produces the full summary, just with this warning on top.
        if (_isErrorsInReceivedFile) {
            _linLayContent.addView(
                    _ui.createTextView(this.getResources().getString(R.string.aifs_import_onlypartdatareceived),
                            _tm.colorTextError, 14, 2, 2,
                            -1, -1, -2, Gravity.START, Integer.MAX_VALUE,
                            Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 10), 0,
                            Graphics.pxFromDp(this, 5), 0, 0, 0)
            );
        }

        LinearLayout linLayRUD = _ui.createLinearLayout(0, 1, 1,
                -1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayContent.addView(linLayRUD);

        // Title's top margin is a tenth of the display height, e.g. 2000 px gives 200 px.
        linLayRUD.addView(
                _ui.createTextView(this.getResources().getString(R.string.aifs_import_title),
                        _tm.colorDataLook, 18, 1, 4,
                        -1, -1, -2, Gravity.CENTER, Integer.MAX_VALUE,
                        Graphics.pxFromDp(this, 15), widthHeight[1] / 10, Graphics.pxFromDp(this, 15), 0,
                        Graphics.pxFromDp(this, 5), 0, 0, 0)
        );
        linLayRUD.addView(
                _ui.createTextView(this.getResources().getString(R.string.aifs_import_subtitle),
                        _tm.colorTextMoreInfo, 16, 0, 4,
                        -1, -1, -2, Gravity.CENTER, Integer.MAX_VALUE,
                        Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15), 0,
                        Graphics.pxFromDp(this, 5), 0, 0, 0)
        );

        linLayRUD.addView(
                createLineAllLinLay(widthHeight,
                        this.getResources().getString(R.string.aifs_import_receivedgroups),
                        String.valueOf(_listOfImportedGroups.size()))
        );
        // New groups = received minus existing, e.g. 12 received with 5 already in the database
        // gives 7; the 7dp top margin separates these part lines from the total line.
        linLayRUD.addView(
                createLinePartLinLay(widthHeight,
                        this.getResources().getString(R.string.aifs_import_new),
                        String.valueOf(_listOfImportedGroups.size() - _countOfExistingGroups),
                        Graphics.pxFromDp(this, 7))
        );
        // Zero top margin keeps the "exists" line directly under the "new" line.
        linLayRUD.addView(
                createLinePartLinLay(widthHeight,
                        this.getResources().getString(R.string.aifs_import_exists),
                        String.valueOf(_countOfExistingGroups),
                        0)
        );

        // Contacts use the same three-line layout as groups: total, new, existing.
        linLayRUD.addView(
                createLineAllLinLay(widthHeight,
                        this.getResources().getString(R.string.aifs_import_receivedcontacts),
                        String.valueOf(_listOfImportedContacts.size()))
        );
        // E.g. 40 received contacts with 38 matches in the database shows 2 new.
        linLayRUD.addView(
                createLinePartLinLay(widthHeight,
                        this.getResources().getString(R.string.aifs_import_new),
                        String.valueOf(_listOfImportedContacts.size() - _countOfExistingContacts),
                        Graphics.pxFromDp(this, 7))
        );
        linLayRUD.addView(
                createLinePartLinLay(widthHeight,
                        this.getResources().getString(R.string.aifs_import_exists),
                        String.valueOf(_countOfExistingContacts),
                        0)
        );

        // Продолжить
        linLayRUD.addView(
                _ui.createClickTextView(this.getResources().getString(R.string.aifs_import_btncontinue),
                        "continue", "", "",
                        Anims.makeBackgroundToBtn(), _tm.colorButtonsSeparateText, 20,
                        0, 4,
                        -2, -2, Gravity.CENTER, LinearLayout.VERTICAL, -1,
                        this,
                        0, Graphics.pxFromDp(this, 30), 0, Graphics.pxFromDp(this, 30),
                        Graphics.pxFromDp(this, 40),
                        Graphics.pxFromDp(this, 7),
                        Graphics.pxFromDp(this, 40),
                        Graphics.pxFromDp(this, 9))
        );
    }


    /**
     * Builds a total row: the label takes 80% and the figure 20% of the display width, e.g. 1080
     * px gives 864 and 216 px, with a 20dp gap above to start a new section.
     */
    private LinearLayout createLineAllLinLay(int[] widthHeight, String text, String figure) {
        LinearLayout ll = _ui.createLinearLayout(LinearLayout.HORIZONTAL, 0, 0, -1, -2,
                0, 0, 0, Graphics.pxFromDp(this, 20), 0, 0, 0, 0, 0, 0);
        ll.addView(
                _ui.createTextView(text, _tm.colorText, 18, 2, 2,
                        -1, widthHeight[0] * 8 / 10, -2, Gravity.START, 1,
                        0, 0, 0, 0,
                        Graphics.pxFromDp(this, 15), 0,
                        10, 0)
        );
        ll.addView(
                _ui.createTextView(figure, _tm.colorDataLook, 18, 1, 2,
                        -1, widthHeight[0] * 2 / 10, -2, Gravity.START, 1,
                        0, 0, 0, 0,
                        Graphics.pxFromDp(this, 15), 0,
                        10, 0)
        );
        return ll;
    }
    /**
     * Builds a sub-row like the total row but with a 40dp left margin for the label and a top
     * margin chosen by the caller.
     */
    private LinearLayout createLinePartLinLay(int[] widthHeight, String text, String figure, int topMar) {
        LinearLayout ll = _ui.createLinearLayout(LinearLayout.HORIZONTAL, 0, 0, -1, -2,
                0, 0, 0, topMar, 0, 0, 0, 0, 0, 0);
        ll.addView(
                _ui.createTextView(text, _tm.colorTextMoreInfo, 17, 2, 2,
                        -1, widthHeight[0] * 8 / 10, -2, Gravity.START, 1,
                        0, 0, 0, 0,
                        Graphics.pxFromDp(this, 40), 0,
                        10, 0)
        );
        ll.addView(
                _ui.createTextView(figure, _tm.colorDataLook, 18, 0, 2,
                        -1, widthHeight[0] * 2 / 10, -2, Gravity.START, 1,
                        0, 0, 0, 0,
                        Graphics.pxFromDp(this, 15), 0,
                        10, 0)
        );
        return ll;
    }




    // ############# Работа с файлом
    @SuppressWarnings("ConstantConditions")
    private void getDataFromFile() {
        Intent intent = getIntent();
        // Only the VIEW action carries a file to import; the activity closes for any other action.
        if (intent.getAction().compareTo("android.intent.action.VIEW") == 0) {
            // Set before the thread starts so a recreation during the work does not draw an empty
            // summary.
            _isLoading = true;
            _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
            _progress.setText(this.getResources().getString(R.string.aifs_data_processing));
            _progress.show();

            // Both branches do their file work off the UI thread; the dialog stays shown until the
            // work ends.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Открыть особый диалог для Android 8
                new Thread(() -> {
                    String scheme = intent.getScheme();

                    // Удаляем все файлы из tmp
                    String dir = Constants.pathToTmpDir(this);
                    // The temp directory is emptied first so files left by an earlier import do
                    // not mix with this one.
                    FileWork.deleteAllFilesInDir(dir);

                    // Обработка опций схемы
                    if (scheme.compareTo("file") == 0) {
                        // Получаем Uri файла, который приняли
                        Uri uri = intent.getData();
                        if (uri != null) {
                            callOpenFileResult(uri);
                        } else {
                            // Uri пустой - нечего обрабатывать
                            _progress.close();
                        }
                    } else if (scheme.compareTo("content") == 0) {
                        // Читаем файл и копируем его во временный
                        getDataFromFileOpened(intent.getData());
                    } else {
                        // Unknown scheme: the warning is logged with the scheme so the case can be
                        // identified, and the dialog is closed.
                        DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getDataFromFile", "3",
                                "scg-файл при импорте открывался по неизвестной схеме - " + scheme, null);
                        _progress.close();
                    }
                }).start();
            } else {
                // Читаем поток данных в tmp файл
                new Thread(() -> {
                    // On older releases "file" and "content" URIs are both opened directly through
                    // the ContentResolver.
                    boolean isSuc = true;

                    // Читаем файл и копируем его во временный
                    String scheme = intent.getScheme();

                    // Удаляем все файлы из tmp
                    String dir = Constants.pathToTmpDir(this);
                    FileWork.deleteAllFilesInDir(dir);

                    // Обработка опций схемы
                    if (scheme.compareTo("file") == 0 || scheme.compareTo("content") == 0) {
                        // Получаем Uri файла, который приняли
                        Uri uri = intent.getData();
                        if (uri != null) {
                            ContentResolver resolver = getContentResolver();
                            try {
                                // openInputStream may return null; that case counts as a failed
                                // copy just like an exception.
                                InputStream is = resolver.openInputStream(uri);
                                if (is != null) {
                                    // Если файл уже есть, то удаляем его
                                    String path = Constants.pathToTmpImportedScgFile(this);
                                    File fl = new File(path);
                                    // Any previous temp copy is removed before writing the new
                                    // one.
                                    if (fl.exists()) fl.delete();
                                    // writeStreamToFile reports failure through its boolean
                                    // result, which also marks the copy as failed.
                                    if (!FileWork.writeStreamToFile(is, new File(path))) isSuc = false;
                                } else isSuc = false;
                            } catch (Exception ex) {
                                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getDataFromFile", "1",
                                        ex.getMessage(), ex);
                                ex.printStackTrace();
                                isSuc = false;
                            }
                        } else {
                            // Uri пустой - нечего обрабатывать
                            isSuc = false;
                        }
                    } else {
                        // Иная схема
                        DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getDataFromFile", "2",
                                "scg-файл при импорте открывался по неизвестной схеме - " + scheme, null);
                        isSuc = false;
                    }

                    // Parsing runs only after a successful copy; otherwise fillContent will show
                    // the not-saved message.
                    if (!isSuc) {
                        _isReceivedFileSaved = false;
                    } else {
                        _isReceivedFileSaved = true;
                        getAndCheckImportedData();
                    }
                    // The dialog is closed before the UI-thread callback is posted.
                    _progress.close();
                    // Clearing _isLoading and drawing happen together on the UI thread; if no
                    // instance is alive, nothing is drawn, and a later recreation draws from
                    // static state instead.
                    runOnUiThread(() -> {
                        _isLoading = false;
                        if (_current != null) _current.fillContent();
                    });
                }).start();
            }
        } else finish();
    }
    /**
     * Shared by the "content" branch and the picker result; it runs on the caller's thread, copies
     * the stream to the temp file, parses it and then posts the same UI update as the
     * older-release branch.
     */
    private void getDataFromFileOpened(Uri uri) {
        boolean isSuc = true;

        if (uri != null) {
            ContentResolver resolver = getContentResolver();
            try {
                InputStream is = resolver.openInputStream(uri);
                if (is != null) {
                    String path = Constants.pathToTmpImportedScgFile(this);
                    File fl = new File(path);
                    if (fl.exists()) fl.delete(); // Если файл есть - удаляем его
                    if (!FileWork.writeStreamToFile(is, new File(path))) isSuc = false;
                } else isSuc = false;
            } catch (Exception ex) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "getDataFromFileOpened", "1",
                        ex.getMessage(), ex);
                // A SecurityException means the app may not read that URI, so a toast is shown on
                // the UI thread besides marking the copy as failed.
                if (ex instanceof SecurityException) {
                    runOnUiThread(() -> _ui.toast(
                            getResources().getString(R.string.err_acces_to_file), false));
                }
                isSuc = false;
            }
        } else isSuc = false;

        if (!isSuc) {
            _isReceivedFileSaved = false;
        } else {
            _isReceivedFileSaved = true;
            getAndCheckImportedData();
        }
        // The dialog is closed only if one was created.
        if (_progress != null) _progress.close();
        runOnUiThread(() -> {
            _isLoading = false;
            if (_current != null) _current.fillContent();
        });
    }

    /**
     * Resets all static results first so a second import never mixes counts or items from the
     * previous one.
     */
    private void getAndCheckImportedData() {
        _listOfImportedGroups = new ArrayList<Group>();
        _listOfImportedContacts = new ArrayList<Contact>();
        _countOfExistingGroups = 0;
        _countOfExistingContacts = 0;
        _isErrorsInReceivedFile = false;
        // Импортируем данные
        boolean isSuc_One = new XmlWork(_ui).restoreDataFromScg(_listOfImportedGroups, _listOfImportedContacts,
                Constants.pathToTmpImportedScgFile(this), Constants.pathToTmpDir(this));
        // Restore failure is flagged at once; the vCard attempt below can clear the flag again.
        if (!isSuc_One) _isErrorsInReceivedFile = true;
        if (!isSuc_One) {
            // vCard fallback adds only contacts, into the same list; the final error flag is true
            // only if both parsers fail.
            isSuc_One = new VCardWork(this).parseVcfToContacts(_listOfImportedContacts,
                    Constants.pathToTmpImportedScgFile(this), Constants.pathToTmpDir(this));
            _isErrorsInReceivedFile = !isSuc_One;
        }

        // Считываем из БД списки контактов и групп, чтобы понять число существующих в
        // приложении и новых
        SQLiteWork sqLiteWork = new SQLiteWork(this);
        // Fresh database contents are loaded into the shared Constants fields; these same fields
        // are read again during the import step.
        Constants.cl = sqLiteWork.getContactList(null, null,
                null, null);
        Constants.gl = sqLiteWork.getGroupList(null, null,
                null, null);

        // Nested scan counts each imported group whose uniqId equals a stored one, e.g. 3 imported
        // with 2 matches gives 2 existing.
        if (_listOfImportedGroups.size() > 0 && Constants.gl.size() > 0) {
            for (Group groupIm : _listOfImportedGroups) {
                for (Group globGroup : Constants.gl) {
                    if (groupIm.uniqId.equals(globGroup.uniqId)) _countOfExistingGroups++;
                }
            }
        }

        // Same matching for contacts; the size checks skip the scan when either side is empty.
        if (_listOfImportedContacts.size() > 0 && Constants.cl.size() > 0) {
            for (Contact contactIm : _listOfImportedContacts) {
                for (Contact globContact : Constants.cl) {
                    if (contactIm.uniqId.equals(globContact.uniqId)) _countOfExistingContacts++;
                }
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void moveDataToApp(String selectTransGrpUniqId) {
        _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        _progress.setText(this.getResources().getString(R.string.aifs_movedata_processing));
        _progress.show();

        new Thread(() -> {
            try {
                SQLiteWork sqLiteWork = new SQLiteWork(this);

                // Проход по всем контактам
                for (Contact contact : _listOfImportedContacts) {
                    // Collects this contact's parent group references that point to no group in
                    // the imported set.
                    List<String> listOfWrongUniqIds = new ArrayList<String>();

                    boolean isConsist;
                    for (TypeStruct ts : contact.parentGrpUniqIds) {
                        isConsist = false;
                        for (Group group : _listOfImportedGroups) {
                            if (ts.typedata.equals(group.uniqId)) isConsist = true;
                        }
                        if (!isConsist) listOfWrongUniqIds.add(ts.typedata);
                    }

                    // Any unmatched reference triggers re-parenting: the unmatched ids go to
                    // deleteParentGroups, the chosen group is added as a parent and a sort number
                    // of "-1" is appended. E.g. with parents A and X where only A was imported, X
                    // is dropped and the chosen group is added beside A.
                    if (listOfWrongUniqIds.size() >= 1) {
                        // Удаляем все некорректные ссылки и ссылки на импортированную группу
                        // сохраняем и потом назначаем только её
                        contact.deleteParentGroups(listOfWrongUniqIds);

                        // Назначаем значение выбранной группы
                        TypeStruct ts = new TypeStruct();
                        ts.typedata = selectTransGrpUniqId;
                        contact.parentGrpUniqIds.add(ts);
                        // Назначаем последний номер в группе для надежности
                        ts = new TypeStruct();
                        ts.typedata = "-1";
                        contact.sortNums.add(ts);
                    }

                    // Проверка обновление или записываем данный контакт
                    Contact existContact = Constants.cl_Get_Uniq(contact.uniqId);
                    if (existContact != null) {
                        // По датам сравниваем изображения и выбираем более новое
                        if (contact.dateEdit > existContact.dateEdit) {
                            Graphics.copyPhotoFiles_FromTmp(this,
                                    contact.photoFileBig, contact.photoFileLittle);
                            // Обновляем данные
                            sqLiteWork.updateOneContactWithGlobal(contact);
                        }
                    } else {
                        // Копируем фото
                        Graphics.copyPhotoFiles_FromTmp(this,
                                contact.photoFileBig, contact.photoFileLittle);
                        // Вставляем данные
                        sqLiteWork.insertNewContactWithGlobal(contact);
                    }
                }

                // Проход по всем группам
                for (Group group : _listOfImportedGroups) {
                    // Проверяем родительскую группу. Если окажется, что у проверяемой группы
                    // родительской группой указана другая импортированная - оставить все как есть,
                    // если же у нее нет родительской группы, то назначим ее равной
                    // selectTransGrpUniqId.
                    boolean isFindParent = false;
                    // A parent counts as found only if it is another imported group, so nesting
                    // inside the import is kept.
                    for (Group parentGroup : _listOfImportedGroups) {
                        if (group.parentGrpUniqId.equals(parentGroup.uniqId)) isFindParent = true;
                    }

                    // Top-level imported groups move under the chosen group with sort number -1.
                    // E.g. imported A (parent outside the import) and B (parent A): A goes under
                    // the chosen group and B stays under A.
                    if (!isFindParent) {
                        group.parentGrpUniqId = selectTransGrpUniqId;
                        group.sortNum = -1;
                    }

                    // Проверка обновление или записываем данную группу
                    Group existGroup = Constants.gl_Get_Uniq(group.uniqId);
                    // Groups follow the same rule as contacts: update only when the imported edit
                    // date is newer, otherwise insert when absent.
                    if (existGroup != null) {
                        // По датам сравниваем изображения и выбираем более новое
                        if (group.dateEdit > existGroup.dateEdit) {
                            Graphics.copyPhotoFiles_FromTmp(this,
                                    group.photoFileBig, group.photoFileLittle);
                            // Обновляем данные
                            sqLiteWork.updateOneGroupWithGlobal(group);
                        }
                    } else {
                        // Копируем фото
                        Graphics.copyPhotoFiles_FromTmp(this,
                                group.photoFileBig, group.photoFileLittle);
                        // Вставляем данные
                        sqLiteWork.insertNewGroupWithGlobal(group);
                    }
                }
            } catch (Exception ex) {
                // On an exception the loop stops at the failing item; items written before it stay
                // in the database, and the flags below make other screens reload.
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "moveDataToApp", "1",
                        ex.getMessage(), ex);
                Activity_Catalog.isDataChanged = true;
                Constants.gl = null;
                Constants.cl = null;
            }

            // Cleanup runs on the UI thread whether the import succeeded or not.
            runOnUiThread(() -> {
                _progress.close();
                // Сбрасываем некоторые статические переменные
                _listOfImportedGroups = new ArrayList<Group>();
                _listOfImportedContacts = new ArrayList<Contact>();
                _countOfExistingGroups = 0;
                _countOfExistingContacts = 0;
                _isErrorsInReceivedFile = false;

                // Все данные изменены - для перечитывания в Main и Catalog
                Activity_Catalog.isDataChanged = true;
                Constants.gl = null;
                Constants.cl = null;

                // Все импортировано - либо открываем каталог, если он не активен, либо просто
                // закрываем эту активность
                if (!Activity_Catalog.isActive()) {
                    Intent intent = new Intent(this, Activity_Catalog.class);
                    startActivity(intent);
                }
                finish();
            });
        }).start();
    }




    // ############# Обработчики открытия файла
    // Нужно для получения доступа к файлу scg.
    private final ActivityResultLauncher<Intent> launcherOpenFile = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handleOpenFileResult
    );

    /**
     * Opens the system document picker for any MIME type, starting at the received URI, so access
     * comes through the user's selection.
     */
    private void callOpenFileResult(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

        launcherOpenFile.launch(intent);
    }

    @SuppressWarnings("ConstantConditions")
    private void handleOpenFileResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            // There are no request codes
            if (activityResult.getData() == null || activityResult.getData().getData() == null) {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "handleOpenFileResult", "1",
                        "code: " + activityResult.getResultCode()
                                + ", intent: " + activityResult.getData()
                                + ", uri: " + (activityResult.getData() != null ?
                                activityResult.getData().getData() : "null"),
                        null);
            } else {
                // Reading happens off the UI thread because the copy and parse can be slow.
                new Thread(() -> getDataFromFileOpened(activityResult.getData().getData())).start();
            }
        } else {
            getDataFromFileOpened(null);
        }
    }




    // ############# Обработчики выбора группы, куда сохранять данные.
    private final ActivityResultLauncher<Intent> launcherActivityGroupPicker = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handleActivityGroupPickerResult
    );

    private void callActivityGroupPickerResult() {
        // The picker's title is passed through a static field on Activity_GroupPicker, set just
        // before launching.
        Activity_GroupPicker.title = this.getResources().getString(R.string.aifs_title_groupchoice);
        Intent groupPicker = new Intent(this, Activity_GroupPicker.class);
        launcherActivityGroupPicker.launch(groupPicker);
    }

    private void handleActivityGroupPickerResult(ActivityResult activityResult) {
        // The picker returns the chosen group's uniqId in the "selectedgroup_uniqId" extra; on
        // cancel nothing happens and the summary stays on screen.
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
            String selectTransGrpUniqId = activityResult.getData().getStringExtra("selectedgroup_uniqId");
            moveDataToApp(selectTransGrpUniqId);
        }
    }
}
