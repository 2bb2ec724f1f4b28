/*
 * Builds the contents of the catalog screen's side navigation drawer and handles taps on its
 * entries. reFill clears the NavigationView and builds a scroll view holding a header icon,
 * section titles and menu rows. Each row comes from createMenuButton, which gives it a ReferObject
 * carrying an action key and registers this object as its click listener. onClick reads that key
 * back from the tapped view's tag and switches on it: some keys close the drawer and start another
 * activity after a short delay, others show a confirmation dialog whose buttons call into
 * Activity_Catalog or helper classes, and link keys go through openUrl. The about dialog built by
 * createAboutContent has clickable texts that route back through the same onClick with their own
 * keys.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_CallLog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Duplicates;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Events;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Favorites;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Settings;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Duplicates;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.help_classes.XmlWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class ViewFormNavigation implements View.OnClickListener {

    /**
     * Scratch slot, not per-row state: createMenuButton overwrites it for every row it builds, and
     * onClick overwrites it again with the tapped view's tag, so it only holds whichever object
     * was set last.
     */
    private ReferObject _rObj;
    /**
     * Typed as Activity_Catalog because onClick calls methods only that activity has, such as
     * callContentActivityScgForResult and the contacts permission checks.
     */
    private Activity_Catalog _activity;
    private UIElementWorker _ui;
    /**
     * Theme taken from Constants.tw when this object is constructed; every view built by reFill
     * and the helper methods takes its colors from this instance.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    /**
     * One Intent field shared by every activity start in onClick, in the timer tasks and in
     * openUrl; each use assigns a fresh Intent before starting it.
     */
    private Intent _intent;
    private DialogInfo _dialogInfo;
    private DrawerLayout _drawerLayout;
    private NavigationView _navigationView;

    /**
     * Takes the drawer and navigation view from the caller and gets the activity from the UI
     * helper; the cast throws ClassCastException if that helper was created for any activity other
     * than Activity_Catalog.
     */
    public ViewFormNavigation(UIElementWorker ui, DrawerLayout drawerLayout, NavigationView navigationView)
    {
        _ui = ui;
        _activity = (Activity_Catalog) _ui.getActivity();
        _drawerLayout = drawerLayout;
        _navigationView = navigationView;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored. A tag of any type other than ReferObject would make the
        // cast on the next line throw.
        if( v.getTag() == null ) return;
        _rObj = (ReferObject) v.getTag();
        // The switch is on the action key string set when the row or link was built; a key with no
        // matching case does nothing.
        switch ( _rObj.typeBtn ) {
            case "menu_about":
                String titleDialog        = _activity.getResources().getString(R.string.vfn_about);
                LinearLayout infoLinLayout = createAboutContent();
                _dialogInfo = new DialogInfo(_ui, titleDialog, infoLinLayout, -1);
                _dialogInfo.show();
                break;
            case "menu_settings":
                // The drawer close is requested with animation, and the settings activity is only
                // started 250 ms later from a Timer, so the new screen does not appear at the same
                // moment the close begins.
                _drawerLayout.closeDrawer(GravityCompat.START, true);
                final Timer timer1 = new Timer();
                timer1.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer cancels itself inside its only task so its background thread
                        // ends after this single run; without it the thread would stay alive.
                        timer1.cancel();
                        _intent = new Intent(_activity, Activity_Settings.class);
                        _activity.startActivity(_intent);
                    }
                }, 250);
                break;
            case "menu_dialer":
                // The dialer lives in the drawer on the end side, so this entry swaps the start
                // drawer for the end drawer rather than starting an activity.
                _drawerLayout.closeDrawer(GravityCompat.START);
                _drawerLayout.openDrawer(GravityCompat.END);
                break;
            // Offers two ways to handle duplicates: one button opens Activity_Duplicates for
            // manual handling, the other runs Duplicates.deleteAllDuplicatesInApp straight away
            // with no extra confirmation.
            case "menu_duplicates_del": {
                _drawerLayout.closeDrawer(GravityCompat.START);

                DialogUniverse dialogUni = new DialogUniverse(_ui, R.drawable.ic_duplicates_del,
                        _activity.getResources().getString(R.string.vfn_duplicates_del_title),
                        _activity.getResources().getString(R.string.vfn_duplicates_del_content));
                dialogUni.addCustomButton(new DialogUniverse.IButton() {
                    @Override
                    public void onClick() {
                        _intent = new Intent(_activity, Activity_Duplicates.class);
                        _activity.startActivity(_intent);
                    }

                    @Override
                    public String getButtonName() {
                        return _activity.getResources().getString(R.string.vfn_btn_duplicates_del_hand);
                    }
                });
                dialogUni.addCustomButton(new DialogUniverse.IButton() {
                    @Override
                    public void onClick() {
                        new Duplicates(_ui).deleteAllDuplicatesInApp();
                    }

                    @Override
                    public String getButtonName() {
                        return _activity.getResources().getString(R.string.vfn_btn_duplicates_del);
                    }
                });
                dialogUni.show();
                break;
            }
            // Only asks for confirmation here; the yes button hands control to the activity's
            // callContentActivityScgForResult, and the activity handles the result.
            case "menu_import_from_scg": {
                _drawerLayout.closeDrawer(GravityCompat.START);

                    DialogUniverse dialogUni = new DialogUniverse(_ui, R.drawable.ic_action_export_toscg,
                            _activity.getResources().getString(R.string.ac_dialog_importfromscg_title),
                            _activity.getResources().getString(R.string.ac_dialog_importfromscg_content));
                    dialogUni.addCustomButton(new DialogUniverse.IButton() {
                        @Override
                        public void onClick() {
                            _activity.callContentActivityScgForResult();
                        }

                        @Override
                        public String getButtonName() {
                            return _activity.getResources().getString(R.string.yes);
                        }
                    });
                    dialogUni.show();
                break;
            }
            // The drawer is closed before the emptiness check, so it closes even when only a toast
            // follows.
            case "menu_export_catalog_to_scg":
                _drawerLayout.closeDrawer(GravityCompat.START);
                // Export is refused only when both Constants.gl and Constants.cl are empty. For
                // example, sizes 0 and 0 give the toast and no dialog, while sizes 0 and 3 go on
                // to the dialog.
                if ((Constants.gl.size() == 0) && (Constants.cl.size() == 0)) {
                    _ui.toast(_activity.getResources().getString(R.string.ac_catalog_empty_to_export), true);
                    // Returning here has the same effect as breaking, since nothing follows the
                    // switch.
                    return;
                }else{

                    DialogUniverse dialogUni = new DialogUniverse(_ui, R.drawable.ic_action_export_toscg,
                            _activity.getResources().getString(R.string.ac_dialog_exportcatalogtoscg_title),
                            _activity.getResources().getString(R.string.ac_dialog_exportcatalogtoscg_content));
                    dialogUni.addCustomButton(new DialogUniverse.IButton() {
                        @Override
                        public void onClick() {
                            // The yes button starts XmlWork.startExportToSCG_All with a new
                            // XmlWork bound to the same UI helper.
                            XmlWork xw = new XmlWork(_ui);
                            xw.startExportToSCG_All();
                        }

                        @Override
                        public String getButtonName() {
                            return _activity.getResources().getString(R.string.yes);
                        }
                    });
                    dialogUni.show();
                }
                break;
            // The import button only asks the activity to verify the read-contacts permission; the
            // copying itself is left to Activity_Catalog once that check is done.
            case "menu_copycontacts_from_tel": {
                _drawerLayout.closeDrawer(GravityCompat.START);
                    DialogUniverse dialogUni = new DialogUniverse(_ui, R.drawable.ic_copy_contacts_from_tel,
                            _activity.getResources().getString(R.string.dialog_import_contacts_title),
                            _activity.getResources().getString(R.string.dialog_import_contacts_content));
                    dialogUni.addCustomButton(new DialogUniverse.IButton() {
                    @Override
                    public void onClick() {
                        _activity.verifyPermissionsForReadContacts();
                    }

                    @Override
                    public String getButtonName() {
                        return _activity.getResources().getString(R.string.btn_import);
                    }
                });
                dialogUni.show();
                break;
            }
            // Mirrors the import case but asks the activity to verify the write-contacts
            // permission before anything is copied to the device.
            case "menu_copycontacts_to_tel": {
                _drawerLayout.closeDrawer(GravityCompat.START);
                DialogUniverse dialogUni = new DialogUniverse(_ui, R.drawable.ic_copy_contact_to_tel,
                        _activity.getResources().getString(R.string.dialog_export_contacts_title),
                        _activity.getResources().getString(R.string.dialog_export_contacts_content));
                dialogUni.addCustomButton(new DialogUniverse.IButton() {
                    @Override
                    public void onClick() {
                        _activity.verifyPermissionsForWriteContacts();
                    }

                    @Override
                    public String getButtonName() {
                        return _activity.getResources().getString(R.string.alc_btnexport_txt);
                    }
                });
                dialogUni.show();
                break;
            }
            // Same deferred pattern as settings: animated close, then Activity_Favorites starts
            // from a self-cancelling Timer 250 ms later.
            case "menu_favourites":
                _drawerLayout.closeDrawer(GravityCompat.START, true);
                final Timer timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer2.cancel();
                        _intent = new Intent(_activity, Activity_Favorites.class);
                        _activity.startActivity(_intent);
                    }
                }, 250);
                break;
            // Same deferred pattern, starting Activity_Events.
            case "menu_events":
                _drawerLayout.closeDrawer(GravityCompat.START, true);
                final Timer timer3 = new Timer();
                timer3.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer3.cancel();
                        _intent = new Intent(_activity, Activity_Events.class);
                        _activity.startActivity(_intent);
                    }
                }, 250);
                break;
            // Same deferred pattern, starting Activity_CallLog.
            case "menu_calllog":
                _drawerLayout.closeDrawer(GravityCompat.START, true);
                final Timer timer4 = new Timer();
                timer4.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer4.cancel();
                        _intent = new Intent(_activity, Activity_CallLog.class);
                        _activity.startActivity(_intent);
                    }
                }, 250);
                break;
            case "menu_help_bot":
                // The drawer stays open in this case; the notification dialog is shown only if
                // openUrl reports that no activity could be started for the resource URL.
                if( !openUrl( _activity.getResources().getString(R.string.url_tgbot) ) ) {
                    new DialogUniverse(_ui, R.drawable.ic_logo,
                            _activity.getResources().getString(R.string.notification),
                            _activity.getResources().getString(R.string.notic_bot_notopened))
                            .show();
                }
                break;
            case "leave_feedback":
                // Tries the store app scheme first and falls back to the web store page only when
                // no handler accepts it; the result of the fallback is ignored, so a second
                // failure is only logged inside openUrl.
                if( !openUrl("market://details?id=ru.elrotia.secretar.secretaryguide") ) {
                    openUrl("https://play.google.com/store/apps/details?id=ru.elrotia.secretar.secretaryguide");
                }
                break;
            case "private_policy":
                // Reached from the clickable policy text in the about dialog; a toast reports
                // failure when the URL cannot be opened.
                if( !openUrl( _activity.getResources().getString(R.string.nav_menu_confpolicy_url) ) ) {
                    _ui.toast(_activity.getResources().getString(R.string.nav_menu_confpolicy_err), false);
                }
                break;
        }
    }

    /**
     * Rebuilds the whole drawer from scratch: removeAllViews runs first so repeated calls replace
     * the old tree instead of stacking a second copy. The resulting hierarchy is ScrollView, then
     * a vertical main layout holding a header with the icon and a content layout holding the
     * section titles and rows.
     */
    public void reFill(){

        _navigationView.removeAllViews();

        ScrollView scroll = _ui.createScrollView(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT, _tm.colorBackground);
        // The ScrollView is the NavigationView's only child after this call, which lets long menus
        // scroll when they don't fit the screen height.
        _navigationView.addView( scroll );

        LinearLayout linLayoutMain = _ui.createLinearLayout(0, LinearLayout.VERTICAL,
                0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                0f, 0f, 0, 0, 0, 0, 0, 0, 0, 0);

        scroll.addView( linLayoutMain );

        LinearLayout header = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0f, 0f, 0, 0, 0, Graphics.pxFromDp(_activity, 5),
                0, 0, 0, 0);
        linLayoutMain.addView(header);

            ImageView im = _ui.createImageView(R.drawable.ic_nav_icon, true, ImageView.ScaleType.FIT_CENTER,
                    -1.0f, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Graphics.pxFromDp(_activity, 25), Graphics.pxFromDp(_activity, 5), 0, 0, 0,
                    0, 0, 0);
            header.addView(im);

        LinearLayout content = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0f, 0f, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayoutMain.addView( content );

        // Row order depends on this preference, which defaults to "on" when unset. With "on" the
        // screen rows come first (dialer, favourites, events, call log) with no section title,
        // then the tools section, then the more section ending with about. Any other value, e.g.
        // "off", gives the reverse order: the more section first starting with about, the tools
        // section reversed, then a screens section title, and the screen rows reversed so the
        // dialer is last.
        boolean isTopBottom = new PreferenceWork().getStringParamValue("switchBtnCatalogPanel_topbottom", "on").equals("on");
                if (isTopBottom) {
                    //button
                    LinearLayout btnCatalog = createMenuButton(
                            "menu_dialer",
                            _activity.getResources().getString(R.string.dialer_title),
                            R.drawable.ic_dialerpad);
                    content.addView( btnCatalog );

                    //button
                    LinearLayout btnCallLog = createMenuButton(
                            "menu_favourites",
                            _activity.getResources().getString(R.string.title_activity_favourites),
                            R.drawable.ic_favorite);
                    content.addView( btnCallLog );

                    //button
                    LinearLayout btnEvents = createMenuButton(
                            "menu_events",
                            _activity.getResources().getString(R.string.vfn_events),
                            R.drawable.ic_events);
                    content.addView( btnEvents );

                    //button
                    LinearLayout btnCalls = createMenuButton(
                            "menu_calllog",
                            _activity.getResources().getString(R.string.title_activity_calllog),
                            R.drawable.ic_calllog);
                    content.addView( btnCalls );

                    //section
                    LinearLayout sectionToolsTitle = createSectionTitle(
                            _activity.getResources().getString(R.string.nav_menu_section_ability));
                    content.addView( sectionToolsTitle );

                    //button
                    LinearLayout btnImportContactsFromDevice = createMenuButton(
                            "menu_copycontacts_from_tel",
                            _activity.getResources().getString(R.string.vfn_copycontacts_from_tel),
                            R.drawable.ic_copy_contacts_from_tel);
                    content.addView(btnImportContactsFromDevice);

                    //button
                    LinearLayout btnExportContactsToDevice = createMenuButton(
                            "menu_copycontacts_to_tel",
                            _activity.getResources().getString(R.string.dialog_export_contacts_title),
                            R.drawable.ic_copy_contact_to_tel);
                    content.addView(btnExportContactsToDevice);

                    //button
                    LinearLayout btnExportCatalogToSCG = createMenuButton(
                            "menu_export_catalog_to_scg",
                            _activity.getResources().getString(R.string.vfn_export_catalog_to_scg),
                            R.drawable.ic_export_catalog_to_scg);
                    content.addView(btnExportCatalogToSCG);

                    //button
                    LinearLayout btnImportFromSCG = createMenuButton(
                            "menu_import_from_scg",
                            _activity.getResources().getString(R.string.vfn_import_from_scg),
                            R.drawable.ic_export_catalog_to_scg);
                    content.addView(btnImportFromSCG);

                    //button
                    LinearLayout btnDeleteDuplicatesInApp = createMenuButton(
                            "menu_duplicates_del" , _activity.getResources().getString(R.string.vfn_duplicates_del) ,
                            R.drawable.ic_duplicates_del);
                    content.addView( btnDeleteDuplicatesInApp );

                    //section
                    LinearLayout mainSectionTitle = createSectionTitle(
                            _activity.getResources().getString(R.string.vfn_section_more));
                    content.addView(mainSectionTitle);

                    //button
                    LinearLayout btnSettings = createMenuButton(
                            "menu_settings" , _activity.getResources().getString(R.string.vfn_settings) ,
                            R.drawable.ic_settings);
                    content.addView( btnSettings );

                    //button
                    LinearLayout btnHelpBot = createMenuButton(
                            "menu_help_bot", _activity.getResources().getString(R.string.vfn_helpbot),
                            R.drawable.ic_action_helpbot);
                    content.addView(btnHelpBot);

                    //button
                    LinearLayout btnAbout = createMenuButton(
                            "menu_about", _activity.getResources().getString(R.string.vfn_about),
                            R.drawable.ic_about);
                    content.addView(btnAbout);
                } else {
                    //section
                    LinearLayout mainSectionTitle = createSectionTitle(
                            _activity.getResources().getString(R.string.vfn_section_more));
                    content.addView(mainSectionTitle);

                    //button
                    LinearLayout btnAbout = createMenuButton(
                            "menu_about", _activity.getResources().getString(R.string.vfn_about),
                            R.drawable.ic_about);
                    content.addView( btnAbout );

                    //button
                    LinearLayout btnHelpBot = createMenuButton(
                            "menu_help_bot", _activity.getResources().getString(R.string.vfn_helpbot),
                            R.drawable.ic_action_helpbot);
                    content.addView( btnHelpBot );

                    //button
                    LinearLayout btnSettings = createMenuButton(
                            "menu_settings" , _activity.getResources().getString(R.string.vfn_settings) ,
                            R.drawable.ic_settings);
                    content.addView( btnSettings );

                    //section
                    LinearLayout sectionToolsTitle = createSectionTitle(
                            _activity.getResources().getString(R.string.nav_menu_section_ability));
                    content.addView(sectionToolsTitle);

                    //button
                    LinearLayout btnDeleteDuplicatesInApp = createMenuButton(
                            "menu_duplicates_del" , _activity.getResources().getString(R.string.vfn_duplicates_del) ,
                            R.drawable.ic_duplicates_del);
                    content.addView( btnDeleteDuplicatesInApp );

                    //button
                    LinearLayout btnImportFromSCG = createMenuButton(
                            "menu_import_from_scg",
                            _activity.getResources().getString(R.string.vfn_import_from_scg),
                            R.drawable.ic_export_catalog_to_scg);
                    content.addView(btnImportFromSCG);

                    //button
                    LinearLayout btnExportCatalogToSCG = createMenuButton(
                            "menu_export_catalog_to_scg",
                            _activity.getResources().getString(R.string.vfn_export_catalog_to_scg),
                            R.drawable.ic_export_catalog_to_scg);
                    content.addView(btnExportCatalogToSCG);

                    //button
                    LinearLayout btnExportContactsToDevice = createMenuButton(
                            "menu_copycontacts_to_tel",
                            _activity.getResources().getString(R.string.dialog_export_contacts_title),
                            R.drawable.ic_copy_contact_to_tel);
                    content.addView(btnExportContactsToDevice);

                    //button
                    LinearLayout btnImportContactsFromDevice = createMenuButton(
                            "menu_copycontacts_from_tel",
                            _activity.getResources().getString(R.string.vfn_copycontacts_from_tel),
                            R.drawable.ic_copy_contacts_from_tel);
                    content.addView(btnImportContactsFromDevice);

                    //section
                    LinearLayout sectionScreensTitle = createSectionTitle(
                            _activity.getResources().getString(R.string.nav_menu_section_screens));
                    content.addView(sectionScreensTitle);

                    //button
                    LinearLayout btnCalls = createMenuButton(
                            "menu_calllog",
                            _activity.getResources().getString(R.string.title_activity_calllog),
                            R.drawable.ic_calllog);
                    content.addView( btnCalls );

                    //button
                    LinearLayout btnEvents = createMenuButton(
                            "menu_events",
                            _activity.getResources().getString(R.string.vfn_events),
                            R.drawable.ic_events);
                    content.addView( btnEvents );

                    //button
                    LinearLayout btnCallLog = createMenuButton(
                            "menu_favourites",
                            _activity.getResources().getString(R.string.title_activity_favourites),
                            R.drawable.ic_favorite);
                    content.addView( btnCallLog );

                    //button
                    LinearLayout btnCatalog = createMenuButton(
                            "menu_dialer",
                            _activity.getResources().getString(R.string.dialer_title),
                            R.drawable.ic_dialerpad);
                    content.addView( btnCatalog );
                }
    }

    /**
     * Creates one tappable row: a ReferObject with only the action key filled in (all other fields
     * empty or null) is given to createClickAllLinLay together with this as listener, and onClick
     * later expects to read that object back from the view's tag and switch on its typeBtn. The
     * key must match one of the cases in onClick or the tap does nothing.
     */
    private LinearLayout createMenuButton(String type, String btnTitle, int btnIcon){
        _rObj = new ReferObject("", "", "", null, "", type, "",null, "");
        LinearLayout btnCatalog = _ui.createClickAllLinLay(
                _rObj,
                Anims.makeBackgroundTranspToGray(),
                0, 16,
                -1.0f, -1.0f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0,
                0, Graphics.pxFromDp(_activity, 2), 0, Graphics.pxFromDp(_activity, 2),
                this,
                null
        );

        // Icon is a fixed 40 by 40 dp square, so all rows line up regardless of the drawable's own
        // size.
        ImageView imgIcon = _ui.createImageView( btnIcon, true, ImageView.ScaleType.FIT_CENTER,
                -1.0f, Graphics.pxFromDp(_activity, 40), Graphics.pxFromDp(_activity, 40),
                Graphics.pxFromDp(_activity, 15), 0, Graphics.pxFromDp(_activity, 10),
                0, 0, 0, 0, 0 );
        btnCatalog.addView(imgIcon);

        // Title text uses the theme's normal text color and is followed by the icon in the same
        // horizontal row.
        TextView txt = _ui.createTextView( btnTitle, _tm.colorText, 17.0f, 0,
                2, -1.0f,  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0, 0, 0 );
        btnCatalog.addView(txt);

        return btnCatalog;
    }

    /**
     * Builds a non-clickable heading strip: no ReferObject and no listener are attached, so
     * onClick never receives taps from it. Its background uses the theme's section color, and its
     * text uses the secondary info color to set it apart from the menu rows.
     */
    private LinearLayout createSectionTitle(String text){
        LinearLayout section = _ui.createLinearLayout(
                _tm.colorBackgroundSection, LinearLayout.HORIZONTAL,
                0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0f, 0f, 0, Graphics.pxFromDp(_activity, 10), 0, Graphics.pxFromDp(_activity, 10),
                0, 0, 0, 0);

        TextView txt = _ui.createTextView( text, _tm.colorTextMoreInfo, 17.0f, 0, 2, -1.0f,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, 0,
                Graphics.pxFromDp(_activity, 15), Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 7));
        section.addView( txt );

        return section;
    }

    private LinearLayout createAboutContent(){
        LinearLayout linLayout = _ui.createLinearLayout(0, LinearLayout.VERTICAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0f, 0f, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 15), Graphics.pxFromDp(_activity, 5),
                Graphics.pxFromDp(_activity, 15), Graphics.pxFromDp(_activity, 10));

        String nameProgr = _activity.getResources().getString(R.string.nav_menu_about_prog_name);
        TextView txtView = _ui.createTextView( nameProgr, _tm.colorText, 17f, 1, 4,
                -1f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, Graphics.pxFromDp(_activity, 5), 0, 0, 0, 0, 0, 0);
        linLayout.addView(txtView);

        // The version number is a string literal on this line appended after the resource label,
        // not read at run time, so it has to be edited here by hand.
        String version = _activity.getResources().getString(R.string.nav_menu_about_version) + " 3.8.7";
        txtView = _ui.createTextView( version, _tm.colorTextMoreInfo, 14f, 0, 4,
                -1f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, Graphics.pxFromDp(_activity, 10), 0, 0, 0, 0);
        linLayout.addView(txtView);

        String site = _activity.getResources().getString(R.string.nav_menu_about_site);
        // The site text is created through createTextViewLink with the theme's data color, unlike
        // the plain text views around it.
        TextView txtView0 = _ui.createTextViewLink( site, _tm.colorText, 14f, 0, 4,
                                    -1f, 0, Integer.MAX_VALUE, 1, _tm.colorDataLook,
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                                    0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), 0, 0);
        linLayout.addView(txtView0);

        String copirig = _activity.getResources().getString(R.string.nav_menu_about_copyright) + "-" + DateTimeWork.getCurrentYear();
        txtView = _ui.createTextView( copirig, _tm.colorText, 14f, 0, 4,
                -1f, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 10), 0, 0);
        linLayout.addView(txtView);

        String policy = _activity.getResources().getString(R.string.nav_menu_about_policy);
        TextView txtViewPolicy = _ui.createClickTextView( policy, "private_policy", "", "",
                                    new ColorDrawable(Color.TRANSPARENT), _tm.colorDataLook, 13f, 0, 4,
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0, Integer.MAX_VALUE, -1f, this, 0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), 0, 0);
        linLayout.addView(txtViewPolicy);

        String feedback = _activity.getResources().getString(R.string.nav_menu_about_feedback);
        TextView txtView2 = _ui.createClickTextView( feedback , "leave_feedback", "", "",
                new ColorDrawable(Color.TRANSPARENT), _tm.colorDataLook, 14f, 1, 4,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, -1f, this, 0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 20), 0, Graphics.pxFromDp(_activity, 5));
        linLayout.addView(txtView2);

        return linLayout;
    }

    /**
     * Opens a URL with an ACTION_VIEW intent and reports whether startActivity succeeded. It
     * returns true unless startActivity or the intent setup throws; any exception, such as when no
     * installed app handles the URL's scheme, is logged and turns the result to false. Callers
     * decide the fallback: another URL, a dialog or a toast.
     */
    private boolean openUrl(String url){
        boolean ret = true;
        try{
            _intent = new Intent(Intent.ACTION_VIEW);
            _intent.setData(Uri.parse(url));
            _activity.startActivity(_intent);
        }catch(Exception ex){
            // Logged as an error tagged with this class name and method so a failed link can be
            // traced without the user seeing a crash.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "openUrl", "1", ex.getMessage(), ex);
            ret = false;
        }
        return ret;
    }
}
