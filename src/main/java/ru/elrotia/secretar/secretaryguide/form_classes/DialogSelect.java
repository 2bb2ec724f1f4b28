package ru.elrotia.secretar.secretaryguide.form_classes;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Описание: 	Класс диалога для выбора значения из списка.
 */
public class DialogSelect extends AppDialog implements View.OnClickListener
{
	private String _title;
	private ArrayList<String> _data;
	/**
	 * Optional; set it with setOnListElementClick before a list element is clicked.
	 */
	private IListElemClick _action;

	/**
	 * Описание: 	Конструктор класса.
	 * @param ui 	Объект для создания UI-элементов.
	 * @param title Заголовок диалога.
	 * @param data  Данные для отображения в диалоге.
	 */
	public DialogSelect(UIElementWorker ui, String title, ArrayList<String> data)
	{
		super(ui);

		_title = title;
		_data = data;
	}

	/**
	 * Описание: 	Метод задает ссылку на класс-обработчик нажатия на элемент списка.
	 * @param action Объект, реализующий интерфейс.
	 */
	public void setOnListElementClick(IListElemClick action)
	{
		_action = action;
	}

	/**
	 * Описание: 	Переопределенный метод, обрабатывающий нажатие.
	 * @param v 	Кликнутый View.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.getTag() == null) return;

		// Tags here are ReferObject, not strings. Every list button shares typeBtn "list_elem" and
		// differs only in its data.
		ReferObject tagObj = (ReferObject) v.getTag();

		if(tagObj.typeBtn.equals("list_elem"))
		{   //Если нажали на элемент списка.

			// The dialog closes after a list click even when no handler is set; that case is only
			// logged.
			if(_action != null) _action.onClick(tagObj.data);
			else DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "1"
				, "Не установлен обработчик события в переменной _action", null);

			//Закрыть диалог.
			super.close();
		}
		else if(tagObj.typeBtn.equals("close"))
		{   //Если нажали на кнопку отмены, возврата или закрытия.
			super.close();
		}
	}

	/**
	 * Описание: 	Переопределенный метод отображения диалога.
	 */
	@Override
	public void show()
	{
		//Задать содержимое диалога.
		super.setContent(createContent());

		//Показать диалог.
		super.show();
	}

	/**
	 * Описание: 	Метод создает основное содержимое диалога.
	 * @return 		Основное содержимое диалога.
	 */
	private LinearLayout createContent()
	{
		//Объявить основной контейнер.
		LinearLayout mainContainer = null;

		//Создать основной контейнер с его параметрами.
		mainContainer = _ui.createLinearLayout(Color.TRANSPARENT, LinearLayout.VERTICAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
								0, 0, Color.TRANSPARENT, 0, 0, 0, Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5),
								Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5));

		//Создать заголовок диалога.
		LinearLayout titleContainer = _ui.createLinearLayout(Color.TRANSPARENT, LinearLayout.HORIZONTAL, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
											0, 0, Color.TRANSPARENT, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 3), 0, Graphics.pxFromDp(_activity, 3));
		mainContainer.addView(titleContainer);

		ImageView ivLogo = _ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1, Graphics.pxFromDp(_activity, 30), Graphics.pxFromDp(_activity, 30),
											0, 0, 0, 0, 0, 0, 0, 0);
		titleContainer.addView(ivLogo);

		TextView txtTitle = _ui.createTextView(_title, _tm.colorDataMark, 16, Typeface.BOLD, 4, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
											Gravity.NO_GRAVITY, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), 0, Graphics.pxFromDp(_activity, 10), 0);
		titleContainer.addView(txtTitle);

		LinearLayout el = createDash();
		mainContainer.addView(el);

		//Задать ширину кнопок по размеру экрана.
		int btnWidth = 0;
		int[] dim = Graphics.getDisplayWidthHeightPx(_activity);

		// Buttons take half the display width in landscape or square and 80% in portrait. A 1920
		// px landscape width gives 960, and a 1080 px portrait width gives 864.
		if(dim[0] >= dim[1]) {
			btnWidth = (int)(dim[0] * 0.5);
		} else {
			btnWidth = (int)(dim[0] * 0.8);
		}

		//Создать кнопки для элементов списка.
		for (String btnLabel : _data) {
			el = createButton("list_elem", btnLabel, btnWidth);
			mainContainer.addView(el);
		}

		el = createDash();
		mainContainer.addView(el);

		//Создать базовый контейнер для кнопки отмены, возврата или закрытия.
		LinearLayout cancelContainer = _ui.createLinearLayout(Color.TRANSPARENT, LinearLayout.VERTICAL, Gravity.NO_GRAVITY, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
								0, 0, Color.TRANSPARENT, 0, 0, 0, 0, 0, 0, 0);
		mainContainer.addView(cancelContainer);

		TextView txtOk = _ui.createClickTextView(_activity.getResources().getString(R.string.dialog_confirm_btn_cancel), "close", "", "", Anims.makeBackgroundTranspToGray(),
											_tm.colorDataMark, 16, Typeface.NORMAL, 4, -1, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, Integer.MAX_VALUE,
											-1, this, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10),
											Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10));
		cancelContainer.addView(txtOk);

		return mainContainer;
	}

	/**
	 * Описание: 	Метод создает кнопку диалога.
	 * @param tagBtn	Идентификатор кнопки.
	 * @param label		Текст кнопки.
	 * @param width		Ширина кнопки.
	 * @return 			Кнопка.
	 */
	private LinearLayout createButton(String tagBtn, String label, int width)
	{
		//Создать контейнер.
		LinearLayout contSource = _ui.createClickLinearLayout(tagBtn, "", label, "", "", "", null, Anims.makeBackgroundTranspToGray(),
				LinearLayout.HORIZONTAL, Gravity.CENTER, width, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, this,
				Color.TRANSPARENT, 0, 0, 0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 3), 0,
				Graphics.pxFromDp(_activity, 3));

		//Создать текст кнопки.
		TextView txtSource = _ui.createTextView(label, _tm.colorText, 16, Typeface.NORMAL, 2, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
									Gravity.NO_GRAVITY, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10),
									Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10));
		contSource.addView(txtSource);

		return contSource;
	}

	/**
	 * Описание: 	Метод создает разделитель.
	 * @return Разделитель.
	 */
	private LinearLayout createDash()
	{
		LinearLayout dash = _ui.createLinearLayout(_tm.colorDash, LinearLayout.VERTICAL, Gravity.NO_GRAVITY, ViewGroup.LayoutParams.MATCH_PARENT, Graphics.pxFromDp(_activity, 1),
												0, 0, Color.TRANSPARENT, Graphics.pxFromDp(_activity, 2), 0, Graphics.pxFromDp(_activity, 5),
												0, 0, 0, 0);
		return dash;
	}

	//////////////////////////////////////////////////////////////
	////////////////Слушатель события на нажатие элемента списка//
	//////////////////////////////////////////////////////////////
	public interface IListElemClick
	{
		/**
		 * Receives the data of the clicked list element, just before the dialog closes.
		 */
		void onClick(String value);
	}
	//////////////////////////////////////////////////////////////
	////////////////КОНЕЦ ИНТЕРФЕЙСА СЛУШАТЕЛЯ////////////////////
	//////////////////////////////////////////////////////////////
}
