package ru.elrotia.secretar.secretaryguide.form_classes;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Класс содержаший основные данные для создание кастомного диалора.
 * Метод setContent() вызывать перед show().
 */
public class AppDialog {

    /**
     * Временной таймер для отложенного вывода диалогового окна
     */
    private Timer _timer;
    /**
     * Тема приложения
     */
    protected ThemeWorker.Theme _tm = Constants.tw.tm();

    /**
     * Блок с содержимым диалогового окна
     */
    private ViewGroup _contentBlock;
    /**
     * Блок для фона вокруг диалогового окна
     */
    private RelativeLayout _backgroundBlock;

    /**
     * Содержимое диалогового окна
     */
    private View _content;

    /**
     * Параметр для хранения: закрывать ди при нажатии на область вокруг окна
     */
    private boolean _closeOnBackgroundClick = true;
    /**
     * Параметр для хранения: анимированно ли появление диалога
     */
    private boolean _enableAnimations = true;
    /**
     * Параметр для хранения введичина смещения окна при анимации (в DP)
     */
    private int _animationTranslationOffsetY = 0;
    /**
     * Параметр для хранения: цвет фона вокруг диалогового окна
     */
    private int _backgroundColor = 0;

    /**
     * Основной класс работы с кастомным окружением
     */
    protected UIElementWorker _ui;
    /**
     * Активити, в котором вызван диалог
     */
    protected Activity _activity;

    /**
     * Конструктор
     *
     * @param ui - основной класс работы с кастомным окружением
     */
    protected AppDialog(UIElementWorker ui) {
        _ui = ui;
        _activity = ui.getActivity();
        // Any stored value other than "on" disables closing both by background tap and by the back
        // key. A missing value defaults to "on".
        _closeOnBackgroundClick = new PreferenceWork().getStringParamValue("switchDialogsCloseOnClickToBack_onoff", "on").equals("on");
        _enableAnimations = true;
        _animationTranslationOffsetY = 0;
        _backgroundColor = _tm.colorBackgroundDialog;
    }

    /**
     * Инициализация и отображение диалогового окна
     */
    public void show() {
        //Проверка на работоспособность диалогового окна
        if (!checkActivity()) return;

        // The dialog is an overlay added to the activity's root view, not a separate window. Any
        // exception while building it closes whatever was attached.
        try {
            View decorView = _activity.getWindow().getDecorView();
            View rootView = decorView.getRootView();
            if (rootView == null) {
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "show", "1", "rootView == null", null);
                close();
                return;
            }

            if (rootView instanceof ViewGroup) {
                _contentBlock = (ViewGroup) rootView;
            } else {
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "show", "2", "rootView not instance of ViewGroup", null);
                close();
                return;
            }
            //Создаём полноэкранный блок, на который вешаются клики для закрытия диалогового окна
            _backgroundBlock = _ui.createRelativeLayout(_backgroundColor, null, new int[]{}, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 0, 0, 0, 0, 0, 0);
            // The raised Z keeps the overlay above the views already in the root.
            _backgroundBlock.bringToFront();
            _backgroundBlock.setZ(99f);
            // Being clickable, the full-screen block stops taps from reaching the views
            // underneath.
            _backgroundBlock.setClickable(true);
            _backgroundBlock.setOnClickListener(v -> {
                if (_closeOnBackgroundClick) close();
            });
            // The block must hold focus for its key listener to receive the back key.
            _backgroundBlock.setFocusableInTouchMode(true);
            _backgroundBlock.requestFocus();
            _backgroundBlock.setOnKeyListener((v, keyCode, event) -> {
                // Back is consumed on key-down even when closing is off, so it is not passed on
                // while the dialog is shown.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (_closeOnBackgroundClick) close();
                    return true;
                } else return false;
            });
            _contentBlock.addView(_backgroundBlock);

            //Создаём отображение контента
            RelativeLayout dial = _ui.createRelativeLayout(-1, Anims.makeBackgroundForDialog(), new int[]{RelativeLayout.CENTER_IN_PARENT}, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, 0, 0, 0);
            _backgroundBlock.addView(dial);
            // Without content, an empty frame is still shown and the case is only logged.
            if (_content != null) {
                dial.addView(_content);
            } else {
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "show", "3", "В диалог не было передано содержимое", null);
            }
            if (_enableAnimations) {
                //Анимированное появление блока с параметрами
                _backgroundBlock.animate().alpha(0.f).setDuration(0).start();
                _backgroundBlock.animate().alpha(1.f).setDuration(200).start();
                dial.animate().alpha(0.f).setDuration(0).start();
                dial.animate().alpha(1.f).setDuration(200).start();
                // The net shift is minus the offset. With an offset of 10 dp, the dialog starts 20
                // dp below centre and settles 10 dp above it.
                dial.animate().translationYBy(Graphics.pxFromDp(_activity, 30) - Graphics.pxFromDp(_activity, _animationTranslationOffsetY)).setDuration(0).start();
                dial.animate().translationYBy(-Graphics.pxFromDp(_activity, 30)).setDuration(200).setInterpolator(new DecelerateInterpolator()).setStartDelay(10);
            }

        } catch (Exception e) {
            close();
        }
    }

    /**
     * Отображение диалогового окна с задержкой
     *
     * @param delay - время задержки в миллисекундах
     */
    public void showWithDelay(long delay) {
        // TimerTask runs off the UI thread, so show() is posted back to the UI thread.
        _timer = new Timer();
        _timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The activity is checked again when the delay expires, because it may be
                // finishing by then.
                if (checkActivity()) {
                    _activity.runOnUiThread(() -> show());
                }
            }
        }, delay);
    }

    /**
     * Метод установки контента диалога
     *
     * @param content - содержимое
     */
    protected void setContent(View content) {
        _content = content;
    }

    /**
     * Установка величины смещения окна при анимации (в DP)
     *
     * @param px - величина в DP
     */
    protected void setAnimationTranslationOffsetY(int px) {
        // The value is in dp and is converted to px inside show().
        _animationTranslationOffsetY = px;
    }

    /**
     * Метод установки цвета фона вокруг диалогового окна
     *
     * @param color - цвет фона в нотации ARGB
     */
    protected void setBackgroundColor(int color) {
        _backgroundColor = color;
    }


    /**
     * Закрытие диалогового окна
     */
    public void close() {
        try {
            // Cancelling the timer also drops a delayed show that has not fired yet.
            if (_timer != null) _timer.cancel();
            // Removal is posted to the UI thread, so close() may be called from the timer thread.
            // Nothing is removed once the activity is finishing.
            if (checkActivity()) _activity.runOnUiThread(() -> {
                // After the first close the block is null, so repeated calls do nothing.
                if (_backgroundBlock != null) {
                    _backgroundBlock.clearFocus();
                    _backgroundBlock.removeAllViews();
                    if (_contentBlock != null) _contentBlock.removeView(_backgroundBlock);
                    _backgroundBlock = null;
                    _contentBlock = null;
                    // The content is dropped, so setContent() must be called again before reusing
                    // this dialog.
                    _content = null;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Метод проверки Activity на возможность взаимодействия с ней, без которого диалог
     * вывести нельзя.
     *
     * @return - true - если есть возможность взаимодействия
     */
    protected boolean checkActivity() {
        // A dialog built without an activity never shows or closes anything.
        if (_activity == null) return false;
        return !_activity.isFinishing();
    }

    /**
     * Метод включения/выключения опции закрытие диалога при нажатии за пределами содержимого
     * диалога
     *
     * @param newValue - true - включить отслеживание, false - выключить
     */
    protected void enableDisableCloseOnBackgroundClick(boolean newValue) {
        _closeOnBackgroundClick = newValue;
    }

    /**
     * Метод включения/выключения анимации появления содержимого в диалоговом окне
     *
     * @param newValue - true - включить анимацию, false - выключить
     */
    protected void enableDisableAnimations(boolean newValue) {
        _enableAnimations = newValue;
    }

}
