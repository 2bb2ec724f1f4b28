/*
 * Splash screen that shows a gradient full-screen layout with a centered image, fades it in, and
 * after two seconds opens Activity_Catalog and closes itself. The delay runs on a java.util.Timer
 * thread, and the task posts the launch back to the UI thread with runOnUiThread. onDestroy
 * cancels the timer, so a task still pending when the splash is destroyed never starts the next
 * screen.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Hello extends AppCompatActivity {

    /**
     * Inside the lambda within RefreshTimerTask, this refers to the task, so the activity is
     * reached through this field.
     */
    private Activity_Hello MainClass = this;
    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();

    private Timer _refreshTimer;
    private LinearLayout _linLayoutMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.tw.applyTheme(this); //применить запомненную тему
        setContentView(getActivityContent());  //Заполнить содержимое окна
        //Создание анимации
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
        // _linLayoutMain is assigned inside getActivityContent, so the animation can only start
        // after setContentView has built the layout.
        _linLayoutMain.startAnimation(fadeInAnimation); //запуск анимации

        /* ТАЙМЕР ДЛЯ АКТИВИТИ!!! */
        //Таймер перехода к следующей активити
        _refreshTimer = new Timer();
        RefreshTimerTask refreshTimerTask = new RefreshTimerTask();
        // The task runs once, 2000 ms later, on the Timer's own background thread.
        _refreshTimer.schedule(refreshTimerTask, 2000);
    }

    /* ТАЙМЕР ДЛЯ АКТИВИТИ!!! */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_refreshTimer != null) {
            // Cancelling drops a task that has not run yet; after the task has run it has no
            // effect.
            _refreshTimer.cancel();
        }
    }

    //Таймер перехода к следующей активити
    class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(() -> {
                //***Тут делать вызов следующей активити
                Intent av = new Intent(MainClass, Activity_Catalog.class);
                //Переданные параметры
                av.putExtra("fromHello", ""); //признак запуска с приветствия
                // The extra's value is an empty string; only its presence marks a launch from the
                // splash.
                startActivity(av);
                // Finishing removes the splash from the back stack, so pressing Back in the
                // catalog does not return to it.
                MainClass.finish();
            });

        }
    }

    private LinearLayout getActivityContent() {
        //контейнер, который всегда расширяется по высоте экрана
        _linLayoutMain = _ui.createLinearLayout(
                Anims.makeGradientForHello(), LinearLayout.VERTICAL,
                Gravity.CENTER, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0);

        ImageView imgV = _ui.createImageView(R.drawable.ic_hello,
                true, ImageView.ScaleType.FIT_CENTER, -1, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayoutMain.addView(imgV);

        return _linLayoutMain;
    }
}
