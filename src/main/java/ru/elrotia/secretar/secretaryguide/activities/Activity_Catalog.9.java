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
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PickerFieldsActions;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Catalog screen. It handles clicks, long clicks, checkbox changes and list item clicks itself,
 * and opens a per-contact action dialog when a photo is tapped.
 */
public class Activity_Catalog extends AppCompatActivity
        implements
        View.OnClickListener,
        View.OnLongClickListener,
        CompoundButton.OnCheckedChangeListener,
        RecyclerAdapter.ItemClickListener {

    private RecyclerAdapter _adapter;

    /**
     * These fields are static, so checkbox mode, the selections and the last phone number are
     * shared by every instance of this activity in the process. They are not reset when a new
     * instance is created.
     */
    private static boolean isCheckBoxesVisible = false;
    /**
     * Only the keys (uniqIds) matter for the single-contact export below. That path stores null as
     * the value.
     */
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>();
    private static String phoneDefaultToCall = "";
    private Intent _intent;
    private UIElementWorker _ui = new UIElementWorker(this);
    /**
     * Alias for this, used inside the anonymous listeners where this would mean the listener.
     */
    private Activity_Catalog MainClass = this;

    /**
     * Shows the action dialog for a contact's photo tap. It does nothing for other button types or
     * while checkboxes are visible, so photo taps in selection mode open no dialog.
     */
    private void clickOnContactPhoto(final ReferObject rObj) {

        if(rObj.typeBtn.equals("photo") && !isCheckBoxesVisible){

            // The contact is loaded by uniqId only to get its name for the title. A null or empty
            // result silently opens no dialog.
            List<Contact> contactList = new SQLiteWork(this).getContactList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
            if (contactList == null) return;
            if (contactList.size() == 0) return;

            String contactName = contactList.get(0).getFIO();


            DialogActionsUniverse btnsDlg = new DialogActionsUniverse(_ui, contactName);
            // The action codes added here must match the case labels of the switch below exactly.
            // An unmatched code falls through the switch and does nothing.
            addActionButtons(btnsDlg, rObj);
            btnsDlg.setOnClickListener(new DialogActionsUniverse.IOnClick() {
                @Override
                public void onClick(String action) {
                    switch (action){
                        case "messangers":

                            if(Constants.AVAILABLE_MESSENGERS.size() == 0) {

                                _ui.toast(getResources().getString(R.string.empty_available_messengers), true);
                                return;
                            }

                            // Each action reloads the contact from the database at click time, so
                            // it uses the current phones and emails rather than those present when
                            // the dialog opened.
                            List<Contact> contactList2 = new SQLiteWork(Activity_Catalog.this).getContactList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                            if (contactList2 == null) return;
                            if (contactList2.size() == 0) return;
                            Contact rContact = contactList2.get(0);
                            if (rContact.phones.size() == 0) {
                                _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                                return;
                            }


                            // An empty result means no phone is marked for messengers, even though
                            // the phones list is non-empty.
                            String phoneToOpen = rContact.getDefaultPhoneNumForMessengers();
                            if(phoneToOpen.equals("")){
                                _ui.toast(getResources().getString(R.string.no_set_phonenumbers), true);
                                return;
                            }


                            DialogActionsUniverse msDlg =
                                    new DialogActionsUniverse(_ui, getResources().getString(R.string.select_messanger_toopen_number));
                            addMessengerActionButtons(msDlg);
                            msDlg.setOnClickListener(new DialogActionsUniverse.IOnClick() {
                                @Override
                                public void onClick(String action) {

                                    // The action here is a messenger code produced by
                                    // addMessengerActionButtons, mapped back to its Messengers
                                    // type.
                                    new MessengersWorker(Activity_Catalog.this)
                                            .openForPhone(Messengers.getTypeFromCode(action), phoneToOpen);

                                }
                            });
                            msDlg.show();


                            break;
                        case "email":

                            List<Contact> contactList1 = new SQLiteWork(Activity_Catalog.this)
                                    .getContactList_Glob(
                                            new String[]{"uniqId"},
                                            new String[]{rObj.uniqId},
                                            null,
                                            null);
                            if(contactList1 == null)return;
                            if(contactList1.size()==0)return;
                            if(contactList1.get(0).emails.size()==0){
                                _ui.toast(getResources().getString(R.string.empty_email_list), true);
                                return;
                            }
                            // emailDefault is used as an index into emails, so it must be within
                            // range of the non-empty list. A blank address after trimming is
                            // rejected below.
                            String email = contactList1.get(0).emails.get(contactList1.get(0).emailDefault).typedata.trim();
                            if(email.equals("")){
                                _ui.toast(getResources().getString(R.string.empty_email_name),false);
                                return;
                            }


                            // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail
                            // apps. The recipient goes in EXTRA_EMAIL as an array.
                            _intent = new Intent(Intent.ACTION_SENDTO);
                            _intent.setData(Uri.parse("mailto:"));
                            _intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            _intent.putExtra(Intent.EXTRA_SUBJECT,"");

                                // Checking for a handler first avoids ActivityNotFoundException
                                // when no mail app is installed. The user gets a toast and the
                                // case is logged.
                                if(_intent.resolveActivity(getPackageManager())!=null) {
                                    startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                                }else {
                                    DLog.l(LogTypes.INFO, MainClass.getClass().getSimpleName(), "clickOnContactPhoto", "1", "Не удалось отослать по почте, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                                    _ui.toast(getResources().getString(R.string.dialog_err_not_mailed), false);

                                }

                            break;
                        case "call":
                            List<Contact> contactList2_ = new SQLiteWork(Activity_Catalog.this)
                                    .getContactList_Glob(
                                            new String[]{"uniqId"},
                                            new String[]{rObj.uniqId},
                                            null,
                                            null);
                            if(contactList2_ == null)return;
                            if(contactList2_.size()==0)return;
                            if(contactList2_.get(0).phones.size()==0){
                                _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                                return;
                            }
                            // phoneDefault is an index into phones. The trimmed number is kept in
                            // the static field as well as passed on for the permission check.
                            phoneDefaultToCall = contactList2_.get(0).phones.get(contactList2_.get(0).phoneDefault).typedata.trim();
                            if(phoneDefaultToCall.equals("")){
                                _ui.toast(getResources().getString(R.string.empty_phone_num),false);
                                return;
                            }
                            // The call itself is started only after the permission check.
                            verifyPermissionsForCall(phoneDefaultToCall);
                            break;
                        case "sms":
                            List<Contact> contactList3 = new SQLiteWork(Activity_Catalog.this)
                                    .getContactList_Glob(
                                            new String[]{"uniqId"},
                                            new String[]{rObj.uniqId},
                                            null,
                                            null);
                            if(contactList3 == null)return;
                            if(contactList3.size()==0)return;
                            if(contactList3.get(0).phones.size()==0){
                                _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                                return;
                            }
                            // This overwrites the same static field the call action uses.
                            phoneDefaultToCall = contactList3.get(0).phones.get(contactList3.get(0).phoneDefault).typedata.trim();
                            if(phoneDefaultToCall.equals("")){
                                _ui.toast(getResources().getString(R.string.empty_phone_num_sms),false);
                                return;
                            }

                            _intent = new Intent(Intent.ACTION_VIEW);
                            // smsto: carries the number in the URI. sms_body is set empty so the
                            // composer opens with no text.
                            _intent.setData(Uri.parse("smsto:" + phoneDefaultToCall));
                            _intent.putExtra("sms_body", "");
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                            } else {
                                _ui.toast(getResources().getString(R.string.no_sms_clients),false);
                            }

                            break;
                        case "edit":
                            _intent = new Intent(Activity_Catalog.this, Activity_AddContact.class);
                            _intent.putExtra("uniqId", rObj.uniqId);
                            _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(rObj.parentGroupUniqIds));
                            startActivity(_intent);
                            break;
                        case "copy":
                            // This differs from edit only by the actionCopy extra. Only the key's
                            // presence distinguishes it, and its value is empty.
                            _intent = new Intent(Activity_Catalog.this, Activity_AddContact.class);
                            _intent.putExtra("uniqId", rObj.uniqId);
                            _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(rObj.parentGroupUniqIds));
                            _intent.putExtra("actionCopy", "");
                            startActivity(_intent);


                            break;
                        case "look":
                            _intent = new Intent(Activity_Catalog.this, Activity_LookContact.class);
                            _intent.putExtra("uniqId", rObj.uniqId);
                            startActivity(_intent);


                            break;
                        case "totrash":
                            DialogUniverse dlU = new DialogUniverse(_ui,
                                    R.drawable.ic_action_trash,
                                    getResources().getString(R.string.dialog_confirm_totrash_title),
                                    getResources().getString(R.string.dialog_confirm_totrash_person_content));
                            dlU.addCustomButton(new DialogUniverse.IButton() {
                                @Override
                                public void onClick() {

                                    // Looked up before the delete call. Only whether it is null is
                                    // used below, to decide whether the phone-side deletion is
                                    // attempted.
                                    MainContact delContact = Constants.cl_Get_Uniq(rObj.uniqId);


                                    // result[0] is the success flag. result[1] is an optional
                                    // Contact and may be null, in which case null is passed on for
                                    // the phone deletion.
                                    Object[] result = new SQLiteWork(Activity_Catalog.this).deleteContact_Uniq(rObj.uniqId);

                                    Contact c = null;
                                    if(result[1] != null)c = (Contact) result[1];

                                    if(!(boolean)result[0]){
                                        _ui.toast(getResources().getString(R.string.err_trash_person), true);
                                    }else{
                                        _ui.toast(getResources().getString(R.string.success_trash_person), true);
                                        if(delContact != null) {
                                            // The phone copy is removed only when async copying to
                                            // the phone contacts is enabled.
                                            if(PhoneContactsWork.isAsyncCopyEnabled(MainClass)) {
                                                //проверяем необходимые разрешения и удаляем контакт из телефона
                                                verifyPermissionsForDeleteContact(c);
                                            }
                                        }
                                        reFillList();
                                    }
                                }

                                @Override
                                public String getButtonName() {
                                    return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
                                }
                            });

                            dlU.show();

                            break;
                        case "to_scg":
                            DialogUniverse dlgToScg = new DialogUniverse(_ui,
                                    R.drawable.ic_action_toscg,
                                    getResources().getString(R.string.alc_dialog_toscg_title),
                                    getResources().getString(R.string.alc_dialog_cnttoscg_content));
                            dlgToScg.addCustomButton(new DialogUniverse.IButton() {
                                @Override
                                public String getButtonName() {
                                    return getResources().getString(R.string.alc_txt_continue);
                                }

                                @Override
                                public void onClick() {
                                    // The export flags and the selection must be set before
                                    // callExportToScgResult runs. Only this contact is exported:
                                    // groups are off, subgroups are off, and both selections are
                                    // cleared first.
                                    Constants.exportWithSubs = false;
                                    Activity_Picker_Fields.isContactsExported =true;
                                    Activity_Picker_Fields.isGroupsExported =false;
                                    selectedGroupsData.clear();
                                    selectedContactsData.clear();
                                    // The value is null; only the uniqId key is used.
                                    selectedContactsData.put(rObj.uniqId, null);
                                    // Refreshing lets the list drop the checkbox state of the
                                    // cleared selections.
                                    if(_adapter != null)_adapter.refresh();
                                    callExportToScgResult();
                                }
                            });
                            dlgToScg.show();

                            break;

                        case "transform":
                            DialogUniverse dlgTransform = new DialogUniverse(_ui,
                                    R.drawable.ic_action_transform,
                                    getResources().getString(R.string.alc_dialog_transform_title),
                                    getResources().getString(R.string.alc_dialog_transform_cnt_content));
                            dlgTransform.addCustomButton(new DialogUniverse.IButton() {
                                @Override
                                public void onClick() {
                                    transformContactToGroup(rObj);
                                }

                                @Override
                                public String getButtonName() {
                                    return getResources().getString(R.string.transform);
                                }
                            });
                            dlgTransform.show();
                            break;

                        case "share_vcf":
                            callPikerFieldDataResult(rObj.uniqId, true, PickerFieldsActions.VCF);
                            break;
                        case "share_qr":
                            callPikerFieldDataResult(rObj.uniqId, true, PickerFieldsActions.QR);
                            break;
                        case "share_txt":
                            callPikerFieldDataResult(rObj.uniqId, true, PickerFieldsActions.TEXT);
                            break;

                        case "favorite":

                            SQLiteWork sw = new SQLiteWork(MainClass);
                            List<Contact> contactList4 = sw.getContactList_Glob(new String[]{"uniqId"}, new String[]{rObj.uniqId}, null, null);
                            if (contactList4 == null) return;
                            if (contactList4.size() == 0) return;
                            Contact c = contactList4.get(0);
                            // Toggles between 1 and 0. Any value other than 1 becomes 1, for
                            // example 0 becomes 1, 1 becomes 0 and 2 becomes 1.
                            c.favorite = c.favorite ==1? 0 : 1;

                            // A result below 1 means no row was updated. The in-memory toggle is
                            // reversed, and the failure is only logged, with no toast.
                            if (sw.updateOneContactWithGlobal(c) < 1) {

                                DLog.l(LogTypes.WARN, MainClass.getClass().getSimpleName(), "clickOnContactPhoto", "3", "для Контакта с uniqId - " + c.uniqId + " не удалось обновить данные в БД", null);
                                c.favorite = c.favorite==1? 0 : 1;

                            }else{

                                // The toast text follows the new value: 1 means added to
                                // favourites, 0 means removed.
                                _ui.toast(getResources().getString(
                                        c.favorite==1?
                                                R.string.toast_added_to_favourite
                                                :
                                                R.string.toast_del_from_favourite),
                                        true);
                                reFillList();

                            }
                            break;

                        case "look_photo":
                            // The photo path comes from the in-memory contact list, not the
                            // database. A missing entry gives a generic error toast.
                            MainContact lookC = Constants.cl_Get_Uniq(rObj.uniqId);
                            if(lookC == null){
                                _ui.toast(getResources().getString(R.string.something_wrong), true);
                                return;
                            }
                            // A path that is blank after trimming counts as no photo.
                            if(lookC.photoFileBig.trim().equals("")){
                                _ui.toast(getResources().getString(R.string.no_photo),true);
                                return;
                            }

                            DialogWebViewImage dlg = new DialogWebViewImage(_ui, lookC.photoFileBig);
                            dlg.show();

                            break;
                    }
                }
            });

            btnsDlg.show();

        }
    }

    /**
     * Adds a button only for messengers present in AVAILABLE_MESSENGERS, in the fixed order
     * Telegram, WhatsApp, Viber. Each button's action code is the messenger's code.
     */
    private void addMessengerActionButtons(DialogActionsUniverse btnsDlg){

        if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.TELEGRAM))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.TELEGRAM.getCode(), R.drawable.ic_action_telegram_plus, getResources().getString(R.string.telegram)));
        if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.WHATSAPP))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.WHATSAPP.getCode(), R.drawable.ic_action_whatsapp_plus, getResources().getString(R.string.whatsapp)));
        if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.VIBER))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.VIBER.getCode(), R.drawable.ic_action_viber_plus, getResources().getString(R.string.viber)));

    }

    /**
     * Builds the action list for rObj. The order of the calls is the order of the buttons, and the
     * codes must match the switch in clickOnContactPhoto.
     */
    private void addActionButtons(DialogActionsUniverse btnsDlg, ReferObject rObj){

        // A type of "contact" is looked up in the contact list. Any other type is looked up in the
        // group list.
        MainContact fullContact = rObj.type.equals("contact")?
                Constants.cl_Get_Uniq(rObj.uniqId)
                :
                Constants.gl_Get_Uniq(rObj.uniqId);


        // If fullContact is null, the phone, email, photo and add-to-favourites buttons are not
        // shown. The remaining actions are always shown.
        if(fullContact != null && fullContact.isRealPhonesExist()){
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("call", R.drawable.ic_action_call, getResources().getString(R.string.dsa_call)));
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("sms", R.drawable.ic_action_sms, getResources().getString(R.string.dsa_sms)));
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("messangers", R.drawable.ic_action_messangers, getResources().getString(R.string.dsa_messangers)));
        }
        if(fullContact != null && fullContact.isRealEmailsExist()) {
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("email", R.drawable.ic_action_email, getResources().getString(R.string.dsa_email)));
        }
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("share_vcf", R.drawable.ic_action_share, getResources().getString(R.string.dsa_share_vcf)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("share_qr", R.drawable.ic_action_share, getResources().getString(R.string.dsa_share_qr)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("share_txt", R.drawable.ic_action_share, getResources().getString(R.string.dsa_share_txt)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("to_scg", R.drawable.ic_action_toscg, getResources().getString(R.string.dsa_scg)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("look", R.drawable.ic_look, getResources().getString(R.string.dsa_look)));

        // Unlike the look_photo handler, this check does not trim. A whitespace-only path shows
        // the button, and the handler then reports no photo.
        if(fullContact != null && !fullContact.photoFileBig.equals(""))
            btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("look_photo", R.drawable.ic_look_photo, getResources().getString(R.string.dsa_look_photo)));

        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("edit", R.drawable.ic_action_edit, getResources().getString(R.string.dsa_edit)));

        // Defaults to the remove-from-favourites look. Only favorite == 0 on a found contact
        // switches it to add. A null contact or any non-zero value keeps remove.
        int fIcn = R.drawable.ic_action_favorite_sel;
        String fTitle = getResources().getString(R.string.dsa_from_favourite);
        if(fullContact != null && fullContact.favorite == 0){
            fIcn = R.drawable.ic_action_favorite;
            fTitle = getResources().getString(R.string.dsa_to_favourite);
        }
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("favorite", fIcn, fTitle));

        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("transform", R.drawable.ic_action_transform, getResources().getString(R.string.dsa_transform)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("copy", R.drawable.ic_action_copypaste, getResources().getString(R.string.dsa_copy)));
        btnsDlg.addButtonAction(new DialogActionsUniverse.ButtonAction("totrash", R.drawable.ic_action_trash, getResources().getString(R.string.dsa_trash)));

    }

}
