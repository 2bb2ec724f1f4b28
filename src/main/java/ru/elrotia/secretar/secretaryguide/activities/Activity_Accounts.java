package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Collections;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.AppAccount;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Accounts extends AppCompatActivity implements View.OnClickListener {


    /**
     * Holds the account list and is refilled in place by reFillContent, so the outer layout is
     * built only once.
     */
    private LinearLayout _linLayContent;  //основной контент актИвити


    private UIElementWorker _ui = new UIElementWorker(this); //создаю сразу, как переменную
    /**
     * Read at construction time, so Constants.tw has to be assigned before this activity is
     * created.
     */
    private //темы
    ThemeWorker.Theme _tm = Constants.tw.tm();

    /**
     * One button per entry of the accounts list, in the same order; a button's position is the
     * index carried in its click tag.
     */
    private ArrayList<RadioButton> _radioButtons = new ArrayList<>();


    /**
     * Only "import", "export" or "". Empty means the intent was missing or invalid; the screen
     * then shows an error text and no list.
     */
    private String _accountType = "";   //для какой страницы импорт или экспорт

    /**
     * Set while onCreate builds the layout, so the first onResume does not refill content that was
     * just filled.
     */
    private boolean _isOnCreate = false;

    // region ========================================== переопределенные методы ========================================================

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.tw.applyTheme(this);

        //получаем данные, переданные вызывающей проге
        Intent intent = getIntent();

        if (intent.hasExtra("account_type"))
        {
            _accountType = intent.getStringExtra("account_type");
            if (!_accountType.equals("import") && !_accountType.equals("export"))
            {
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onCreate", "1", "Получено неожидаемое значение account_type в Intent: '" + _accountType + "'", null);
                _accountType = "";
            }
        }
        else
        {
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "onCreate", "2", "Не получено обязательное значение account_type в Intent", null);
        }

        _isOnCreate = true;
        setContentView(getActivityContent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every later resume refills, picking up accounts or permissions that changed while the
        // screen was away.
        if (!_isOnCreate) //не перезаполняем контент, если мы еще в методе onCreate
        {
            reFillContent();
        }
        else
        {
            _isOnCreate = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            //для чтения контактов
            case 6: {
                // Both outcomes refill, because the list is drawn without the contact-count column
                // when reading is denied. A result without two entries refills nothing.
                if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        //разрешение получено
                        reFillContent();
                    } else {
                        //разрешение не получено
                        reFillContent();
                    }
                }
                break;
            }
        }
    }

    //endregion 'переопределенные методы'



    // region ========================================== private методы ========================================================


    // ======================================================= ОБРАБОТКА НАЖАТИЙ

    @Override
    public void onClick(View v) {
        if (v.getTag() == null)
            return;

        //получаю данные добавленные к вьюшке и передаю их в обработчик локального метода
        ReferObject tag = (ReferObject) v.getTag();
        switch (tag.typeBtn) {
            //нажатие на радио-кнопке выбора нужно аккаунта
            case "btn_select":
            {
                try
                {
                    // The index is a position in _radioButtons. A bad number or position is caught
                    // below and only logged.
                    int index = Integer.parseInt(tag.data);
                    for (int i = 0; i < _radioButtons.size(); i++) {
                        RadioButton rb = _radioButtons.get(i);
                        if (i == index)
                            rb.setChecked(true);
                        else
                            rb.setChecked(false);
                    }

                    //получаю аккаунт
                    AppAccount selectedAccount =  (AppAccount)_radioButtons.get(index).getTag();

                    //запоминаю выбранный аккаунт
                    new PreferenceWork().setStringParamValue((_accountType.equals("import") ? "account_import" : "accounts_export"), selectedAccount.getParameterString());

                }
                catch (Exception exc)
                {
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onClick->btn_select", "1", exc.getMessage(), exc);
                }
            }
            break;

            //нажатие на кнопке назад
            case "btnback":
            {
                // The "btnback" tag here must match the one given to the back button in
                // getActivityContent.
                _radioButtons.clear();
                finish();
            }
            break;
        }
    }


    // ======================================================= ЗАПОЛНЕНИЕ РАЗМЕТКИ

    //заполнение активити
    private RelativeLayout getActivityContent() {
        //размер в px иконок в меню
        final int pxDimens = Graphics.pxFromDp(this, 40);

        //сам создаю макет для ЭТОЙ активности  //заготовка для контента, а также слоев перекрывающих часть контента
        final RelativeLayout main_RelLayWrapper = _ui.createMainRelativeLayoutWrapper();

        //добавляю основной слой, внутри которого контент, а также обертку
        LinearLayout main_LinLayWrapper = _ui.createMainLinearLayoutWrapper(pxDimens);
        main_RelLayWrapper.addView(main_LinLayWrapper);


        //добавляю слой, в котором лежат кнопки меню
        LinearLayout linLayWrapperMenu = _ui.createMenuLinearLayoutWrapper(pxDimens);
        main_RelLayWrapper.addView(linLayWrapperMenu);

        //кнопка НАЗАД
        ImageView btnBack = _ui.createClickImageView("btnback", "", "", "", "", "", null,
                R.drawable.ic_action_hardware_keyboard_backspace,
                Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1,
                this,
                pxDimens, pxDimens, 0,0,0,0, 0,0,0,0);
        linLayWrapperMenu.addView(btnBack);

        //кнопка с логотипом "СЕКРЕТАРЬ"
        ImageView btnLogo = _ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1, pxDimens, pxDimens, 0,0,0,0, 0,0,0,0);
        linLayWrapperMenu.addView(btnLogo);

        //текстовый заголовок
        String actName = "";
        // Left empty for an invalid account type, so the header shows no title.
        if (!_accountType.equals(""))
            actName = (_accountType.equals("import") ? getResources().getString(R.string.title_activity_accounts_import) : getResources().getString(R.string.title_activity_accounts_export));
        TextView txtView = _ui.createTextView(actName, _tm.colorScreenTitle, 18, 1, 4, -1,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 1, 0,0,0,0, Graphics.pxFromDp(this, 5),0, Graphics.pxFromDp(this, 5),0);
        linLayWrapperMenu.addView(txtView);


        //скролл лайаут, в который помещается контент
        final ScrollView scrollView = _ui.createScrollView(-1, -1, 0);
        main_LinLayWrapper.addView(scrollView);

        //размещение контента страницы
        _linLayContent = _ui.createLinearLayout(0,1,0,-1,-1,0,0,0,0,0,0,0,0,0,Graphics.pxFromDp(this, 10));
        scrollView.addView(_linLayContent);


        //получаю разрешение на показ контактов.
        verifyPermissionsForContacts();

        return main_RelLayWrapper;
    }


    // заполнение контента
    private void reFillContent()
    {
        // Safe to call repeatedly: old rows are dropped and rebuilt from scratch.
        _linLayContent.removeAllViews();

        //если пришел пустой тип аккаунта
        String _txt = "";
        if (_accountType.equals("")) {
            _txt = getResources().getString(R.string.something_wrong);
        } else {  //если есть конкретный выбор импорт, экспорт
            _txt = (_accountType.equals("import") ? getResources().getString(R.string.accouts_import_description) : getResources().getString(R.string.accouts_export_description));
        }

        //описание для активити...
        _linLayContent.addView(_ui.createTextView(_txt, _tm.colorText, 16, 0, 4, -1,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0,0,0,0, Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 30)));

        // With no valid account type, only the error text above is shown.
        if (_accountType.equals(""))
        {
            return;
        }


        //получаю все аккаунты
        ArrayList<AppAccount> accounts = new ArrayList<>();

        //если есть разрешение на чтение контактов
        int readPerm = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        // Device accounts are listed only when contacts may be read; otherwise just the fixed
        // entries below appear.
        if (readPerm == PackageManager.PERMISSION_GRANTED)
        {
            AccountManager am = AccountManager.get(this);
            Account[] arrAccounts = am.getAccounts();
            for (int i = 0; i < arrAccounts.length; i++) {
                Account acc = arrAccounts[i];
                AppAccount appAcc = new AppAccount();
                appAcc.name = acc.name;
                appAcc.type = acc.type;
                accounts.add(appAcc);
            }
            //упорядочу их по алфавиту
            Collections.sort(accounts, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        }
        //для всех: добавляю в начало списка пустой аккаунт
        accounts.add(0, new AppAccount());
        //для импорта: добавляю в начало списка все аккаунты
        if (_accountType.equals("import"))
        {
            accounts.add(0, new AppAccount("import_all^"));
        }

        String shared_name = (_accountType.equals("import") ? "account_import" : "accounts_export");
        // The defaults name the leading entries: "import_all^" for import, "^" (no account) for
        // export.
        String shared_value = (_accountType.equals("import") ? "import_all^" : "^");

        //сохраненное значение
        String savedAccount = new PreferenceWork().getStringParamValue(shared_name, shared_value);
        //Получаю класс сохраненной записи
        AppAccount _savedAccount = new AppAccount(savedAccount);

        // Rebuilt on every fill so indices line up with the rows drawn in this pass.
        _radioButtons = new ArrayList<>();
        //разметка для всех аккаунтов
        //распределяю ширину экрана
        int[] wh = Graphics.getDisplayWidthHeightPx(this);
        int countWidth = -1;
        int textWidth = -1;
        if (readPerm == PackageManager.PERMISSION_GRANTED)
        {
            // Text gets 80% of the width left after 70dp for the radio button and padding; the
            // count gets the rest. If the screen is 1080px and 70dp is 210px, text is 696px and
            // count is 174px.
            textWidth = (wh[0] - Graphics.pxFromDp(this, 70)) * 8 / 10;
            countWidth = wh[0] - Graphics.pxFromDp(this, 70) - textWidth;
        }


        boolean isAtLeastOneSelected = false;      //выбран ли хотя бы один аккаунт из списка
        ArrayList<TextView> arrTvContactCount = new ArrayList<>();
        //начинаю перебирать список, каждый в шаблон для аккаунта
        for (int i = 0; i < accounts.size(); i++)
        {
            AppAccount acc = accounts.get(i);

            boolean isSelected = (acc.name.equals(_savedAccount.name) && acc.type.equals(_savedAccount.type));
            // Once a match is found the flag stays true; later rows cannot reset it.
            if (!isAtLeastOneSelected)  //проверяю только до первого совпадения с сохраненным аккаунтом
            {
                isAtLeastOneSelected = isSelected;
            }

            //рисую линию-разделитель до первого аккаунта
            if (i == 0)
                _linLayContent.addView(createDash());

            //===========================================глобальный линейный макет, который захватывает как кнопку вкл/откл, так и продолжение текста, чтобы все было кликабельным
            ReferObject btnWrapperRefObj = new ReferObject("", "", "", null, "", "btn_select", String.valueOf(i), null, "");
            LinearLayout btnWrapper = _ui.createClickLinearLayout(btnWrapperRefObj, Anims.makeBackgroundTranspToGray(), 0, Gravity.START | Gravity.CENTER_VERTICAL,
                    -1, -1, this,
                    -1,-2,0,0,0,0, Graphics.pxFromDp(this, 10),Graphics.pxFromDp(this, 9),Graphics.pxFromDp(this, 10),Graphics.pxFromDp(this, 9));
            _linLayContent.addView(btnWrapper);


            //создаем радио-кнопку
            RadioButton rbSetOfSearch = _ui.createCheckedRadioButton(acc,
                    Anims.makeBackgroundForRadio(), isSelected, false, -1, null,
                    Graphics.pxFromDp(this, 50), Graphics.pxFromDp(this, 50), 0,0,0,0, 0,0,0,0);
            btnWrapper.addView(rbSetOfSearch);
            _radioButtons.add(rbSetOfSearch);

            LinearLayout _txtWrapper = _ui.createLinearLayout(0, 1, 0, textWidth, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            btnWrapper.addView(_txtWrapper);

            String txt = acc.name;
            if (acc.name.equals("")) {
                txt = getResources().getString(R.string.no_account);
            } else if (acc.name.equals("import_all")) {
                txt = getResources().getString(R.string.all);
            }
            TextView tv = _ui.createTextView(txt, _tm.colorText, 17, 1, 2, -1,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START, 1, 0,0,0,0, 0,0,0,0);
            _txtWrapper.addView(tv);

            //если это не пустая запись аккаунта и не запись "все аккаунты"
            if (!acc.name.equals("") && !acc.name.equals("import_all"))
            {
                tv = _ui.createTextView((acc.type.equals("") ? "-" : acc.type), _tm.colorTextMoreInfo, 15, 0, 2, -1,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        0, 1, 0,0,0,0, 0,0,0,0);
                _txtWrapper.addView(tv);
            }

            // Count cells are added one per row in list order, so index i here matches
            // accounts.get(i) in setAccountContactsCount.
            if (readPerm == PackageManager.PERMISSION_GRANTED)
            {
                tv = _ui.createTextView("-", _tm.colorTextMoreInfo, 15, 0, 3, -1,
                        countWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.END, 1, 0,0,0,0, 0,0,0,0);
                btnWrapper.addView(tv);
                arrTvContactCount.add(tv);
            }

            //рисую линию-разделитель после аккаунта
            _linLayContent.addView(createDash());
        }

        //если ни один аккаунт из списка не совпал с сохраненным, запоминаем значение по умолчанию
        if (!isAtLeastOneSelected)
        {
            // When no row matches the saved value, the default is stored and the list is drawn
            // again so one row starts checked.
            String shared_name2 = (_accountType.equals("import") ? "account_import" : "accounts_export");
            String shared_value2 = (_accountType.equals("import") ? "import_all^" : "^");
            new PreferenceWork().setStringParamValue(shared_name2, shared_value2);

            //вызываем этот же метод еще раз, чтобы перезаписать данные
            reFillContent();
        }
        //устанавливаем в текстВьюшки количество контактов для каждого аккаунта. Работает в отдельном потоке
        if (readPerm == PackageManager.PERMISSION_GRANTED)
        {
            setAccountContactsCount(accounts, arrTvContactCount);
        }
    }

    private LinearLayout createDash()
    {
        // A full-width line 1dp high in the theme's divider color.
        return _ui.createLinearLayout(_tm.colorDash, 1, 0, -1, Graphics.pxFromDpFloat(this, 1), 0,0, 0,0,0,0, 0,0,0,0);
    }


    // ======================================================= РАБОТА С РАЗРЕШЕНИЕМ


    //верифицирую разрешения на чтение и запись контактов
    private void verifyPermissionsForContacts()
    {
        try
        {
            //есть ли разрешение на чтение контактов
            int readPerm = ActivityCompat.checkSelfPermission(Activity_Accounts.this, Manifest.permission.READ_CONTACTS);
            //есть ли разрешение на запись контактов
            int writePerm = ActivityCompat.checkSelfPermission(Activity_Accounts.this, Manifest.permission.WRITE_CONTACTS);

            //если нет разрешения к чтению и записи контактов
            if (readPerm != PackageManager.PERMISSION_GRANTED || writePerm != PackageManager.PERMISSION_GRANTED) {
                //запрос на разрешение
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 6);
            }
            else
            {
                reFillContent();//полностью заполнить
            }

        }
        catch (Exception exc)
        {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForContacts", "1", exc.getMessage(), exc);
        }
    }

    //асинхронная запись количества контактов для каждого аккаунта
    private void setAccountContactsCount(ArrayList<AppAccount> accounts, ArrayList<TextView> arrTvContactCount)
    {
        PhoneContactsWork pcw = new PhoneContactsWork(this);
        // Counting queries run off the UI thread; only the text updates go back to it.
        new Thread(()-> {
            try
            {
                //получаем все значения
                ArrayList<Integer> countOfContacts = new ArrayList<>();
                // Relies on arrTvContactCount holding one view per account, in the same order.
                for (int i = 0; i < accounts.size(); i++) {
                    countOfContacts.add(pcw.getAccountPhoneContactsCount(accounts.get(i)));
                }
                //записываем эти значения
                runOnUiThread(()->{
                    for (int i = 0; i < countOfContacts.size(); i++) {
                        arrTvContactCount.get(i).setText(String.valueOf(countOfContacts.get(i)));
                    }
                });
            }
            catch (Exception exc)
            {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "setAccountContactsCount", "1", exc.getMessage(), exc);
            }
        }
        ).start();
    }

    // endregion 'private методы'
}
