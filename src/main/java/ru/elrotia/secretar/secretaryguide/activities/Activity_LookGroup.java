/*
 * Shows one contact group on a screen built entirely in code and turns taps on its fields and
 * action buttons into calls, messages, sharing, export, transformation into a contact, favourite
 * toggling and deletion. The group is looked up through Constants.gl_Get_Uniq using the "uniqId"
 * intent extra, and reFillContent rebuilds every view from it on creation and whenever the static
 * isDataChanged flag is found set in onResume. Every clickable view carries a ReferObject tag
 * whose typeBtn string picks the branch in onClick or onLongClick, and whose data string holds the
 * value that branch acts on. Steps that need a runtime permission first store their input in a
 * field, then call the worker directly or wait for onRequestPermissionsResult, which matches
 * request codes 4, 8 and 11. Static fields on other screens carry export and picker settings in
 * both directions and tell the catalog and search screens to reload.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
 * Handles both short and long clicks itself, so every clickable view built here is given this
 * activity as its listener. The branch is chosen from the view's ReferObject tag, not from view
 * ids.
 */
public class Activity_LookGroup extends AppCompatActivity implements View.OnClickListener,
      View.OnLongClickListener {

   /**
    * Static dirty flag read and cleared in onResume. Nothing in this class sets it to true, so a
    * refresh only happens when other code raises it, for example after the edit screen saves.
    */
   public static boolean isDataChanged;

   /**
    * Rebuilt with new SQLiteWork(this) before each use, so no database object is kept between
    * actions.
    */
   private SQLiteWork _sqLiteWork;
   /**
    * Shared scratch Intent that many actions overwrite. It holds only the intent most recently
    * built and carries no state from one action to the next.
    */
   private Intent _intent;
   /**
    * Replaced by a new instance on every showAdsBanner call, which happens on each resume.
    */
   private AdsYandexWork _adsYandexWork;

   /**
    * Filled by getGroupData with the group name or an error text. It must exist before
    * reFillContent first runs.
    */
   private TextView _txtViewTitle;
   /**
    * Outer scroll view for the content, also passed to the ad loader alongside the ad container.
    */
   private ScrollView _scrollView;
   /**
    * Parent of everything reFillContent adds. Every refill starts by removing all of its children,
    * so the views are rebuilt rather than updated in place.
    */
   private LinearLayout _linLayContent;
   /**
    * Ad container that sits under the scroll view. It is assigned in getActivityContent, which
    * runs in onCreate before the first onResume reads it.
    */
   private LinearLayout _linLayAds;
   /**
    * Kept so the favourite branch can swap the icon in place without a full refill.
    */
   private ImageView _imageBtnFavorite;

   /**
    * uniqId read from the launching intent on each getGroupData call.
    */
   private String _uniqId;
   /**
    * The group being shown. It is replaced on each refill, and the action handlers read its
    * phones, emails, name and photo.
    */
   private Group _obj;

   /**
    * Hand-off from delete to deleteContacts across the asynchronous permission request. It is set
    * in verifyPermissionsForDeleteContacts before any request is made.
    */
   private List<Contact> _contactsToDelFromPhone = new ArrayList<>();
   /**
    * Contact produced by a successful transform, kept for updateContact until the permission
    * result arrives.
    */
   private Contact _contactToUpdate;
   /**
    * Second argument for PhoneContactsWork.copyContact. The transform path always sets it to null.
    */
   private Contact _contactToUpdateOrigin;
   /**
    * Number to dial, stored before the CALL_PHONE request because callPhone reads it only later,
    * possibly from onRequestPermissionsResult.
    */
   private String _phoneToCall;

   VibrateSg _vibrateSg;
   /**
    * Created with this activity during field initialisation, before onCreate. Every dialog, toast
    * and view factory call in the class goes through it.
    */
   private UIElementWorker _ui = new UIElementWorker(this);
   /**
    * Theme colours are read once when the activity object is constructed and are used for every
    * text colour during each refill.
    */
   private ThemeWorker.Theme _tm = Constants.tw.tm();

   /**
    * Registered during field initialisation because the Activity Result API requires registration
    * before the activity reaches the STARTED state. Results are delivered to
    * handleExportToScgResult.
    */
   private final ActivityResultLauncher<Intent> launcherExportToScg =
         registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
               this::handleExportToScgResult);
   /**
    * Registered the same way. Results from the field picker go to handlePikerFieldDataResult.
    */
   private final ActivityResultLauncher<Intent> launcherPikerFieldData =
         registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
               this::handlePikerFieldDataResult);

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Applies the theme before setContentView, so the theme is in place before any view below is
      // created.
      Constants.tw.applyTheme(this);

      // getActivityContent builds the whole view tree and, through reFillContent, loads the group,
      // so the group data appears as soon as the screen is created.
      setContentView(getActivityContent());
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Runs on every resume, ahead of the "messangers" branch, which reads
      // Constants.AVAILABLE_MESSENGERS to decide which buttons to offer.
      Constants.checkAvailableMessengers(this);
      showAdsBanner();

      // The flag is cleared before the refill, so one change causes one rebuild, and the first
      // resume after onCreate does not rebuild again unless another screen has raised it.
      if(isDataChanged) {
         isDataChanged = false;
         reFillContent();
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Code 4 comes from verifyPermissionsForCall. If it is denied nothing happens and the screen
      // stays open.
      if (requestCode == 4) {
         if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            this.callPhone();
         }
      }
      else if(requestCode == 8) {
         // Code 8 comes from verifyPermissionsForDeleteContacts. The group is already gone from
         // the database at this point, so a denial still closes the screen without touching the
         // phone contacts.
         if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            this.deleteContacts();
         }
         else {
            this.finish();
         }
      }
      else if(requestCode == 11) {
         // Code 11 comes from verifyPermissionsForUpdateContact after a successful transform. A
         // grant copies the contact and closes the screen, and a denial just closes it.
         if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            this.updateContact();
         }
         else {
            this.finish();
         }
      }
   }

   @Override
   public void onClick(View v) {
      // Assumes every view wired to this listener has a ReferObject tag. All views built in this
      // class that use this listener receive one through the _ui factories.
      ReferObject rObj = (ReferObject)v.getTag();
      switch(rObj.typeBtn) {
         case "back":
            this.finish();
            break;

         case "edit":
            // The edit screen gets the group's uniqId and parent uniqId from the button tag, which
            // createActionButtonImageView fills from _obj. Any refresh on return depends on
            // isDataChanged.
            _intent = new Intent(this, Activity_AddGroup.class);
            _intent.putExtra("uniqId", rObj.uniqId);
            _intent.putExtra("parentGroupUniqId", rObj.parentGroupUniqId);
            this.startActivity(_intent);
            break;

         case "favorite":
            // Flips the value in memory first, then writes the whole group. If fewer than one row
            // is updated it flips it back, so _obj stays in line with the database. For example,
            // favorite 1 becomes 0, the update returns 0, and favorite returns to 1 with the icon
            // unchanged.
            _obj.favorite = (_obj.favorite == 1) ? 0 : 1;
            _sqLiteWork = new SQLiteWork(this);
            if(_sqLiteWork.updateOneGroupWithGlobal(_obj) < 1) {
               DLog.l(LogTypes.WARN,
                     this.getClass().getSimpleName(), "onClick", "9",
                     "Для Группы с uniqId - " + _obj.uniqId + " не удалось обновить данные в БД",
                     null);
               _obj.favorite = (_obj.favorite == 1) ? 0 : 1;
            }
            else {
               // The icon and toast are changed only after a successful write, and they are chosen
               // from the new value.
               _imageBtnFavorite.setImageResource(_obj.favorite == 1 ?
                     R.drawable.ic_action_favorite_sel : R.drawable.ic_action_favorite);
               _ui.toast(getResources().getString(_obj.favorite == 1 ?
                     R.string.toast_added_to_favourite : R.string.toast_del_from_favourite), true);
               // Marks both list screens dirty so they reload the favourite state on their next
               // resume.
               Activity_Catalog.isDataChanged = true;
               Activity_Search.isDataChanged = true;
            }
            break;

         case "totrash":
            // Deletion only happens through the dialog's custom button. Closing the dialog any
            // other way leaves the group as it is.
            DialogUniverse dlgTrash = new DialogUniverse(_ui,
                  R.drawable.ic_action_trash,
                  getResources().getString(R.string.dialog_confirm_totrash_title),
                  getResources().getString(R.string.dialog_confirm_totrash_group_content)
            );
            dlgTrash.addCustomButton(new DialogUniverse.IButton() {
               @Override
               public void onClick() {
                  delete(rObj);
               }

               @Override
               public String getButtonName() {
                  return getResources().getString(R.string.dialog_confirm_totrash_btn_delete);
               }
            });
            dlgTrash.show();
            break;

         case "to_scg":
            // Two export choices set three static flags before the picker opens: the group alone
            // with contacts not exported, or the group with its subgroups and contacts.
            // Activity_Picker_Fields reads the picker flags, and handleExportToScgResult reads
            // Constants.exportWithSubs later, so the flags must be set before
            // callExportToScgResult.
            DialogUniverse dlgToScg = new DialogUniverse(_ui,
                  R.drawable.ic_action_toscg,
                  getResources().getString(R.string.alc_dialog_toscg_title),
                  getResources().getString(R.string.alc_dialog_grptoscg_content)
            );
            dlgToScg.addCustomButton(new DialogUniverse.IButton() {
               @Override
               public void onClick() {
                  Constants.exportWithSubs = false;
                  Activity_Picker_Fields.isContactsExported = false;
                  Activity_Picker_Fields.isGroupsExported = true;

                  callExportToScgResult();
               }

               @Override
               public String getButtonName() {
                  return getResources().getString(R.string.alc_btnexport_txt);
               }
            });
            dlgToScg.addCustomButton(new DialogUniverse.IButton() {
               @Override
               public void onClick() {
                  Constants.exportWithSubs = true;
                  Activity_Picker_Fields.isContactsExported = true;
                  Activity_Picker_Fields.isGroupsExported = true;

                  callExportToScgResult();
               }

               @Override
               public String getButtonName() {
                  return getResources().getString(R.string.alc_btnexportplus_txt);
               }
            });
            dlgToScg.show();
            break;

         case "transform":
            DialogUniverse dlgTransform = new DialogUniverse(_ui,
                  R.drawable.ic_action_transform,
                  getResources().getString(R.string.alc_dialog_transform_title),
                  getResources().getString(R.string.alc_dialog_transform_grp_content)
            );
            dlgTransform.addCustomButton(new DialogUniverse.IButton() {
               @Override
               public void onClick() {
                  transformGroupToContact();
               }

               @Override
               public String getButtonName() {
                  return getResources().getString(R.string.transform);
               }
            });
            dlgTransform.show();
            break;

         case "share":
            // Menu item ids 1, 2 and 3 map to PickerFieldsActions VCF, QR and TEXT. Each one opens
            // the field picker for this group's uniqId, and the actual sharing happens in
            // handlePikerFieldDataResult.
            PopupMenu pmi =  new PopupMenu(this, v);
            pmi.getMenu().add(Menu.NONE, 1, 1, getResources().getString(R.string.pmi_vizitka));
            pmi.getMenu().add(Menu.NONE, 2, 2, getResources().getString(R.string.pmi_qr));
            pmi.getMenu().add(Menu.NONE, 3, 3, getResources().getString(R.string.pmi_text));
            pmi.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
               @Override
               public boolean onMenuItemClick(MenuItem item) {
                  int itemId = item.getItemId();
                  if(itemId == 1) { // Визитка (.vcf)
                     callPikerFieldDataResult(rObj.uniqId, PickerFieldsActions.VCF);
                  }
                  else if(itemId == 2) { // QR-код
                     callPikerFieldDataResult(rObj.uniqId, PickerFieldsActions.QR);
                  }
                  else if(itemId == 3) { // Текст
                     callPikerFieldDataResult(rObj.uniqId, PickerFieldsActions.TEXT);
                  }

                  return false;
               }
            });
            pmi.show();
            break;

         case "call_num":
            // The data comes from a phone row, where it is the trimmed typedata. An empty number
            // shows a toast and never reaches the permission step.
            if(rObj.data.equals("")) {
               _ui.toast(getResources().getString(R.string.empty_phone_num), false);
               return;
            }
            verifyPermissionsForCall(rObj.data);
            break;

         case "sms":
            // The choice follows the list size: none shows a toast, exactly one opens the SMS app
            // straight away, and more than one first asks the user to pick a number.
            ArrayList<String> phonesSmsArr = _obj.getPhonesNumArrayForSms();
            if(phonesSmsArr.size() == 0) {
               _ui.toast(
                     getResources().getString(R.string.empty_phone_list_group), true
               );
               return;
            }
            else if(phonesSmsArr.size() > 1) {
               DialogSelect phonesSelect = new DialogSelect(_ui,
                     getResources().getString(R.string.select_phone_number_tosms),
                     phonesSmsArr
               );
               phonesSelect.setOnListElementClick(new DialogSelect.IListElemClick() {
                  @Override
                  public void onClick(String phoneCode) {
                     // An "smsto:" URI with an empty "sms_body" extra opens a compose screen
                     // addressed to the chosen number. resolveActivity is checked first so that a
                     // device without an SMS client gets a toast instead of an empty chooser.
                     _intent = new Intent(Intent.ACTION_VIEW);
                     _intent.setData(Uri.parse("smsto:" + phoneCode));
                     _intent.putExtra("sms_body", "");
                     if(_intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(
                              _intent,
                              getResources().getString(R.string.dialog_chooser_title)
                        ));
                     }
                     else
                        _ui.toast(getResources().getString(R.string.no_sms_clients), false);
                  }
               });
               phonesSelect.show();
            }
            else {
               _intent = new Intent(Intent.ACTION_VIEW);
               _intent.setData(Uri.parse("smsto:" + phonesSmsArr.get(0)));
               _intent.putExtra("sms_body", "");
               if(_intent.resolveActivity(getPackageManager()) != null) {
                  startActivity(Intent.createChooser(
                        _intent,
                        getResources().getString(R.string.dialog_chooser_title)
                  ));
               }
               else
                  _ui.toast(getResources().getString(R.string.no_sms_clients), false);
            }
            break;

         case "call":
            // Uses the same 0, 1 or many rule as SMS, with numbers from getPhonesNumArrayForSms.
            // Every path goes through verifyPermissionsForCall, so the number is stored before any
            // permission request.
            ArrayList<String> phonesCallArr = _obj.getPhonesNumArrayForSms();
            if(phonesCallArr.size() == 0) {
               _ui.toast(
                     getResources().getString(R.string.empty_phone_list_group), true
               );
               return;
            }
            else if(phonesCallArr.size() > 1) {
               DialogSelect phonesCall = new DialogSelect(_ui,
                     getResources().getString(R.string.select_phone_number_tocall),
                     phonesCallArr
               );
               phonesCall.setOnListElementClick(new DialogSelect.IListElemClick() {
                  @Override
                  public void onClick(String phoneCode) {
                     verifyPermissionsForCall(phoneCode);
                  }
               });
               phonesCall.show();
            }
            else
               verifyPermissionsForCall(phonesCallArr.get(0));
            break;

         case "messangers":
            // Three checks run in order: no messenger app available, no phones at all, then no
            // phones usable by messengers. Each one stops with its own toast.
            if(Constants.AVAILABLE_MESSENGERS.size() == 0) {
               _ui.toast(getResources().getString(R.string.empty_available_messengers), true);
               return;
            }

            if(_obj.phones.size() == 0) {
               _ui.toast(getResources().getString(R.string.empty_phone_list_group), true);
               return;
            }

            ArrayList<String> phonesArrayForMessengers = _obj.getPhonesNumArrayForMessengers();
            if(phonesArrayForMessengers.size() == 0) {
               _ui.toast(getResources().getString(R.string.empty_phone_list_for_messengers), true);
               return;
            }
            else if(phonesArrayForMessengers.size() > 1) {
               DialogSelect phones = new DialogSelect(_ui,
                     getResources().getString(R.string.select_phone_number_open_messanger),
                     phonesArrayForMessengers
               );
               phones.setOnListElementClick(new DialogSelect.IListElemClick() {
                  @Override
                  public void onClick(String phone) {
                     // Only messengers present in Constants.AVAILABLE_MESSENGERS get a button. The
                     // button's code string goes back through Messengers.getTypeFromCode when it
                     // is tapped, so the code and the type must convert both ways.
                     DialogActionsUniverse m = new DialogActionsUniverse(_ui,
                           getResources().getString(R.string.select_messanger_toopen_number)
                     );
                     if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.TELEGRAM)) {
                        m.addButtonAction(new DialogActionsUniverse.ButtonAction(
                              Messengers.TELEGRAM.getCode(),
                              R.drawable.ic_action_telegram_plus,
                              getResources().getString(R.string.telegram)
                        ));
                     }
                     if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.WHATSAPP)) {
                        m.addButtonAction(new DialogActionsUniverse.ButtonAction(
                              Messengers.WHATSAPP.getCode(),
                              R.drawable.ic_action_whatsapp_plus,
                              getResources().getString(R.string.whatsapp)
                        ));
                     }
                     if (Constants.AVAILABLE_MESSENGERS.contains(Messengers.VIBER)) {
                        m.addButtonAction(new DialogActionsUniverse.ButtonAction(
                              Messengers.VIBER.getCode(),
                              R.drawable.ic_action_viber_plus,
                              getResources().getString(R.string.viber)
                        ));
                     }
                     m.setOnClickListener(new DialogActionsUniverse.IClick() {
                        @Override
                        public void onClick(String messengerCode) {
                           new MessengersWorker(Activity_LookGroup.this).openForPhone(
                                 Messengers.getTypeFromCode(messengerCode), phone);
                        }
                     });
                     m.show();
                  }
               });
               phones.show();
            }
            else {
               // Same messenger dialog as the one above, but for the single usable number, which
               // is taken from index 0 when the dialog button is tapped.
               DialogActionsUniverse m = new DialogActionsUniverse(_ui,
                     getResources().getString(R.string.select_messanger_toopen_number)
               );
               if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.TELEGRAM)) {
                  m.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        Messengers.TELEGRAM.getCode(),
                        R.drawable.ic_action_telegram_plus,
                        getResources().getString(R.string.telegram)
                  ));
               }
               if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.WHATSAPP)) {
                  m.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        Messengers.WHATSAPP.getCode(),
                        R.drawable.ic_action_whatsapp_plus,
                        getResources().getString(R.string.whatsapp)
                  ));
               }
               if(Constants.AVAILABLE_MESSENGERS.contains(Messengers.VIBER)) {
                  m.addButtonAction(new DialogActionsUniverse.ButtonAction(
                        Messengers.VIBER.getCode(),
                        R.drawable.ic_action_viber_plus,
                        getResources().getString(R.string.viber)
                  ));
               }
               m.setOnClickListener(new DialogActionsUniverse.IClick() {
                  @Override
                  public void onClick(String messengerCode) {
                     new MessengersWorker(Activity_LookGroup.this).openForPhone(
                           Messengers.getTypeFromCode(messengerCode),
                           phonesArrayForMessengers.get(0));
                  }
               });
               m.show();
            }
            break;

         case "email":
            // An empty list only shows a toast and falls through to break. One address opens the
            // mail client directly, and several addresses are offered in a selection dialog first.
            ArrayList<String> emails = _obj.getEmailsArrayForSend();
            if(emails.size() == 0) {
               _ui.toast(
                     getResources().getString(R.string.empty_email_list_group), true
               );
            }
            else if(emails.size() > 1) {
               DialogSelect emailsSel = new DialogSelect(_ui,
                     getResources().getString(R.string.select_email_tosend),
                     emails
               );
               emailsSel.setOnListElementClick(new DialogSelect.IListElemClick() {
                  @Override
                  public void onClick(String name) {
                     // ACTION_SENDTO with a bare "mailto:" URI limits the choice to email apps,
                     // and the recipient goes in EXTRA_EMAIL as a one-element array with an empty
                     // subject.
                     _intent = new Intent(Intent.ACTION_SENDTO);
                     _intent.setData(Uri.parse("mailto:"));
                     _intent.putExtra(Intent.EXTRA_EMAIL, new String[] {name});
                     _intent.putExtra(Intent.EXTRA_SUBJECT, "");
                     if(_intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(
                              _intent,
                              getResources().getString(R.string.dialog_chooser_title)
                        ));
                     }
                     else
                        _ui.toast(getResources().getString(R.string.no_email_clients), false);
                  }
               });
               emailsSel.show();
            }
            else {
               _intent = new Intent(Intent.ACTION_SENDTO);
               _intent.setData(Uri.parse("mailto:"));
               _intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emails.get(0)});
               _intent.putExtra(Intent.EXTRA_SUBJECT, "");
               if(_intent.resolveActivity(getPackageManager()) != null) {
                  startActivity(Intent.createChooser(
                        _intent,
                        getResources().getString(R.string.dialog_chooser_title)
                  ));
               }
               else
                  _ui.toast(getResources().getString(R.string.no_email_clients), false);
            }
            break;

         case "email_any":
            // Triggered by tapping one email row, whose data is the trimmed address. Unlike the
            // group email button, this branch only logs when no mail app is found and shows no
            // toast.
            if(rObj.data.equals("")) {
               _ui.toast(getResources().getString(R.string.empty_email_name), false);
               return;
            }
            _intent = new Intent(Intent.ACTION_SENDTO);
            _intent.setData(Uri.parse("mailto:"));
            _intent.putExtra(Intent.EXTRA_EMAIL, new String[] {rObj.data});
            _intent.putExtra(Intent.EXTRA_SUBJECT, "");
            if(_intent.resolveActivity(getPackageManager()) != null) {
               startActivity(Intent.createChooser(
                     _intent,
                     getResources().getString(R.string.dialog_chooser_title)
               ));
            }
            else {
               DLog.l(LogTypes.INFO,
                     this.getClass().getSimpleName(), "onClick", "7",
                     "Не удалось отослать почту, так как не обнаружено ни одного приложения, которое могло бы это сделать",
                     null);
            }
            break;

         case "site_any":
            if(rObj.data.equals("")) {
               _ui.toast(getResources().getString(R.string.empty_site_name), false);
               return;
            }
            // Any exception while the browser intent or chooser is started becomes a toast about
            // an invalid site address. The data already went through getWebsitesWithProcessingUrls
            // when the row was built.
            try {
               _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(rObj.data));
               this.startActivity(Intent.createChooser(
                     _intent,
                     getResources().getString(R.string.dialog_chooser_browser_title)
               ));
            } catch (Exception e) {
               _ui.toast(getResources().getString(R.string.error_site_name), false);
            }
            break;

         case "post_action":
            // The returned array is either coordinates, with latitude in index 0 and longitude in
            // index 1, or a status code in index 0: "-1" for an empty address, "-2" for no
            // geocoder (logged only, no toast), and "-3" or "-4" for failures to get coordinates.
            String[] coordinates = new GoogleMapMy(this).geocodesFromAddress(rObj.data);
            if(coordinates[0].equals("-1")) {
               DLog.l(LogTypes.WARN,
                     this.getClass().getSimpleName(), "onClick", "2",
                     "Не удалось открыть Google-карты, так как передан пустой адрес",
                     null);
               _ui.toast(getResources().getString(R.string.google_maps_empty_address), false);
               return;
            }
            else if(coordinates[0].equals("-2")) {
               DLog.l(LogTypes.WARN,
                     this.getClass().getSimpleName(), "onClick", "3",
                     "Не удалось получить объект Геокодера",
                     null);
               return;
            }
            else if(coordinates[0].equals("-3")) {
               DLog.l(LogTypes.WARN,
                     this.getClass().getSimpleName(), "onClick", "4",
                     "Не удалось получить координаты для адреса:" + rObj.data,
                     null);
               _ui.toast(
                     getResources().getString(R.string.google_maps_no_coordinates), false);
               return;
            }
            else if(coordinates[0].equals("-4")) {
               DLog.l(LogTypes.WARN,
                     this.getClass().getSimpleName(), "onClick", "5",
                     "Ошибка во время получения координат для адреса:" + rObj.data,
                     null);
               _ui.toast(getResources().getString(R.string.google_maps_get_coordinates_error), false);
               return;
            }
            // Tries three targets in order: a navigator app through its explicit SHOW_POINT_ON_MAP
            // action, then a maps app through its own URI scheme, then any app that handles
            // "geo:". queryIntentActivities decides whether each target is installed.
            _intent = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
            _intent.setPackage("ru.yandex.yandexnavi");
            List<ResolveInfo> resInfoList = Activity_LookGroup.this.getPackageManager().
                  queryIntentActivities(_intent, 0);
            if (resInfoList.size() > 0) {
               _intent.putExtra("lat", coordinates[0]);
               _intent.putExtra("lon", coordinates[1]);
               _intent.putExtra("zoom", 12);
               // The label joins the group name and the address with ", " turned into spaces. For
               // example, "City, Street 1" becomes "City Street 1".
               _intent.putExtra("desc", _obj.name + " - " + rObj.data.replace(", ", " "));
               _intent.putExtra("no-balloon", 0);
               this.startActivity(_intent);
            }
            else {
               // This scheme expects longitude first in "ll". For coordinates {"55.7", "37.6"} the
               // URI is "...ll=37.6,55.7&z=12&l=map".
               _intent = new Intent(Intent.ACTION_VIEW,
                     Uri.parse("yandexmaps://maps.yandex.ru/?ll=" + coordinates[1] + "," + coordinates[0] + "&z=12&l=map"));
               resInfoList = Activity_LookGroup.this.getPackageManager().
                     queryIntentActivities(_intent, 0);
               if (resInfoList.size() > 0) {
                  this.startActivity(_intent);
               }
               else {
                  _intent = new Intent();
                  _intent.setAction(Intent.ACTION_VIEW);
                  // The geo URI puts latitude first and repeats the point in "q" with a label in
                  // brackets, so map apps that honour the query place a named marker.
                  _intent.setData(Uri.parse("geo:" + coordinates[0] + "," + coordinates[1] + "?q=" + coordinates[0] + "," + coordinates[1] + "(" + _obj.name + " - " + rObj.data.replace(", ", " ") + ")"));

                  if (_intent.resolveActivity(Activity_LookGroup.this.getPackageManager()) != null) {
                     this.startActivity(_intent);
                  }
                  else {
                     DLog.l(LogTypes.INFO,
                           this.getClass().getSimpleName(), "onClick", "6",
                           "Не удалось открыть Google-карты, так как не обнаружено ни одного приложения, которое могло бы это сделать",
                           null);
                     _ui.toast(getResources().getString(R.string.not_open_google_maps), false);
                  }
               }
            }
            break;

         case "photo":
            // A blank big-photo name makes the tap do nothing. Otherwise the stored image opens in
            // a dialog.
            if(_obj.photoFileBig.trim().equals(""))
               return;
            new DialogWebViewImage(_ui, _obj.photoFileBig).show();
            break;

         // Tapping the name or city row does nothing; these rows respond only to a long press.
         case "name_action":
         case "city_action":
         default:
            break;
      }
   }

   @Override
   public boolean onLongClick(View v) {
      // Uses the same tag convention as onClick. Every case except "photo" vibrates, opens a
      // dialog with the four copy and share buttons from addActionsLongButtons, and applies the
      // chosen ActionsLong action to rObj.data.
      ReferObject rObj = (ReferObject)v.getTag();
      switch(rObj.typeBtn) {
         case "photo":
            // Vibration and the share-only menu appear only when a photo file is set. Otherwise a
            // toast says the group has no photo.
            if(!_obj.photoFileBig.equals("")) {
               _vibrateSg = new VibrateSg(this);
               _vibrateSg.doVibrate(50);

               DialogActionsUniverse fotoMenu = new DialogActionsUniverse(_ui,
                     getResources().getString(R.string.dialog_foto_title_group));
               fotoMenu.addButtonAction(new DialogActionsUniverse.ButtonAction(
                     // Поделиться изображением
                     "share_photo",
                     R.drawable.ic_action_share,
                     getResources().getString(R.string.share_foto)
               ));
               fotoMenu.setOnClickListener(new DialogActionsUniverse.IClick() {
                  @Override
                  public void onClick(String typeAction) {
                     if(typeAction.equals("share_photo"))
                        doAction_SharePhoto();
                  }
               });
               fotoMenu.show();
            }
            else
               _ui.toast(getResources().getString(R.string.no_foto_group), true);
            break;

         case "name_action":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse name = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_name_title_group));
            this.addActionsLongButtons(name);
            name.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  // The tapped button's code goes back through ActionsLong.getTypeFromCode, so the
                  // codes added in addActionsLongButtons must be ones that the enum recognises.
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            name.show();
            break;

         case "site_any":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse site = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_site_title));
            this.addActionsLongButtons(site);
            site.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            site.show();
            break;

         case "email_any":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse email = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_email_title_group));
            this.addActionsLongButtons(email);
            email.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            email.show();
            break;

         case "call_num":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse phone = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_phone_title_group));
            this.addActionsLongButtons(phone);
            phone.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            phone.show();
            break;

         case "comments_action":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse comments = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_comments_title_group));
            this.addActionsLongButtons(comments);
            comments.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            comments.show();
            break;

         case "post_action":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse post = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_post_title_group));
            this.addActionsLongButtons(post);
            post.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            post.show();
            break;

         case "event_action":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse eventAction = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_event_title));
            this.addActionsLongButtons(eventAction);
            eventAction.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            eventAction.show();
            break;

         case "addition_fields":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            // The dialog title is rObj.type, which the custom-field rows fill with the field's own
            // name through the second argument of createClickAllLinLay.
            DialogActionsUniverse addition = new DialogActionsUniverse( _ui,
                  rObj.type);
            this.addActionsLongButtons(addition);
            addition.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            addition.show();
            break;

         case "city_action":
            _vibrateSg = new VibrateSg(this);
            _vibrateSg.doVibrate(50);
            DialogActionsUniverse city = new DialogActionsUniverse( _ui,
                  getResources().getString(R.string.dialog_city_title_group));
            this.addActionsLongButtons(city);
            city.setOnClickListener(new DialogActionsUniverse.IClick() {
               @Override
               public void onClick(String typeAction) {
                  new ActionsLongWorker(Activity_LookGroup.this).doAction(
                        ActionsLong.getTypeFromCode(typeAction), rObj.data);
               }
            });
            city.show();
            break;

         default:
            break;
      }

      // Returning true consumes the long press, so Android does not also deliver a short click to
      // the same view, even for tags with no case here.
      return true;
   }

   private RelativeLayout getActivityContent() {
      // Converts dp to pixels once here: dp40 is the menu bar height and the icon size, dp5 is the
      // title margin.
      int dp5 = Graphics.pxFromDp(this, 5);
      int dp40 = Graphics.pxFromDp(this, 40);
      LinearLayout linLay, linLayBase, linLayMenu;

      // The relative wrapper holds the main layout and the menu bar. The main layout is created
      // with dp40, matching the bar's height.
      RelativeLayout relLay = _ui.createMainRelativeLayoutWrapper();

      // Основной LinearLayout
      linLay = _ui.createMainLinearLayoutWrapper(dp40);
      relLay.addView(linLay);

      // MENU
      linLayMenu = _ui.createMenuLinearLayoutWrapper(dp40);
      relLay.addView(linLayMenu);
      // back
      linLayMenu.addView(_ui.createClickImageView(
            // type
            "back",
            // path
            "",
            // data
            "",
            // id
            "",
            // uniqId
            "",
            // parentGroupUniqId
            "",
            // tag
            null,
            // img
            R.drawable.ic_action_hardware_keyboard_backspace,
            // bg
            Anims.makeBackgroundTranspToGray(),
            // adjustViewBounds
            true,
            // scaleType
            ImageView.ScaleType.FIT_CENTER,
            // weight
            -1f,
            // onClickListener
            this,
            // width
            dp40,
            // height
            dp40,
            // margins
            0, 0, 0, 0, 0, 0, 0, 0
      ));
      // logo
      linLayMenu.addView(_ui.createImageView(
            // img
            R.drawable.ic_logo,
            // adjustViewBounds
            true,
            // scaleType
            ImageView.ScaleType.FIT_CENTER,
            // weight
            -1f,
            // width
            dp40,
            // height
            dp40,
            // margins
            0, 0, 0, 0, 0, 0, 0, 0
      ));
      // title
      _txtViewTitle = _ui.createTextView(
            // text
            "",
            // color
            _tm.colorScreenTitle,
            // textSize
            18f,
            // textStyle
            Typeface.BOLD,
            // lines
            4,
            // weight
            -1f,
            // width
            -1,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // gravity
            0,
            // maxLines
            1,
            // margins
            0, 0, 0, 0, dp5, 0, dp5, 0
      );
      // The title view must exist before reFillContent runs, because getGroupData writes the group
      // name or an error text into it.
      linLayMenu.addView(_txtViewTitle);

      // CONTENT
      // Базовый ScrollView, к которому привязывается основной LinearLayout
      _scrollView = _ui.createScrollView(
            // width
            -1,
            // height
            -1,
            // gravity
            0
      );

      linLay.addView(_scrollView);
      // Основной LinearLayout, см. переменную _linLayContent
      linLayBase = _ui.createLinearLayout(
            // backgroundColor
            0,
            // orientation
            LinearLayout.VERTICAL,
            // gravity
            0,
            // width
            -1,
            // height
            -1,
            // weightSum
            0f,
            // weight
            0f,
            // margins
            0, 0, 0, 0,
            // padding
            0, 0, 0, 0
      );
      // linLayBase becomes _linLayContent, so this is the one container that every refill clears
      // and repopulates.
      _scrollView.addView(linLayBase);

      _linLayContent = linLayBase;
      // Runs only after _linLayContent and _txtViewTitle are both assigned. If getGroupData fails,
      // the content stays empty and only the title shows the error.
      this.reFillContent();

      // The ad container is added to the main layout after the scroll view, so it sits below the
      // group content.
      linLay.addView(_linLayAds = _ui.createLinearLayout(
            // backgroundColor
            0,
            // orientation
            0,
            // gravity
            0,
            // width
            -1,
            // height
            -2,
            // weightSum
            0f,
            // weight
            0f,
            // margins
            0, 0, 0, 0,
            // padding
            0, 0, 0, 0
      ));

      return relLay;
   }

   // Наполнение LinearLayout data базовыми элементами
   private void reFillContent() {
      // Сразу очищаем родительский LinearLayout
      _linLayContent.removeAllViews();

      // Получаем данные с БД
      if(!this.getGroupData())
         return;

      //строка с "хлебными крошками"
      final int[] WIDTH_HEIGHT = Graphics.getDisplayWidthHeightPx(this);
      // Builds the breadcrumb from the parent groups returned by getUpGroups_Uniq for this group's
      // parent uniqId. A null list shows an error text, and an empty list shows nothing.
      _sqLiteWork = new SQLiteWork(this);
      List<Group> mainGroups = _sqLiteWork.getUpGroups_Uniq(_obj.parentGrpUniqId);

      LinearLayout linLayUpGroups;
      linLayUpGroups = _ui.createLinearLayout(
            // backgroundColor
            0,
            // orientation
            LinearLayout.VERTICAL,
            // gravity
            0,
            // width
            -1,
            // height
            -2,
            // weightSum
            0f,
            // weight
            0f,
            // margins
            0, 0, 0, 0,
            // padding
            Graphics.pxFromDp(this, 10), 0,
            Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5)
      );
      _linLayContent.addView(linLayUpGroups);

      if(mainGroups != null) {
         int num = 0;
         // This throwaway layout only gives the variable a value. It is replaced at i = 0 because
         // num starts at 0.
         LinearLayout linLayGroups = new LinearLayout(this);
         for(int i = 0; i < mainGroups.size(); i++) {
            // не более 4 групп в строке
            if (num == 4) num = 0;
            // Names are placed at most four per row: num wraps from 4 to 0 and each 0 starts a new
            // horizontal row. With six groups, row one holds groups 0 to 3 and row two holds
            // groups 4 and 5.
            if (num == 0) {
               linLayGroups = _ui.createLinearLayout(
                     // backgroundColor
                     0,
                     // orientation
                     LinearLayout.HORIZONTAL,
                     // gravity
                     Gravity.CENTER_VERTICAL,
                     // width
                     -1,
                     // height
                     -2,
                     // weightSum
                     0f,
                     // weight
                     0f,
                     // margins
                     0, 0, 0, 0,
                     // padding
                     0, 0, 0, 0);
               linLayUpGroups.addView(linLayGroups);
            }

            // The last breadcrumb entry is bold and has no trailing ">". Every earlier entry is
            // normal weight and followed by a 16 dp wide ">" separator.
            if(i == (mainGroups.size()-1)) {
               linLayGroups.addView(_ui.createTextView(
                     mainGroups.get(i).name,
                     _tm.colorDataMark,
                     12f,
                     Typeface.BOLD,
                     2,
                     -1f,
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     Gravity.START,
                     Integer.MAX_VALUE,
                     0, 0, 0, 0, 0, 0, 0, 0
               ));
            }
            else {
               linLayGroups.addView(_ui.createTextView(
                     mainGroups.get(i).name,
                     _tm.colorDataMark,
                     12f,
                     Typeface.NORMAL,
                     2,
                     -1f,
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     Gravity.START,
                     Integer.MAX_VALUE,
                     0, 0, 0, 0, 0, 0, 0, 0
               ));
               linLayGroups.addView(_ui.createTextView(
                     ">",
                     _tm.colorTextMoreInfo,
                     12f,
                     Typeface.BOLD,
                     2,
                     -1f,
                     Graphics.pxFromDp(this, 16),
                     LinearLayout.LayoutParams.WRAP_CONTENT,
                     Gravity.START,
                     Integer.MAX_VALUE,
                     0, 0, 0, 0,
                     Graphics.pxFromDp(this, 4), 0, 0, 0
               ));
            }

            num++;
         }
      }
      else {
         linLayUpGroups.addView(_ui.createTextView(
               getResources().getString(R.string.error_nodata),
               _tm.colorDataMark,
               14f,
               Typeface.BOLD,
               2,
               -1f,
               LinearLayout.LayoutParams.WRAP_CONTENT,
               LinearLayout.LayoutParams.WRAP_CONTENT,
               Gravity.START,
               Integer.MAX_VALUE,
               0, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 10), 0
         ));
      }

      // Фото
      LinearLayout linLayFoto;
      linLayFoto = _ui.createLinearLayout(
            // backgroundColor
            0,
            // orientation
            LinearLayout.HORIZONTAL,
            // gravity
            Gravity.CENTER,
            // width
            -1,
            // height
            -2,
            // weightSum
            0f,
            // weight
            0f,
            // margins
            0, 0, 0, 0,
            // padding
            0, 0, 0, 0);
      _linLayContent.addView(linLayFoto);
      // The photo container is always added and tagged "photo", even without a photo, and its
      // vertical margins drop to 0 when photoFileBig is empty, so it takes no space.
      LinearLayout linLayFotoClick = _ui.createClickAllLinLay(
            // type
            new ReferObject("", "", "", null, "", "photo", "", null, ""),
            // drawable
            new ColorDrawable(Color.TRANSPARENT),
            // orientation
            1,
            // gravity
            Gravity.CENTER,
            // vert gravity
            -1f,
            // weight
            -1f,
            // width
            -2,
            // height
            -2,
            // margins
            0, _obj.photoFileBig.equals("") ? 0 : Graphics.pxFromDp(this, 5),
            0, _obj.photoFileBig.equals("") ? 0 : Graphics.pxFromDp(this, 5),
            0, 0, 0, 0,
            // listener
            this,
            // longListener
            this
      );
      linLayFoto.addView(linLayFotoClick);
      if(!_obj.photoFileBig.equals("")) {
         // The square photo side is three fifths of the display width using integer maths. For a
         // width of 1080 px it is 648 px, and the corner radius below is 648 / 16 = 40 px.
         int size = (WIDTH_HEIGHT[0] * 3) / 5;
         Bitmap bitmapFoto = Graphics.getBitmapFromPhotoFile(this, _obj.photoFileBig);
         ImageView imageView = _ui.createImageView(
               // image
               bitmapFoto,
               // bg
               new ColorDrawable(Color.TRANSPARENT),
               // adjustViewBounds
               true,
               // scaleType
               ImageView.ScaleType.CENTER_CROP,
               // weight
               -1f,
               // width
               size,
               // height
               size,
               // margins
               0, 0, 0, 0, 0, 0, 0, 0
         );
         // Rounded clipping is applied only when a bitmap was decoded, so a missing file leaves a
         // plain transparent container.
         if(bitmapFoto != null) {
            linLayFotoClick.setBackground(Anims.makeRoundBackground(size / 16, Color.TRANSPARENT));
            linLayFotoClick.setClipToOutline(true);
         }
         linLayFotoClick.addView(imageView);
      }

      // Даты создания и правки
      LinearLayout linLayDate = _ui.createLinearLayout(
            // backgroundColor
            0,
            // orientation
            LinearLayout.HORIZONTAL,
            // gravity
            0,
            // width
            -1,
            // height
            -2,
            // weightSum
            100f,
            // weight
            0f,
            // margins
            0, 0, 0, 0,
            // padding
            Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5),
            Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5)
      );
      _linLayContent.addView(linLayDate);

      // Дата создания
      LinearLayout linLayDateCreate = this.createDateElement(
            // gravity
            Gravity.START,
            // title
            getResources().getString(R.string.alc_data_create_pre_grp),
            // value
            DateTimeWork.millisecToDate(_obj.dateCreate, "dd.MM.yyyy HH:mm")
      );
      linLayDate.addView(linLayDateCreate);

      // Дата правки
      LinearLayout linLayDateEdit = this.createDateElement(
            // gravity
            Gravity.END,
            // title
            getResources().getString(R.string.alc_data_edit_pre_grp),
            // value
            DateTimeWork.millisecToDate(_obj.dateEdit, "dd.MM.yyyy HH:mm")
      );
      linLayDate.addView(linLayDateEdit);

      // Кнопки действий
      HorizontalScrollView hsv = _ui.createHorizontalScrollView(
            // background
            _tm.colorGroupBlock,
            // width
            -1,
            // height
            -2,
            // margins
            0, 0, 0, 0, 0, 0, 0, 0
      );

      _linLayContent.addView(hsv);

      ScrollView sv = _ui.createScrollView(
            // width
            -1,
            // height
            -2,
            // gravity
            0
      );
      hsv.addView(sv);

      LinearLayout linLayActions = _ui.createLinearLayout(
            // backgroundColor
            0,
            // orientation
            LinearLayout.HORIZONTAL,
            // gravity
            0,
            // width
            -1,
            // height
            -2,
            // weightSum
            0f,
            // weight
            0f,
            // margins
            0, 0, 0, 0,
            // padding
            0, 0, 0, 0);
      sv.addView(linLayActions);
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "call",
            // imageRes
            R.drawable.ic_action_call
      ));
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "sms",
            // imageRes
            R.drawable.ic_action_sms
      ));
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "messangers",
            // imageRes
            R.drawable.ic_action_messangers
      ));
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "email",
            // imageRes
            R.drawable.ic_action_email
      ));
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "share",
            // imageRes
            R.drawable.ic_action_share
      ));
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "to_scg",
            // imageRes
            R.drawable.ic_action_toscg
      ));
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "transform",
            // imageRes
            R.drawable.ic_action_transform
      ));
      linLayActions.addView(this.createActionButtonImageView(
            // btnTag
            "edit",
            // imageRes
            R.drawable.ic_action_edit
      ));
      // The icon reflects the current favourite value, and the view is kept in _imageBtnFavorite
      // so onClick can swap the icon later.
      _imageBtnFavorite = this.createActionButtonImageView(
            // btnTag
            "favorite",
            // imageRes
            _obj.favorite == 1 ? R.drawable.ic_action_favorite_sel : R.drawable.ic_action_favorite
      );
      linLayActions.addView(_imageBtnFavorite);
      ImageView imageView = this.createActionButtonImageView(
            // btnTag
            "totrash",
            // imageRes
            R.drawable.ic_action_trash
      );
      // The cast assumes createClickImageView gave the button LinearLayout.LayoutParams. The wider
      // start margin of 20 dp and end margin of 15 dp set the trash button apart from the other
      // buttons.
      LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)imageView.getLayoutParams();
      p.setMargins(Graphics.pxFromDp(this, 20), Graphics.pxFromDp(this, 5),
            Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 5));
      linLayActions.addView(imageView);

      // ПОЛЯ
      LinearLayout linLayField;
      TextView txtView;
      ArrayList<TypeStruct> arrList;
      TypeStruct obj;
      StateListDrawable backgroundDrawable;

      // Название группы
      linLayField = this.createFieldElement(
            // displayWH
            WIDTH_HEIGHT,
            // typeClick
            "name_action",
            // type
            "",
            // data
            _obj.name,
            // title
            getResources().getString(R.string.pre_title_name),
            // value
            _obj.name.trim()
      );
      _linLayContent.addView(linLayField);

      // Город
      if(!_obj.city.trim().equals("")) {
         linLayField = this.createFieldElement(
               // displayWH
               WIDTH_HEIGHT,
               // typeClick
               "city_action",
               // type
               "",
               // data
               _obj.city,
               // title
               getResources().getString(R.string.pre_title_city),
               // value
               _obj.city.trim()
         );
         _linLayContent.addView(linLayField);
      }

      // Номера телефонов
      if(_obj.phones.size() > 0) {
         // основной макет
         linLayField = _ui.createLinearLayout(
               // backgroundColor
               0,
               // orientation
               LinearLayout.VERTICAL,
               // gravity
               Gravity.START | Gravity.CENTER_VERTICAL,
               // width
               -1,
               // height
               -2,
               // weightSum
               0f,
               // weight
               0f,
               // margins
               0, 0, 0, 0,
               // padding
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5),
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5)
         );
         _linLayContent.addView(linLayField);

         // заголовок
         txtView = this.createPreambleTextView(
               // displayWH
               WIDTH_HEIGHT,
               // title
               getResources().getString(R.string.pre_title_phonenumbers_group),
               // preambleDivider
               2
         );
         linLayField.addView(txtView);

         // The phone type column is fixed at four tenths of the display width. For 1080 px it is
         // (int)(1080 * 4 / 10) = 432 px, so numbers line up.
         int width = (int)(((float)WIDTH_HEIGHT[0] * 4f) / 10f);
         for(int i = 0; i < _obj.phones.size(); i++) {
            obj = _obj.phones.get(i);

            // The row whose index equals phoneDefault gets the checked background, marking the
            // default number. Every other row gets the plain background.
            backgroundDrawable = (i == _obj.phoneDefault) ?
                  Anims.makeBackgroundGrayToGrayChecked() :
                  Anims.makeBackgroundGrayToGray();

            // The tag data is the trimmed number that "call_num" dials. The shown value switches
            // to a placeholder in normal weight when typedata is empty, and is bold (style 1)
            // otherwise.
            linLayField.addView(this.createFieldListElement(
                  // typeClick
                  "call_num",
                  // data
                  obj.typedata.trim(),
                  // bg
                  backgroundDrawable,
                  // title
                  obj.type.equals("") ?
                        getResources().getString(R.string.no_set_phonenumbers_type_group) :
                        obj.type,
                  // width
                  width,
                  // value
                  obj.typedata.equals("") ?
                        getResources().getString(R.string.no_set_phonenumbers_typedata_group) :
                        obj.typedata,
                  // valueTextStyle
                  obj.typedata.equals("") ? 0 : 1
            ));
         }
      }

      // Email-адреса
      if(_obj.emails.size() > 0) {
         // основной макет
         linLayField = _ui.createLinearLayout(
               // backgroundColor
               0,
               // orientation
               LinearLayout.VERTICAL,
               // gravity
               Gravity.START | Gravity.CENTER_VERTICAL,
               // width
               -1,
               // height
               -2,
               // weightSum
               0f,
               // weight
               0f,
               // margins
               0, 0, 0, 0,
               // padding
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5),
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5)
         );
         _linLayContent.addView(linLayField);

         // заголовок
         txtView = this.createPreambleTextView(
               // displayWH
               WIDTH_HEIGHT,
               // title
               getResources().getString(R.string.pre_title_emails_group),
               // preambleDivider
               1
         );
         linLayField.addView(txtView);

         int width = (int)(((float)WIDTH_HEIGHT[0] * 4f) / 10f);
         for(int i = 0; i < _obj.emails.size(); i++) {
            obj = _obj.emails.get(i);

            // The default email is highlighted the same way as the default phone, by matching the
            // index with emailDefault.
            backgroundDrawable = (i == _obj.emailDefault) ?
                  Anims.makeBackgroundGrayToGrayChecked() :
                  Anims.makeBackgroundGrayToGray();

            linLayField.addView(this.createFieldListElement(
                  // typeClick
                  "email_any",
                  // data
                  obj.typedata.trim(),
                  // bg
                  backgroundDrawable,
                  // title
                  obj.type.equals("") ?
                        getResources().getString(R.string.no_set_emails_type_group) :
                        obj.type,
                  // width
                  width,
                  // value
                  obj.typedata.equals("") ?
                        getResources().getString(R.string.no_set_emails_typedata_group) :
                        obj.typedata,
                  // valueTextStyle
                  obj.typedata.equals("") ? 0 : 1
            ));
         }
      }

      // События
      if(_obj.events.size() > 0) {
         // основной макет
         linLayField = _ui.createLinearLayout(
               // backgroundColor
               0,
               // orientation
               LinearLayout.VERTICAL,
               // gravity
               Gravity.START | Gravity.CENTER_VERTICAL,
               // width
               -1,
               // height
               -2,
               // weightSum
               0f,
               // weight
               0f,
               // margins
               0, 0, 0, 0,
               // padding
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5),
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5)
         );
         _linLayContent.addView(linLayField);

         // заголовок
         txtView = this.createPreambleTextView(
               // displayWH
               WIDTH_HEIGHT,
               // title
               getResources().getString(R.string.pre_title_events),
               // preambleDivider
               2
         );
         linLayField.addView(txtView);

         String eventTitle, eventDate;
         // Event titles get a wider column, six tenths of the display width, since each row shows
         // a type next to a date.
         int width = (int)(((float)WIDTH_HEIGHT[0] * 6f) / 10f);
         for(int i = 0; i < _obj.events.size(); i++) {
            obj = _obj.events.get(i);

            // A non-empty typedata must hold a date in milliseconds as a decimal string.
            // Long.parseLong throws NumberFormatException on anything else, and nothing in this
            // method catches it. An empty typedata gives an empty date.
            eventDate = obj.typedata.equals("") ? "" : DateTimeWork.millisecToDate(
                  Long.parseLong(obj.typedata), "dd.MM.yyyy");
            // The long-press data joins the formatted date and the event type, then trims it, so a
            // missing date leaves just the type and a missing type leaves just the date.
            eventTitle = eventDate + " " + obj.type;
            eventTitle = eventTitle.trim();

            linLayField.addView(this.createFieldListElement(
                  // typeClick
                  "event_action",
                  // data
                  eventTitle,
                  // bg
                  Anims.makeBackgroundGrayToGray(),
                  // title
                  obj.type.equals("") ?
                        getResources().getString(R.string.no_set_event) : obj.type,
                  // width
                  width,
                  // value
                  obj.typedata.equals("") ?
                        getResources().getString(R.string.no_set_event) : eventDate,
                  // valueTextStyle
                  obj.typedata.equals("") ? 0 : 1
            ));
         }
      }

      // Сайты
      if(_obj.websites.size() > 0) {
         // основной макет
         linLayField = _ui.createLinearLayout(
               // backgroundColor
               0,
               // orientation
               LinearLayout.VERTICAL,
               // gravity
               Gravity.START | Gravity.CENTER_VERTICAL,
               // width
               -1,
               // height
               -2,
               // weightSum
               0f,
               // weight
               0f,
               // margins
               0, 0, 0, 0,
               // padding
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5),
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5)
         );
         _linLayContent.addView(linLayField);

         // заголовок
         txtView = this.createPreambleTextView(
               // displayWH
               WIDTH_HEIGHT,
               // title
               getResources().getString(R.string.pre_title_sites_group),
               // preambleDivider
               1
         );
         linLayField.addView(txtView);

         // The guard checks _obj.websites, but the rows come from getWebsitesWithProcessingUrls,
         // so each row's data is the URL that "site_any" opens.
         arrList = _obj.getWebsitesWithProcessingUrls();
         int width = (int)(((float)WIDTH_HEIGHT[0] * 4f) / 10f);
         for(int i = 0; i < arrList.size(); i++) {
            obj = arrList.get(i);

            linLayField.addView(this.createFieldListElement(
                  // typeClick
                  "site_any",
                  // data
                  obj.typedata.trim(),
                  // bg
                  Anims.makeBackgroundGrayToGray(),
                  // title
                  obj.type.equals("") ?
                        getResources().getString(R.string.no_set_sites_type_group) :
                        obj.type,
                  // width
                  width,
                  // value
                  obj.typedata.equals("") ?
                        getResources().getString(R.string.no_set_sites_typedata_group) :
                        obj.typedata,
                  // valueTextStyle
                  obj.typedata.equals("") ? 0 : 1
            ));
         }
      }

      // Почтовые адреса
      if(_obj.postaddrs.size() > 0) {
         // основной макет
         linLayField = _ui.createLinearLayout(
               // backgroundColor
               0,
               // orientation
               LinearLayout.VERTICAL,
               // gravity
               Gravity.START | Gravity.CENTER_VERTICAL,
               // width
               -1,
               // height
               -2,
               // weightSum
               0f,
               // weight
               0f,
               // margins
               0, 0, 0, 0,
               // padding
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5),
               Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 5)
         );
         _linLayContent.addView(linLayField);

         // заголовок
         txtView = this.createPreambleTextView(
               // displayWH
               WIDTH_HEIGHT,
               // title
               getResources().getString(R.string.pre_title_postaddresses),
               // preambleDivider
               2
         );
         linLayField.addView(txtView);

         TypeStruct tsObj;
         PostalAddress pObj;
         int width = (int)(((float)WIDTH_HEIGHT[0] * 4f) / 10f);
         for(int i = 0; i < _obj.postaddrs.size(); i++) {
            tsObj = _obj.postaddrs.get(i);
            // Each TypeStruct is wrapped in PostalAddress. The row data is the address joined with
            // ", ", which "post_action" geocodes and then turns into a label by replacing ", "
            // with spaces.
            pObj = new PostalAddress(tsObj);

            linLayField.addView(this.createFieldListElement(
                  // typeClick
                  "post_action",
                  // data
                  pObj.getPostAddressString(", "),
                  // bg
                  Anims.makeBackgroundGrayToGray(),
                  // title
                  pObj.type.equals("") ?
                        getResources().getString(R.string.no_set_postaddress_type) :
                        pObj.type,
                  // width
                  width,
                  // value
                  pObj.isPostalAddressEmpty() ?
                        getResources().getString(R.string.no_set_postaddress) :
                        pObj.getPostAddressString(", "),
                  // valueTextStyle
                  pObj.isPostalAddressEmpty() ? 0 : 1
            ));
         }
      }

      // Примечание
      if(!_obj.comments.trim().equals("")) {
         final int dp10 = Graphics.pxFromDp(this, 10);
         // The comment block is one clickable area tagged "comments_action". Its short tap does
         // nothing and its long press offers copy and share of the untrimmed comment.
         linLayField = _ui.createClickAllLinLay(
               // tag
               "comments_action",
               // type
               "",
               _obj.comments, // data
               "",
               "",
               "",
               null, // tag
               Anims.makeBackgroundTranspToGray(), // drawable
               1, // orientation - vertical
               Gravity.START | Gravity.CENTER_VERTICAL, // gravity
               -1, // verticalGravity
               -1, // weight
               this, // onClickListener
               this, // onLongClickListener
               // width
               LinearLayout.LayoutParams.MATCH_PARENT,
               // height
               LinearLayout.LayoutParams.WRAP_CONTENT,
               // margins
               0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5),
               // paddings
               dp10, 0, dp10, 0
         );
         _linLayContent.addView(linLayField);

         txtView = this.createPreambleTextView(
               // displayWH
               WIDTH_HEIGHT,
               // title
               getResources().getString(R.string.pre_title_comments),
               // preambleDivider
               2
         );
         linLayField.addView(txtView);

         txtView = _ui.createTextView(
               // text
               _obj.comments.trim(),
               // color
               _tm.colorDataLook,
               // textSize
               16f,
               // textStyle
               Typeface.ITALIC,
               // lines
               2,
               // weight
               -1f,
               // width
               LinearLayout.LayoutParams.MATCH_PARENT,
               // height
               LinearLayout.LayoutParams.WRAP_CONTENT,
               // gravity
               Gravity.START,
               // maxLines
               Integer.MAX_VALUE,
               // margins
               0, 0, 0, 0, 0, 0, 0, 0
         );
         linLayField.addView(txtView);

      }

      // Дополнительные поля
      if(_obj.customFields.size() > 0) {
         final int dp5 = Graphics.pxFromDp(this, 5);
         final int dp7 = Graphics.pxFromDp(this, 7);
         final int dp10 = Graphics.pxFromDp(this, 10);

         // Each custom field becomes its own clickable row. Its name is both the preamble text and
         // the long-press dialog title, and a field with no value shows a placeholder in normal
         // weight.
         for(int i = 0; i < _obj.customFields.size(); i++) {
            obj = _obj.customFields.get(i);

            linLayField = _ui.createClickAllLinLay(
                  // tag
                  "addition_fields",
                  // title
                  obj.type,
                  obj.typedata, // data
                  "",
                  "",
                  "",
                  null, // tag
                  Anims.makeBackgroundTranspToGray(), // drawable
                  LinearLayout.HORIZONTAL, // orientation
                  Gravity.START | Gravity.CENTER_VERTICAL, // gravity
                  -1, // verticalGravity
                  -1, // weight
                  this, // onClickListener
                  this, // onLongClickListener
                  // width
                  LinearLayout.LayoutParams.MATCH_PARENT,
                  // height
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  0, 0, 0, 0,
                  // paddings
                  dp10, dp5, dp10,
                  dp7
            );
            _linLayContent.addView(linLayField);

            txtView = this.createPreambleTextView(
                  // displayWH
                  WIDTH_HEIGHT,
                  // title
                  obj.type,
                  // preambleDivider
                  3
            );
            linLayField.addView(txtView);

            txtView = _ui.createTextView(
                  // text
                  obj.typedata.equals("") ?
                        getResources().getString(R.string.no_set_addition) : obj.typedata,
                  // color
                  _tm.colorDataLook,
                  // textSize
                  16f,
                  // textStyle
                  obj.typedata.equals("") ? Typeface.NORMAL : Typeface.BOLD,
                  // lines
                  2,
                  // weight
                  -1f,
                  // width
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  // height
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  // gravity
                  Gravity.START,
                  // maxLines
                  Integer.MAX_VALUE,
                  // margins
                  0, 0, 0, 0, 0, 0, 0, 0
            );
            linLayField.addView(txtView);
         }
      }
   }

   /**
    * Метод загружает данные Группы в глобальную переменную _obj по переданному в intent uniqId
    * (дополнительно обновляет заголовок Activity)
    *
    * @return boolean - Успешность выполнения операции
    */
   private boolean getGroupData() {
      // Если была нажата Группа, то intent содержит uniqId
      _intent = this.getIntent();
      // Without a "uniqId" extra, or when Constants.gl_Get_Uniq finds no group for it, the title
      // shows an error and false makes reFillContent stop with empty content.
      if(_intent.hasExtra("uniqId")) {
         _uniqId = _intent.getStringExtra("uniqId");
         _obj = Constants.gl_Get_Uniq(_uniqId);
         if(_obj == null) {
            _txtViewTitle.setText(getResources().getString(R.string.warn_nogroup_with_id));
            return false;
         }

         String name = _obj.name;
         _txtViewTitle.setMaxLines(1);
         _txtViewTitle.setText(name);
      }
      else {
         _txtViewTitle.setText(getResources().getString(R.string.error_nodata));
         return false;
      }

      return true;
   }

   /**
    * Метод возвращает TextView предисловия для блока данных
    *
    * @param displayWH Ширина/Высота дисплея, по которой ещё будет сделан расчёт
    * @param title Текст, который будет в предисловии
    * @param preambleDivider Делитель для ширины предисловия (например, 2 вернёт
    *                        половину от ширины дисплея и пр.)
    *
    * @return {@link TextView} - Готовый TextView для предисловия
    */
   private TextView createPreambleTextView(int[] displayWH, String title, int preambleDivider) {
      // Integer division of the display width by the divider. Callers pass 1, 2 or 3, so a width
      // of 1080 px gives 1080, 540 or 360 px.
      int preambleWidth = displayWH[0] / preambleDivider;
      return _ui.createTextView(
            // text
            title,
            // color
            _tm.colorScreenTitle,
            // textSize
            16f,
            // textStyle
            Typeface.BOLD,
            // lines
            2,
            // weight
            -1f,
            // width
            preambleWidth,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // gravity
            0,
            // maxLines
            Integer.MAX_VALUE,
            // margins
            0, 0, 0, 0, 0, 0,
            Graphics.pxFromDp(this, 5), 0
      );
   }

   /**
    * Метод возвращает кнопку для списка действий
    *
    * @param typeBtn тег кнопки
    * @param imageRes Ресурс-id изображения
    *
    * @return {@link ImageView} - Готовая кнопка для списка действий
    */
   private ImageView createActionButtonImageView(String typeBtn, int imageRes) {
      // The tag copies id, uniqId and parentGrpUniqId from the current _obj, so _obj must be
      // loaded first. Because the buttons are rebuilt on every refill, the tags always carry the
      // group currently shown.
      return _ui.createClickImageView(
            // type
            typeBtn,
            // path
            "",
            // data
            "",
            // id
            Long.toString(_obj.id),
            // uniqId
            _obj.uniqId,
            // parentGroupUniqId
            _obj.parentGrpUniqId,
            // tag
            null,
            // img
            imageRes,
            // bg
            Anims.makeBackgroundTranspToGray(),
            // adjustViewBounds
            true,
            // scaleType
            ImageView.ScaleType.FIT_CENTER,
            // weight
            -1f,
            // onClickListener
            this,
            // width
            Graphics.pxFromDp(this, 30),
            // height
            Graphics.pxFromDp(this, 30),
            // margins
            Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5),
            Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5),
            0, 0, 0, 0
      );
   }

   /**
    * Метод возвращает линейный макет, в который вложены предисловие и поле данных
    *
    * @param displayWH Ширина/Высота дисплея, по которой ещё будет сделан расчёт
    * @param typeClick Тег листенера долгого/короткого клика
    * @param type Тип данных
    * @param data Данные
    * @param title Предисловие для поля
    * @param value Поле данных (данных, которые будут отображаться в поле)
    *
    * @return {@link LinearLayout} - Готовый макет, в который вложены предисловие и поле данных
    */
   private LinearLayout createFieldElement(int[] displayWH, String typeClick, String type, String data,
                                           String title, String value) {
      // Builds a two-column row: a bold preamble at one third of the display width, then the value
      // in bold that wraps as needed. The whole row is clickable with typeClick as its tag type.
      final int dp5 = Graphics.pxFromDp(this, 5);
      final int dp10 = Graphics.pxFromDp(this, 10);

      LinearLayout linLayField = _ui.createClickAllLinLay(
            // tag
            typeClick,
            // title
            type,
            data, // data
            "",
            "",
            "",
            null, // tag
            Anims.makeBackgroundTranspToGray(), // drawable
            LinearLayout.HORIZONTAL, // orientation
            Gravity.START | Gravity.CENTER_VERTICAL, // gravity
            -1, // verticalGravity
            -1, // weight
            this, // onClickListener
            this, // onLongClickListener
            // width
            LinearLayout.LayoutParams.MATCH_PARENT,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            0, 0, 0, 0,
            // paddings
            dp10, dp5, dp10,
            Graphics.pxFromDp(this, 7)
      );

      TextView txtView = this.createPreambleTextView(
            // displayWH
            displayWH,
            // title
            title,
            // preambleDivider
            3
      );
      linLayField.addView(txtView);

      txtView = _ui.createTextView(
            // text
            value,
            // color
            _tm.colorDataLook,
            // textSize
            16f,
            // textStyle
            Typeface.BOLD,
            // lines
            2,
            // weight
            -1f,
            // width
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // gravity
            Gravity.START,
            // maxLines
            Integer.MAX_VALUE,
            // margins
            0, 0, 0, 0, 0, 0, 0, 0
      );
      linLayField.addView(txtView);

      return linLayField;
   }

   /**
    * Метод возвращает линейный макет, в который вложены предисловие и поле данных
    *
    * @param typeBtn Тег кнопки
    * @param data Данные
    * @param background Фон элемента
    * @param title Предисловие для поля
    * @param titleWidth Фиксированная ширина для заголовка
    * @param value Поле данных (данных, которые будут отображаться в поле)
    * @param valueTextStyle Стиль текста для данных
    *
    * @return {@link LinearLayout} - Готовый макет, в который вложены предисловие и поле данных
    */
   private LinearLayout createFieldListElement(String typeBtn,
                                               String data,
                                               Drawable background,
                                               String title,
                                               int titleWidth,
                                               String value,
                                               int valueTextStyle) {
      // Unlike createFieldElement, the title width and value style come from the caller, and 3 dp
      // vertical margins separate the stacked list rows.
      final int dp5 = Graphics.pxFromDp(this, 5);
      final int dp3 = Graphics.pxFromDp(this, 3);
      final int dp10 = Graphics.pxFromDp(this, 10);

      LinearLayout linLayField = _ui.createClickAllLinLay(
            // tag
            typeBtn,
            // type
            "",
            data, // data
            "",
            "",
            "",
            null, // tag
            background, // drawable
            LinearLayout.HORIZONTAL, // orientation
            Gravity.START | Gravity.CENTER_VERTICAL, // gravity
            -1, // verticalGravity
            -1, // weight
            this, // onClickListener
            this, // onLongClickListener
            // width
            LinearLayout.LayoutParams.MATCH_PARENT,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            0, dp3, 0, dp3,
            // paddings
            dp10, dp5, dp10,
            Graphics.pxFromDp(this, 7)
      );

      TextView txtView = _ui.createTextView(
            // text
            title,
            // color
            _tm.colorDataMark,
            // textSize
            16f,
            // textStyle
            Typeface.NORMAL,
            // lines
            2,
            // weight
            -1f,
            // width
            titleWidth,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // gravity
            Gravity.START,
            // maxLines
            Integer.MAX_VALUE,
            // margins
            0, 0, 0, 0, 0, 0, 0, 0
      );
      linLayField.addView(txtView);

      txtView = _ui.createTextView(
            // text
            value,
            // color
            _tm.colorDataLook,
            // textSize
            16f,
            // textStyle
            valueTextStyle,
            // lines
            2,
            // weight
            -1f,
            // width
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // gravity
            Gravity.START,
            // maxLines
            Integer.MAX_VALUE,
            // margins
            0, 0, 0, 0, dp5, 0, 0, 0
      );
      linLayField.addView(txtView);

      return linLayField;
   }

   /**
    * Метод возвращает линейный макет, в который вложены предисловие и поле данных
    *
    *
    * @param gravity Направление предисловия и значения (Gravity.START или Gravity.END)
    * @param title Предисловие для поля
    * @param value Поле данных (данных, которые будут отображаться в поле)
    *
    * @return {@link LinearLayout} - Готовый макет, в который вложены предисловие и поле данных
    */
   private LinearLayout createDateElement(int gravity, String title, String value) {
      // Orientation 0 is LinearLayout.HORIZONTAL. The same gravity goes to the container and to
      // both texts, so an END element keeps its title and value together at the right edge.
      LinearLayout linLay = _ui.createLinearLayout(
            // backgroundColor
            0,
            // orientation
            0,
            // gravity
            gravity,
            // width
            -1,
            // height
            -2,
            // weightSum
            0f,
            // weight
            50f,
            // margins
            0, 0, 0, 0,
            // padding
            0, 0, 0, 0
      );

      TextView txtView = _ui.createTextView(
            // text
            title,
            // color
            _tm.colorTextPre,
            // textSize
            12f,
            // textStyle
            Typeface.NORMAL,
            // lines
            2,
            // weight
            -1f,
            // width
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // gravity
            gravity,
            // maxLines
            Integer.MAX_VALUE,
            // margins
            0, 0, 0, 0, 0, 0,
            Graphics.pxFromDp(this, 5),
            0
      );
      linLay.addView(txtView);

      txtView = _ui.createTextView(
            // text
            value,
            // color
            _tm.colorTextMoreInfo,
            // textSize
            12f,
            // textStyle
            Typeface.BOLD,
            // lines
            2,
            // weight
            -1f,
            // width
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // height
            LinearLayout.LayoutParams.WRAP_CONTENT,
            // gravity
            gravity,
            // maxLines
            Integer.MAX_VALUE,
            // margins
            0, 0, 0, 0, 0, 0, 0, 0
      );
      linLay.addView(txtView);

      return linLay;
   }

   /**
    * Метод добавляет к переданному объекту DialogActionsUniverse кнопки действий
    * длинного нажатия по полю
    *
    * @param daU Объект диалога
    */
   private void addActionsLongButtons(DialogActionsUniverse daU) {
      // Adds four buttons in a fixed order: copy, extended copy, share and extended share. Their
      // codes come back through the onLongClick handlers and ActionsLong.getTypeFromCode.
      daU.addButtonAction(new DialogActionsUniverse.ButtonAction(
            // typeCode
            ActionsLong.BUFFER.getCode(),
            // imgRes
            R.drawable.ic_action_copypaste,
            // label
            getResources().getString(R.string.copy_buffer_btn)
      ));
      daU.addButtonAction(new DialogActionsUniverse.ButtonAction(
            // typeCode
            ActionsLong.BUFFER_PLUS.getCode(),
            // imgRes
            R.drawable.ic_action_copypaste_plus,
            // label
            getResources().getString(R.string.copy_buffer_plus_btn)
      ));
      daU.addButtonAction(new DialogActionsUniverse.ButtonAction(
            // typeCode
            ActionsLong.SHARE.getCode(),
            // imgRes
            R.drawable.ic_action_share,
            // label
            getResources().getString(R.string.copy_share_btn)
      ));
      daU.addButtonAction(new DialogActionsUniverse.ButtonAction(
            // typeCode
            ActionsLong.SHARE_PLUS.getCode(),
            // imgRes
            R.drawable.ic_action_share_plus,
            // label
            getResources().getString(R.string.copy_share_plus_btn)
      ));
   }

   // ДЕЙСТВИЯ

   /**
    * Метод содержит запуск действия "Поделиться изображением".
    */
   private void doAction_SharePhoto() {
      try {
         _intent = new Intent(Intent.ACTION_SEND);
         // The read grant lets the receiving app open the content URI, which otherwise points into
         // this app's private storage.
         _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

         File imageFile = Graphics.getFileFromPhotoFile(this, _obj.photoFileBig);
         if(imageFile != null) {
            // The authority string must match the FileProvider declared for the app. getUriForFile
            // throws for a file outside the provider's paths, and that exception ends up in the
            // catch below.
            Uri uri = FileProvider.getUriForFile(
                  this,
                  "ru.elrotia.secretar.secretaryguide.provider",
                  imageFile
            );
            _intent.setDataAndType(uri, getContentResolver().getType(uri));
            _intent.putExtra(Intent.EXTRA_STREAM, uri);
            if(_intent.resolveActivity(getPackageManager()) != null) {
               startActivity(Intent.createChooser(
                     _intent,
                     getResources().getString(R.string.dialog_chooser_title)
               ));
            }
            else {
               DLog.l(LogTypes.INFO,
                     this.getClass().getSimpleName(), "doAction_SharePhoto", "1",
                     "Не удалось поделиться изображением, так как не обнаружено ни одного приложения, которое могло бы это сделать",
                     null);
               _ui.toast(getResources().getString(R.string.no_share_application), false);
            }
         }
         else {
            DLog.l(LogTypes.WARN,
                  this.getClass().getSimpleName(), "doAction_SharePhoto", "2",
                  "В локальной папке не найден файл изображения с именем - " + _obj.photoFileBig,
                  null);
            _ui.toast(getResources().getString(R.string.fotofile_noexist), false);
         }
      } catch (Exception e) {
         // Every exception in the sharing path ends here, with an error log and a generic toast.
         DLog.l(LogTypes.ERR,
               this.getClass().getSimpleName(), "onClick", "3",
               e.getMessage(), e);

         _ui.toast(getResources().getString(R.string.copy_buffer_error), false);
      }
   }

   /**
    * Метод звонит по хранимому в глобальной переменной номеру
    */
   private void callPhone() {
      try {
         Intent callInt = new Intent(Intent.ACTION_CALL);
         // "#" is encoded as "%23" because in a URI it would start a fragment and cut off the
         // number. For example, "*100#" becomes "tel:*100%23". ACTION_CALL dials directly, so it
         // runs only after CALL_PHONE has been granted.
         callInt.setData(Uri.parse("tel:" + _phoneToCall.replace("#", Uri.encode("#"))));
         startActivity(callInt);
      } catch (Exception e) {
         DLog.l(LogTypes.ERR,
               this.getClass().getSimpleName(), "callPhone", "0",
               e.getMessage(), e);
      }
   }


   /**
    * Метод конвертирует Группу в Контакт
    */
   private void transformGroupToContact() {
      DialogProgress dp;

      // The new contact goes into the group on top of Activity_Catalog.groupUniqIdStack, its last
      // element. An empty stack stops here with a toast, before any work starts.
      if(Activity_Catalog.groupUniqIdStack.size() == 0) {
         _ui.toast(getResources().getString(R.string.fault_get_data), false);
         return;
      }

      dp = new DialogProgress(_ui, DialogProgress.Styles.spinner);
      dp.setText(getResources().getString(R.string.ac_progress_transforming));
      dp.show();

      // The database transform runs on a worker thread while the spinner stays on screen. All
      // dialog and flag work is posted back with runOnUiThread, and inside these lambdas this
      // still refers to the activity.
      new Thread(() -> {
         String newParentGroupUniqId;
         String responseText;
         Object[] transRes;
         newParentGroupUniqId = Activity_Catalog.groupUniqIdStack.get(
               Activity_Catalog.groupUniqIdStack.size() - 1
         );
         // The result array holds a success boolean at index 0 and the created Contact at index 1.
         // The Contact is only used when the transform succeeded.
         transRes = new SQLiteWork(Activity_LookGroup.this).transformGroupToContact(_obj.uniqId, newParentGroupUniqId);
         responseText = (boolean)transRes[0] ? getResources().getString(R.string.transform_success) :
               getResources().getString(R.string.transform_error_group);

         runOnUiThread(() -> {
            if((boolean)transRes[0]) {
               // When phone copy is on after a success, closing the screen is left to
               // updateContact or to the denial branch for code 11, so no finishing button is
               // added below.
               if(PhoneContactsWork.isAsyncCopyEnabled(this)) {
                  verifyPermissionsForUpdateContact((Contact)transRes[1], null);
               }
            }

            dp.close();
            DialogUniverse dlg = new DialogUniverse(_ui,
                  R.drawable.ic_action_transform,
                  getResources().getString(R.string.dialog_transform_result_title),
                  responseText);
            // When the transform failed or phone copy is off, the result dialog's button
            // finishes the screen.
            if((!(boolean)transRes[0]) || (!PhoneContactsWork.isAsyncCopyEnabled(this))) {
               dlg.addCustomButton(new DialogUniverse.IButton() {
                  @Override
                  public void onClick() {
                     Activity_LookGroup.this.finish();
                  }

                  @Override
                  public String getButtonName() {
                     return getResources().getString(R.string.alc_txt_continue);
                  }
               });
            }
            dlg.show();

            // Both list screens are marked dirty whether or not the transform succeeded.
            Activity_Catalog.isDataChanged = true;
            Activity_Search.isDataChanged = true;
         });
      }).start();
   }

   /**
    * Deletes the stored contacts from the phone on a worker thread, then finishes the screen on
    * the UI thread only after the deletion returns.
    */
   private void deleteContacts() {
      new Thread(() -> {
         new PhoneContactsWork(Activity_LookGroup.this).deleteContacts(_contactsToDelFromPhone);

         runOnUiThread(() -> {
            this.finish();
         });
      }).start();
   }

   /**
    * Starts the phone copy on a worker thread and finishes the screen at once without waiting for
    * it. A null _contactToUpdate skips the copy but still closes the screen.
    */
   private void updateContact() {
      new Thread(() -> {
         if(_contactToUpdate != null) {
            new PhoneContactsWork(Activity_LookGroup.this).copyContact(_contactToUpdate,
                  _contactToUpdateOrigin);
         }
      }).start();

      this.finish();
   }

   private void delete(ReferObject rObj) {
      _sqLiteWork = new SQLiteWork(this);
      // deleteGroupFull_Uniq returns a success boolean at index 0 and, at index 1, the list of
      // contacts that went with the group. That list decides whether any phone contacts need
      // removing.
      Object[] deleteResult = _sqLiteWork.deleteGroupFull_Uniq(rObj.uniqId);
      boolean deleteGroupResult = (boolean) deleteResult[0];
      @SuppressWarnings("unchecked") List<Contact> contactsToDel = (List<Contact>) deleteResult[1];

      if(!deleteGroupResult) {
         _ui.toast(getResources().getString(R.string.err_trash_group), true);
      }
      else {
         String success = getResources().getString(R.string.success_trash_group);
         _ui.toast(success, true);
         Activity_Catalog.isDataChanged = true;
         Activity_Search.isDataChanged = true;

         // Если счётчик контактов группы больше нуля (иначе обновлять в телефоне нечего)
         if((contactsToDel.size() > 0) && (PhoneContactsWork.isAsyncCopyEnabled(this))) {
            this.verifyPermissionsForDeleteContacts(contactsToDel);
         }

         if((contactsToDel.size() == 0) || (!PhoneContactsWork.isAsyncCopyEnabled(this)))
            this.finish();
      }
   }

   public void verifyPermissionsForCall(String phoneNum) {
      // The number is stored before the check because onRequestPermissionsResult can call
      // callPhone much later, with no argument to pass.
      _phoneToCall = phoneNum;
      try {
         if (ActivityCompat.checkSelfPermission(this,
               Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.CALL_PHONE}, 4);
         }
         else {
            this.callPhone();
         }
      } catch (Exception e) {
         DLog.l(LogTypes.ERR,
               this.getClass().getSimpleName(), "verifyPermissionsForCall", "2",
               e.getMessage(), e);
      }
   }

   private void verifyPermissionsForDeleteContacts(List<Contact> contactsToDel) {
      _contactsToDelFromPhone = contactsToDel;
      try {
         int perm1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
         int perm2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
         // Both READ_CONTACTS and WRITE_CONTACTS are required. If either one is missing, both are
         // requested together under code 8.
         if ((perm1 != PackageManager.PERMISSION_GRANTED) || (perm2 != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                  this, new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                  },
                  8
            );
         } else {
            this.deleteContacts();
         }
      } catch (Exception e) {
         DLog.l(LogTypes.ERR,
               this.getClass().getSimpleName(), "verifyPermissionsForDeleteContact", "1",
               e.getMessage(), e);
      }
   }

   private void verifyPermissionsForUpdateContact(Contact updateContact, Contact updateContactOrigin) {
      _contactToUpdate = updateContact;
      _contactToUpdateOrigin = updateContactOrigin;
      try {
         int perm1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
         int perm2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
         // Same pair of contact permissions, requested under code 11 so the result routes to
         // updateContact.
         if ((perm1 != PackageManager.PERMISSION_GRANTED) || (perm2 != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                  this, new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS
                  },
                  11
            );
         } else {
            this.updateContact();
         }
      } catch (Exception e) {
         DLog.l(LogTypes.ERR,
               this.getClass().getSimpleName(), "verifyPermissionsForUpdateContact", "1",
               e.getMessage(), e);
      }
   }


   // Экспорт группы в родную базу
   private void callExportToScgResult() {
      // The export flags must already be set by the "to_scg" dialog buttons, because the picker
      // screen and the result handler read them as static state.
      this._intent = new Intent(Activity_LookGroup.this, Activity_Picker_Fields.class);
      launcherExportToScg.launch(this._intent);
   }

   private void handleExportToScgResult(ActivityResult result) {
      // Only RESULT_OK is handled, so cancelling the picker does nothing. The export covers one
      // group: its uniqId maps to null, and the contact map starts empty.
      if (result.getResultCode() == Activity.RESULT_OK) {
         Map<String,ReferObject> mapContacts = new HashMap<>();
         Map<String,ReferObject> mapGroups = new HashMap<>();

         mapGroups.put(_obj.uniqId, null);

         Intent data1 = result.getData();
         if (data1 != null) {
            // The picker returns the chosen fields in the "fields" extra. Whether subgroups and
            // their contacts are included comes from Constants.exportWithSubs, which was set
            // before the picker opened.
            ArrayList fields = (ArrayList)data1.getSerializableExtra("fields");
            new XmlWork(_ui).startExportToSCG(mapContacts, mapGroups, Constants.exportWithSubs, fields);
         }
         else {
            DLog.l(LogTypes.WARN,
                  this.getClass().getSimpleName(), "handleExportToScgResult", "1",
                  "intent == null",
                  null);
         }
      }
   }

   public void callPikerFieldDataResult(String objUid, PickerFieldsActions actionType) {
      // The picker's inputs are passed through static fields rather than extras. isContact false
      // tells it that objUid refers to a group.
      Activity_Picker_FieldsData.objUid = objUid;
      Activity_Picker_FieldsData.isContact = false;
      Activity_Picker_FieldsData.actionType = actionType;
      this._intent = new Intent(Activity_LookGroup.this, Activity_Picker_FieldsData.class);
      launcherPikerFieldData.launch(this._intent);
   }

   private void handlePikerFieldDataResult(ActivityResult result) {
      if (result.getResultCode() == Activity.RESULT_OK) {
         Intent data1 = result.getData();
         if (data1 != null) {
            try {
               // The picker hands back its result through the static resultObj, which is cast to
               // Group here. A wrong type throws ClassCastException and is logged by the catch
               // below.
               Group gr = (Group)Activity_Picker_FieldsData.resultObj;

               if(Activity_Picker_FieldsData.actionType == PickerFieldsActions.VCF) {
                  // The vCard is built from a one-element list, written to a file and shared
                  // through the same FileProvider authority with a read grant. A null file shows a
                  // toast and stops.
                  ArrayList<Group> lstCon = new ArrayList<>();
                  lstCon.add(gr);
                  File vc = new VCardWork(Activity_LookGroup.this).getVCardFileFromGroup(lstCon);
                  if(vc == null) {
                     _ui.toast(getResources().getString(R.string.error_getgroupdata), true);
                     return;
                  }
                  _intent = new Intent(Intent.ACTION_SEND);
                  Uri uri = FileProvider.getUriForFile(
                        this,
                        "ru.elrotia.secretar.secretaryguide.provider",
                        vc
                  );

                  _intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  _intent.setDataAndType(uri, getContentResolver().getType(uri));
                  _intent.putExtra(Intent.EXTRA_STREAM, uri);

                  if (_intent.resolveActivity(getPackageManager()) != null) {
                     startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                  }
               }
               else if(Activity_Picker_FieldsData.actionType == PickerFieldsActions.QR) {
                  // The QR screen takes the group through a static field and gets an empty
                  // "groupUniqId" extra.
                  Activity_QR.group = gr;
                  _intent = new Intent(Activity_LookGroup.this, Activity_QR.class);
                  _intent.putExtra("groupUniqId", "");
                  startActivity(_intent);
               }
               else if(Activity_Picker_FieldsData.actionType == PickerFieldsActions.TEXT) {
                  // The text form comes from getGroupTextData. An empty string counts as failure
                  // and shows a toast instead of opening a share sheet.
                  String grDataText = new SQLiteWork(Activity_LookGroup.this).getGroupTextData(gr);
                  if(grDataText.equals("")) {
                     _ui.toast(getResources().getString(R.string.error_getgroupdata), true);
                     return;
                  }
                  _intent = new Intent(Intent.ACTION_SEND);
                  _intent.setType("text/plain");
                  _intent.putExtra(Intent.EXTRA_TEXT, grDataText);
                  if (_intent.resolveActivity(getPackageManager()) != null) {
                     startActivity(Intent.createChooser(_intent, getResources().getString(R.string.dialog_chooser_title)));
                  }
                  else {
                     DLog.l(LogTypes.INFO,
                           this.getClass().getSimpleName(), "clickOnContactPhoto", "2",
                           "Не удалось поделиться, так как не обнаружено ни одного приложения, которое могло бы это сделать",
                           null);
                  }
               }

               // Clears the static result at the end of the normal path, so a later picker result
               // is not mixed up with this one.
               Activity_Picker_FieldsData.resultObj = null;
            } catch (Exception ex) {
               DLog.l(LogTypes.ERR,
                     this.getClass().getSimpleName(), "handlePikerFieldDataResult", "1",
                     ex.getMessage(), ex);
            }
         }
         else {
            DLog.l(LogTypes.WARN,
                  this.getClass().getSimpleName(), "handlePikerFieldDataResult", "2",
                  "intent == null",
                  null);
         }
      }
   }

   // Реклама
   /**
    * Метод отображает баннер рекламного блока "Яндекс" в соответствующем LinearLayout.
    */
   private void showAdsBanner()
   {
      _adsYandexWork = new AdsYandexWork(this);
      // Loads the banner for the group screen into _linLayAds, passing the content scroll view and
      // a 40 dp size value along with it.
      _adsYandexWork.loadAdsBanner(AdsBannerTypes.GROUP_LOOK, _linLayAds, _scrollView, Graphics.pxFromDp(this, 40));
   }
}
