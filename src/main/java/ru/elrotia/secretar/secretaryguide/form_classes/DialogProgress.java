package ru.elrotia.secretar.secretaryguide.form_classes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Описание: 	Класс диалога для отображения индикатора ожидания и сообщения для пользователя.
 */
public class DialogProgress extends AppDialog
{
	/**
	 * spinner shows an indeterminate wheel beside the text. progressLine shows a horizontal bar
	 * under the text and is the only style the progress methods act on.
	 */
	public enum Styles {spinner, progressLine}

	private TextView _txtView;
	private String _text = "";
	private Styles _style;
	private ProgressBar _progressBar;

	/**
	 * Описание: 	Конструктор класса.
	 * @param ui 	Вспомогательный класс для создания элементов.
	 * @param style Стиль диалога: спиннер или прогрессбар.
	 */
	public DialogProgress(UIElementWorker ui, Styles style)
	{
		super(ui);

		// The dialog cannot be dismissed by tapping outside, and it appears without animation over
		// a transparent background.
		super.enableDisableCloseOnBackgroundClick(false);
		super.enableDisableAnimations(false);
		super.setBackgroundColor(Color.TRANSPARENT);

		_style = style;

		// The progress bar is created in the constructor, so setProgress, setMax and
		// incrementProgressBy can be called before show().
		createBase();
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
	 * Описание: 	Метод устанавливает текст индикатора ожидания.
	 * @param text  Отображаемый текст.
	 */
	public void setText(final String text)
	{
		//Установить переменную.
		_text = text;

		//Если не удалось получить исходный контекст.
		if(!checkActivity()) return;

		// The text is stored first, so a call before show() is kept and used when createContent
		// builds the text view. _txtView stays null until then.
		_activity.runOnUiThread(() -> {
			//Если объект текста ИО существует.
			if(_txtView != null)
			{   //Задать текст.
				_txtView.setText(_text);
			}
		});
	}

	/**
	 * Описание: 	Метод устанавливает прогресс, если текущий стиль - прогрессбар.
	 * @param prog  Значение прогресса.
	 */
	public void setProgress(final int prog)
	{
		//Если не удалось получить исходный контекст.
		if(!checkActivity()) return;

		if(_style == Styles.progressLine)
		{   //Обновить UI-поток.
			_activity.runOnUiThread(() -> {
				_progressBar.setProgress(prog);
			});
		}
	}

	/**
	 * Описание: 	Метод получает текущий прогресс, если текущий стиль - прогрессбар.
	 * @return 		Значение прогресса.
	 */
	public int getProgress()
	{
		// This is always 0 for the spinner style, and it is read without switching to the UI
		// thread.
		return (_style == Styles.progressLine)?  _progressBar.getProgress() : 0;
	}

	/**
	 * Описание: 	Метод устанавливает максимальное значение прогресса, если текущий стиль - прогрессбар.
	 * @param max   Максимальное значение прогресса.
	 */
	public void setMax(final int max)
	{
		if(_style == Styles.progressLine)
		{
			//Если не удалось получить исходный контекст.
			if(!checkActivity()) return;

			//Обновить UI-поток.
			_activity.runOnUiThread(() -> {
				_progressBar.setMax(max);
			});
		}
	}

	/**
	 * Описание: 	Метод увеличивает текущий прогресс, если текущий стиль - прогрессбар.
	 * @param incr  Значение увеличения.
	 */
	public void incrementProgressBy(final int incr)
	{
		if(_style == Styles.progressLine)
		{
			//Если не удалось получить исходный контекст.
			if(!checkActivity()) return;

			//Обновить UI-поток.
			_activity.runOnUiThread(() -> {
				_progressBar.incrementProgressBy(incr);
			});
		}
	}

	/**
	 * Описание: 	Метод создает содержимое диалога.
	 * @return 		Содержимое диалога.
	 */
	private LinearLayout createContent()
	{
		//Получить ширину и высоту экрана.
		int[] dim = Graphics.getDisplayWidthHeightPx(_activity);
		int width = dim[0];
		int height = dim[1];

		//Отсоединить индикатор от прежнего контейнера при повторном показе.
		if(_progressBar.getParent() != null) ((ViewGroup) _progressBar.getParent()).removeView(_progressBar);

		//Объявить элемент основного контейнера.
		LinearLayout container = null;

		//Определить ориентацию контейнера в зависимости от стиля.
		int orientation = (_style == Styles.spinner)? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;

		//Создать основной контейнер и задать его параметры.
		container = _ui.createLinearLayout(Color.TRANSPARENT, orientation, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
								0, 0, Color.TRANSPARENT, 0, 0, 0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10),
								Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10));

		///////////////Обработка содержимого диалога в зависимости от стиля/////////////
		if(_style == Styles.spinner)
		{   //Определить размер индиктора.
			// The square spinner is the longer screen side divided by 8. For 1080x1920 that is 240
			// px, and the text width is (1080-240)*7/10 = 588 px.
			int size = (width <= height)? height / 8 : width / 8;

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(size, size);
			_progressBar.setLayoutParams(param);
			container.addView(_progressBar);

			_txtView = _ui.createTextView(_text, _tm.colorText, 15, Typeface.NORMAL, 2, -1, (width - size) * 7 / 10, size, Gravity.START | Gravity.CENTER_VERTICAL, Integer.MAX_VALUE
									,0, 0, 0, 0, Graphics.pxFromDp(_activity, 15), 0, 0, 0);
			container.addView(_txtView);
		}
		else if(_style == Styles.progressLine)
		{   //Определить размер компонента (ширина).
			// This uses the longer side divided by 7. On 1080x1920 the size is 274, so the text is
			// 564 px wide and 182 px high, and the bar is 564 x 91 px.
			int size = (width <= height)? height / 7 : width / 7;

			_txtView = _ui.createTextView(_text, _tm.colorText, 15, Typeface.NORMAL, 2, -1,
							(width - size) * 7 / 10, size * 2 / 3, Gravity.START | Gravity.TOP, Integer.MAX_VALUE,
							0, 0, 0, 0, Graphics.pxFromDp(_activity, 15), 5, 5, 0);

			container.addView(_txtView);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((width - size) * 7 / 10, size / 3);
			_progressBar.setLayoutParams(param);
			container.addView(_progressBar);
		}

		///////////////Конец содержимого диалога в зависимости от стиля/////////////

		return container;
	}

	private void createBase()
    {
        if(_style == Styles.spinner) {
            _progressBar = new ProgressBar(_activity, null, android.R.attr.progressBarStyle);
            // The spinner tints its indeterminate drawable and the horizontal bar tints its
            // progress drawable, both with SRC_IN in colorDataLook.
            _progressBar.getIndeterminateDrawable().setColorFilter(_tm.colorDataLook, PorterDuff.Mode.SRC_IN);
        }
        else if(_style == Styles.progressLine) {
            _progressBar = new ProgressBar(_activity,null, android.R.attr.progressBarStyleHorizontal);
            _progressBar.getProgressDrawable().setColorFilter(_tm.colorDataLook, PorterDuff.Mode.SRC_IN);
        }
    }
}
