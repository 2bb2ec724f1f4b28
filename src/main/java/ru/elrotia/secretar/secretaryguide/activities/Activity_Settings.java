/*
 * Builds a settings screen in code as a scrollable list of option rows and stores each choice as a
 * string preference. Every row, and the back arrow, is clickable with this activity as listener.
 * onClick reads the ReferObject in the clicked view's tag and switches on its typeBtn; the case
 * labels match the tag strings given to createOptionBlock. Most toggles flip the row's
 * SwitchCompat, write the new value through PreferenceWork or straight into the "appsettings"
 * SharedPreferences, and sometimes raise a static change flag on Activity_Catalog. onCreate
 * records the theme type, and onResume either recreates the activity when the theme has changed or
 * re-applies it and rebuilds the rows.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.Notices;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.AppAccount;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;
import ru.elrotia.secretar.secretaryguide.vibrate_music.VibrateSg;

public class Activity_Settings extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Created at field initialisation with this activity, so it is ready before onCreate builds
	 * any views.
	 */
	private UIElementWorker _ui = new UIElementWorker(this);
	/**
	 * Theme type at creation time; onResume compares it with the live theme to decide whether to
	 * recreate.
	 */
	private ThemeWorker.Themes _themeOld;
	/**
	 * Captured once when the instance is constructed and never refreshed, so colours stay those of
	 * the creation-time theme until recreate() builds a new instance.
	 */
	private ThemeWorker.Theme _tm = Constants.tw.tm();

	private SharedPreferences _preferences;
	private Intent _intent;
	/**
	 * Tag of the most recently clicked view, overwritten on every onClick that has a tag.
	 */
	private ReferObject _rObj;

	/**
	 * Holds all option rows and their dividers; reFillContent empties and refills it.
	 */
	private LinearLayout _linLayContent;
	/**
	 * Reassigned on every reFillContent, so onClick always toggles the switch instances currently
	 * on screen.
	 */
	private SwitchCompat _switchHelloOnOff, _switchVibrateOnOff, _switchFioOnOff, _switchAutoSyncOnOff, _switchLastNameSortOnOff,
						 _switchNoticeOnOff, _switchT9OnOff, _switchDialogsCloseOnClickToBackOnOff,
						 _switchBtnPhotoClickableOnOff, _switchNumberSelectOnOff, _switchBtnDialerOnOff, _switchBtnDialerRightOnOff,
						 _switchBtnCatalogPanelUp, _switchListPhotoForm;

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Recorded before applyTheme so a theme picked later in Activity_Themes shows up as a
		// mismatch in onResume.
		_themeOld = _tm.type;
		Constants.tw.applyTheme(this);

		// getActivityContent also fills the rows. onResume runs right after onCreate, so on first
		// start the rows are built twice.
		setContentView(getActivityContent());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The theme differs from the one this instance was built with, typically after returning
		// from Activity_Themes. The return skips the refill because recreate() rebuilds everything
		// with the new theme.
		if(_themeOld != Constants.tw.tm().type)
		{
			recreate();
			return;
		} else {
			Constants.tw.applyTheme(this);
			// Rebuilds the rows so values changed in other screens, such as the chosen accounts,
			// are shown on return.
			reFillContent();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onClick(View v)
	{
		// Views without a tag are ignored; any tag present is assumed to be a ReferObject.
		if (v.getTag() == null)
			return;
		_rObj = (ReferObject)v.getTag();
		// A fresh PreferenceWork per click; only some cases use it.
		PreferenceWork pw = new PreferenceWork();

		// Labels must match the tag strings exactly, including "switchLastNameSortOnOf", which is
		// written the same way in reFillContent.
		switch(_rObj.typeBtn) {
			case "btnback":
				finish();
				break;

			case "switchBtnDialerOnOff":
				// The row handles the click, not the switch, so the switch is flipped in code and
				// its new state chooses the stored value. For example, a checked switch becomes
				// unchecked and "off" is written.
				_switchBtnDialerOnOff.setChecked(!_switchBtnDialerOnOff.isChecked());
				if(_switchBtnDialerOnOff.isChecked())
					pw.setStringParamValue("switchBtnDialer_onoff", "on");
				else
					pw.setStringParamValue("switchBtnDialer_onoff", "off");

				// Raises Activity_Catalog's static dialer flag; this class only ever sets it to
				// true.
				Activity_Catalog.isButtonDialerChanged = true;
				break;

			case "switchBtnDialerRightOnOff":
				_switchBtnDialerRightOnOff.setChecked(!_switchBtnDialerRightOnOff.isChecked());
				// Stores "right" or "center" instead of on/off; reFillContent treats only "right"
				// as checked and defaults to "right".
				if(_switchBtnDialerRightOnOff.isChecked())
					pw.setStringParamValue("switchBtnDialerRight_onoff", "right");
				else
					pw.setStringParamValue("switchBtnDialerRight_onoff", "center");

				Activity_Catalog.isButtonDialerChanged = true;
				break;

			case "switchBtnCatalogPanelUp":
				_switchBtnCatalogPanelUp.setChecked(!_switchBtnCatalogPanelUp.isChecked());
				if(_switchBtnCatalogPanelUp.isChecked())
					pw.setStringParamValue("switchBtnCatalogPanel_topbottom", "on");
				else
					pw.setStringParamValue("switchBtnCatalogPanel_topbottom", "off");

				// Raises isAllDataChanged rather than isDataChanged, unlike the list-content
				// toggles below.
				Activity_Catalog.isAllDataChanged = true;
				break;

			case "switchVibrateOnOff":
				// Vibration is written directly into "appsettings" with a synchronous commit().
				// The displayed state is read back through VibrateSg.vibrate_onoff_get() rather
				// than from this key.
				_preferences = getSharedPreferences("appsettings", MODE_PRIVATE);
				SharedPreferences.Editor editorVibrateOnOff = _preferences.edit();
				_switchVibrateOnOff.setChecked(!_switchVibrateOnOff.isChecked());
				if(_switchVibrateOnOff.isChecked()) {
					editorVibrateOnOff.putString("vibrate_onoff", "on");
					editorVibrateOnOff.commit();
				} else {
					editorVibrateOnOff.putString("vibrate_onoff", "off");
					editorVibrateOnOff.commit();
				}
				break;

			case "switchListPhotoForm":
				_switchListPhotoForm.setChecked(!_switchListPhotoForm.isChecked());
				if(_switchListPhotoForm.isChecked()) {
					pw.setStringParamValue("switchListPhotoForm", "circle");
					// Also updates the shared corner radius right away: 25 for circle and 8 for
					// square.
					Constants.BLOCK_PHOTO_CORNER = 25;
				} else {
					pw.setStringParamValue("switchListPhotoForm", "square");
					Constants.BLOCK_PHOTO_CORNER = 8;
				}

				Activity_Catalog.isDataChanged = true;
				break;

			case "switchFioOnOff":
				_switchFioOnOff.setChecked(!_switchFioOnOff.isChecked());
				if(_switchFioOnOff.isChecked())
					pw.setStringParamValue("fio_onoff", "on");
				else
					pw.setStringParamValue("fio_onoff", "off");

				Activity_Catalog.isDataChanged = true;
				break;

			case "switchNoticeOnOff":
				// Storage is handled by Notices. reFillContent reads "notice_onoff" from
				// "appsettings" with default "", so an unset key shows as off.
				Notices notice = new Notices(this);
				_switchNoticeOnOff.setChecked(!_switchNoticeOnOff.isChecked());
				if(_switchNoticeOnOff.isChecked()) {
					notice.setNoticeOn();
				} else {
					notice.setNoticeOff();
				}
				break;

			case "switchNumberSelectOnOff":
				_switchNumberSelectOnOff.setChecked(!_switchNumberSelectOnOff.isChecked());
				if(_switchNumberSelectOnOff.isChecked())
					pw.setStringParamValue("switchNumberSelect_onoff", "on");
				else
					pw.setStringParamValue("switchNumberSelect_onoff", "off");
				break;

			case "switchDialogsCloseOnClickToBackOnOff":
				_switchDialogsCloseOnClickToBackOnOff.setChecked(!_switchDialogsCloseOnClickToBackOnOff.isChecked());
				if(_switchDialogsCloseOnClickToBackOnOff.isChecked())
					pw.setStringParamValue("switchDialogsCloseOnClickToBack_onoff", "on");
				else
					pw.setStringParamValue("switchDialogsCloseOnClickToBack_onoff", "off");
				break;

			case "switchT9OnOff":
				_switchT9OnOff.setChecked(!_switchT9OnOff.isChecked());
				if(_switchT9OnOff.isChecked())
					pw.setStringParamValue("switchT9_onoff", "on");
				else
					pw.setStringParamValue("switchT9_onoff", "off");
				break;

			case "switchAutoSyncOnOff":
				// Writes key "autoasync_copy_onoff", while the switch's shown state comes from
				// PhoneContactsWork.isAsyncCopyEnabled.
				_preferences = getSharedPreferences("appsettings", MODE_PRIVATE);
				SharedPreferences.Editor editorAutoSyncOnOff = _preferences.edit();
				_switchAutoSyncOnOff.setChecked(!_switchAutoSyncOnOff.isChecked());
				if(_switchAutoSyncOnOff.isChecked()) {
					editorAutoSyncOnOff.putString("autoasync_copy_onoff", "on");
					editorAutoSyncOnOff.commit();
				} else {
					editorAutoSyncOnOff.putString("autoasync_copy_onoff", "off");
					editorAutoSyncOnOff.commit();
				}
				break;

			case "colorSchemes":
				// A theme change made in the screens started here is picked up by the comparison
				// in onResume.
				_intent = new Intent(this, Activity_ColorScheme.class);
				startActivity(_intent);
				break;

			case "themes":
				_intent = new Intent(this, Activity_Themes.class);
				startActivity(_intent);
				break;

			case "account_import":
				_intent = new Intent(this, Activity_Accounts.class);
				// Import and export open the same Activity_Accounts, told apart only by the
				// "account_type" extra.
				_intent.putExtra("account_type", "import");
				startActivity(_intent);
				break;

			case "account_export":
				_intent = new Intent(this, Activity_Accounts.class);
				_intent.putExtra("account_type", "export");
				startActivity(_intent);
				break;

			case "switchLastNameSortOnOf":
				_switchLastNameSortOnOff.setChecked(!_switchLastNameSortOnOff.isChecked());
				if(_switchLastNameSortOnOff.isChecked())
					pw.setStringParamValue("lastnamesort_onoff", "on");
				else
					pw.setStringParamValue("lastnamesort_onoff", "off");

				Activity_Catalog.isDataChanged = true;
				break;

			case "switchBtnPhotoClickableOnOff":
				_switchBtnPhotoClickableOnOff.setChecked(!_switchBtnPhotoClickableOnOff.isChecked());
				if(_switchBtnPhotoClickableOnOff.isChecked())
					pw.setStringParamValue("switchBtnPhotoClickable_onoff", "on");
				else
					pw.setStringParamValue("switchBtnPhotoClickable_onoff", "off");

				Activity_Catalog.isAllDataChanged = true;
				break;

			case "switchHelloOnOff":
				_preferences = getSharedPreferences("appsettings", MODE_PRIVATE);
				SharedPreferences.Editor editorHelloOnOff = _preferences.edit();
				_switchHelloOnOff.setChecked(!_switchHelloOnOff.isChecked());
				if(_switchHelloOnOff.isChecked()) {
					editorHelloOnOff.putString("hello_onoff", "on");
					editorHelloOnOff.commit();
				} else {
					editorHelloOnOff.putString("hello_onoff", "off");
					editorHelloOnOff.commit();
				}
				break;

			// Unknown tags are ignored.
			default:
				break;
		}
	}

	/**
	 * Left empty: switch state is changed only through row clicks in onClick.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	private RelativeLayout getActivityContent() {
		// 40dp in pixels, used for the menu bar height and the back and logo icon sizes.
		int px40 = Graphics.pxFromDp(this, 40);
		RelativeLayout itemsWrapper = _ui.createMainRelativeLayoutWrapper();
		LinearLayout llWrapper = _ui.createMainLinearLayoutWrapper(px40);
		itemsWrapper.addView(llWrapper);

		LinearLayout linMenu = _ui.createMenuLinearLayoutWrapper(px40);
		itemsWrapper.addView(linMenu);
		// Tagged "btnback", which onClick handles by finishing the activity.
		linMenu.addView(_ui.createClickImageView("btnback", "", "", "", "", "", null, R.drawable.ic_action_hardware_keyboard_backspace,
				Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1.0f, this, px40, px40, 0, 0, 0, 0,
				0, 0, 0, 0));
		linMenu.addView(_ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1.0f, px40, px40, 0, 0, 0, 0, 0,
				0, 0, 0));
		linMenu.addView(_ui.createTextView(getResources().getString(R.string.title_activity_settings_text), _tm.colorScreenTitle, 18, 1, 4,
				-1.0f, -1, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1, 0, 0, 0, 0, Graphics.pxFromDp(this, 5),
				0, Graphics.pxFromDp(this, 5), 0));

		ScrollView scrollContent = _ui.createScrollView(-1, -1, 0);
		llWrapper.addView(scrollContent);
		// _linLayContent is assigned inline here and must exist before reFillContent runs below.
		scrollContent.addView(_linLayContent = _ui.createLinearLayout(0, 1, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

		reFillContent();

		return itemsWrapper;
	}

	private void reFillContent() {
		// Clears old rows so repeated calls from onResume do not duplicate them.
		_linLayContent.removeAllViews();
		_preferences = getSharedPreferences("appsettings", MODE_PRIVATE);

		PreferenceWork pw = new PreferenceWork();
		LinearLayout linLayOption;


		linLayOption = createOptionBlock("themes", getResources().getString(R.string.option_themes));
		_linLayContent.addView(linLayOption);
		// A 40dp swatch with 6dp rounded corners, filled with the active theme's main colour for
		// both states.
		StateListDrawable st = Anims.makeCustomBckgrd(Constants.tw.getActiveThemeMainColor(), Constants.tw.getActiveThemeMainColor(),
				0, 0, Graphics.pxFromDp(this, 6));
		linLayOption.addView(_ui.createLinearLayout(st, 0, 0, Graphics.pxFromDp(this, 40), Graphics.pxFromDp(this, 40),
				-1, -1, 0, 0, Graphics.pxFromDp(this, 15), 0, 0, 0, 0, 0));

		// The colour-scheme row is shown only in the LIGHT theme.
		if(_tm.type == ThemeWorker.Themes.LIGHT) {
			linLayOption = createOptionBlock("colorSchemes", getResources().getString(R.string.option_colorschemes));
			_linLayContent.addView(linLayOption);
			linLayOption.addView(_ui.createImageView(R.drawable.ic_colorschemes, true, ImageView.ScaleType.FIT_CENTER, 0, Graphics.pxFromDp(this, 40),
					Graphics.pxFromDp(this, 40), 0, Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 15),
					Graphics.pxFromDp(this, 5), 0, 0, 0, 0));
		}


		linLayOption = createOptionBlock("account_import", getResources().getString(R.string.option_accounts_import));
		_linLayContent.addView(linLayOption);
		// The import account defaults to "import_all^". A parsed name of "" shows the no_account
		// label, "import_all" shows the all label, and any other name is shown as is.
		AppAccount acc = new AppAccount(pw.getStringParamValue("account_import", "import_all^"));
		String name = acc.name;
		if(acc.name.equals("")) name = getResources().getString(R.string.no_account);
		else if(acc.name.equals("import_all")) name = getResources().getString(R.string.all);
		linLayOption.addView(_ui.createTextView(name, _tm.colorText, 16, 1, 2, -1.0f, Graphics.pxFromDp(this, 100),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0, 3, 0, 0, Graphics.pxFromDp(this, 15),
				0, 0, 0, 0, 0));


		linLayOption = createOptionBlock("account_export", getResources().getString(R.string.option_accounts_export));
		_linLayContent.addView(linLayOption);
		// Reads key "accounts_export" with default "^". Unlike import, there is no "all" label,
		// only the empty-name fallback.
		acc = new AppAccount(pw.getStringParamValue("accounts_export", "^"));
		if(acc.name.equals("")) name = getResources().getString(R.string.no_account);
		else name = acc.name;
		linLayOption.addView(_ui.createTextView(name, _tm.colorText, 16, 1, 2, -1.0f, Graphics.pxFromDp(this, 100),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0, 3, 0, 0, Graphics.pxFromDp(this, 15), 0, 0, 0, 0, 0));


		linLayOption = createOptionBlock("switchHelloOnOff", getResources().getString(R.string.option_helloOnOff));
		_linLayContent.addView(linLayOption);
		// Read straight from "appsettings" like its writer in onClick; unset means on.
		_switchHelloOnOff = createOptionSwitch(_preferences.getString("hello_onoff", "on").equals("on"));
		linLayOption.addView(_switchHelloOnOff);


		linLayOption = createOptionBlock("switchVibrateOnOff", getResources().getString(R.string.option_vibrateOnOff));
		_linLayContent.addView(linLayOption);
		_switchVibrateOnOff = createOptionSwitch(new VibrateSg(this).vibrate_onoff_get().equals("on"));
		linLayOption.addView(_switchVibrateOnOff);

		linLayOption = createOptionBlock("switchFioOnOff", getResources().getString(R.string.option_fioOnOff));
		_linLayContent.addView(linLayOption);
		_switchFioOnOff = createOptionSwitch(pw.getStringParamValue("fio_onoff", "on").equals("on"));
		linLayOption.addView(_switchFioOnOff);


		linLayOption = createOptionBlock("switchLastNameSortOnOf", getResources().getString(R.string.option_lastNameSortOnOff));
		_linLayContent.addView(linLayOption);
		_switchLastNameSortOnOff = createOptionSwitch(pw.getStringParamValue("lastnamesort_onoff", "on").equals("on"));
		linLayOption.addView(_switchLastNameSortOnOff);

		linLayOption = createOptionBlock("switchAutoSyncOnOff", getResources().getString(R.string.option_autoSyncOnOff));
		_linLayContent.addView(linLayOption);
		_switchAutoSyncOnOff = createOptionSwitch(PhoneContactsWork.isAsyncCopyEnabled(this));
		linLayOption.addView(_switchAutoSyncOnOff);

		linLayOption = createOptionBlock("switchNoticeOnOff",
				getResources().getString(R.string.option_noticeOnOff));
		_linLayContent.addView(linLayOption);
		// Default "" means the switch is checked only when "on" was stored explicitly.
		_switchNoticeOnOff = createOptionSwitch(_preferences.getString("notice_onoff", "").equals("on"));
		linLayOption.addView(_switchNoticeOnOff);

		linLayOption = createOptionBlock("switchT9OnOff", getResources().getString(R.string.option_T9OnOff));
		_linLayContent.addView(linLayOption);
		_switchT9OnOff = createOptionSwitch(pw.getStringParamValue("switchT9_onoff", "on").equals("on"));
		linLayOption.addView(_switchT9OnOff);


		linLayOption = createOptionBlock("switchBtnPhotoClickableOnOff", getResources().getString(R.string.option_btnPhotoClickableOnOff));
		_linLayContent.addView(linLayOption);
		_switchBtnPhotoClickableOnOff = createOptionSwitch(pw.getStringParamValue("switchBtnPhotoClickable_onoff", "on").equals("on"));
		linLayOption.addView(_switchBtnPhotoClickableOnOff);


		linLayOption = createOptionBlock("switchNumberSelectOnOff", getResources().getString(R.string.option_numberSelectOnOff));
		_linLayContent.addView(linLayOption);
		// Defaults to off, unlike most toggles here, which default to on.
		_switchNumberSelectOnOff = createOptionSwitch(pw.getStringParamValue("switchNumberSelect_onoff", "off").equals("on"));
		linLayOption.addView(_switchNumberSelectOnOff);


		linLayOption = createOptionBlock("switchBtnDialerOnOff", getResources().getString(R.string.option_btnDialerOnOff));
		_linLayContent.addView(linLayOption);
		_switchBtnDialerOnOff = createOptionSwitch(pw.getStringParamValue("switchBtnDialer_onoff", "on").equals("on"));
		linLayOption.addView(_switchBtnDialerOnOff);


		linLayOption = createOptionBlock("switchBtnDialerRightOnOff", getResources().getString(R.string.option_btnDialerRightOnOff));
		_linLayContent.addView(linLayOption);
		// Checked means "right"; any other stored value, such as "center", shows unchecked.
		_switchBtnDialerRightOnOff = createOptionSwitch(pw.getStringParamValue("switchBtnDialerRight_onoff", "right").equals("right"));
		linLayOption.addView(_switchBtnDialerRightOnOff);


		linLayOption = createOptionBlock("switchBtnCatalogPanelUp", getResources().getString(R.string.option_btnCatalogPanelUp));
		_linLayContent.addView(linLayOption);
		_switchBtnCatalogPanelUp = createOptionSwitch(pw.getStringParamValue("switchBtnCatalogPanel_topbottom", "on").equals("on"));
		linLayOption.addView(_switchBtnCatalogPanelUp);


		linLayOption = createOptionBlock("switchListPhotoForm", getResources().getString(R.string.option_listPhotoForm));
		_linLayContent.addView(linLayOption);
		// Checked means "circle", matching the value written in onClick.
		_switchListPhotoForm = createOptionSwitch(pw.getStringParamValue("switchListPhotoForm", "circle").equals("circle"));
		linLayOption.addView(_switchListPhotoForm);


		linLayOption = createOptionBlock("switchDialogsCloseOnClickToBackOnOff",
				getResources().getString(R.string.option_dialogsCloseOnClickToBackOnOff));
		_linLayContent.addView(linLayOption);
		// Defaults to on.
		_switchDialogsCloseOnClickToBackOnOff = createOptionSwitch(pw.getStringParamValue("switchDialogsCloseOnClickToBack_onoff",
				"on").equals("on"));
		linLayOption.addView(_switchDialogsCloseOnClickToBackOnOff);
	}

	/**
	 * Makes a 70dp clickable row tagged with tag and using this activity as listener. As a side
	 * effect it first appends a 0.5dp divider to _linLayContent, so each row the caller then adds
	 * is preceded by a divider. The caller must add the returned row itself.
	 */
	private LinearLayout createOptionBlock(String tag, String text) {
		LinearLayout linLay = _ui.createClickLinearLayout(tag, "", "", "", "", "", null, Anims.makeBackgroundTranspToGray(),
				0, Gravity.CENTER_VERTICAL | Gravity.END, LinearLayout.LayoutParams.MATCH_PARENT, Graphics.pxFromDp(this, 70),
				0, 0, this, 0, 0, 0, 0, 0, 0, 0, 0);
		_linLayContent.addView(_ui.createLinearLayout(_tm.colorDash, 0, 0, -1, Graphics.pxFromDpFloat(this, 0.5f),
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		linLay.addView(_ui.createTextView(text, _tm.colorText, 16, 0, 2, 1, -2, -2, 0, Integer.MAX_VALUE,
				0, 0, 0, 0, Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 10), 0));
		return linLay;
	}

	/**
	 * Unlabelled switch coloured from the creation-time theme, with a 15dp right margin, starting
	 * in the given checked state.
	 */
	private SwitchCompat createOptionSwitch(boolean isChecked) {
		return _ui.createCheckedSwitchCompat("", Anims.makeSwitchColors(_tm.colorSwitchOn, _tm.colorBackground), isChecked,
				false, 0, null, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0,
				0, Graphics.pxFromDp(this, 15), 0, 0, 0, 0, 0);
	}
}
