/*
 * Shows a screen where the user picks which data fields of one contact or group to keep, then
 * hands the result back to the caller. The caller sets the static fields first: isContact picks
 * the contact or group source, objUid names the object, and actionType picks the field list.
 * onCreate builds the whole view tree in code. addContent then loads the object on a worker
 * thread, turns its fields into a map keyed by hash, and builds one sorted row with a switch for
 * each field; the finished rows are attached on the UI thread. Row taps and the global switch keep
 * the switches, the map's isSelected flags and the Continue button in step. Continue sends the map
 * through Fields.removeUnnecessaryDataFields into the static resultObj and finishes with
 * RESULT_OK.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.FieldData;
import ru.elrotia.secretar.secretaryguide.struct_classes.FieldDataHash;
import ru.elrotia.secretar.secretaryguide.struct_classes.Fields;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PickerFieldsActions;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Picker_FieldsData extends AppCompatActivity  implements View.OnClickListener,
																			  CompoundButton.OnCheckedChangeListener
{
	/**
	 * These statics are the activity's input, and resultObj also holds its output: addContent
	 * loads it and Continue replaces it. Being static, they outlive this instance and stay as they
	 * were until set again.
	 */
	public static  boolean isContact  = true;
	public static  MainContact resultObj;
	public static  String      objUid = "";
	public static  PickerFieldsActions actionType = PickerFieldsActions.TEXT;

	private UIElementWorker _ui = new UIElementWorker(this);
	/**
	 * The theme is read once, when the activity is constructed, and every colour used in the
	 * layout below comes from it.
	 */
	private ThemeWorker.Theme _tm = Constants.tw.tm();

	private LinearLayout _linLayMain;
	private LinearLayout _linLayContent;

	private TextView _textViewContinue;
	private SwitchCompat _switchCompatGlobal;

	/**
	 * Keyed by field hash, the same string used as each row switch's tag. The worker thread
	 * replaces the whole map, so until loading ends it is empty and row clicks find no key.
	 */
	private Map<String, FieldDataHash> _fieldsMap = new HashMap<>();
	/**
	 * Holds one switch per row, in sorted order, so the global switch can set them all.
	 */
	private List<SwitchCompat> _switchers  = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme is applied before the view tree is built and set.
		Constants.tw.applyTheme(this);
		setContentView(getActivityContent());
	}

	@Override
	public void onClick(View v)
	{
		// Each clickable view made through _ui carries a ReferObject tag, and its typeBtn picks
		// the action; any other value does nothing.
		ReferObject referObject = (ReferObject) v.getTag();

		switch(referObject.typeBtn)
		{
			case "back":
				finish();
				break;

			case "continue":

				// Only the map's isSelected flags travel to the result step; the caller gets no
				// data in the intent beyond "result"="ok".
				resultObj = Fields.removeUnnecessaryDataFields(isContact, resultObj, _fieldsMap);
				Intent intent = new Intent();
				intent.putExtra("result", "ok");
				setResult(RESULT_OK, intent);
				finish();
				break;

			case "item":

				// Works only if referObject.data is the row's field hash, because that same string
				// is the map key and the switch tag.
				if(_fieldsMap.containsKey(referObject.data))
				{
					// findViewWithTag also searches the row's children, which is how the row's own
					// switch is found. That switch has no listener, so toggling it here starts
					// nothing else.
					SwitchCompat switchCompat = v.findViewWithTag(referObject.data);
					switchCompat.setChecked(!switchCompat.isChecked());
					FieldDataHash field = _fieldsMap.get(referObject.data);
					if(field != null)
					{
						field.isSelected = switchCompat.isChecked();

						// Continue is shown only while at least one field is selected.
						boolean isAnySelected = false;
						for(Map.Entry<String, FieldDataHash> entry : _fieldsMap.entrySet())
						{
							FieldDataHash value = entry.getValue();
							if(value.isSelected)
							{
								isAnySelected = true;
								break;
							}
						}
						if(isAnySelected)
							_textViewContinue.setVisibility(View.VISIBLE);
						else
							_textViewContinue.setVisibility(View.GONE);

						if(!isAnySelected)
						{
							// The listener is taken off while the global switch is set, so that
							// onCheckedChanged does not run and overwrite every row.
							_switchCompatGlobal.setOnCheckedChangeListener(null);
							_switchCompatGlobal.setChecked(false);
							_switchCompatGlobal.setOnCheckedChangeListener(this);
						}
						else
						{
							// --- проверяем не все ли выбраны ---
							boolean isAllSelected = true;
							// The global switch mirrors the rows. With 3 fields all selected it
							// turns on; with 2 of 3 selected it turns off.
							for(Map.Entry<String,FieldDataHash> entry : _fieldsMap.entrySet())
							{
								FieldDataHash value = entry.getValue();
								if(!value.isSelected)
								{
									isAllSelected = false;
									break;
								}
							}

							if(isAllSelected)
							{
								_switchCompatGlobal.setOnCheckedChangeListener(null);
								_switchCompatGlobal.setChecked(true);
								_switchCompatGlobal.setOnCheckedChangeListener(this);
							}
							else
							{
								_switchCompatGlobal.setOnCheckedChangeListener(null);
								_switchCompatGlobal.setChecked(false);
								_switchCompatGlobal.setOnCheckedChangeListener(this);
							}

						}
					}
					else
						DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "item 1", "field == null",null);
				}
				else
					DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onClick", "item 2", "_fieldsMap не содержит ключ: " + referObject.data, null);
				break;
		}
	}


	/**
	 * глобальный переключатель onCheckedChange
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Runs only on user toggles, because every programmatic change to the global switch is
		// made with its listener removed. The row switches have no listener, so setting them does
		// not loop back here.
		for(SwitchCompat item : _switchers)
			item.setChecked(isChecked);
		for(Map.Entry<String,FieldDataHash> entry : _fieldsMap.entrySet())
		{
			FieldDataHash value = entry.getValue();
			value.isSelected = isChecked;
		}

		if(isChecked)
			_textViewContinue.setVisibility(View.VISIBLE);
		else
			_textViewContinue.setVisibility(View.GONE);
	}


	private RelativeLayout getActivityContent()
	{
		// Index 0 is used as the screen width and index 1 as the height.
		int[] displaySize = Graphics.getDisplayWidthHeightPx(this);
		int sizeElement = Graphics.pxFromDp(this, 40);

		RelativeLayout relLayWrapper =  _ui.createMainRelativeLayoutWrapper();
		_linLayMain = _ui.createMainLinearLayoutWrapper(sizeElement);
		relLayWrapper.addView(_linLayMain);

		LinearLayout linLayCaption = _ui.createMenuLinearLayoutWrapper(sizeElement);
		relLayWrapper.addView(linLayCaption);

		ImageView imageBack = _ui.createClickImageView("back", "",
				"", "", "", "", null, R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(),
				true, ImageView.ScaleType.FIT_CENTER, -1, this,
				sizeElement, sizeElement,
				0,0,0,0,0,0,0,0);
		linLayCaption.addView(imageBack);

		ImageView imageLogo = _ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1,
				sizeElement, sizeElement, 0,0,0,0,0,0,0,0);
		linLayCaption.addView(imageLogo);

		// The title width is the screen width minus three 40 dp slots (back, logo, global switch)
		// and a 20 dp margin. With sizeElement at 80 px and 20 dp at 40 px, a 1080 px screen gives
		// 1080 - 240 - 40 = 800 px.
		TextView textViewcampaignName = _ui.createTextView(getResources().getString(R.string.apfd_activity_title),
				_tm.colorScreenTitle, 18, 1, 4, -1,
				displaySize[0] - sizeElement * 3 - Graphics.pxFromDp(this, 20), LinearLayout.LayoutParams.WRAP_CONTENT, 0,
				1, 0,0,0, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0);
		linLayCaption.addView(textViewcampaignName);

		int on = _tm.colorSwitchOn;

		_switchCompatGlobal = _ui.createCheckedSwitchCompat("",		Anims.makeSwitchColors(on, _tm.colorBackground),
									true, true, -1, this,
									sizeElement + Graphics.pxFromDp(this, 10),
									LinearLayout.LayoutParams.WRAP_CONTENT,
									0,0,0,0,0,0,0,0);
		// INVISIBLE keeps the switch's space in the caption, so the title does not shift when the
		// rows load and the switch appears.
		_switchCompatGlobal.setVisibility(View.INVISIBLE);
		linLayCaption.addView(_switchCompatGlobal);

		// The scroll area is the screen height minus 120 dp, which leaves room for the caption bar
		// and the bottom button row.
		ScrollView svContent = _ui.createScrollView(LinearLayout.LayoutParams.MATCH_PARENT,
				displaySize[1] - Graphics.pxFromDp(this, 120), 0);
		_linLayMain.addView(svContent);

		_linLayContent = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f, 0f,
				0,0,0,0,0,0,0,0);
		svContent.addView(_linLayContent);

		// Must run after _linLayMain and _linLayContent are created, because fillContent and
		// addContent add views to them.
		fillContent();

		return relLayWrapper;
	}

	private void fillContent()
	{
		// The bottom bar goes into _linLayMain after the scroll view, so Continue sits below the
		// list.
		LinearLayout bottomLinLay = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, Gravity.CENTER,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f, 0f,
				0,0,0,0,0, Graphics.pxFromDp(this, 5),0, Graphics.pxFromDp(this, 5));
		_linLayMain.addView(bottomLinLay);

		_textViewContinue = _ui.createClickTextView(getResources().getString(R.string.aifs_import_btncontinue),"continue",
				"", "", Anims.makeBackgroundToBtn(), _tm.colorButtonsSeparateText, 20, 0,
				4, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 1,
				-1, this, 0,0, 0,0,Graphics.pxFromDp(this, 40),
				Graphics.pxFromDp(this, 7),Graphics.pxFromDp(this, 40),Graphics.pxFromDp(this, 9));
		bottomLinLay.addView(_textViewContinue);

		addContent();
	}


	private void addContent()
	{
		// The dialog opens on the UI thread and is closed in the worker's finally block, so it
		// closes whether loading succeeds or fails.
		final DialogProgress dialogProgress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
		dialogProgress.setText(getResources().getString(R.string.progress_load_data));
		dialogProgress.show();

		// Data loading, bitmap decoding and row creation all run on this thread; views are
		// attached only inside runOnUiThread.
		Thread thread = new Thread(() ->
		{
			try
			{
				if(isContact)
					resultObj = Constants.cl_Get_Uniq(objUid);
				else
					resultObj = Constants.gl_Get_Uniq(objUid);


				// --- получаем filedsList часть ---
				List<FieldData> fieldsList = Fields.getFieldsDataListForActionType(isContact, actionType);
				// An empty field list is treated as an error: the exception goes to the catch
				// below, which shows the generic message.
				if(fieldsList.size() != 0)
				{
					resultObj.removeEmptyListFields();
					// --- удаляем из объекта неиспользуемые_поля ---
					resultObj = Fields.removeUnnecessaryFields(isContact, resultObj, fieldsList);

					// --- превращаем поля в хэш таблицу ---
					_fieldsMap = Fields.createFieldsDataHashMap(isContact, resultObj, fieldsList);

					// --- перекладываем в коллекцию для дальнейшей сортировки ---
					List<FieldDataHash> fieldsnHashList = new ArrayList<>();
					for(Map.Entry<String,FieldDataHash> entry : _fieldsMap.entrySet())
						fieldsnHashList.add(entry.getValue());


					// --- сортируем ---
					Collections.sort(fieldsnHashList, (first, second)-> Integer.compare(first.sortIndex, second.sortIndex));

					// --- создание элемента списка полей для отображения_поля ---
					List<LinearLayout> itemList = new ArrayList<>();
					// Each photo is a square one fifth of the screen width; a 1080 px screen gives
					// 216 px.
					int maxSizeImage = Graphics.getDisplayWidthHeightPx(this)[0] / 5;
					for(FieldDataHash item : fieldsnHashList)
					{
						// --- создание элемента списка полей для отображения_поля ---
						LinearLayout linLayItem = _ui.createClickLinearLayout("item", "", item.dataHash, "", "", "",
								null,
								Anims.makeBackgroundTranspToGray(),
								0,
								Gravity.START | Gravity.CENTER_VERTICAL,
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,
								16, 0, this,
								Graphics.pxFromDp(this, 10),
								Graphics.pxFromDp(this, 5),
								Graphics.pxFromDp(this, 10), 0,
								Graphics.pxFromDp(this, 5),
								Graphics.pxFromDp(this, 7), 0,
								Graphics.pxFromDp(this, 7));

						itemList.add(linLayItem);
						TextView textView;

						if((item.type == Fields.photo)  ||  (item.type == Fields.photo_grp))
						{
							// --- возможно надо реализовать не сразу все фото создавать, а по очереди с показом прогресса ---

							LinearLayout linLayForImg = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL,
									Gravity.CENTER,
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT, 0f, 2f, 0,0,0,0,0,0,0,0);
							linLayItem.addView(linLayForImg);

							LinearLayout linLay = _ui.createClickAllLinLay(null,	new ColorDrawable(Color.TRANSPARENT),
									LinearLayout.VERTICAL, Gravity.CENTER, -1f, -1f,
									LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT,	0,0,0,0,0,0,0,0,
									null, null);
							linLayForImg.addView(linLay);

							// item.data is passed as the photo source; the bitmap may be null, and
							// the image view is still created.
							Bitmap bitmap = Graphics.getBitmapFromPhotoFile(this, item.data);
							ImageView imageView = _ui.createImageView(bitmap, new ColorDrawable(Color.TRANSPARENT),
									true, ImageView.ScaleType.CENTER_CROP, -1, maxSizeImage, maxSizeImage, 0,0,0,0,0,0,0,0);

							// Rounded, clipped corners are used only when a bitmap loaded. The
							// radius is a sixteenth of the size, so 216 / 16 = 13 px.
							if(bitmap != null)
							{
								linLay.setBackground(Anims.makeRoundBackground(maxSizeImage / 16, 0));
								linLay.setClipToOutline(true);
							}

							linLay.addView(imageView);
						}
						else
						{
							// A value like "label__<sep>__value" shows a small label line above
							// the value. Without the separator the whole string is the value, and
							// only the first two parts are ever shown.
							String[] values = item.data.split("__<sep>__");

							LinearLayout linLayForText = _ui.createLinearLayout(0, LinearLayout.VERTICAL, Gravity.START,
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f, 2f, 0,0,0,0,0,0,0,0);
							linLayItem.addView(linLayForText);

							if(values.length > 1)
							{
								textView = _ui.createTextView(values[0], _tm.colorTextMoreInfo, 16, 1, 2, -1,
										LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0,
										Integer.MAX_VALUE, 0,0,0,0 ,0, 0, 0, 0);
								linLayForText.addView(textView);
							}

							textView = _ui.createTextView(values.length > 1 ? values[1] : values[0],
														 _tm.colorDataLook, 17, 0, 2, -1,
												LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
												0, Integer.MAX_VALUE, 0,0,0, 0, 0, 0, 0, 0);
							linLayForText.addView(textView);
						}

						// The row switch starts from item.isSelected and has no listener; it
						// changes only through onClick and onCheckedChanged.
						SwitchCompat switchCompat = _ui.createCheckedSwitchCompat("",
								Anims.makeSwitchColors(_tm.colorSwitchOn, _tm.colorBackground),
								item.isSelected, false, 14, null, -1,
								LinearLayout.LayoutParams.WRAP_CONTENT, 0,0,0,0,0,0,0,0);
						// This tag is how onClick finds the switch inside the tapped row.
						switchCompat.setTag(item.dataHash);
						linLayItem.addView(switchCompat);
						_switchers.add(switchCompat);
					}

					runOnUiThread(() ->
					{
						// The map can be empty even though the field list was not; then Continue
						// is hidden and a no-data message is shown instead of the global switch.
						if(itemList.size() > 0)
						{
							for(LinearLayout item : itemList)
								_linLayContent.addView(item);

							_switchCompatGlobal.setVisibility(View.VISIBLE);
						}
						else
						{
							_textViewContinue.setVisibility(View.GONE);
							String message = isContact ? getResources().getText(R.string.no_data_to_action_part1_contact).toString()
													   : getResources().getText(R.string.no_data_to_action_part1_group).toString();

							// The message is a contact- or group-specific first part, a space,
							// then a shared second part.
							message += " " + getResources().getText(R.string.no_data_to_action_part2).toString();
							_linLayContent.addView(createFaultText(message, Graphics.pxFromDp(this, 25)));
						}
					});
				}
				else
					throw new Exception("Не удалось получить список полей данных (_fieldsList.size() == 0) для actionType: " + actionType);
			}
			catch(Exception err)
			{
				// On any failure Continue is hidden so the user cannot submit, and the generic
				// error text takes the place of the list.
				runOnUiThread(() ->
				{
					_textViewContinue.setVisibility(View.GONE);
					_linLayContent.addView(createFaultText(getResources().getText(R.string.something_wrong).toString(), Graphics.pxFromDp(this, 25)));
				});
				DLog.l(LogTypes.ERR, getClass().getSimpleName(), "addContent", "1", err.getMessage(), err);
			}
			finally
			{
				dialogProgress.close();
			}
		});
		thread.start();
	}

	/**
	 * Builds the centred text in the empty-list colour that is used for both the no-data case and
	 * the error case; topPadding sets its distance from the top of the list.
	 */
	private TextView createFaultText(String message, int topPadding)
	{
		return _ui.createTextView(message, _tm.colorTextListEmpty, 16, 0, 4, -1,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER, Integer.MAX_VALUE,
				Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15), 0,
				0, topPadding, 0, 0);
	}

}
