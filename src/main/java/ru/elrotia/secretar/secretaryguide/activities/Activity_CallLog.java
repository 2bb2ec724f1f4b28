/*
 * Shows the device call log as a scrolling list and pairs each number with a stored contact or
 * group when one matches. On each resume, reloadData shows a progress dialog on the first load and
 * starts a thread that checks the READ_CALL_LOG permission. getCallsLog then reads up to 500 of
 * the newest entries and matches them against the cached contact and group lists, and
 * reFillContent builds or refreshes the RecyclerView on the UI thread. Permission answers come
 * back through onRequestPermissionsResult, where code 19 resumes loading and code 4 places a call.
 * Tapping a row opens the matched contact or group, or offers call, copy, create-contact and
 * create-group actions for an unknown number.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsBannerTypes;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogActionsUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.CallLogObj;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Acts as the click listener for the back and scroll-up buttons, which carry a ReferObject tag,
 * and as the row click listener of the adapter.
 */
public class Activity_CallLog extends AppCompatActivity implements View.OnClickListener, RecyclerAdapter.ItemClickListener{
	private UIElementWorker _ui = new UIElementWorker(this);

	/**
	 * The theme is read once, when the activity object is created, and every color below comes
	 * from it.
	 */
	private ThemeWorker.Theme _tm = Constants.tw.tm();

	/**
	 * The number to dial is stored before the CALL_PHONE check, so the permission callback can
	 * still dial it after the system dialog closes.
	 */
	private String phoneToCall = "";
	private Intent _intent;
	/**
	 * Holds the last clicked tag, or for a row tap a new object whose data is that row's phone;
	 * the dialog handlers read it when a button is pressed.
	 */
	private ReferObject _rObj;

	private LinearLayout _linLayAdsWrapper;
	/**
	 * Holds either the count label plus the RecyclerView, or a single text label for an empty list
	 * or a missing permission.
	 */
	private LinearLayout _linLayContentWrapper;
	/**
	 * Keeps the current count label so reFillContent can remove it before inserting an updated
	 * one.
	 */
	private LinearLayout _linLayCount;

	/**
	 * Stays hidden until the list has been scrolled more than one screen height down.
	 */
	private FloatingActionButton _btnUp;

	/**
	 * Each load replaces this list as a whole. It is written on the loader thread or in the
	 * permission callback, and reFillContent reads it.
	 */
	private List<CallLogObj> _objs = new ArrayList<>();

	/**
	 * Created only for the first load, while no adapter exists; later reloads refresh without a
	 * dialog.
	 */
	private DialogProgress _progress;

	private RecyclerView _recycler;
	private RecyclerAdapter _adapter;

	private AdsYandexWork _adsYandexWork;

	/**
	 * Tracks the scroll offset of the current RecyclerView and is created anew with each
	 * RecyclerView.
	 */
	private RecycleViewScrollController _recyclerScrollController;

	/**
	 * Set when READ_CALL_LOG is denied, so the next onResume skips one reload instead of asking
	 * again at once. That onResume clears it.
	 */
	private boolean _onRequestPermissionCallLogNegative = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.tw.applyTheme(this);

		setContentView(getActivityContent());
	}

	/**
	 * Reloads the log and the banner on every resume, so calls made while away show up. The
	 * permission dialog pauses the activity, so after a denial the following resume would request
	 * the permission again; the flag turns that one resume into a no-op.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(_onRequestPermissionCallLogNegative) {
			_onRequestPermissionCallLogNegative = false;
		} else {
			reloadData();
			showAdsBanner();
		}
	}

	/**
	 * Code 4 answers the CALL_PHONE request and dials phoneToCall if granted. Code 19 answers
	 * READ_CALL_LOG: on a grant the log is read here, on the main thread, and shown; on a denial
	 * the progress dialog is closed and the content area shows a no-permission message. An empty
	 * grantResults array counts as a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case 4:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callPhone();
				}

				break;

			case 19:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					_objs = getCallsLog();

					if(_progress != null) {
						_progress.close();
					}

					reFillContent();
				} else {
					// The next onResume consumes this flag and skips reloadData and showAdsBanner
					// once.
					_onRequestPermissionCallLogNegative = true;
					if(_progress != null) {
						_progress.close();
					}

					// Clears the count label and list, if any, before the message is added.
					_linLayContentWrapper.removeAllViews();

					String lText = getResources().getText(R.string.clo_no_permissions).toString();
					createListLabel(lText);
				}

				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored; a tagged view must carry a ReferObject or the cast
		// fails.
		if(v.getTag() == null) return;
		_rObj = (ReferObject) v.getTag();

		switch (_rObj.typeBtn) {
			case "btnback":
				finish();
				break;
			case "list_up":
				_recycler.scrollToPosition(0);
				// The scroll controller sums dy values rather than asking the list for its offset,
				// so its counter has to be reset to 0 by hand after the jump to the top. Otherwise
				// it stays out of step with the real position.
				_recyclerScrollController.setScrollY(0);
				break;
		}
	}

	/**
	 * A row with neither a contact nor a group opens an action dialog. Otherwise the contact
	 * screen opens if a contact matched, or else the group screen, both keyed by uniqId. A contact
	 * match wins because getCallsLog looks for a group only when no contact matched.
	 */
	@Override
	public void onItemClick(View view, int position) {
		CallLogObj callLogObj = (CallLogObj) _adapter.getItem(position);

		_rObj = new ReferObject();
		_rObj.data = callLogObj.phone;

		if(callLogObj.contact == null && callLogObj.group == null) {
			DialogActionsUniverse dlgAct = new DialogActionsUniverse(_ui, callLogObj.phone);

			//Позвонить
			dlgAct.addButtonAction(new DialogActionsUniverse.ButtonAction("call", R.drawable.ic_action_call, getResources().getString(R.string.dsa_call)));

			//Стандартная кнопка "Буфер обмена"
			dlgAct.addButtonAction(new DialogActionsUniverse.ButtonAction("buffer", R.drawable.ic_action_copypaste, getResources().getString(R.string.copy_buffer_btn).toLowerCase(Locale.ROOT)));

			//Создать контакт
			dlgAct.addButtonAction(new DialogActionsUniverse.ButtonAction("create_contact", R.drawable.ic_action_contact_add, getResources().getString(R.string.create_contact)));

			//Создать группу
			dlgAct.addButtonAction(new DialogActionsUniverse.ButtonAction("create_group", R.drawable.ic_action_group_add, getResources().getString(R.string.create_group)));

			dlgAct.setOnClickListener((action)-> {
				switch (action) {
					case "buffer":
						try {
							ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							// The label argument only describes the clip; the copied text is the
							// phone number.
							ClipData clip = ClipData.newPlainText("secretary_guide", _rObj.data);
							clipboard.setPrimaryClip(clip);

							_ui.toast(getResources().getString(R.string.copy_buffer_success), true);
						} catch(Exception e) {
							DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onItemClick", "1", e.getMessage(), e);
							_ui.toast(getResources().getString(R.string.copy_buffer_error), false);
						}

						break;
					case "create_contact":
						// Prefills the new contact with this number as its only phone, plus a
						// parent group list with one entry holding "-1". Both lists are passed as
						// strings made by TypeStruct.ListToStr.
						_intent =  new Intent(this, Activity_AddContact.class);
						ArrayList<TypeStruct> phones = new ArrayList<>();
						TypeStruct tPhone = new TypeStruct();
						tPhone.typedata = _rObj.data;
						phones.add(tPhone);
						_intent.putExtra("phones", TypeStruct.ListToStr(phones));

						ArrayList<TypeStruct> parentGroupUniqIds = new ArrayList<>();
						TypeStruct tParentGruoup = new TypeStruct();
						tParentGruoup.typedata = "-1";
						parentGroupUniqIds.add(tParentGruoup);
						_intent.putExtra("parentGroupUniqIds", TypeStruct.ListToStr(parentGroupUniqIds));

						startActivity(_intent);

						break;
					case "create_group":
						// Group creation takes the phone list in the same string form, but it
						// takes the parent as a single plain string under a singular key, unlike
						// the contact screen.
						_intent = new Intent(this, Activity_AddGroup.class);

						ArrayList<TypeStruct> _gPhones = new ArrayList<>();
						TypeStruct gtPhone = new TypeStruct();
						gtPhone.typedata = _rObj.data;
						_gPhones.add(gtPhone);
						_intent.putExtra("phones", TypeStruct.ListToStr(_gPhones));

						_intent.putExtra("parentGroupUniqId", "-1");

						startActivity(_intent);

						break;

					case "call"://Звонок
						// Does not dial directly: the permission check either dials now or leaves
						// the call to the code 4 callback.
						verifyPermissionsForCall(_rObj.data);

						break;
				}
			});

			dlgAct.show();
		} else {
			if(callLogObj.contact != null) {
				_intent = new Intent(this, Activity_LookContact.class);
				_intent.putExtra("uniqId", callLogObj.contact.uniqId);
				startActivity(_intent);
			} else {
				_intent = new Intent(this, Activity_LookGroup.class);
				_intent.putExtra("uniqId", callLogObj.group.uniqId);
				startActivity(_intent);
			}
		}
	}

	/**
	 * Builds the screen in code: a RelativeLayout root holds the main wrapper, the 40 dp top menu
	 * bar and the floating up button over both. The wrapper holds the content area and, after it,
	 * the ad area. This method assigns the content, ad and up-button fields, so it must run before
	 * reloadData or showAdsBanner.
	 */
	private RelativeLayout getActivityContent() {
		ImageView img;
		TextView lText;

		int heightAction = Graphics.pxFromDp(this, 40);

		RelativeLayout rlLayoutWrapper = _ui.createMainRelativeLayoutWrapper();

		LinearLayout lLayCalllogWrapper = _ui.createMainLinearLayoutWrapper(heightAction);
		rlLayoutWrapper.addView(lLayCalllogWrapper);

		LinearLayout lLayMenuTop = _ui.createMenuLinearLayoutWrapper(heightAction);
		rlLayoutWrapper.addView(lLayMenuTop);

		// Кнопка "закрыть активити"
		img = _ui.createClickImageView("btnback", "", "", "", "", "", null, R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1f, this, heightAction, heightAction, 0, 0, 0, 0, 0, 0, 0, 0);
		lLayMenuTop.addView(img);

		//Логотип приложения
		img = _ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1f, heightAction, heightAction, 0, 0, 0, 0, 0, 0, 0, 0);
		lLayMenuTop.addView(img);

		//Название экрана
		int mLeftSide = Graphics.pxFromDp(this, 5);
		lText = _ui.createTextView(getResources().getString(R.string.title_activity_calllog), _tm.colorScreenTitle, 18.0f, Typeface.BOLD, 4, -1f, -1, -2, 0, 1, 0, 0, 0, 0, mLeftSide, 0, mLeftSide, 0);
		lLayMenuTop.addView(lText);

		//Основная часть списка
		_linLayContentWrapper = _ui.createLinearLayout(0, 1, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		lLayCalllogWrapper.addView(_linLayContentWrapper);

		//Кнопка вверх
		_btnUp = _ui.createFloatingActionButton("list_up", R.drawable.ic_action_up, ColorStateList.valueOf(_tm.colorBackground), -1, null, -1f, -2, -2, new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT}, this, 0, 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 110), 0, 0, 0, 0);
		// Starts hidden; only the scroll controller makes it visible.
		_btnUp.setVisibility(View.GONE);
		rlLayoutWrapper.addView(_btnUp);

		//Рекламный блок
		_linLayAdsWrapper = _ui.createLinearLayout(0, 0, 0, -1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		lLayCalllogWrapper.addView(_linLayAdsWrapper);

		return rlLayoutWrapper;
	}

	/**
	 * Works in two modes and must run on the UI thread. With no adapter yet, it rebuilds the
	 * content area: an empty list gets only a label, and otherwise it adds a count label and a new
	 * RecyclerView whose adapter holds a copy of _objs. Once an adapter exists, an empty list
	 * replaces everything with the label and returns, which leaves the RecyclerView detached. A
	 * non-empty list re-attaches the RecyclerView if needed, swaps in a new count label at index 0
	 * and replaces the adapter's items. Any exception is logged, and the screen stays as it was at
	 * that point.
	 */
	private void reFillContent() {
		try {
			if(_adapter == null) {
				_linLayContentWrapper.removeAllViews();

				if(_objs.size() == 0) {
					String lText = getResources().getText(R.string.clo_empty_list).toString();
					createListLabel(lText);

					return;
				}

				// For 12 calls the label reads the pre_last string, a space and 12.
				_linLayCount = createTypeSeparator(getResources().getString(R.string.pre_last) + " " + _objs.size(), "list_size");
				_linLayContentWrapper.addView(_linLayCount);

				int[] displayDimensions = Graphics.getDisplayWidthHeightPx(this);

				if(_recycler != null) {
					// Removes the listeners from an earlier RecyclerView so an old controller no
					// longer receives events.
					_recycler.clearOnScrollListeners();
				}

				_recycler = (RecyclerView) LayoutInflater.from(this).inflate(R.layout.vertical_recycler_view, null);
				_recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
				// Arrays.asList over toArray gives a fixed-size List<Object> backed by a new
				// array, so a later reassignment of _objs does not change what the adapter holds.
				_adapter = new RecyclerAdapter(new RecycleViewUIController(this), Arrays.asList(_objs.toArray()), this);
				_adapter.setItemClickListener(this);
				_recycler.setAdapter(_adapter);

				_recyclerScrollController = new RecycleViewScrollController();
				// Index 1 of the returned pair is taken as the height, which the controller uses
				// as the threshold for showing the up button.
				_recyclerScrollController.setScreenHeight(displayDimensions[1]);
				_recycler.addOnScrollListener(_recyclerScrollController);

				_linLayContentWrapper.addView(_recycler);
			} else {
				if(_objs.size() == 0) {
					_linLayContentWrapper.removeAllViews();

					if (_objs.size() == 0) {
						String lText = getResources().getText(R.string.clo_empty_list).toString();
						createListLabel(lText);

						return;
					}

					_linLayCount = createTypeSeparator(getResources().getString(R.string.pre_last) + " " + _objs.size(), "list_size");
					_linLayContentWrapper.addView(_linLayCount);

					_adapter.removeAll();
				} else {
					// A null parent means an earlier empty-list pass removed the RecyclerView
					// along with everything else, so the content area is cleared and the list put
					// back before the label goes in front of it.
					if(_recycler.getParent() == null) {
						_linLayContentWrapper.removeAllViews();
						_linLayContentWrapper.addView(_recycler);
					} else {
						// Only the count label is swapped here, because removing all views would
						// also detach the RecyclerView.
						_linLayContentWrapper.removeView(_linLayCount);
					}

					_linLayCount = createTypeSeparator(getResources().getString(R.string.pre_last) + " " + _objs.size(), "list_size");
					// Index 0 puts the count label before the RecyclerView, in the same order as
					// the first build.
					_linLayContentWrapper.addView(_linLayCount, 0);

					_adapter.replaceAllItems(Arrays.asList(_objs.toArray()));
				}
			}
		} catch(Exception e) {
			DLog.l(LogTypes.ERR, getClass().getSimpleName(), "reFillContent", "1", e.getMessage(), e);
		}
	}

	/**
	 * Returns a centered row holding one small text label. A non-null tag is set on the text view,
	 * not on the row.
	 */
	private LinearLayout createTypeSeparator(String labelName, String tag) {
		LinearLayout lLay = _ui.createLinearLayout(0, 0, Gravity.CENTER, -1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		TextView lText = _ui.createTextView(labelName, _tm.colorDataLook, 12f, Typeface.NORMAL, 4, -1f, -2, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 2));
		if(tag != null) {
			lText.setTag(tag);
		}
		lLay.addView(lText);

		return lLay;
	}

	/**
	 * Adds one centered message to the content area without clearing it, so callers clear it
	 * first. The value passed beside the 20 dp sizes is a quarter of the display height, for
	 * example 600 px on a 2400 px tall screen.
	 */
	private void createListLabel(String lText) {
		TextView txtNoActions = _ui.createTextView(lText, _tm.colorTextListEmpty, 16, Typeface.NORMAL, 4, -1f, -1, -2, Gravity.CENTER, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 20), getResources().getDisplayMetrics().heightPixels / 4, Graphics.pxFromDp(this, 20), 0);
		_linLayContentWrapper.addView(txtNoActions);
	}

	/**
	 * The permission check and the log read run on a new thread. Results reach the UI either
	 * through runOnUiThread or through onRequestPermissionsResult.
	 */
	private void reloadData() {
		if(_adapter == null) {
			_progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
			_progress.setText(getResources().getString(R.string.progress_load_data));
			_progress.show();
		}

		new Thread(() -> {
			verifyPermissionsForCallLog();
		}).start();
	}

	/**
	 * Reads at most 500 call log rows, newest first by DATE, and turns each into a CallLogObj with
	 * the phone, a localized type label, the date and the duration. It then attaches the first
	 * matching stored contact or, failing that, the first matching group. Needs READ_CALL_LOG. On
	 * any exception the error is logged and the rows built so far are returned, so the result can
	 * be partial or empty but is never null.
	 */
	private List<CallLogObj> getCallsLog() {
		List<CallLogObj> result = new ArrayList<>();
		CallLogObj callLogObj;
		// The LIMIT_PARAM_KEY query parameter asks the provider to cap the rows, and
		// try-with-resources closes the cursor on every path.
		try(Cursor cursor = getContentResolver().query(
				CallLog.Calls.CONTENT_URI.buildUpon()
						.appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "500")
						.build(),
				null, null, null, CallLog.Calls.DATE + " DESC")) {

			if(cursor != null) {
				String _phone, _type;
				int _duration;
				long _dateInMilliSeconds;
				Date _date;

				// The column indexes are looked up once, outside the loop, since every row shares
				// them.
				int _phoneColumn = cursor.getColumnIndex(
						CallLog.Calls.NUMBER);
				int _typeColumn = cursor.getColumnIndex(
						CallLog.Calls.TYPE);
				int _dateColumn = cursor.getColumnIndex(
						CallLog.Calls.DATE);
				int _durationColumn = cursor.getColumnIndex(
						CallLog.Calls.DURATION);

				// The labels are fetched once before the loop rather than once per row.
				String sIncoming = getResources().getString(R.string.calllog_incoming);
				String sOutcoming = getResources().getString(R.string.calllog_outgoing);
				String sMissed = getResources().getString(R.string.calllog_missed);
				String sVoiceMail = getResources().getString(R.string.calllog_voicemail);
				String sDeclined = getResources().getString(R.string.calllog_rejected);
				String sBlackList = getResources().getString(R.string.calllog_autoblocked);
				String sAccepted = getResources().getString(R.string.calllog_answered_externally);

				while (cursor.moveToNext()) {

					callLogObj = new CallLogObj();

					_phone = cursor.getString(_phoneColumn);
					_type = cursor.getString(_typeColumn);
					String callDuration = cursor.getString(_durationColumn);
					// The date column holds epoch milliseconds read as text. A null there makes
					// parseLong throw, which ends the read with the rows collected so far.
					_dateInMilliSeconds = Long.parseLong(cursor.getString(_dateColumn));
					_date = new Date(_dateInMilliSeconds);
					// A null duration counts as 0 seconds.
					_duration = callDuration != null ? Integer.parseInt(callDuration) : 0;

					// Stays "-" for any type code not listed below.
					String dir = "-";
					int callType = Integer.parseInt(_type);
					switch (callType) {
						case CallLog.Calls.INCOMING_TYPE:
							dir = sIncoming;

							break;
						case CallLog.Calls.OUTGOING_TYPE:
							dir = sOutcoming;

							break;
						case CallLog.Calls.MISSED_TYPE:
							dir = sMissed;

							break;
						case CallLog.Calls.VOICEMAIL_TYPE:
							dir = sVoiceMail;

							break;
						// Codes 5, 6 and 7 are compared as raw numbers and map to the declined,
						// auto-blocked and answered-elsewhere labels.
						case 5:
							dir = sDeclined;

							break;
						case 6:
							dir = sBlackList;

							break;
						case 7:
							dir = sAccepted;

							break;
					}
					callLogObj.phone = _phone;
					callLogObj.type = dir;
					callLogObj.date = _date;
					callLogObj.duration = _duration;

					result.add(callLogObj);
				}

				// The contact and group lists are cached in Constants and loaded from SQLite only
				// while still null, so later loads reuse the cached lists.
				SQLiteWork sqLiteWork = new SQLiteWork(this);
				if(Constants.cl == null) {
					Constants.cl = sqLiteWork.getContactList(null, null, null, null);
				}
				if(Constants.gl == null) {
					Constants.gl = sqLiteWork.getGroupList(null, null, null, null);
				}
				String a, b;
				for(int i = 0; i < result.size(); i++) {
					callLogObj = result.get(i);

					// Both sides go through the same two Contact helpers, so a logged number and a
					// stored number are compared in one normalized form.
					a = Contact.cleanPhoneNumber(callLogObj.phone);
					a = Contact.changePlus7to8(a);

					// An empty number would be a prefix of every stored number, so it matches nothing.
					if(a.equals("")) {
						continue;
					}

					// The nested loops cost log rows times stored phones. The inner break stops at
					// the first matching phone and the outer check stops at the first matching
					// contact, so the earliest contact in list order wins.
					for(Contact contact: Constants.cl) {
						for(TypeStruct phone: contact.phones) {
							b = Contact.cleanPhoneNumber(phone.typedata);
							b = Contact.changePlus7to8(b);

							// The stored number only has to start with the logged one: a logged
							// 12345 matches a stored 1234567, but a logged 1234567 does not match
							// a stored 12345.
							if(b.startsWith(a)) {
								callLogObj.contact = contact;
								break;
							}
						}

						if(callLogObj.contact != null) {
							break;
						}
					}

					// Groups are searched only when no contact matched, so an entry never holds
					// both.
					if(callLogObj.contact == null) {
						for(Group group: Constants.gl) {
							for(TypeStruct phone: group.phones) {
								b = Contact.cleanPhoneNumber(phone.typedata);
								b = Contact.changePlus7to8(b);

								if(b.startsWith(a)) {
									callLogObj.group = group;
									break;
								}
							}

							if(callLogObj.group != null) {
								break;
							}
						}
					}
				}
			}
		} catch(Exception e) {
			DLog.l(LogTypes.ERR, "Activity_CallLog", "getCallsLog", "2", e.getMessage(), e);
		}

		return result;
	}

	private void callPhone() {
		try{
			Intent intent = new Intent(Intent.ACTION_CALL);
			// An unencoded # would start the URI fragment and cut the number short, so it is sent
			// as %23.
			intent.setData(Uri.parse("tel:" + phoneToCall.replace("#", Uri.encode("#"))));
			startActivity(intent);
		} catch(Exception e) {
			DLog.l(LogTypes.ERR, getClass().getSimpleName(), "callPhone", "0", e.getMessage(), e);
		}
	}

	/**
	 * Runs on the loader thread. Without READ_CALL_LOG it only requests it with code 19 and leaves
	 * the rest to onRequestPermissionsResult, so the progress dialog stays open until the answer
	 * arrives. With the permission it reads the log on this thread, then posts the dialog close
	 * and reFillContent to the UI thread, since views may only be touched there. On an error it
	 * logs it and still closes the dialog.
	 */
	private void verifyPermissionsForCallLog() {
		try{
			if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 19);
			} else {
				_objs = getCallsLog();

				runOnUiThread(() -> {
					if (_progress != null) {
						_progress.close();
					}

					reFillContent();
				});
			}
		} catch(Exception e) {
			DLog.l(LogTypes.ERR, "Activity_CallLog", "verifyPermissionsForCallLog", "1", e.getMessage(), e);

			runOnUiThread(() -> {
				if (_progress != null) {
					_progress.close();
				}
			});
		}
	}

	/**
	 * Saves the number first, so callPhone can use it now or after the permission answer arrives
	 * with code 4.
	 */
	public void verifyPermissionsForCall(String phone) {
		phoneToCall = phone;
		try {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CALL_PHONE}, 4);
			} else {
				callPhone();
			}

		} catch(Exception e) {
			DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForCall", "2", e.getMessage(), e);
		}
	}

	/**
	 * Creates a new ad helper on each call and asks it to load the CALLLOG banner into the ad
	 * area, also passing the content area and a 40 dp size.
	 */
	private void showAdsBanner() {
		_adsYandexWork = new AdsYandexWork(this);
		_adsYandexWork.loadAdsBanner(AdsBannerTypes.CALLLOG, _linLayAdsWrapper, _linLayContentWrapper, Graphics.pxFromDp(this, 40));
	}

	/**
	 * Builds and fills the row views for RecyclerAdapter. Rows are found again by string tags, so
	 * the tags set in createElement must match those looked up in setDataToElement.
	 */
	class RecycleViewUIController implements IRecyclerViewUIController  {
		private Activity _context;

		public RecycleViewUIController(Activity context) {
			_context = context;
		}

		@Override
		public View createElement() {
			int []screenDisplayAttr = Graphics.getDisplayWidthHeightPx(_context);

			//Ширина элемента "Имя"
			int elNameWidth = (screenDisplayAttr[0] - Graphics.pxFromDp(_context, 85)) * 15 / 20;
			int elDateWidth = (screenDisplayAttr[0] - Graphics.pxFromDp(_context, 85)) * 5 / 20;

			//Главный LinearLayout
			LinearLayout lLay = _ui.createLinearLayout(0, 0, Gravity.CENTER_VERTICAL, -1, -2, -1, -1, Graphics.pxFromDp(_context, 2), Graphics.pxFromDp(_context, 2), Graphics.pxFromDp(_context, 2), 0, Graphics.pxFromDp(_context, 5), 0, 0, 0);
			lLay.setTag("wrapper");

			//Обертка для фото
			LinearLayout lLayPhotoWrapper = _ui.createClickAllLinLay(null, null, 0, 0, -1f, -1f, Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), 0, 0, 0, 0, null, null);
			lLayPhotoWrapper.setTag("photoWrapper");
			lLay.addView(lLayPhotoWrapper);

			ImageView img = _ui.createImageView(null, null, true, ImageView.ScaleType.CENTER_CROP, -1f, Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50), 0, 0, 0, 0, 0, 0, 0, 0);
			// Starts hidden, so a row shows no image until setDataToElement loads a photo.
			img.setVisibility(View.INVISIBLE);
			img.setTag("photo");
			lLayPhotoWrapper.addView(img);

			//Обертка для текста
			LinearLayout lLayTextWrapper = _ui.createLinearLayout(0, 1, 0, elNameWidth, -2, -1, -1, 0, 0, Graphics.pxFromDp(_context, 5), 0, 0, 0, 0, 0);
			lLay.addView(lLayTextWrapper);

			//Имя
			TextView lText = _ui.createTextView("", _tm.colorDataLook, 17f, Typeface.NORMAL, 2, -1f, -1, -2, Gravity.START, 1, 0, 0, 0, 0, Graphics.pxFromDp(_context, 5),0, Graphics.pxFromDp(_context, 5), 0);
			lText.setTag("name");
			lLayTextWrapper.addView(lText);

			//Дополнительная информация
			lText = _ui.createTextView("", _tm.colorTextMoreInfo, 12, Typeface.NORMAL, 2, -1f, -1, -2, 0, 1, 0, 0, 0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -2), Graphics.pxFromDp(_context, 5), 0);
			lText.setTag("more_info");
			lLayTextWrapper.addView(lText);

			//Информация
			lText = _ui.createTextView("", _tm.colorTextMoreInfo, 14, Typeface.NORMAL, 2, -1f, -1, -2, 0, 1, 0, 0, 0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -2), Graphics.pxFromDp(_context, 5), 0);
			lText.setTag("info");
			lLayTextWrapper.addView(lText);

			//Обертка даты
			LinearLayout lLayDate = _ui.createLinearLayout(0, 1, Gravity.CENTER_VERTICAL, elDateWidth, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0);
			lLayDate.setTag("dateLayout");
			lLay.addView(lLayDate);

			//Дата
			TextView txtInfo = _ui.createTextView("", _tm.colorTextMoreInfo, 13, Typeface.NORMAL, 3, -1f, -1, -2, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0);
			txtInfo.setTag("date");
			lLayDate.addView(txtInfo);

			return lLay;
		}

		/**
		 * Row views are reused, so every text, color, visibility and the photo are reset before
		 * the new entry is written. Matched rows show the name, an optional extra line, and the
		 * type with the duration. Unknown rows show the raw number and hide the extra line. Group
		 * rows use the group colors and background, while contact and unknown rows share the
		 * contact style.
		 */
		@Override
		public void setDataToElement(View view, Object data) {
			CallLogObj callLogObj = (CallLogObj) data;

			LinearLayout lLay = view.findViewWithTag("wrapper");
			lLay.setBackground(callLogObj.group != null ? Anims.makeBackgroundToGroupBlocks() : Anims.makeBackgroundToContactBlocks());

			LinearLayout lLayPhotoWrapper = lLay.findViewWithTag("photoWrapper");

			//Фото
			ImageView img = lLay.findViewWithTag("photo");
			// Hidden first, so a reused row does not keep the previous entry's photo when this one
			// has none.
			img.setVisibility(View.INVISIBLE);

			String photoFileLittle = "";
			// There are three photo cases. A matched entry with a photo file shows the bitmap, or
			// a placeholder if the file cannot be decoded. A matched entry without a file gets
			// only the rounded wrapper with true as the last argument, and an unmatched number
			// gets the same wrapper with false.
			if(callLogObj.contact != null || callLogObj.group != null) {
				photoFileLittle = callLogObj.contact != null ? callLogObj.contact.photoFileLittle : callLogObj.group.photoFileLittle;

				if(!photoFileLittle.equals("")) {
					Bitmap photo = Graphics.getBitmapFromPhotoFile(_context, photoFileLittle);
					if(photo != null) {
						img.setImageBitmap(photo);
						lLayPhotoWrapper.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false));
						lLayPhotoWrapper.setClipToOutline(true);
					} else {
						img.setImageDrawable(null);
						img.setBackground(Anims.makePhotoBackground());
						lLayPhotoWrapper.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), true));
						lLayPhotoWrapper.setClipToOutline(true);
					}
					img.setVisibility(View.VISIBLE);
				} else {
					lLayPhotoWrapper.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), true));
					lLayPhotoWrapper.setClipToOutline(true);
				}
			} else {
				lLayPhotoWrapper.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false));
				lLayPhotoWrapper.setClipToOutline(true);
			}

			TextView lText = lLay.findViewWithTag("name");
			lText.setText("");
			lText.setTextColor(_tm.colorDataLook);

			lText = lLay.findViewWithTag("more_info");
			lText.setText("");
			lText.setTextColor(_tm.colorTextMoreInfo);

			lText = lLay.findViewWithTag("info");
			lText.setText("");
			lText.setTextColor(_tm.colorTextMoreInfo);

			String infoText = "";
			if(callLogObj.contact == null && callLogObj.group == null) {
				lText = lLay.findViewWithTag("name");
				lText.setText(callLogObj.phone);
				lText.setTextColor(_tm.colorDataLook);

				lText = lLay.findViewWithTag("more_info");
				// Hidden here; the matched branch sets it back to visible when there is extra
				// info, so recycled rows stay consistent.
				lText.setVisibility(View.GONE);

				infoText = callLogObj.type + ", " + callLogObj.getDuration(_context);
				lText = lLay.findViewWithTag("info");
				lText.setText(infoText);
				lText.setTextColor(_tm.colorTextMoreInfo);
			} else {
				lText = lLay.findViewWithTag("name");
				lText.setText(callLogObj.getName());
				lText.setTextColor(callLogObj.contact != null ? _tm.colorDataLook : _tm.colorGroupBlockText);

				infoText = callLogObj.getInfo();
				lText = lLay.findViewWithTag("more_info");
				if(!infoText.equals("")) {
					lText.setText(infoText);
					lText.setTextColor(callLogObj.contact != null ? _tm.colorTextMoreInfo : _tm.colorGroupBlockText);
					lText.setVisibility(View.VISIBLE);
				} else {
					lText.setVisibility(View.GONE);
				}

				infoText = callLogObj.type + ", " + callLogObj.getDuration(_context);
				lText = lLay.findViewWithTag("info");
				lText.setText(infoText);
				lText.setTextColor(callLogObj.contact != null ? _tm.colorTextMoreInfo : _tm.colorGroupBlockText);
			}

			lText = lLay.findViewWithTag("date");
			lText.setText("");
			lText.setTextColor(_tm.colorTextMoreInfo);

			// getDate must return at least two parts, which are joined with a space. Group rows
			// color the date with the group color.
			lText.setText(callLogObj.getDate()[0] + " " + callLogObj.getDate()[1]);
			lText.setTextColor(callLogObj.group != null ? _tm.colorGroupBlock : _tm.colorTextMoreInfo);
		}
	}

	/**
	 * Keeps a running sum of vertical scroll deltas as an estimate of the distance from the top
	 * and toggles the up button against the screen height. With a 2000 px screen, scrolling down
	 * 2100 px in total shows the button, and scrolling back up 200 px brings the sum to 1900 and
	 * hides it again.
	 */
	class RecycleViewScrollController extends RecyclerView.OnScrollListener {
		private int _scrollY = 0;
		/**
		 * Zero until setScreenHeight is called; while it is zero, any downward scroll shows the
		 * button.
		 */
		private int _screenHeight = 0;

		public void setScrollY (int scrollY) {
			_scrollY = scrollY;
		}

		public void setScreenHeight (int screenHeight) {
			_screenHeight = screenHeight;
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			_scrollY += dy;
			if(_scrollY > _screenHeight) {
				_btnUp.setVisibility(View.VISIBLE);
			} else {
				_btnUp.setVisibility(View.GONE);
			}
		}
	}
}
