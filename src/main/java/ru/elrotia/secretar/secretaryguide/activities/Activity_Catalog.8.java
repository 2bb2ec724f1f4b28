package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import androidx.appcompat.app.AppCompatActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogActionsUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogWebViewImage;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.Messengers;
import ru.elrotia.secretar.secretaryguide.help_classes.MessengersWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PickerFieldsActions;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Catalog screen that handles clicks, long clicks, checkbox changes and list item clicks. The
 * selection state is kept in static fields, so every instance of this activity shares it and it
 * outlives any single instance.
 */
public class Activity_Catalog extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, RecyclerAdapter.ItemClickListener {
    /**
     * Set just before the delete thread starts and closed from that thread's runOnUiThread
     * callback. The field is read when close runs; the callback does not capture its own
     * reference.
     */
    private static DialogProgress progress;

    /**
     * While true, the list is in selection mode and clickOnPhotoGroup returns at once.
     */
    private static boolean isCheckBoxesVisible = false;
    /**
     * Keyed by uniqId. The export buttons store a null value, so readers of these maps can rely
     * only on the keys.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();

    /**
     * Written by the call and sms actions before the number is used. Being static, it keeps the
     * last chosen number beyond this instance.
     */
    private static String phoneDefaultToCall = "";

    private RecyclerAdapter _adapter;
    private UIElementWorker _ui = new UIElementWorker(this);
    /**
     * Used inside the anonymous IButton classes, where `this` would mean the button rather than
     * the activity.
     */
    private Activity_Catalog MainClass = this;
    /**
     * Shared by every action. Each case builds a new Intent before filling it.
     */
    private Intent _intent;

    /**
     * Reacts only to a "photo" button and never in selection mode. It loads the group by uniqId
     * and shows its actions. Most actions read the group from the database again, so they see data
     * saved after the dialog opened.
     */
    private void clickOnPhotoGroup(final ReferObject rObj) {
        // click на Фото для Группы
        if(!rObj.typeBtn.equals("photo")) return;
        // если включен режим выбора (отображены чекбоксы), отменяем click
        if(isCheckBoxesVisible) return;

        // показать кнопки для вызова Действий с выбранным объектом

        // 1. получим данные группы из БД
        List<Group> titleGroups = new SQLiteWork(this).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
        // A null or empty result closes nothing and shows no toast; the click is simply dropped.
        if(titleGroups == null) return;
        if(titleGroups.size() == 0) return;

        // The first match is used, since a uniqId is expected to select at most one group.
        String title = titleGroups.get(0).name;

        // сформируем и отобразим диалог со списком доступных действий с группой
        final DialogActionsUniverse dGroup = new DialogActionsUniverse(_ui, title);
        // addActionButtons decides which action names appear. A name that has no case below does
        // nothing, because there is no default branch.
        addActionButtons(dGroup, rObj);
        // These case strings must match the action names added by addActionButtons.
        dGroup.setOnClickListener(actionName2 -> {
                List<Group> fGroups;
                switch (actionName2){
                    case "call":
                        // 1. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. проверяем список телефонов
                        if(fGroups.get(0).phones.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_phone_list_group), true);
                            return;
                        }
                        // 3. проверяем номер телефона
                        phoneDefaultToCall = fGroups.get(0).phones.get(fGroups.get(0).phoneDefault).typedata.trim();
                        if(phoneDefaultToCall.equals("")){
                            _ui.toast(getResources().getString(R.string.empty_phone_num), false);
                            return;
                        }
                        // 4. проверка разрешений и звонок по номеру телефона, если проверка пройдена успешно
                        verifyPermissionsForCall(phoneDefaultToCall);
                        break;
                    case "messangers":
                        // 1. проверим сколько выбрано доступных мессенджеров
                        if(Constants.AVAILABLE_MESSENGERS.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_available_messengers), true);
                            return;
                        }
                        // 2. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;

                        Group group = fGroups.get(0);
                        // 3. проверяем список телефонов
                        if(group.phones.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_phone_list_group), true);
                            return;
                        }
                        // 4. получаем телефон по умолчанию с проверкой
                        String defaultPhoneForMessengers = group.getDefaultPhoneNumForMessengers();
                        if(defaultPhoneForMessengers.equals("")){
                            _ui.toast(getResources().getString(R.string.no_set_phonenumbers_group), true);
                            return;
                        }

                        // 5. отобразим диалог с выбором
                        DialogActionsUniverse dMess = new DialogActionsUniverse(_ui, getResources().getString(R.string.select_messanger_toopen_number));
                        addMessengerActionButtons(dMess);
                        // The chosen code is mapped back through Messengers.getTypeFromCode, and
                        // the number captured from the outer step is opened in that messenger.
                        dMess.setOnClickListener(messengerCode -> {
                            Messengers mType = Messengers.getTypeFromCode(messengerCode);
                            MessengersWorker mWorker = new MessengersWorker(MainClass);
                            mWorker.openForPhone(mType, defaultPhoneForMessengers);
                        });
                        dMess.show();
                        break;
                    case "copy":
                        // вызов Активити для добавления группы с заполнением полей предыдущими значениями и переданым parentGroupUniqId
                        _intent = new Intent(MainClass, Activity_AddGroup.class);
                        _intent.putExtra("uniqId", rObj.uniqId);
                        _intent.putExtra("parentGroupUniqId", rObj.parentGroupUniqId);
                        // Only the presence of this key marks a copy; its value is empty.
                        _intent.putExtra("actionCopy", "");
                        startActivity(_intent);
                        break;
                    case "edit":
                        // вызов Активити для редактирования группы с переданым parentGroupUniqId
                        _intent = new Intent(MainClass, Activity_AddGroup.class);
                        _intent.putExtra("uniqId", rObj.uniqId);
                        _intent.putExtra("parentGroupUniqId", rObj.parentGroupUniqId);
                        startActivity(_intent);
                        break;
                    case "email":
                        // 1. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. проверяем списоки email
                        if(fGroups.get(0).emails.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_email_list_group), true);
                            return;
                        }
                        // 3. проверяем сами email
                        String emailtotransfer = fGroups.get(0).emails.get(fGroups.get(0).emailDefault).typedata.trim();
                        if(emailtotransfer.equals("")){
                            _ui.toast(getResources().getString(R.string.empty_email_name), false);
                            return;
                        }
                        // 4. все проверки пройдены. Вызов клиентов по отправке сообщений
                        _intent = new Intent(Intent.ACTION_SENDTO);
                        _intent.setData(Uri.parse("mailto:"));
                        _intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailtotransfer });
                        _intent.putExtra(Intent.EXTRA_SUBJECT, "");

                        // A null result means no app can handle the intent. Starting it anyway
                        // would throw ActivityNotFoundException.
                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        } else {
                            // Inside a lambda, `this` is the activity, so the log tag is
                            // "Activity_Catalog".
                            DLog.l(LogTypes.INFO, this.getClass().getSimpleName(), "onClick", "1", "Не удалось отослать по почте, так как не обнаружено ни одного настроенного почтового клиента", null);
                            _ui.toast(getResources().getString(R.string.dialog_err_not_mailed), false);
                        }
                        break;
                    case "look_photo":
                        // The photo comes from the in-memory contacts via Constants.gl_Get_Uniq,
                        // not from the database. A null result shows a generic error.
                        MainContact cont = Constants.gl_Get_Uniq(rObj.uniqId);
                        if(cont == null){
                            _ui.toast(getResources().getString(R.string.something_wrong), true);
                            return;
                        }
                        // A blank or space-only path counts as no photo.
                        if(cont.photoFileBig.trim().equals("")){
                            _ui.toast(getResources().getString(R.string.no_photo), true);
                            return;
                        }
                        // формируем диалог отображения фото
                        DialogWebViewImage dWeb = new DialogWebViewImage(_ui, cont.photoFileBig);
                        dWeb.show();
                        break;
                    case "favorite":
                        // 1. получаем данные группы/контакта
                        SQLiteWork ssdb = new SQLiteWork(MainClass);
                        fGroups = ssdb.getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. переключаем признак избранного
                        fGroups.get(0).favorite = fGroups.get(0).favorite == 1 ? 0 : 1;
                        // 3. обновим запись в БД
                        if(ssdb.updateOneGroupWithGlobal(fGroups.get(0)) >= 1){
                            _ui.toast(getResources().getString(fGroups.get(0).favorite == 1 ? R.string.toast_added_to_favourite : R.string.toast_del_from_favourite), true);
                            reFillList();
                        } else { // не удалось обновить данные в БД
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "clickOnPhotoGroup", "3", "для Группы с uniqId - " + fGroups.get(0).uniqId + " не удалось обновить данные в БД", null);
                            // Applies the same toggle again to undo the change in memory. This
                            // restores the read value only when it was 0 or 1.
                            fGroups.get(0).favorite = fGroups.get(0).favorite == 1 ? 0 : 1; // вернем в исходное состояние после неудачного обновления записи в БД
                        }
                        break;
                    case "to_scg":
                        // диалог уточнения формата файла
                        DialogUniverse dSend2 = new DialogUniverse(_ui, R.drawable.ic_action_toscg, getResources().getString(R.string.alc_dialog_toscg_title), getResources().getString(R.string.alc_dialog_grptoscg_content));
                        dSend2.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                // экспорт в формате *.txt
                                Constants.exportWithSubs = false;
                                Activity_Picker_Fields.isContactsExported = false;
                                Activity_Picker_Fields.isGroupsExported = true;
                                // Both selections are cleared so the export covers only this
                                // group. The value is null; only the key is used.
                                selectedGroupsData.clear(); selectedContactsData.clear();
                                selectedGroupsData.put(rObj.uniqId, null);
                                // Skipped when the adapter has not been created yet.
                                if (_adapter != null) _adapter.refresh();

                                callExportToScgResult();
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.alc_btnexport_txt);
                            }
                        });
                        dSend2.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                // экспорт в формате *.txt со вложениями
                                Constants.exportWithSubs = true;
                                Activity_Picker_Fields.isContactsExported = true;
                                Activity_Picker_Fields.isGroupsExported = true;
                                selectedGroupsData.clear(); selectedContactsData.clear();
                                selectedGroupsData.put(rObj.uniqId, null);
                                if (_adapter != null) _adapter.refresh();

                                callExportToScgResult();
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.alc_btnexportplus_txt);
                            }
                        });
                        dSend2.show();
                        break;
                    case "transform":
                        // трансформация группы в контакт
                        DialogUniverse dTr = new DialogUniverse(_ui, R.drawable.ic_action_transform, getResources().getString(R.string.alc_dialog_transform_title), getResources().getString(R.string.alc_dialog_transform_grp_content));
                        dTr.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                transformGroupToContact(rObj);
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.transform);
                            }
                        });
                        dTr.show();
                        break;
                    case "totrash":
                        final DialogUniverse dal = new DialogUniverse(_ui, R.drawable.ic_action_trash, getResources().getString(R.string.dialog_confirm_totrash_title), getResources().getString(R.string.dialog_confirm_totrash_group_content));
                        dal.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public void onClick() {
                                // Shown on the UI thread before the worker starts, so it is
                                // visible for the whole deletion.
                                progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
                                progress.setText(MainClass.getResources().getString(R.string.ac_progress_deleting_title));
                                progress.show();

                                // The deletion runs off the main thread. Results come back through
                                // runOnUiThread, because views may only be touched on the main
                                // thread.
                                Thread threadDelete = new Thread(() -> {
                                    SQLiteWork ssdb1 = new SQLiteWork(MainClass);
                                    // res[0] must be a Boolean and res[1] a List of deleted
                                    // contacts. Any other shape makes the casts below throw inside
                                    // the worker thread.
                                    Object[] res = ssdb1.deleteGroupFull_Uniq(rObj.uniqId);

                                    boolean isDeleted = (boolean) res[0];
                                    List listDeletedContacts = (List) res[1];

                                    runOnUiThread(() -> {
                                        progress.close();
                                        if(isDeleted){
                                            _ui.toast(getResources().getString(R.string.success_trash_group), true);
                                            reFillList();
                                            // если была произведена синхронизация с телефонными контактами Андройд
                                            // то удалим данные из ТелКонтктов
                                            if(listDeletedContacts.size() > 0)
                                                if(PhoneContactsWork.isAsyncCopyEnabled(MainClass))
                                                    verifyPermissionsForDeleteContacts(listDeletedContacts);
                                        }
                                        else _ui.toast(getResources().getString(R.string.err_trash_group), false);
                                    });
                                });
                                threadDelete.start();
                            }

                            @Override
                            public String getButtonName() {
                                return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
                            }
                        });
                        dal.show();
                        break;
                    case "look":
                        // вызов Активити для просмотра Группы
                        _intent = new Intent(MainClass, Activity_LookGroup.class);
                        _intent.putExtra("uniqId", rObj.uniqId);
                        startActivity(_intent);
                        break;
                    case "share_txt":
                        // All three share actions pass the uniqId with false and differ only in
                        // the output format.
                        callPikerFieldDataResult(rObj.uniqId, false, PickerFieldsActions.TEXT);
                        break;
                    case "share_vcf":
                        callPikerFieldDataResult(rObj.uniqId, false, PickerFieldsActions.VCF);
                        break;
                    case "share_qr":
                        callPikerFieldDataResult(rObj.uniqId, false, PickerFieldsActions.QR);
                        break;
                    case "sms":
                        // 1. получаем данные группы/контакта
                        fGroups = new SQLiteWork(MainClass).getGroupList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                        if(fGroups == null) return;
                        if(fGroups.size() == 0) return;
                        // 2. проверяем список телефонов
                        if(fGroups.get(0).phones.size() == 0){
                            _ui.toast(getResources().getString(R.string.empty_phone_list_group), true);
                            return;
                        }
                        // 3. проверяем номер телефона
                        phoneDefaultToCall = fGroups.get(0).phones.get(fGroups.get(0).phoneDefault).typedata.trim();
                        if(phoneDefaultToCall.equals("")){
                            _ui.toast(getResources().getString(R.string.empty_phone_num_sms), false);
                            return;
                        }

                        _intent = new Intent(Intent.ACTION_VIEW);
                        // The smsto: scheme carries the number, and an empty sms_body leaves the
                        // message text blank.
                        _intent.setData(Uri.parse("smsto:" + phoneDefaultToCall));
                        _intent.putExtra("sms_body", "");
                        // Same check as for email: without an SMS app, a toast is shown instead of
                        // starting the chooser.
                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        } else {
                            _ui.toast(getResources().getString(R.string.no_sms_clients), false);
                        }
                        break;
                }
        });
        dGroup.show();
    }

}
