/*
 * Shows one stored contact, either read-only or editable, and turns taps on its fields and toolbar
 * into calls, messages, e-mails, map lookups, sharing, export, conversion to a group or moving to
 * trash. onCreate builds a fixed frame once, and reFillContent fills the scrolling area from the
 * contact found by the intent's uniqId. onResume rebuilds that area whenever the static
 * isDataChanged flag has been raised. Every clickable view carries a ReferObject tag whose typeBtn
 * picks a branch in onClick or onLongClick, and the tag's data holds the field value to act on.
 * Calls and phone-book deletion go through runtime permission requests 4 and 8, answered in
 * onRequestPermissionsResult. Export and sharing go through two result launchers that pass data to
 * and from picker screens, partly through those screens' static fields.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsBannerTypes;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogActionsUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogSelect;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogWebViewImage;
import ru.elrotia.secretar.secretaryguide.help_classes.ActionsLong;
import ru.elrotia.secretar.secretaryguide.help_classes.ActionsLongWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.GoogleMapMy;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.Messengers;
import ru.elrotia.secretar.secretaryguide.help_classes.MessengersWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.help_classes.VCardWork;
import ru.elrotia.secretar.secretaryguide.help_classes.XmlWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.PickerFieldsActions;
import ru.elrotia.secretar.secretaryguide.struct_classes.PostalAddress;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;
import ru.elrotia.secretar.secretaryguide.vibrate_music.VibrateSg;

/**
 * Serves as the click and long-click listener for every view it builds. All handlers therefore
 * share the contact in _obj and route by the tag string, not by view identity.
 */
public class Activity_LookContact extends AppCompatActivity
    implements  View.OnLongClickListener, View.OnClickListener {
    //region Values
    public static boolean       isDataChanged   = false;
    /**
     * Set from the readOnly extra in getContactData. When true, the transform, edit, favorite and
     * trash buttons are never added, so their onClick branches cannot be reached from this screen.
     */
    private boolean             _readOnly       = false;
    /**
     * Reused for every outgoing intent, including those built inside dialog callbacks. It only
     * ever holds the intent built most recently, so no handler should expect it to keep a value
     * between calls.
     */
    private Intent              _intent;
    /**
     * A new instance is created each time the database is used (favorite toggle, breadcrumb load,
     * trash) rather than one instance kept for the activity's life.
     */
    private SQLiteWork          _sqLiteWork;
    /**
     * Created during construction with this activity as its context. It builds every view here and
     * is handed to every dialog this screen opens.
     */
    private UIElementWorker     _ui             = new UIElementWorker(this);
    private ThemeWorker.Theme   _tm             = Constants.tw.tm();
    /**
     * Title-bar text view. getContactData writes the contact's name or an error message into it,
     * so it must be created before the first reFillContent call.
     */
    private TextView            _txtViewTitle;
    /**
     * Assigned only when the screen is not read-only. The favorite branch of onClick swaps its
     * icon after a successful database update.
     */
    private ImageView           _imageBtnFavorite;
    /**
     * Container inside the vertical scroll view. reFillContent clears and repopulates it on every
     * rebuild.
     */
    private LinearLayout        _linLayContent;
    /**
     * Holder below the scroll view that showAdsBanner fills. getActivityContent creates it after
     * the first reFillContent call.
     */
    private LinearLayout        _linLayAds;
    /**
     * Scroll view that wraps _linLayContent; it is also passed to the banner loader.
     */
    private ScrollView          _scrollView;
    /**
     * The uniqId taken from the launching intent. The contact shown is looked up again by this id
     * every time the content is refilled.
     */
    private String              _uniqId;
    /**
     * The contact being shown, replaced by a fresh lookup on each reFillContent. Every click
     * handler reads from it, and the favorite toggle writes to it.
     */
    private Contact             _obj;
    /**
     * Number chosen for calling. It is stored before the permission request so that callPhone can
     * still use it when the grant arrives later in onRequestPermissionsResult.
     */
    private String              phoneToCall;
    /**
     * Recreated on every resume by showAdsBanner.
     */
    private AdsYandexWork       _adsYandexWork;
    /**
     * Recreated for each long press just before its 50 ms vibration.
     */
    private VibrateSg           _vibrateSg;
    //endregion

    //region Default Code
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first, as AppCompatActivity requires before any window or
        // content work.
        super.onCreate(savedInstanceState);
        // The theme call comes before setContentView because views created afterwards take their
        // styling from the activity at the moment they are built.
        Constants.tw.applyTheme(this);
        // getActivityContent builds the frame and also fills it with the contact, so the content
        // is populated before the activity is first shown.
        setContentView(getActivityContent());
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate on first start and again on every return to this screen, so
        // the steps below repeat on each visit.
        super.onResume();
        // Runs on every resume, before the user can tap the messengers button, which reads
        // Constants.AVAILABLE_MESSENGERS.
        Constants.checkAvailableMessengers(this);
        // A new banner request is made on each resume, so returning to the screen reloads the
        // banner into _linLayAds.
        showAdsBanner();
        // Other code raises this static flag after changing data. Clearing it before the rebuild
        // means one change leads to exactly one reFillContent call: a true flag on return triggers
        // a rebuild from a fresh lookup, and the flag then reads false.
        if (isDataChanged) {
            isDataChanged = false;
            reFillContent();
        }
    }

    /**
     * Receives the answers to the two permission requests made in this class. Each request code
     * maps to one follow-up action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 4 is issued by verifyPermissionsForCall and 8 by
        // verifyPermissionsForDeleteContact. Any other code falls through untouched.
        switch (requestCode) {
            case 4: {
                // An empty result array, as on a cancelled request, counts as refusal. A refused
                // call simply does nothing further and the screen stays open.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    callPhone();
            } break;
            case 8: {
                // A grant starts the phone-book deletion, which closes the screen itself. Refusal
                // or cancellation closes it here instead, because delete and
                // transformContactToGroup only reach this request after their own database step
                // has already succeeded.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    deleteContact();
                else
                    finish();
            } break;
        }
    }
    //endregion

    //region Override Methods
    @Override
    public void onClick(View view) {
        // Every view registered with this listener must carry a ReferObject tag. Its typeBtn
        // string picks the branch below, and a string with no matching case is ignored.
        ReferObject rObj = (ReferObject) view.getTag();
        switch (rObj.typeBtn) {
            case "back": {
                // The back button simply closes this screen; no state is saved here because every
                // change is written to the database when it is made.
                finish();
            } break;
            case "to_scg": {
                // A confirmation dialog comes first. Nothing is exported unless its custom
                // continue button is pressed.
                DialogUniverse dlg = new DialogUniverse(_ui, R.drawable.ic_action_toscg,
                        getResources().getString(R.string.alc_dialog_toscg_title),
                        getResources().getString(R.string.alc_dialog_cnttoscg_content));
                dlg.addCustomButton(new DialogUniverse.IButton() {
                    @Override
                    public void onClick() {
                        // These static settings are assigned before the field picker is launched,
                        // so they are in place while the export flow runs. exportWithSubs is
                        // cleared here and passed later to startExportToSCG in
                        // handleExportToScgResult.
                        Constants.exportWithSubs = false;
                        Activity_Picker_Fields.isContactsExported = true;
                        Activity_Picker_Fields.isGroupsExported = false;
                        // Starts the field picker through the registered launcher; the export
                        // itself happens only when the picker returns RESULT_OK.
                        callExportToScgResult();
                    }

                    @Override
                    public String getButtonName() {
                        return getResources().getString(R.string.alc_txt_continue);
                    }
                });
                dlg.show();
            } break;
            case "edit": {
                // Opens the editor for the same uniqId taken from the button's tag. The parent
                // group ids travel as one string built by TypeStruct.ListToStr.
                _intent = new Intent(this, Activity_AddContact.class);
                _intent.putExtra("uniqId", rObj.uniqId);
                _intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(rObj.parentGroupUniqIds));
                startActivity(_intent);
            } break;
            case "totrash": {
                // Moving to trash also needs confirmation. The dialog's delete button passes the
                // tag to delete, whose uniqId names the contact to remove.
                DialogUniverse dlg = new DialogUniverse(_ui, R.drawable.ic_action_trash,
                        getResources().getString(R.string.dialog_confirm_totrash_title),
                        getResources().getString(R.string.dialog_confirm_totrash_person_content));
                dlg.addCustomButton(new DialogUniverse.IButton() {
                    @Override
                    public void onClick() {
                        delete(rObj);
                    }

                    @Override
                    public String getButtonName() {
                        return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
                    }
                });
                dlg.show();
            } break;
            case "favorite": {
                // The value is toggled between 1 and 0 in memory first, then saved. If the update
                // reports fewer than one changed row, the value is flipped back so memory matches
                // the database. For example, 1 becomes 0, the update returns 0, and favorite is
                // restored to 1 with no icon change and no toast.
                _obj.favorite = _obj.favorite == 1 ? 0 : 1;
                _sqLiteWork = new SQLiteWork(this);
                if (_sqLiteWork.updateOneContactWithGlobal(_obj) < 1) {
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "9", "Для Контакта с uniqId - " + _obj.uniqId + " не удалось обновить данные в БД", null);
                    _obj.favorite = _obj.favorite == 1 ? 0 : 1;
                } else {
                    // The icon and toast change only after a successful write. The catalog and
                    // search screens' flags are raised so their lists count as changed.
                    _imageBtnFavorite.setImageResource(_obj.favorite == 1 ? R.drawable.ic_action_favorite_sel : R.drawable.ic_action_favorite);
                    _ui.toast(getResources().getString(_obj.favorite == 1 ? R.string.toast_added_to_favourite : R.string.toast_del_from_favourite), true);
                    Activity_Catalog.isDataChanged = true;
                    Activity_Search.isDataChanged = true;
                }
            } break;
            case "call": {
                // Calling uses the same number list as SMS. With no numbers a toast appears, with
                // several the user picks one in DialogSelect, and with exactly one the call goes
                // straight to the permission check.
                ArrayList<String> listPhones = _obj.getPhonesNumArrayForSms();
                if (listPhones.size() == 0) {
                    _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                    break;
                } else if (listPhones.size() > 1) {
                    DialogSelect dlg = new DialogSelect(_ui, getResources().getString(R.string.select_phone_number_tocall), listPhones);
                    // Whatever number is chosen goes through verifyPermissionsForCall, which
                    // stores it in phoneToCall before any prompt.
                    dlg.setOnListElementClick(this::verifyPermissionsForCall);
                    dlg.show();
                } else {
                    verifyPermissionsForCall(listPhones.get(0));
                }
            } break;
            case "call_num": {
                // Here the number comes from the tapped phone row's tag data, not from the
                // contact's list. An empty value stops with a toast before any permission prompt.
                if (rObj.data.equals("")) {
                    _ui.toast(getResources().getString(R.string.empty_phone_num), false);
                    return;
                }
                verifyPermissionsForCall(rObj.data);
            } break;
            case "sms": {
                // SMS uses the same none, one or many choice as calling. The smsto: URI carries
                // the number, and sms_body is set to an empty string.
                ArrayList<String> listPhones = _obj.getPhonesNumArrayForSms();
                if (listPhones.size() == 0) {
                    _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                    break;
                } else if (listPhones.size() > 1) {
                    DialogSelect dlg = new DialogSelect(_ui, getResources().getString(R.string.select_phone_number_tosms), listPhones);
                    dlg.setOnListElementClick(phoneNumber -> {
                        _intent = new Intent(Intent.ACTION_VIEW);
                        _intent.setData(Uri.parse("smsto:" + phoneNumber));
                        _intent.putExtra("sms_body", "");
                        // The chooser opens only if some installed app resolves the intent;
                        // otherwise a toast says no SMS client is available.
                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        } else {
                            _ui.toast(getResources().getString(R.string.no_sms_clients), false);
                        }
                    });
                    dlg.show();
                } else {
                    _intent = new Intent(Intent.ACTION_VIEW);
                    _intent.setData(Uri.parse("smsto:" + listPhones.get(0)));
                    _intent.putExtra("sms_body", "");
                    if (_intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                    } else {
                        _ui.toast(getResources().getString(R.string.no_sms_clients), false);
                    }
                }
            } break;
            case "email": {
                // E-mail follows the same none, one or many pattern. ACTION_SENDTO with a bare
                // mailto: URI limits handlers to e-mail apps, while the address goes in
                // EXTRA_EMAIL and the subject is left empty.
                ArrayList<String> listEmails = _obj.getEmailsArrayForSend();
                if (listEmails.size() == 0) {
                    _ui.toast(getResources().getString(R.string.empty_email_list), true);
                    break;
                } else if (listEmails.size() > 1) {
                    DialogSelect dlg = new DialogSelect(_ui, getResources().getString(R.string.select_email_tosend), listEmails);
                    dlg.setOnListElementClick(emailName -> {
                        _intent = new Intent(Intent.ACTION_SENDTO);
                        _intent.setData(Uri.parse("mailto:"));
                        // EXTRA_EMAIL expects a String array, so the single chosen address is
                        // wrapped in a one-element array.
                        _intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailName});
                        _intent.putExtra(Intent.EXTRA_SUBJECT, "");
                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        } else {
                            _ui.toast(getResources().getString(R.string.no_email_clients), false);
                        }
                    });
                    dlg.show();
                } else {
                    _intent = new Intent(Intent.ACTION_SENDTO);
                    _intent.setData(Uri.parse("mailto:"));
                    _intent.putExtra(Intent.EXTRA_EMAIL, new String[]{listEmails.get(0)});
                    _intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    // Without any app that can handle the intent, the user gets a toast saying no
                    // e-mail client is available.
                    if (_intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                    } else {
                        _ui.toast(getResources().getString(R.string.no_email_clients), false);
                    }
                }
            } break;
            case "email_any": {
                // Sends to the single address in the tapped row's tag data. Unlike the e-mail
                // toolbar button, no toast is shown when no app resolves the intent.
                if (rObj.data.equals("")) {
                    _ui.toast(getResources().getString(R.string.empty_email_name), false);
                    return;
                }
                _intent = new Intent(Intent.ACTION_SENDTO);
                _intent.setData(Uri.parse("mailto:"));
                _intent.putExtra(Intent.EXTRA_EMAIL, new String[]{rObj.data});
                _intent.putExtra(Intent.EXTRA_SUBJECT, "");
                if (_intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                } else {
                    DLog.l(LogTypes.INFO, getClass().getSimpleName(), "onClick", "7", "Не удалось отослать почту, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                }
            } break;
            case "post_action": {
                // geocodesFromAddress returns coordinates as strings. Its first slot can instead
                // hold one of four negative codes, and each code gets its own toast and ends the
                // handler. For example, a result whose first element is "-3" shows the
                // no-coordinates message and opens nothing.
                GoogleMapMy googleMapMy = new GoogleMapMy(this);
                String[] mapData = googleMapMy.geocodesFromAddress(rObj.data);
                if (mapData[0].equals("-1")) {
                    _ui.toast(getResources().getString(R.string.google_maps_empty_address), false);
                    return;
                } else if (mapData[0].equals("-2")) {
                    _ui.toast(getResources().getString(R.string.google_maps_get_geocoder_error), false);
                    return;
                } else if (mapData[0].equals("-3")) {
                    _ui.toast(getResources().getString(R.string.google_maps_no_coordinates), false);
                    return;
                } else if (mapData[0].equals("-4")) {
                    _ui.toast(getResources().getString(R.string.google_maps_get_coordinates_error), false);
                    return;
                } else {
                    // Three map targets are tried in order. The first is an explicit intent to the
                    // navigator package, with lat from mapData[0], lon from mapData[1], zoom 12,
                    // and a description made of the name and address.
                    _intent = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
                    _intent.setPackage("ru.yandex.yandexnavi");
                    if (!getPackageManager().queryIntentActivities(_intent, 0).isEmpty()) {
                        _intent.putExtra("lat", mapData[0]);//широта
                        _intent.putExtra("lon", mapData[1]);//долгота
                        _intent.putExtra("zoom", 12);
                        // In the description the address has ", " replaced by a single space, so
                        // "City, Street 5" becomes "City Street 5", joined to the name with " - ".
                        _intent.putExtra("desc", _obj.getFIO() + " - " + rObj.data.replace(", ", " "));
                        _intent.putExtra("no-balloon", 0);
                        startActivity(_intent);
                    } else {
                        // The second target is the map-scheme URI, whose ll parameter puts
                        // longitude before latitude. With lat 10.5 and lon 20.25 it reads
                        // ll=20.25,10.5&z=12&l=map.
                        _intent = new Intent("android.intent.action.VIEW",  Uri.parse("yandexmaps://maps.yandex.ru/?ll=" + mapData[1] + "," + mapData[0] + "&z=12&l=map"));
                        if (!getPackageManager().queryIntentActivities(_intent, 0).isEmpty()) {
                            startActivity(_intent);
                        } else {
                            // The last target is a generic geo: URI with latitude first and the
                            // same label in parentheses, for example
                            // geo:10.5,20.25?q=10.5,20.25(Name - City Street 5). The user sees a
                            // toast only if nothing handles even this one.
                            _intent = new Intent();
                            _intent.setAction(Intent.ACTION_VIEW);
                            _intent.setData(Uri.parse("geo:" + mapData[0] + "," + mapData[1] + "?q=" + mapData[0] + "," + mapData[1] + "(" + _obj.getFIO() + " - " + rObj.data.replace(", ", " ") + ")"));
                            if (_intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(_intent);
                            } else {
                                DLog.l(LogTypes.INFO, getClass().getSimpleName(), "onClick", "6", "Не удалось открыть Google-карты, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                                _ui.toast(getResources().getString(R.string.not_open_google_maps), false);
                            }
                        }
                    }
                }
            } break;
            case "transform": {
                // Conversion to a group runs only after confirmation in this dialog; the work and
                // its result dialog live in transformContactToGroup.
                DialogUniverse dlg = new DialogUniverse(_ui, R.drawable.ic_action_transform,
                        getResources().getString(R.string.alc_dialog_transform_title),
                        getResources().getString(R.string.alc_dialog_transform_cnt_content));
                dlg.addCustomButton(new DialogUniverse.IButton() {
                    @Override
                    public void onClick() {
                        transformContactToGroup();
                    }

                    @Override
                    public String getButtonName() {
                        return getResources().getString(R.string.transform);
                    }
                });
                dlg.show();
            } break;
            case "site_any": {
                // The tapped site row's data is opened as a URI through a browser chooser. An
                // empty value stops with a toast, and any exception while parsing or starting
                // becomes an error toast instead of a crash.
                if (rObj.data.equals("")) {
                    _ui.toast(getResources().getString(R.string.empty_site_name), false);
                    return;
                }
                try {
                    _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rObj.data));
                    startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_browser_title)));
                } catch (Exception e) {
                    _ui.toast(getResources().getString(R.string.error_site_name), false);
                }
            } break;
            case "share": {
                // Menu item ids 1, 2 and 3 map to vCard, QR and text sharing. Each starts the
                // field-data picker for this contact's uniqId, and the picker's result is handled
                // in handlePikerFieldDataResult.
                PopupMenu popup = new PopupMenu(this, view);
                popup.getMenu().add(Menu.NONE, 1, 1, getResources().getString(R.string.pmi_vizitka));
                popup.getMenu().add(Menu.NONE, 2, 2, getResources().getString(R.string.pmi_qr));
                popup.getMenu().add(Menu.NONE, 3, 3, getResources().getString(R.string.pmi_text));
                popup.setOnMenuItemClickListener(item -> {
                    int itemId = item.getItemId();
                    if (itemId == 1) {
                        callPikerFieldDataResult(rObj.uniqId, PickerFieldsActions.VCF);
                    } else if (itemId == 2) {
                        callPikerFieldDataResult(rObj.uniqId, PickerFieldsActions.QR);
                    } else if (itemId == 3) {
                        callPikerFieldDataResult(rObj.uniqId, PickerFieldsActions.TEXT);
                    }
                    // Returning false reports the item click as not consumed; every id has already
                    // been handled above.
                    return false;
                });
                popup.show();
            } break;
            case "messangers": {
                // Three checks run in order: any messenger available at all, any stored phone, and
                // any number suitable for messengers. Each failure has its own toast, so a contact
                // whose phones are all unsuitable for messengers gets the third message, not the
                // second.
                if (Constants.AVAILABLE_MESSENGERS.size() == 0) {
                    _ui.toast(getResources().getString(R.string.empty_available_messengers), true);
                    break;
                }
                if (_obj.phones.size() == 0) {
                    _ui.toast(getResources().getString(R.string.empty_phone_list), true);
                    break;
                }
                ArrayList<String> listPhones = _obj.getPhonesNumArrayForMessengers();
                if (listPhones.size() == 0) {
                    _ui.toast(getResources().getString(R.string.empty_phone_list_for_messengers), true);
                    break;
                } else if (listPhones.size() > 1) {
                    DialogSelect dlg = new DialogSelect(_ui, getResources().getString(R.string.select_phone_number_open_messanger), listPhones);
                    // After a number is picked, a second dialog offers only the messengers present
                    // in Constants.AVAILABLE_MESSENGERS. The chosen button's code is turned back
                    // into a Messengers value by getTypeFromCode and opened for that number.
                    dlg.setOnListElementClick(phoneNumber -> {
                        // Диалог с выбором мессенджера
                        DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.select_messanger_toopen_number));
                        if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.TELEGRAM))
                            dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.TELEGRAM.getCode(), R.drawable.ic_action_telegram_plus, getResources().getString(R.string.telegram)));
                        if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.WHATSAPP))
                            dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.WHATSAPP.getCode(), R.drawable.ic_action_whatsapp_plus, getResources().getString(R.string.whatsapp)));
                        if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.VIBER))
                            dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.VIBER.getCode(), R.drawable.ic_action_viber_plus, getResources().getString(R.string.viber)));
                        dlgActs.setOnClickListener(action -> {
                                    MessengersWorker mw = new MessengersWorker(this);
                                    mw.openForPhone(Messengers.getTypeFromCode(action), phoneNumber);
                                });
                        dlgActs.show();
                    });
                    dlg.show();
                } else {
                    // Диалог с выбором мессенджера
                    DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.select_messanger_toopen_number));
                    if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.TELEGRAM))
                        dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.TELEGRAM.getCode(), R.drawable.ic_action_telegram_plus, getResources().getString(R.string.telegram)));
                    if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.WHATSAPP))
                        dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.WHATSAPP.getCode(), R.drawable.ic_action_whatsapp_plus, getResources().getString(R.string.whatsapp)));
                    if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.VIBER))
                        dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(Messengers.VIBER.getCode(), R.drawable.ic_action_viber_plus, getResources().getString(R.string.viber)));
                    dlgActs.setOnClickListener(action -> {
                        MessengersWorker mw = new MessengersWorker(this);
                        mw.openForPhone(Messengers.getTypeFromCode(action), listPhones.get(0));
                    });
                    dlgActs.show();
                }
            } break;
            case "photo": {
                // A blank or whitespace-only photo name means there is nothing to enlarge, so the
                // tap does nothing. Otherwise the big photo file is shown in a web-view image
                // dialog.
                if (_obj.photoFileBig.trim().equals("")) return;
                DialogWebViewImage dlgPh = new DialogWebViewImage(_ui, _obj.photoFileBig);
                dlgPh.show();
            } break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Long presses use the same tag routing as clicks. Every branch that opens a menu first
        // vibrates for 50 ms, and each menu shows the four copy and share actions unless noted
        // otherwise.
        ReferObject rObj = (ReferObject) view.getTag();
        switch (rObj.typeBtn) {
            case "photo": {
                // Here only an exactly empty name counts as no photo, which leads to a toast.
                // Otherwise the only action offered is sharing the photo file.
                if (!_obj.photoFileBig.equals("")) {
                    _vibrateSg = new VibrateSg(this);
                    _vibrateSg.doVibrate(50L);
                    DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_foto_title_group));
                    dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction("share_photo", R.drawable.ic_action_share, getResources().getString(R.string.share_foto)));
                    dlgActs.setOnClickListener(actionName -> {
                        if (actionName.equals("share_photo")) doAction_SharePhoto();
                    });
                    dlgActs.show();
                } else {
                    _ui.toast(getResources().getString(R.string.no_foto_person), true);
                }
            } break;
            case "organization_action": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                // The dialog title names the field kind, and the selected action runs on the tag's
                // data, which is the value the row was built with in reFillContent.
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_organization_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    // getTypeFromCode turns the button's code back into an ActionsLong value, so
                    // the codes set in addActionsLongButtons must match what it accepts.
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "department_action": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_department_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "fio_action": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_fio_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "position_action": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_position_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "call_num": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                // Phone rows carry the trimmed number as data, so copying or sharing yields the
                // number without surrounding spaces.
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_phone_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "email_any": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_email_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "site_any": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_site_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "post_action": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                // Address rows carry the address string built with ", " separators, the same
                // string a short tap sends to geocoding.
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_post_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "event_action": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                // Event rows carry the dd.MM.yyyy date followed by the event type, as assembled in
                // reFillContent.
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_event_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "comments_action": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, getResources().getString(R.string.dialog_comments_title));
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
            case "addition_fields": {
                _vibrateSg = new VibrateSg(this);
                _vibrateSg.doVibrate(50L);
                // Custom fields have no fixed title resource, so the dialog is titled with the
                // field's own name, carried in the tag's type.
                DialogActionsUniverse dlgActs = new DialogActionsUniverse(_ui, rObj.type);
                addActionsLongButtons(dlgActs);
                dlgActs.setOnClickListener((actionCode) -> {
                    ActionsLongWorker alw = new ActionsLongWorker(this);
                    alw.doAction(ActionsLong.getTypeFromCode(actionCode), rObj.data);
                });
                dlgActs.show();
            } break;
        }
        // True is returned for every tag, including those with no case, so the long press is
        // consumed and onClick does not also fire for it.
        return true;
    }
    //endregion

    //region Ui creating
    private RelativeLayout getActivityContent() {
        // All menu icons are 40 dp squares, and the same pixel value is handed to both the main
        // and the menu wrappers.
        final int animWidthHeight = Graphics.pxFromDp(this, 40);
        RelativeLayout relLayContent = _ui.createMainRelativeLayoutWrapper();
        LinearLayout linLayMain = _ui.createMainLinearLayoutWrapper(animWidthHeight);
        relLayContent.addView(linLayMain);
        LinearLayout linLayMenu = _ui.createMenuLinearLayoutWrapper(animWidthHeight);
        relLayContent.addView(linLayMenu);

        // The back button's tag string is "back", which onClick maps to finish.
        ImageView imageBtnBack = _ui.createClickImageView("back", "", "", "", "", "", null, R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1F, this, animWidthHeight, animWidthHeight, 0, 0, 0, 0, 0,0,0,0);
        linLayMenu.addView(imageBtnBack);

        ImageView imageViewLogo = _ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1F, animWidthHeight, animWidthHeight, 0,0,0,0,0,0,0,0);
        linLayMenu.addView(imageViewLogo);

        // The title starts empty; getContactData fills it during the reFillContent call below.
        _txtViewTitle = _ui.createTextView("", _tm.colorScreenTitle, 18F, Typeface.BOLD, 4, -1F, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0);
        linLayMenu.addView(_txtViewTitle);

        // The content container sits inside this scroll view and must exist before reFillContent,
        // which clears and fills it.
        _scrollView = _ui.createScrollView(-1, -1, 0);
        linLayMain.addView(_scrollView);
        _linLayContent = _ui.createLinearLayout(0, 1, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        _scrollView.addView(_linLayContent);
        // The first fill happens here during onCreate; later fills come only from onResume when
        // isDataChanged is set.
        reFillContent();

        // The ad holder is added after the scroll view, so the banner sits below the scrolling
        // content.
        _linLayAds = _ui.createLinearLayout(0, 0, 0, -1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayMain.addView(_linLayAds);

        return relLayContent;
    }

    private void reFillContent() {
        // Clearing first makes repeated calls safe, because every rebuild starts from an empty
        // container. If the contact lookup fails, the container stays empty and only the title
        // reports the problem.
        _linLayContent.removeAllViews();

        // region Заполнение полей
        if (!getContactData()) return;

        // Display width in pixels (element 0) drives the photo size and column widths below.
        int[] dispWidthHeightPx = Graphics.getDisplayWidthHeightPx(this);
        LinearLayout linLayUp, linLayDown;
        _sqLiteWork = new SQLiteWork(this);
        List<Group> upGroups_Uniq = null;
        // One breadcrumb block is built for each parent group id. getUpGroups_Uniq supplies the
        // chain of groups for that id, and null means no data was found, which is shown as an
        // error line instead.
        for (TypeStruct ts : _obj.parentGrpUniqIds) {
            upGroups_Uniq = _sqLiteWork.getUpGroups_Uniq(ts.typedata);
            linLayUp = _ui.createLinearLayout(0, 1, 0, -1, -2, 0, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5));
            _linLayContent.addView(linLayUp);

            if (upGroups_Uniq != null) {
                linLayDown = new LinearLayout(this);
                // Names are laid out four per row: k counts 0 to 3, and each time it returns to 0
                // a new row starts. With six groups the rows hold 4 and 2 names. The first
                // LinearLayout is only a placeholder, replaced on the first pass because k starts
                // at 0.
                for (int i = 0, k = 0; i < upGroups_Uniq.size(); i++, k++) {
                    TextView textView;
                    if (k == 4) k = 0;
                    if (k == 0) {
                        linLayDown = _ui.createLinearLayout(0, 0, Gravity.CENTER_VERTICAL, -1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                        linLayUp.addView(linLayDown);
                    }
                    // The last name in the chain is bold with no separator after it. Every earlier
                    // name is followed by a 16 dp ">" marker.
                    if (i == upGroups_Uniq.size() - 1) {
                        textView = _ui.createTextView(upGroups_Uniq.get(i).name, _tm.colorDataMark, 12F, Typeface.BOLD, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0, 0, 0, 0, 0,0,0,0);
                        linLayDown.addView(textView);
                    } else {
                        textView = _ui.createTextView(upGroups_Uniq.get(i).name, _tm.colorDataMark, 12F, Typeface.NORMAL, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0, 0, 0, 0, 0,0,0,0);
                        linLayDown.addView(textView);
                        textView = _ui.createTextView(">", _tm.colorTextMoreInfo, 12F, Typeface.BOLD, 2, -1F, Graphics.pxFromDp(this, 16), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0,0,0,0,  Graphics.pxFromDp(this, 4), 0, 0, 0);
                        linLayDown.addView(textView);
                    }
                }
            } else {
                // Данные о родительских группах не найдены
                linLayUp.addView(_ui.createTextView(getResources().getString(R.string.error_nodata), _tm.colorDataMark, 14F, Typeface.BOLD, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0, 0, 0, 0, 0,0,Graphics.pxFromDp(this, 10),0));
            }

        }

        LinearLayout linLayImage = _ui.createLinearLayout(0, 0, Gravity.CENTER, -1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayContent.addView(linLayImage);
        // The photo holder is clickable even without a photo, and its tag string is "photo". Its
        // vertical padding is 5 dp only when a photo file name exists, so an empty holder takes no
        // space.
        ReferObject rObj = new ReferObject("", "", "", null, "", "photo", "", null, "");
        LinearLayout linLayPhoto = _ui.createClickAllLinLay(rObj, new ColorDrawable(Color.TRANSPARENT), 1, Gravity.CENTER, -1F, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, _obj.photoFileBig.equals("") ? 0 : Graphics.pxFromDp(this, 5), 0, _obj.photoFileBig.equals("") ? 0 : Graphics.pxFromDp(this, 5), 0,0,0,0, this, this);
        linLayImage.addView(linLayPhoto);
        if (!_obj.photoFileBig.equals("")) {
            // The picture is a square three fifths of the display width; 1080 px gives 648 px.
            // Rounded corners of radius size/16 (648/16 = 40 in integer division) and outline
            // clipping are applied only when the bitmap actually loaded.
            int fotoSize = dispWidthHeightPx[0] * 3 / 5;
            Bitmap bmp = Graphics.getBitmapFromPhotoFile(this, _obj.photoFileBig);
            ImageView imageView = _ui.createImageView(bmp, new ColorDrawable(Color.TRANSPARENT), true, ImageView.ScaleType.CENTER_CROP, -1F, fotoSize, fotoSize, 0,0,0,0,0,0,0,0);
            if (bmp != null) {
                linLayPhoto.setBackground(Anims.makeRoundBackground(fotoSize/16, 0));
                linLayPhoto.setClipToOutline(true);
            }
            linLayPhoto.addView(imageView);
        }
        LinearLayout linLayDates = _ui.createLinearLayout(0, 0, 0, -1, -2, 100F, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5));
        _linLayContent.addView(linLayDates);
        // Creation and edit times are stored in milliseconds and shown as dd.MM.yyyy HH:mm, one
        // block aligned to the start and the other to the end.
        linLayDates.addView(createDateElement(Gravity.START, getResources().getString(R.string.alc_data_create_pre), DateTimeWork.millisecToDate(_obj.dateCreate, "dd.MM.yyyy HH:mm")));
        linLayDates.addView(createDateElement(Gravity.END, getResources().getString(R.string.alc_data_edit_pre), DateTimeWork.millisecToDate(_obj.dateEdit, "dd.MM.yyyy HH:mm")));

        // The action buttons sit in a horizontal scroll view so all of them stay reachable on
        // narrow screens.
        HorizontalScrollView horizontalScrollView = _ui.createHorizontalScrollView(_tm.colorBackgroundContactActions, -1, -2, 0,0,0,0,0,0,0,0);
        _linLayContent.addView(horizontalScrollView);
        ScrollView scrollView1 = _ui.createScrollView(-1, -2, 0);
        horizontalScrollView.addView(scrollView1);
        LinearLayout linLayButtons = _ui.createLinearLayout(0, 0, 0, -1, -2, 0, 0, 0, 0,0,0,0,0,0,0);
        scrollView1.addView(linLayButtons);
        // Each button's tag string selects its onClick branch, so these strings must match the
        // cases there exactly.
        ImageView imageView = createActionButtonImageView("call", R.drawable.ic_action_call);
        linLayButtons.addView(imageView);
        imageView = createActionButtonImageView("sms", R.drawable.ic_action_sms);
        linLayButtons.addView(imageView);
        imageView = createActionButtonImageView("messangers", R.drawable.ic_action_messangers);
        linLayButtons.addView(imageView);
        imageView = createActionButtonImageView("email", R.drawable.ic_action_email);
        linLayButtons.addView(imageView);
        imageView = createActionButtonImageView("share", R.drawable.ic_action_share);
        linLayButtons.addView(imageView);
        imageView = createActionButtonImageView("to_scg", R.drawable.ic_action_toscg);
        linLayButtons.addView(imageView);
        // The four editing buttons are skipped in read-only mode, and _imageBtnFavorite is then
        // never assigned.
        if (!_readOnly) {
            imageView = createActionButtonImageView("transform", R.drawable.ic_action_transform);
            linLayButtons.addView(imageView);
        }
        if (!_readOnly) {
            imageView = createActionButtonImageView("edit", R.drawable.ic_action_edit);
            linLayButtons.addView(imageView);
        }
        if (!_readOnly) {
            // The starting icon reflects the stored favorite value, and the favorite branch of
            // onClick swaps it after each successful toggle.
            _imageBtnFavorite = createActionButtonImageView("favorite", _obj.favorite == 1 ? R.drawable.ic_action_favorite_sel : R.drawable.ic_action_favorite);
            linLayButtons.addView(_imageBtnFavorite);
        }
        if (!_readOnly) {
            imageView = createActionButtonImageView("totrash", R.drawable.ic_action_trash);
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(Graphics.pxFromDp(this, 20), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 5));
            linLayButtons.addView(imageView);
        }

        // The "fio_onoff" preference, which defaults to "on", picks getFIO or getIOF as the
        // displayed name. getContactData makes the same choice for the title.
        if (_obj.isFIOexist() ){
            String fio;
            PreferenceWork pw = new PreferenceWork();
            String fioonoff = pw.getStringParamValue("fio_onoff", "on");
            if (fioonoff.equals("on")) fio = _obj.getFIO(); else fio = _obj.getIOF();
            _linLayContent.addView(createFieldElement(dispWidthHeightPx, "fio_action", "", fio, getResources().getString(R.string.pre_title_fio), fio));
        }
        // Text fields appear only when they are non-blank after trimming. The tag keeps the
        // untrimmed value, while the visible text is trimmed.
        if (!_obj.organization.trim().equals("")) {
            _linLayContent.addView(createFieldElement(dispWidthHeightPx,"organization_action","", _obj.organization, getResources().getString(R.string.pre_title_organization), _obj.organization.trim()));
        }
        if (!_obj.department.trim().equals("")) {
            _linLayContent.addView(createFieldElement(dispWidthHeightPx,"department_action","", _obj.department, getResources().getString(R.string.pre_title_department), _obj.department.trim()));
        }
        if (!_obj.position.trim().equals("")) {
            _linLayContent.addView(createFieldElement(dispWidthHeightPx,"position_action","", _obj.position, getResources().getString(R.string.pre_title_position), _obj.position.trim()));
        }
        // Each phone row has a type column 4/10 of the display width (432 px on a 1080 px screen)
        // with the number beside it. The row at index phoneDefault gets the checked background, an
        // empty type or number shows placeholder text, and only real numbers are bold.
        if (_obj.phones.size() > 0) {
            LinearLayout linLayPhones = _ui.createLinearLayout(0, 1, Gravity.START | Gravity.CENTER_VERTICAL, -1, -2, 0, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5));
            _linLayContent.addView(linLayPhones);
            linLayPhones.addView(createPreambleTextView(dispWidthHeightPx, getResources().getString(R.string.pre_title_phonenumbers), 2));
            TypeStruct tsPhone;
            int wTypePhone = dispWidthHeightPx[0] * 4/10;
            for (int i=0; i<_obj.phones.size(); i++) {
                tsPhone = _obj.phones.get(i);
                linLayPhones.addView(createFieldListElement("call_num",
                        tsPhone.typedata.trim(),
                        i == _obj.phoneDefault ? Anims.makeBackgroundGrayToGrayChecked() : Anims.makeBackgroundGrayToGray(),
                        tsPhone.type.equals("") ? getResources().getString(R.string.no_set_phonenumbers_type) : tsPhone.type,
                        wTypePhone,
                        tsPhone.typedata.equals("") ? getResources().getString(R.string.no_set_phonenumbers_typedata) : tsPhone.typedata,
                        !tsPhone.typedata.equals("") ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
        // E-mail rows follow the same layout, highlighting the entry at emailDefault; the heading
        // label takes the full width.
        if (_obj.emails.size() > 0) {
            LinearLayout linLayEmails = _ui.createLinearLayout(0, 1, Gravity.START | Gravity.CENTER_VERTICAL, -1, -2, 0, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5));
            _linLayContent.addView(linLayEmails);
            linLayEmails.addView(createPreambleTextView(dispWidthHeightPx, getResources().getString(R.string.pre_title_emails), 1));
            int wTypeEmail = dispWidthHeightPx[0] * 4/10;
            TypeStruct tsEmail;
            for (int i=0; i<_obj.emails.size(); i++) {
                tsEmail = _obj.emails.get(i);
                linLayEmails.addView(createFieldListElement("email_any",
                        tsEmail.typedata.trim(),
                        i == _obj.emailDefault ? Anims.makeBackgroundGrayToGrayChecked() : Anims.makeBackgroundGrayToGray(),
                        tsEmail.type.equals("") ? getResources().getString(R.string.no_set_emails_type) : tsEmail.type,
                        wTypeEmail,
                        tsEmail.typedata.equals("") ? getResources().getString(R.string.no_set_emails_typedata) : tsEmail.typedata,
                        !tsEmail.typedata.equals("") ? Typeface.BOLD : Typeface.NORMAL));
            }
        }

        // Event data must be empty or hold epoch milliseconds as decimal digits; it is shown as
        // dd.MM.yyyy. The type column is wider here, at 6/10 of the display width.
        if (_obj.events.size() > 0) {
            LinearLayout linLayEvents = _ui.createLinearLayout(0, 1, Gravity.START | Gravity.CENTER_VERTICAL, -1, -2, 0, 0, 0, 0,0,0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5));
            _linLayContent.addView(linLayEvents);
            linLayEvents.addView(createPreambleTextView(dispWidthHeightPx, getResources().getString(R.string.pre_title_events), 2));
            TypeStruct tsEvent;
            int wTypeEvent = dispWidthHeightPx[0] * 6/10;
            for (int i=0; i<_obj.events.size(); i++) {
                tsEvent = _obj.events.get(i);
                String dateTypeEvent = tsEvent.typedata.equals("") ? "" : DateTimeWork.millisecToDate(Long.parseLong(tsEvent.typedata), "dd.MM.yyyy");
                // The tag data joins the formatted date and the event type and is trimmed, so an
                // event without a type copies as just the date.
                linLayEvents.addView(createFieldListElement("event_action",
                        (dateTypeEvent + " " + tsEvent.type).trim(),
                        Anims.makeBackgroundGrayToGray(),
                        tsEvent.type.equals("") ? getResources().getString(R.string.no_set_event) : tsEvent.type, wTypeEvent,
                        tsEvent.typedata.equals("") ? getResources().getString(R.string.no_set_event) : dateTypeEvent,
                        !tsEvent.typedata.equals("") ? Typeface.BOLD : Typeface.NORMAL));
            }
        }

        if (_obj.websites.size() > 0) {
            LinearLayout linLayWebSites = _ui.createLinearLayout(0, 1, Gravity.START | Gravity.CENTER_VERTICAL, -1, -2, 0, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5));
            _linLayContent.addView(linLayWebSites);
            linLayWebSites.addView(createPreambleTextView(dispWidthHeightPx, getResources().getString(R.string.pre_title_sites), 1));
            // Website rows use getWebsitesWithProcessingUrls rather than the raw list, so both the
            // tag and the text hold the processed URLs that site_any opens.
            ArrayList<TypeStruct> websites = _obj.getWebsitesWithProcessingUrls();
            TypeStruct tsSite;
            int wTypeSite = dispWidthHeightPx[0] * 4/10;
            for (int i=0; i<websites.size(); i++) {
                tsSite = websites.get(i);
                linLayWebSites.addView(createFieldListElement("site_any",
                        tsSite.typedata.trim(),
                        Anims.makeBackgroundGrayToGray(),
                        tsSite.type.equals("") ? getResources().getString(R.string.no_set_site_type) : tsSite.type,
                        wTypeSite,
                        tsSite.typedata.equals("") ? getResources().getString(R.string.no_set_site_typedata) : tsSite.typedata,
                        !tsSite.typedata.equals("") ? Typeface.BOLD : Typeface.NORMAL));
            }
        }

        if (_obj.postaddrs.size() > 0) {
            LinearLayout linLayPostaddresses = _ui.createLinearLayout(0, 1, Gravity.START | Gravity.CENTER_VERTICAL, -1, -2, 0, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5));
            _linLayContent.addView(linLayPostaddresses);
            linLayPostaddresses.addView(createPreambleTextView(dispWidthHeightPx, getResources().getString(R.string.pre_title_postaddresses), 2));
            TypeStruct tsST;
            PostalAddress pa;
            int wTypePostaddress = dispWidthHeightPx[0] * 4/10;
            for (int i=0; i<_obj.postaddrs.size(); i++) {
                tsST = _obj.postaddrs.get(i);
                // Each stored address is wrapped in PostalAddress and flattened with ", "
                // separators. That string is both shown and carried in the tag for map lookup and
                // copying, and an empty address shows placeholder text.
                pa = new PostalAddress(tsST);
                linLayPostaddresses.addView(createFieldListElement("post_action",
                        pa.getPostAddressString(", "),
                        Anims.makeBackgroundGrayToGray(),
                        pa.type.equals("") ? getResources().getString(R.string.no_set_postaddress_type) : pa.type,
                        wTypePostaddress,
                        pa.isPostalAddressEmpty() ? getResources().getString(R.string.no_set_postaddress) : pa.getPostAddressString(", "),
                        !pa.isPostalAddressEmpty() ? Typeface.BOLD : Typeface.NORMAL));
            }
        }

        // Comments appear only when non-blank. The whole block is clickable and long-clickable,
        // with the untrimmed comment text in its tag.
        if (!_obj.comments.trim().isEmpty()) {
            LinearLayout linLayComments = _ui.createClickAllLinLay("comments_action", "",  _obj.comments, "", "", "", null,
                    Anims.makeBackgroundTranspToGray(), 1, Gravity.START | Gravity.CENTER_VERTICAL, -1F, -1F, this, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5),
                    Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 0), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 0));
            _linLayContent.addView(linLayComments);
            linLayComments.addView(createPreambleTextView(dispWidthHeightPx, getResources().getString(R.string.pre_title_comments), 2));
            linLayComments.addView(_ui.createTextView(_obj.comments.trim(), _tm.colorDataLook, 16F, Typeface.ITALIC, 2, -1F, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0, 0, 0, 0, 0,0,0,0));
        }

        if (_obj.customFields.size() > 0) {
            TypeStruct tsCF;
            for (int i=0; i<_obj.customFields.size(); i++) {
                tsCF = _obj.customFields.get(i);
                // Each custom field gets its own block. The field name goes in the tag's type slot
                // so the long-press dialog can use it as its title, and an empty value shows
                // placeholder text in normal weight.
                LinearLayout linLayAdditions = _ui.createClickAllLinLay("addition_fields", tsCF.type, tsCF.typedata, "", "", "", null,
                        Anims.makeBackgroundTranspToGray(), 0, Gravity.START | Gravity.CENTER_VERTICAL, -1F, -1F, this, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0,
                        Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 7));
                _linLayContent.addView(linLayAdditions);
                linLayAdditions.addView(createPreambleTextView(dispWidthHeightPx, tsCF.type, 3));
                linLayAdditions.addView(_ui.createTextView(tsCF.typedata.equals("") ? getResources().getString(R.string.no_set_addition) : tsCF.typedata, _tm.colorDataLook, 16F, tsCF.typedata.equals("") ? Typeface.NORMAL : Typeface.BOLD, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0,0,0,0,0,0,0,0));
            }
        }
        // endregion
    }
    //endregion

    //region Sub Ui Methods
    private TextView createPreambleTextView(int[] dispWidthHeightPx, String text, int i) {
        // Label width is a fraction of the display width: i = 2 gives half and 3 gives a third, so
        // 1080 / 3 = 360 px. i must be positive.
        int widthTN = dispWidthHeightPx[0]/i;
        return _ui.createTextView(text, _tm.colorScreenTitle, 16F, Typeface.BOLD, 2, -1F, widthTN, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Integer.MAX_VALUE, 0, 0, 0, 0, 0,0,Graphics.pxFromDp(this, 5),0);
    }

    private ImageView createActionButtonImageView(String actName, int drawRes) {
        // Every action button's tag carries the contact's id as text, its uniqId and its parent
        // group ids. This is why the edit, share and trash handlers can read these values from the
        // tag.
        return _ui.createClickImageView(actName, "", "", Long.toString(_obj.id), _obj.uniqId, "", _obj.parentGrpUniqIds, drawRes,
                Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1F, this, Graphics.pxFromDp(this, 30), Graphics.pxFromDp(this, 30), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5), 0,0,0,0);
    }
    
    /**
     * Builds a clickable, long-clickable row with a third-width label and a bold value. name is
     * the tag string that both listeners switch on.
     */
    private LinearLayout createFieldElement(int[] dispWidthHeightPx, String name, String tag, String uniqId, String preTitle, String fieldText) {
        LinearLayout linLayField = _ui.createClickAllLinLay(name, tag, uniqId, "", "", "", null,
                Anims.makeBackgroundTranspToGray(), 0, Gravity.START | Gravity.CENTER_VERTICAL, -1F, -1F, this, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0,
                Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 7));
        linLayField.addView(createPreambleTextView(dispWidthHeightPx, preTitle, 3));
        linLayField.addView(_ui.createTextView(fieldText, _tm.colorDataLook, 16F, Typeface.BOLD, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0, 0, 0, 0, 0,0,0,0));
        return linLayField;
    }
    
    /**
     * Row for list entries such as phones and e-mails. The left column has the fixed width
     * leftWidth, the right column wraps its content, rightBold sets its typeface, and background
     * lets the default entry look checked.
     */
    private LinearLayout createFieldListElement(String name, String uniqId, Drawable background,
                                                String leftText, int leftWidth, String rightText, int rightBold) {
        LinearLayout linLayField;
        linLayField = _ui.createClickAllLinLay(name, "", uniqId, "", "", "", null,
                background, 0, Gravity.START | Gravity.CENTER_VERTICAL, -1F, -1F, this, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, Graphics.pxFromDp(this, 3), 0, Graphics.pxFromDp(this, 3),
                Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 7));
        linLayField.addView(_ui.createTextView(leftText, _tm.colorDataMark, 16F,
                Typeface.NORMAL, 2, -1F, leftWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0,0,0,0, 0, 0,0,0));
        TextView textView = _ui.createTextView(rightText, _tm.colorDataLook, 16F,
                rightBold, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, Integer.MAX_VALUE, 0, 0, 0,0, Graphics.pxFromDp(this, 5), 0, 0, 0);
        linLayField.addView(textView);
        return linLayField;
    }

    /**
     * One of the two date blocks: a small label followed by the value, both aligned by eGravity.
     */
    private LinearLayout createDateElement(int eGravity, String preTitle, String dataTitle) {
        LinearLayout linLayDate;
        linLayDate = _ui.createLinearLayout(0, 0, eGravity, -1, -2, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayDate.addView(_ui.createTextView(preTitle, _tm.colorTextPre, 12F, Typeface.NORMAL, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, eGravity, Integer.MAX_VALUE, 0,0,0,0, 0, 0, Graphics.pxFromDp(this, 5), 0));
        linLayDate.addView(_ui.createTextView(dataTitle, _tm.colorTextMoreInfo, 12F, Typeface.BOLD, 2, -1F, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, eGravity, Integer.MAX_VALUE, 0,0,0,0, 0, 0,0,0));
        return linLayDate;
    }

    /**
     * Adds the same four copy and share actions to every field dialog. Their codes are the
     * ActionsLong codes that the long-click handlers turn back into values with getTypeFromCode.
     */
    private void addActionsLongButtons(DialogActionsUniverse dlgActs) {
        dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(ActionsLong.BUFFER.getCode(), R.drawable.ic_action_copypaste, getResources().getString(R.string.copy_buffer_btn)));
        dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(ActionsLong.BUFFER_PLUS.getCode(), R.drawable.ic_action_copypaste_plus, getResources().getString(R.string.copy_buffer_plus_btn)));
        dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(ActionsLong.SHARE.getCode(), R.drawable.ic_action_share, getResources().getString(R.string.copy_share_btn)));
        dlgActs.addButtonAction(new DialogActionsUniverse.ButtonAction(ActionsLong.SHARE_PLUS.getCode(), R.drawable.ic_action_share_plus, getResources().getString(R.string.copy_share_plus_btn)));
    }
    //endregion

    //region Work Methods
    private boolean getContactData() {
        // Получаем данные объекта
        _intent = getIntent();
        // Without a uniqId extra there is nothing to show. The title gets the no-data message, and
        // false stops reFillContent.
        if (_intent.hasExtra("uniqId")) {
            _uniqId = _intent.getStringExtra("uniqId");
            // readOnly defaults to false, so callers that leave it out get the full set of
            // buttons.
            _readOnly = _intent.getBooleanExtra("readOnly", false);
            _obj = Constants.cl_Get_Uniq(_uniqId);
            // A uniqId that the lookup cannot find shows a warning in the title and returns false.
            if (_obj == null) {
                _txtViewTitle.setText(getResources().getString(R.string.warn_noperson_with_id));
                return false;
            }

            String fio;
            PreferenceWork pw = new PreferenceWork();
            String fioonoff = pw.getStringParamValue("fio_onoff", "on");
            if (fioonoff.equals("on")) fio = _obj.getFIO(); else fio = _obj.getIOF();
            // The name is shown on a single line in the title bar.
            _txtViewTitle.setMaxLines(1);
            _txtViewTitle.setText(fio);
        } else {
            _txtViewTitle.setText(getResources().getString(R.string.error_nodata));
            return false;
        }
        return true;
    }

    private void doAction_SharePhoto() {
        try {
            // Shares the big photo file through the app's FileProvider authority with a read
            // grant, so the receiving app can open the content URI. The MIME type is taken from
            // the content resolver, and a missing file, a missing handler or any exception ends in
            // a toast.
            _intent = new Intent(Intent.ACTION_SEND);
            _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File fileFoto = Graphics.getFileFromPhotoFile(this, _obj.photoFileBig);
            if (fileFoto != null) {
                Uri uriPhotoFile = FileProvider.getUriForFile(this, "ru.elrotia.secretar.secretaryguide.provider", fileFoto);
                String type = getContentResolver().getType(uriPhotoFile);
                _intent.setDataAndType(uriPhotoFile, type);
                _intent.putExtra(Intent.EXTRA_STREAM, uriPhotoFile);
                if (_intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                } else {
                    DLog.l(LogTypes.INFO, getClass().getSimpleName(), "doAction_SharePhoto", "1", "Не удалось поделиться изображением, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                    _ui.toast(getResources().getString(R.string.no_share_application), false);
                }
            } else {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "doAction_SharePhoto", "2", "В локальной папке не найден файл изображения с именем - " +  _obj.photoFileBig, null);
                _ui.toast(getResources().getString(R.string.fotofile_noexist), false);
            }
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onClick", "3", e.getMessage(), e);
            _ui.toast(getResources().getString(R.string.copy_buffer_error), false);
        }
    }

    private void callPhone() {
        try {
            Intent intCall = new Intent(Intent.ACTION_CALL);
            // A raw # in a tel: URI would start a fragment and cut off the number, so it is
            // percent-encoded: "*100#" becomes tel:*100%23. ACTION_CALL dials directly, which is
            // why this runs only once CALL_PHONE is granted.
            intCall.setData(Uri.parse("tel:" + phoneToCall.replace("#", Uri.encode("#"))));
            startActivity(intCall);
        } catch (Exception e) {
            DLog.l(LogTypes.ERR,getClass().getSimpleName(), "callPhone", "0", e.getMessage(), e );
        }
    }

    private void transformContactToGroup() {
        // The new group's parent is the top of the catalog's navigation stack, so an empty stack
        // aborts with a toast before any work is done.
        if (Activity_Catalog.groupUniqIdStack.size() == 0) {
            _ui.toast(getResources().getString(R.string.fault_get_data), false);
            return;
        }
        DialogProgress dlgProgr = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        dlgProgr.setText(getResources().getString(R.string.ac_progress_transforming));
        dlgProgr.show();
        // The database transformation runs off the UI thread while a spinner is shown. objs[0]
        // holds the success flag, and views are touched only inside runOnUiThread.
        new Thread(() -> {
            // The last element of the stack is taken as the parent of the group this contact
            // becomes.
            final String groupUniqIdParent = Activity_Catalog.groupUniqIdStack.get(Activity_Catalog.groupUniqIdStack.size()-1);
            SQLiteWork sqLiteWork = new SQLiteWork(this);
            Object[] objs = sqLiteWork.transformContactToGroup(_obj.uniqId, groupUniqIdParent);
            boolean isSuccess = (Boolean) objs[0];
            String msg;
            if (isSuccess) {
                msg = getResources().getString(R.string.transform_success);
            } else {
                msg  = getResources().getString(R.string.transform_error_contact);
            }
            runOnUiThread(() -> {
                // With async copy enabled, the phone-book copy is removed through the permission
                // flow, and that flow closes the screen itself, either in deleteContact or on a
                // refused request code 8. This is why finish is skipped below in that case and
                // otherwise called from the result dialog's button.
                if (isSuccess) {
                    if (PhoneContactsWork.isAsyncCopyEnabled(Activity_LookContact.this)) verifyPermissionsForDeleteContact();
                }
                dlgProgr.close();
                DialogUniverse dlg = new DialogUniverse(_ui, R.drawable.ic_action_transform, getResources().getString(R.string.dialog_transform_result_title), msg);
                if (!(isSuccess && PhoneContactsWork.isAsyncCopyEnabled(Activity_LookContact.this))) {
                    dlg.addCustomButton(new DialogUniverse.IButton() {
                        @Override
                        public void onClick() {
                            Activity_LookContact.this.finish();
                        }

                        @Override
                        public String getButtonName() {
                            return getResources().getString(R.string.alc_txt_continue);
                        }
                    });
                }
                dlg.show();
                // Both list screens' flags are raised whether or not the transformation succeeded.
                Activity_Catalog.isDataChanged = true;
                Activity_Search.isDataChanged = true;
            });
        }).start();
    }

    private void deleteContact() {
        // Phone-book deletion runs on a background thread that nothing waits for. The screen
        // closes right away, and the thread works on _obj as it stood at that moment.
        new Thread(() -> {
            PhoneContactsWork pcw = new PhoneContactsWork(this);
            pcw.deleteContact(_obj);
        }).start();
        finish();
    }

    private void delete(ReferObject rObj) {
        _sqLiteWork = new SQLiteWork(this);
        // deleteContact_Uniq returns an array whose first element is the success flag. On failure
        // only a toast appears and the screen stays open.
        if (!(Boolean) _sqLiteWork.deleteContact_Uniq(rObj.uniqId)[0]) {
            _ui.toast(getResources().getString(R.string.err_trash_person), true);
        } else {
            _ui.toast(getResources().getString(R.string.success_trash_person), true);
            Activity_Catalog.isDataChanged = true;
            Activity_Search.isDataChanged = true;
            // With async copy enabled, the phone-book copy is removed as well, through the
            // permission flow that closes the screen itself. Otherwise the screen closes directly
            // in the next check.
            if (PhoneContactsWork.isAsyncCopyEnabled(this)) {
                verifyPermissionsForDeleteContact();
            }
            if (!PhoneContactsWork.isAsyncCopyEnabled(this)) {
                finish();
            }
        }
    }
    //endregion

    //region Permissions methods
    public void verifyPermissionsForCall(String phoneNumber) {
        // The number is stored first, because when permission must be requested the call happens
        // later from onRequestPermissionsResult.
        phoneToCall = phoneNumber;
        try {
            // If the permission is already granted, the call is made at once; otherwise request
            // code 4 brings the answer back to onRequestPermissionsResult.
            int permissionAcceptedDevice = ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (permissionAcceptedDevice != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CALL_PHONE}, 4);
            } else {
                callPhone();
            }
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForCall", "2", e.getMessage(), e);
        }
    }

    private void verifyPermissionsForDeleteContact() {
        try {
            int permissionReadContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int permissionWriteContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            // Both contacts permissions are needed. If either one is missing, both are requested
            // together under code 8.
            if (permissionReadContacts != PackageManager.PERMISSION_GRANTED ||
                    permissionWriteContacts != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 8);
            } else {
                deleteContact();
            }
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForDeleteContact", "1", e.getMessage(), e);
        }
    }
    //endregion

    //region To SCG
    private final ActivityResultLauncher<Intent> launcherExportToScg = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleExportToScgResult
    );
    /**
     * The launcher is registered in a field initializer, so it exists before the activity starts,
     * as the result API requires. This method only starts the field picker, whose answer arrives
     * in handleExportToScgResult.
     */
    private void callExportToScgResult() {
        _intent = new Intent(this, Activity_Picker_Fields.class);
        launcherExportToScg.launch(_intent);
    }
    private void handleExportToScgResult(ActivityResult result) {
        // Any result other than RESULT_OK, such as a cancelled picker, leads to no export at all.
        if (result.getResultCode() == RESULT_OK) {
            Map<String, ReferObject> contacts = new HashMap<>();
            HashMap<String, ReferObject> groups = new HashMap<>();
            // Only this contact is exported: the contacts map holds its uniqId with a null value,
            // and the groups map stays empty.
            contacts.put(_obj.uniqId, null);
            Intent intent = result.getData();
            if (intent != null) {
                @SuppressWarnings("unchecked")
                ArrayList fields = (ArrayList) intent.getSerializableExtra("fields");
                XmlWork xmlWork = new XmlWork(_ui);
                xmlWork.startExportToSCG(contacts, groups, Constants.exportWithSubs, fields);
            } else {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "handleExportToScgResult", "1", "intent == null", null);
            }
        }
    }
    //endregion

    //region Share via picked fields (vCard, QR, text)
    private final ActivityResultLauncher<Intent> launcherPikerFieldData = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handlePikerFieldDataResult
    );
    /**
     * The picker's parameters travel through its static fields, which must be set before launch.
     * The chosen data comes back in Activity_Picker_FieldsData.resultObj, not in the result
     * intent.
     */
    public void callPikerFieldDataResult(String uniqId, PickerFieldsActions actionType) {
        Activity_Picker_FieldsData.objUid = uniqId;
        Activity_Picker_FieldsData.isContact = true;
        Activity_Picker_FieldsData.actionType = actionType;
        _intent = new Intent(this, Activity_Picker_FieldsData.class);
        launcherPikerFieldData.launch(_intent);
    }
    private void handlePikerFieldDataResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                try {
                    // resultObj is expected to be a Contact built from the picked fields; a failed
                    // cast or any other exception is caught below.
                    Contact contact = (Contact) Activity_Picker_FieldsData.resultObj;
                    if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.VCF) {
                        // A vCard needs the main data to be present. The single contact is written
                        // to a file, which is shared through the FileProvider with a read grant
                        // and a resolver-supplied MIME type.
                        if (!contact.isMainDataExist()) {
                            _ui.toast(getResources().getString(R.string.error_no_maindata), true);
                            return;
                        }
                        ArrayList<Contact> contacts = new ArrayList<>();
                        contacts.add(contact);
                        File fileVcf = new VCardWork(this).getVCardFileFromContacts(contacts);
                        if (fileVcf == null) {
                            _ui.toast(getResources().getString(R.string.error_getpersondata), true);
                            return;
                        }
                        _intent = new Intent(Intent.ACTION_SEND);
                        Uri uriPhotoFile = FileProvider.getUriForFile(this, "ru.elrotia.secretar.secretaryguide.provider", fileVcf);
                        _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        _intent.setDataAndType(uriPhotoFile, getContentResolver().getType(uriPhotoFile));
                        _intent.putExtra(Intent.EXTRA_STREAM, uriPhotoFile);
                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        }
                    } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.QR) {
                        // The QR screen receives the contact through its static field, with an
                        // empty contactUniqId extra passed alongside.
                        Activity_QR.contact = contact;
                        _intent = new Intent(this, Activity_QR.class);
                        _intent.putExtra("contactUniqId", "");
                        startActivity(_intent);
                    } else if (Activity_Picker_FieldsData.actionType == PickerFieldsActions.TEXT) {
                        SQLiteWork sqLiteWork = new SQLiteWork(this);
                        // Text sharing uses getContactTextData for the picked contact, and an
                        // empty string is treated as a failure.
                        String text = sqLiteWork.getContactTextData(contact);
                        if (text.equals("")) {
                            _ui.toast(getResources().getString(R.string.error_getpersondata), true);
                            return;
                        }
                        _intent = new Intent(Intent.ACTION_SEND);
                        _intent.setType("text/plain");
                        _intent.putExtra(Intent.EXTRA_TEXT, text);
                        if (_intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                        } else {
                            DLog.l(LogTypes.INFO, getClass().getSimpleName(), "clickOnContactPhoto", "2", "Не удалось поделиться, так как не обнаружено ни одного приложения, которое могло бы это сделать", null);
                        }
                    }
                    // The static result is cleared once a branch has finished, so a later result
                    // cannot pick up this contact again.
                    Activity_Picker_FieldsData.resultObj = null;
                } catch (Exception e) {
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "handlePikerFieldDataResult", "1", e.getMessage(), e);
                }
            } else {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "handlePikerFieldDataResult", "2", "intent == null", null);
            }
        }
    }
    //endregion

    // Banner block
    //==========
    private void showAdsBanner() {
        // Called from onResume, so a new loader is built on each visit. The banner type identifies
        // this screen, and 40 dp is passed along with the holder and the scroll view.
        _adsYandexWork = new AdsYandexWork(this);
        _adsYandexWork.loadAdsBanner(AdsBannerTypes.CONTACT_LOOK, _linLayAds, _scrollView, Graphics.pxFromDp(this, 40));
    }

}
