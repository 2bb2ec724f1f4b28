package ru.elrotia.secretar.secretaryguide.form_classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.NsiWorker;
import ru.elrotia.secretar.secretaryguide.struct_classes.IDataForAdapters;
import ru.elrotia.secretar.secretaryguide.struct_classes.PostalAddress;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class DialogPostAddress extends AppDialog implements View.OnClickListener
{
	private IDataForAdapters _dataObj;
	private int _index;
	private TextView _txtView;
	private PostalAddress _postalAddress;

	public DialogPostAddress(UIElementWorker ui, IDataForAdapters dataObj, int index, TextView txtView)
	{
		super(ui);

		_dataObj = dataObj;
		_index = index;
		_txtView = txtView;
		// Precondition: index must be valid in getPostAddresses(), or get() throws during
		// construction. The text watchers edit this PostalAddress, not the list entry.
		_postalAddress = new PostalAddress(dataObj.getPostAddresses().get(index));
	}

	/**
	 * Описание: 	Метод - обработчик нажатий элементов.
	 * @param v	 	Кликнутый объект.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.getTag() == null) return;

		String tag = (String) v.getTag();

		// Any tag other than "save" or "close" is ignored; a null tag already returned above.
		switch(tag)
		{
			case "save":
				// This is the only write back to the list. The entry's typedata is replaced with
				// the app-format string, and the caller's TextView shows the same address joined
				// with ", ".
				_dataObj.getPostAddresses().get(_index).typedata = _postalAddress.getAppFormatPostAddressString();
				_txtView.setText(_postalAddress.getPostAddressString(", "));
				KeyboardWorker.hideKeyboard(_activity);
				super.close();
				break;
			case "close":
				KeyboardWorker.hideKeyboard(_activity);
				super.close();
				break;
		}
	}

	/**
	 * Описание: 	Переопределенный метод отображения диалога.
	 */
	@Override
	public void show()
	{
		//Задать параметры отображения.
		super.setAnimationTranslationOffsetY(150);
		super.setContent(createContent());

		//Показать диалог.
		super.show();
	}

	/**
	 * Описание: 	Метод создает основное содержимое диалога.
	 * @return 		Элемент - основное содержимое диалога.
	 */
	private LinearLayout createContent()
	{
		//Объявить основной контейнер.
		LinearLayout mainContainer = null;

		//Определить ширину диалога.
		int[] dim = Graphics.getDisplayWidthHeightPx(_activity);
		// The dialog is three fifths of the display width, so 1080 px gives 648 px. Each of the
		// two buttons gets half of that, 324 px.
		int width = dim[0] * 3 / 5;

		//Создать основной контейнер с его параметрами.
		mainContainer = _ui.createLinearLayout(Color.TRANSPARENT, LinearLayout.VERTICAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL, width, ViewGroup.LayoutParams.WRAP_CONTENT,
							0, 0, Color.TRANSPARENT, 0, 0, 0, Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5),
							Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5));

		//Создать заголовок диалога.
		LinearLayout titleContainer = _ui.createLinearLayout(Color.TRANSPARENT, LinearLayout.HORIZONTAL, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
								0, 0, Color.TRANSPARENT, 0, 0, 0, Graphics.pxFromDp(_activity, 0), Graphics.pxFromDp(_activity, 3),
								Graphics.pxFromDp(_activity, 0), Graphics.pxFromDp(_activity, 3));
		mainContainer.addView(titleContainer);

		ImageView ivLogo = _ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1, Graphics.pxFromDp(_activity, 30), Graphics.pxFromDp(_activity, 30),
								0, 0, 0, 0, 0, 0, 0, 0);
		titleContainer.addView(ivLogo);

		TextView txtTitle = _ui.createTextView(_activity.getResources().getString(R.string.dpa_title), _tm.colorDataMark, 16, Typeface.BOLD, 4, -1, ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY, Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0, 0, 0);
		titleContainer.addView(txtTitle);

		//Создать разделитель.
		LinearLayout el = createDash();
		mainContainer.addView(el);

		//Создать окно с прокруткой для полей адреса.
		ScrollView svDialogContent = _ui.createScrollView(ViewGroup.LayoutParams.MATCH_PARENT, dim[1] / 3, 0);
		// The fields scroll inside a third of the display height, e.g. 640 px on a 1920 px screen.
		mainContainer.addView(svDialogContent);

		// создание базового вертикального контейнера
		LinearLayout fieldsContainer = _ui.createLinearLayout(Color.TRANSPARENT, LinearLayout.VERTICAL, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				0, 0, Color.TRANSPARENT, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), 0, Graphics.pxFromDp(_activity, 10));
		svDialogContent.addView(fieldsContainer);

		//Создать элементы для ввода адреса.
		EditText elem = createEditTextField(_postalAddress.postalCode, _activity.getResources().getString(R.string.pda_hint_postalcode), PostalAddress.Fields.postalCode);
		// The postal code is the first field and takes the initial focus.
		elem.requestFocus();
		fieldsContainer.addView(elem);

		elem = createEditTextField(_postalAddress.country, _activity.getResources().getString(R.string.pda_hint_country), PostalAddress.Fields.country);
		fieldsContainer.addView(elem);

		elem = createEditTextField(_postalAddress.state, _activity.getResources().getString(R.string.pda_hint_state), PostalAddress.Fields.state);
		fieldsContainer.addView(elem);

		elem = createEditTextField(_postalAddress.city, _activity.getResources().getString(R.string.pda_hint_city), PostalAddress.Fields.city);
		fieldsContainer.addView(elem);

		elem = createEditTextField(_postalAddress.street, _activity.getResources().getString(R.string.pda_hint_street), PostalAddress.Fields.street);
		fieldsContainer.addView(elem);

		elem = createEditTextField(_postalAddress.house, _activity.getResources().getString(R.string.pda_hint_house), PostalAddress.Fields.house);
		fieldsContainer.addView(elem);

		elem = createEditTextField(_postalAddress.apartment, _activity.getResources().getString(R.string.pda_hint_apartment), PostalAddress.Fields.apartment);
		// Apartment is the last field, so its keyboard action is Done.
		elem.setImeOptions(EditorInfo.IME_ACTION_DONE);
		fieldsContainer.addView(elem);

		//Создать разделитель.
		el = createDash();
		mainContainer.addView(el);

		// создание базового горизонтального контейнера для кнопок управления
		LinearLayout cancelContainer = _ui.createLinearLayout(Color.TRANSPARENT, LinearLayout.HORIZONTAL, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				0, 0, Color.TRANSPARENT, 0, 0, 0, 0, 0, 0, 0);
		mainContainer.addView(cancelContainer);

		String label = _activity.getResources().getString(R.string.save);
		el = createButton("save", label, width / 2);
		cancelContainer.addView(el);

		label = _activity.getResources().getString(R.string.close);
		el = createButton("close", label, width / 2);
		cancelContainer.addView(el);

		return mainContainer;
	}

	/**
	 * Описание: 	Метод создает кнопку диалога.
	 * @param tagBtn	Идентификатор кнопки.
	 * @param text		Текст кнопки.
	 * @param width		Ширина кнопки.
	 * @return 			Кнопка.
	 */
	private LinearLayout createButton(String tagBtn, String text, int width)
	{
		//Создать контейнер.
		LinearLayout btnContainer = _ui.createClickLinearLayout(tagBtn, Anims.makeBackgroundTranspToGray(), LinearLayout.HORIZONTAL, Gravity.CENTER, -1f, -1f, this, width, ViewGroup.LayoutParams.WRAP_CONTENT,
										0, 0, 0, 0, 0, 0, 0, 0);

		//Создать текст кнопки.
		TextView txtBtn = _ui.createTextView(text, _tm.colorText, 16, Typeface.NORMAL, 4, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER, Integer.MAX_VALUE, 0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), 0, Graphics.pxFromDp(_activity, 7));
		btnContainer.addView(txtBtn);

		return btnContainer;
	}

	/**
	 * Описание: 	Метод создает разделитель.
	 * @return Разделитель.
	 */
	private LinearLayout createDash()
	{
		LinearLayout dash = _ui.createLinearLayout(_tm.colorDash, LinearLayout.VERTICAL, Gravity.NO_GRAVITY, ViewGroup.LayoutParams.MATCH_PARENT, Graphics.pxFromDp(_activity, 1), 0, 0,
				Color.TRANSPARENT, Graphics.pxFromDp(_activity, 2), 0, Graphics.pxFromDp(_activity, 5),0,0,0,0);
		return dash;
	}

	/**
	 * Описание: 	Метод создает текстовое поле для ввода информации об адресе.
	 * @param text		Текст.
	 * @param hint		Подсказка при пустом тексте.
	 * @param fieldTag	Тэг поля.
	 * @return 			Текстовое поле.
	 */
	private EditText createEditTextField(String text, String hint, PostalAddress.Fields fieldTag)
	{
		EditText field = null;

		// Only the country field gets autocomplete, fed by the NsiWorker country list. The other
		// fields are plain EditTexts with the same styling.
		if(fieldTag == PostalAddress.Fields.country) {
			field = _ui.createAutoCompleteTextView(cutString(text, fieldTag), "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, hint,
					_tm.colorBackground, _tm.colorDataLook, 2, 18, 2, -1, Graphics.pxFromDp(_activity, 30),
					Color.TRANSPARENT, 0, 0, Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5), 0,
					Graphics.pxFromDp(_activity, 5), 0, null, new StringArrayAdapter(_ui.getActivity(), new NsiWorker().getCountries()));
		} else {
			// The initial text is cut to the field's limit before display. The watcher is added
			// only after that, so _postalAddress keeps the uncut stored value until the user edits
			// the field.
			field = _ui.createEditText(cutString(text, fieldTag), "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, hint, _tm.colorBackground, _tm.colorDataLook, 2,
					18, 2, -1, Graphics.pxFromDp(_activity, 30), Color.TRANSPARENT, 0, 0, Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5), 0,
					Graphics.pxFromDp(_activity, 5), 0, null);
		}

		//Задать слушателя события.
		field.addTextChangedListener(new MyTextWatcher(field, fieldTag));

		//Задать параметры текстового поля.
		field.setFocusableInTouchMode(true);
		field.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back pressed while a field has focus closes the dialog without saving. Only
				// ACTION_DOWN triggers it, and returning true consumes the key.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					close();
					return true;
				}
				return false;
			}
		});

		return field;
	}

	/**
	 * Описание:    Вспомогательный адаптер для списка стран.
	 */
	private class StringArrayAdapter extends ArrayAdapter<String>
	{
		/**
		 * Описание:    Конструктор класса.
		 * @param context			Контекст приложения.
		 * @param array				Массив строк.
		 */
		public StringArrayAdapter(Context context, String[] array)
		{
			// Resource id 0 is passed because getView below builds its own rows and never inflates
			// a layout.
			super(context, 0, array);
		}

		/**
		 * Описание:    Переопределенный метод получения View.
		 * @param position      Позиция данных в списке.
		 * @param convertView	В общем-то это сам View.
		 * @param parent		Родительский View.
		 * @return                  Данные.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Any failure while filling a row is logged, and a new empty row is returned in its
			// place.
			try
			{
				// Reused rows always come from getViewTemplate, so the TextView cast below holds.
				if(convertView == null) {
					//Вызвать метод получения View-шаблона.
					convertView = getViewTemplate();
				}

				//Задать значения отображаемых элементов.
				((TextView)convertView).setText(getItem(position));
			}
			catch(Exception ex) {
				//Попытаться вернуть View-шаблон.
				convertView = getViewTemplate();

				//Записать сообщение в журнал.
				DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "getView", "1"
						, ex.getMessage(), ex);
			}

			return convertView;
		}

		/**
		 * Описание:    Метод получения View-шаблона.
		 * @return      View-шаблон.
		 */
		private TextView getViewTemplate()
		{
			return _ui.createTextView("", _tm.colorDataLook, 17, 2, 2, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.START, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 10));
		}
	}

	/**
	 * Описание: 	Метод - обрезает строку, если она слишком длинная.
	 * @param str	Строка для обрезки.
	 * @return 		Обрезанная строка.
	 */
	private String cutString(String str, PostalAddress.Fields field)
	{
		// Empty input is returned as is, and a null string throws here. The limits are 20
		// characters for postal code, house and apartment, and 100 for the rest; for example, a
		// 25-character postal code keeps its first 20.
		if(str.length() > 0)
		{
			switch(field)
			{
				case postalCode:
					if(str.length() > 20) str = str.substring(0, 20);
					break;
				case country:
					if(str.length() > 100) str = str.substring(0, 100);
					break;
				case state:
					if(str.length() > 100) str = str.substring(0, 100);
					break;
				case city:
					if(str.length() > 100) str = str.substring(0, 100);
					break;
				case street:
					if(str.length() > 100) str = str.substring(0, 100);
					break;
				case house:
					if(str.length() > 20) str = str.substring(0, 20);
					break;
				case apartment:
					if(str.length() > 20) str = str.substring(0, 20);
					break;
			}
		}

		return str;
	}

	/**
	 * Описание: 	Метод - очищает строку от запрещенных в формате приложения символов.
	 * @param str	Обрабатываемая строка.
	 * @return 		Очищенная строка.
	 */
	private String clearString(String str)
	{
		//Если в строке присутствует запрещенный символ.
		if(str.contains("^"))
		{
			//Вызвать сообщение об ошибке.
			_ui.toast(_activity.getResources().getString(R.string.warn_forbidden_symb), false);
		}

		//Очистить и вернуть строку.
		return str.replace("^", "");
	}

	//////////////////////////////////////////////////////////////////////////
	////////////////////////ВНУТРЕННИЙ КЛАСС СЛУШАТЕЛЯ ПОЛЕЙ////////////////
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Описание: 	Класс слушателя событий текстовых полей диалога почтового адреса.
	 */
	private class MyTextWatcher implements TextWatcher
	{
		private View _view;
		private PostalAddress.Fields _field;
		/**
		 * Set just before this watcher calls setText itself, so the afterTextChanged raised by
		 * that call returns at once instead of looping.
		 */
		private boolean _disableEventOnce = false;

		/**
		 * Описание: 	Конструктор класса.
		 * @param view  Обрабатываемое текстовое поле.
		 */
		private MyTextWatcher(View view, PostalAddress.Fields field)
		{
			_view = view;
			_field = field;
		}

		/**
		 * Описание: 	Переопределенный метод TextWatcher.
		 */
		@Override
		public void afterTextChanged(Editable s)
		{
			if(_disableEventOnce) {
				_disableEventOnce = false;
				return;
			}

			//Получить введенный текст без запрещенных символов.
			String cleanStr = clearString(s.toString());
			// Length is taken after '^' is removed, so a removed '^' alone never counts as an
			// over-long entry.
			int cleanStrLn0 = cleanStr.length();

			//Обрезать строку с помощью стандартного метода.
			String cutStr = cutString(cleanStr, _field);
			// If cutting shortened the text, the field is reset to the cut text without storing
			// it. That setText fires this watcher again with text that fits, and the second pass
			// stores it. For example, a 101st character typed in city is dropped and the first 100
			// are kept.
			int cutStrLn = cutStr.length();

			//Если строка была обрезана.
			if(cleanStrLn0 > cutStrLn)
			{
				//Установить обрезанный текст.
				((EditText)_view).setText(cutStr);
				//Переместить курсор в конец строки.
				((EditText)_view).setSelection(cutStr.length());
				//Вызвать сообщение об ошибке.
				_ui.toast(_activity.getResources().getString(R.string.warn_long_length), false);
			}
			else {
				// The flag is set before the setText below. When a '^' was removed, that setText
				// writes back the text without it and moves the cursor to the end.
				_disableEventOnce = true;

				// Only this branch updates _postalAddress, always with text that has no '^' and
				// fits the field's limit.
				switch (_field) {
					case postalCode:
						_postalAddress.postalCode = cutStr;
						break;
					case country:
						_postalAddress.country = cutStr;
						break;
					case state:
						_postalAddress.state = cutStr;
						break;
					case city:
						_postalAddress.city = cutStr;
						break;
					case street:
						_postalAddress.street = cutStr;
						break;
					case house:
						_postalAddress.house = cutStr;
						break;
					case apartment:
						_postalAddress.apartment = cutStr;
						break;
				}

				if(!cutStr.equals(s.toString())) {
					//Установить обрезанную строку.
					((EditText)_view).setText(cutStr);
					//Переместить курсор в конец строки.
					((EditText)_view).setSelection(cutStr.length());
				} else {
					_disableEventOnce = false;
				}
			}
		}

		/**
		 * Неиспользуемый метод TextWatcher.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

		/**
		 * Неиспользуемый метод TextWatcher.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{}
	}
	///////////Конец внутреннего класса слушателя полей////////////////
}
