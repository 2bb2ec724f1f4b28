package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.ViewFormDialer;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;
import ru.elrotia.secretar.secretaryguide.vibrate_music.VibrateSg;

public class Activity_Catalog extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, RecyclerAdapter.ItemClickListener {

  private UIElementWorker _ui = new UIElementWorker(this);
  private ThemeWorker.Theme _tm = Constants.tw.tm();

  private enum Mode { READ, ACTION, EDIT }

  // Аргументы для выборки записей с фильтрацией и сортировкой.
  private static String[] selectionCnts = new String[]{"parentGrpUniqIds"};
  /**
   * "-1" in the argument arrays means the top level; refreshCountsBlock checks
   * selectionGrpsArgs[0] for this value.
   */
  private static String[] selectionCntsArgs = new String[]{"-1"};
  private static String[] selectionGrps = new String[]{"parentGrpUniqId"};
  private static String[] selectionGrpsArgs = new String[]{"-1"};
  private static String[] orderByContact = new String[]{"sharedValue"};
  private static String[] orderByGroup = new String[]{"name"};
  private static String ascDesc = "asc";

  // Стек uniqId групп текущего контекста: один элемент - главный список, больше - вложенная группа.
  public static ArrayList<String> groupUniqIdStack = new ArrayList<>();

  private FloatingActionButton _btnDialer;
  private LinearLayout _linLayContentWrapper, _linLayCountsBlock;
  private LinearLayout _mainMenuLeftMainBlock, _mainMenuLeftAdditionalBlock, _mainMenuRightMainBlock,  _mainMenuRightAdditionalBlock, _mainMenuRightAdditionActionBlock;
  private RecyclerView _recycler;
  private RecyclerAdapter _adapter;
  private ImageView _imgBtnSorting;
  private RelativeLayout _relLayMain;
  private TextView _textViewEmptyCatalog;

  // форма диалера
  private ViewFormDialer _viewFormDialer;

  // контейнеры выбранных групп и контактов
  private static Map<String, ReferObject> selectedGroupsData = new HashMap<>();
  private static Map<String, ReferObject> selectedContactsData = new HashMap<>();
  private static boolean isCheckBoxesVisible = false;

  private static Mode _mode = Mode.READ;

  // чекбокс выбора всех записей
  private CheckBox _chkBox_all;

  public void reFillList() {
    SQLiteWork sq = new SQLiteWork(this);
    try {
      // формируем общие контейнеры, если их еще нет
      if (Constants.cl == null) Constants.cl = sq.getContactList(null, null, null, null);
      if (Constants.gl == null) Constants.gl = sq.getGroupList(null, null, null, null);

      // в окончательный список выбираем/выгружаем записи то базы с учетом условий выборки и сортировки
      List<Contact> sortedContactList = new ArrayList<>(sq.getContactList_Glob(selectionCnts, selectionCntsArgs, orderByContact, ascDesc));
      List<Group> sortedGroupList = new ArrayList<>(sq.getGroupList_Glob(selectionGrps, selectionGrpsArgs, orderByGroup, ascDesc));

      // обновляем данные выбранных записей
      refreshSelectionsData(sortedContactList, sortedGroupList);

      // формируем замещаемый блок
      if (_linLayCountsBlock == null) {
        _linLayCountsBlock = _ui.createLinearLayout(0, 0, Gravity.START, -1, -2, 0.0F, 0.0F, 0, 0, 0, 0, 0, 0, 0, 0);
        _linLayContentWrapper.addView(_linLayCountsBlock);
      }

      // готовим список для едапатера
      List<Object> mixedGroupAndContactArray = new ArrayList<> ();
      // Groups are added before contacts, so every group row comes ahead of every contact row in
      // the adapter.
      mixedGroupAndContactArray.addAll(sortedGroupList);
      mixedGroupAndContactArray.addAll(sortedContactList);

      // очищаем вьюшку при обновлении
      if (_textViewEmptyCatalog != null) _linLayContentWrapper.removeView(_textViewEmptyCatalog);

      // если данных ноль что генерим сепаратор и текстовый блок
      if (sortedContactList.size() == 0 && sortedGroupList.size() == 0) {
        refreshCountsBlock(_linLayCountsBlock, sortedContactList, sortedGroupList);
        // When the list empties after having rows, the adapter keeps its recycler but gets an
        // empty item list, so stale rows disappear.
        if (_adapter != null) {
          // обновляем вьюшку списков
          _recycleViewUIController.refresh();
          // заменяем все элементы адаптера
          _adapter.replaceAllItems(Arrays.asList(mixedGroupAndContactArray.toArray()));
        }

        String content = "";
        // A stack of size 1 is the main list, and more means a nested group. With an empty stack,
        // content stays "" and the text view shows nothing.
        if (groupUniqIdStack.size() == 1) { // пустой список
          content = getResources().getText(R.string.null_list).toString();
          showOfferings();
        } else if (groupUniqIdStack.size() > 1) { // пустая группа
          content = getResources().getText(R.string.null_group).toString();
        }
        // создаем вьюшку из полученных данных
        _textViewEmptyCatalog = _ui.createTextView(content, _tm.colorTextListEmpty, 16.0F, 0, 4, -1.0F, -1, -2, Gravity.CENTER, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 20), getResources().getDisplayMetrics().heightPixels / 4, Graphics.pxFromDp(this, 20), 0);
        _linLayContentWrapper.addView(_textViewEmptyCatalog);
      } else {
        refreshCountsBlock(_linLayCountsBlock, sortedContactList, sortedGroupList);
        // The recycler and adapter are built and attached once; later fills only replace the
        // items.
        if (_adapter == null) {
          int[] wh = Graphics.getDisplayWidthHeightPx(this);
          // очистка слушателей прокрутки
          if (_recycler != null) {
            _recycler.clearOnScrollListeners();
          }
          // инициализация recyclerView
          LayoutInflater mLayoutInflater = LayoutInflater.from(this);
          _recycler = (RecyclerView) mLayoutInflater.inflate(R.layout.vertical_recycler_view, null);
          _recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
          // инициализация данных и самого едапатера
          _recycleViewUIController = new RecycleViewUIController(this);
          _adapter = new RecyclerAdapter(_recycleViewUIController, Arrays.asList(mixedGroupAndContactArray.toArray()), this);
          _adapter.setItemClickListener(this);
          // присоединяем едапатер к списку
          _recycler.setAdapter(_adapter);
          // добавляем контроллер прокрутки
          _recyclerScrollController = new RecycleViewScrollController();
          // wh[1] is the display height in pixels.
          _recyclerScrollController.setScreenHeight(wh[1]);
          _recycler.addOnScrollListener(_recyclerScrollController);
          // форма окончательно
          _linLayContentWrapper.addView(_recycler);
        } else {
          // обновляем вьюшку списков
          _recycleViewUIController.refresh();
          // заменяем все элементы адаптера
          _adapter.replaceAllItems(Arrays.asList(mixedGroupAndContactArray.toArray()));
        }
      }

      // обновляем списки в диалере
      _viewFormDialer.formSortedLists();

      // меняем картинку для переключателя сортировки
      if (ascDesc.equals("asc"))
        _imgBtnSorting.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_sorting, null));
      else
        _imgBtnSorting.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_sorting_r, null));

    } catch (OutOfMemoryError e) {
      DLog.l(LogTypes.ERR, getClass().getSimpleName(), "reFillList", "1", e.getMessage(), e);
      new DialogUniverse(this._ui, R.drawable.ic_logo, getResources().getString(R.string.error), getResources().getString(R.string.err_catalog_outofmemory)).show();
    } catch (Exception e) {
      DLog.l(LogTypes.ERR, getClass().getSimpleName(), "reFillList", "2", e.getMessage(), e);
    }
  }

  // пересоздание кнопки диалера
  private void recreateDialerButton() {
    int[] fabSide;
    int rightMargin, heights = Graphics.pxFromDp(this, 40);
    // The same variable holds three different preferences in turn. A top panel ("on", the default)
    // lifts the button 110 dp; otherwise it is heights * 2 = 80 dp.
    String predefSideFab = new PreferenceWork().getStringParamValue("switchBtnCatalogPanel_topbottom", "on");
    boolean onTopPanelSide = predefSideFab.equals("on");
    predefSideFab = new PreferenceWork().getStringParamValue("switchBtnDialerRight_onoff", "right");
    if (predefSideFab.equals("right")) {
      fabSide = new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT};
      rightMargin = Graphics.pxFromDp(this, 20);
    } else {
      fabSide = new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL};
      rightMargin = 0;
    }

    // The old button is removed first so repeated calls never leave two dialer buttons in the
    // layout.
    if (_btnDialer != null) _relLayMain.removeView(_btnDialer);
    // это кнопка для старта диалера
    _btnDialer = _ui.createFloatingActionButton("btn_dialer", R.drawable.ic_dialerpad, ColorStateList.valueOf(_tm.colorBackground), Graphics.pxFromDp(this, 56 - 2), ImageView.ScaleType.CENTER_CROP, 5.0F, -2, -2, fabSide, this, 0, 0, rightMargin, onTopPanelSide ? Graphics.pxFromDp(this, 110) : heights * 2, 0, 0, 0, 0);
    predefSideFab = new PreferenceWork().getStringParamValue("switchBtnDialer_onoff", "on");
    _btnDialer.setVisibility(predefSideFab.equals("on") ? View.VISIBLE : View.GONE);
    _relLayMain.addView(_btnDialer);
  }

  // создает информационный блок над списком, состоящий из 2-х линий: текущая выбранная группа и разметка для счетчиков контактов и подгрупп в глубину
  private void refreshCountsBlock(LinearLayout target, List<Contact> contactList, List<Group> groupList) {
    // очищаем блок
    target.removeAllViews();

    // Формируем данные для разметки верхней информационной линии с тестом о текущей выбранной группе
    SQLiteWork sq = new SQLiteWork(Activity_Catalog.this);
    // The group shown is taken from the current selection argument, not from groupUniqIdStack.
    String cUniqId = selectionGrpsArgs[0];
    if (cUniqId.equals("-1")) {
      target.addView(createSeparatorForCurrentGroupName(getResources().getString(R.string.mainGroupName)));
    } else {
      // If no group matches the uniqId, the header shows an empty name instead of failing.
      List<Group> groups = sq.getGroupList_Glob(new String[]{"uniqId"}, new String[]{cUniqId}, null, null);
      if (groups.size() > 0) {
        target.addView(createSeparatorForCurrentGroupName(groups.get(0).name));
      } else {
        target.addView(createSeparatorForCurrentGroupName(""));
      }
    }

    // формируем данные для счетчиков
    String countContacts = "?";
    // A null list shows "?" instead of a number.
    String countGroups = groupList != null ? "" + groupList.size() : "?";
    if (contactList != null) countContacts = "" + contactList.size();

    String allGroups, allContacts;
    if (cUniqId.equals("-1")) {
      // на уровне главной группы берем общие списки
      allGroups = String.valueOf(Constants.gl.size());
      allContacts = String.valueOf(Constants.cl.size());
    } else {
      // генерация всей ветки от текущей группы для формирования счетчиков
      sq.subGroupsAll.clear();
      sq.subContactsAll.clear();
      sq.calculateAllSubGroupsAndContacts(cUniqId);
      allGroups = String.valueOf(sq.subGroupsAll.size());
      allContacts = String.valueOf(sq.subContactsAll.size());
    }

    // формируем вьюшку сепаратора счетчиков
    target.addView(createSeparatorCounts(getResources().getString(R.string.groupTypeText) + " - " + countGroups + "/" + allGroups + "    " + getResources().getString(R.string.personTypeText) + " - " + countContacts + "/" + allContacts));
  }

  // красивый двухцветный заголовок списка
  private LinearLayout createSeparatorForCurrentGroupName(String currentGroupName) {
    int[] wh = Graphics.getDisplayWidthHeightPx(this);
    // The header width is 40% of the screen, e.g. 1080 px gives 432 px; the counts line below
    // takes 60%, or 648 px.
    LinearLayout ll1 = _ui.createLinearLayout(0, 0, Gravity.START, wh[0]*4/10, -2, 0.0F, 0.0F, 0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1), 0, 0, 0, 0);
    ll1.addView(_ui.createTextView(getResources().getString(R.string.preCurrentGroupText) + " ", _tm.colorTextPre, 11.0F, 0, 2, -1.0F, -2, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, 0, 0));
    // Names longer than 16 characters are cut to 16 plus "..", so a 20-character name becomes 18
    // characters.
    if (currentGroupName.length() > 16) { // обрезаем длинное имя группы
      currentGroupName = currentGroupName.substring(0, 16) + "..";
    }
    ll1.addView(_ui.createTextView(currentGroupName, _tm.colorDataMark, 11.0F, 1, 2, -1.0F, -2, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0, 0, 0));
    return ll1;
  }

  // разметка счетчиков текущего контекста
  private LinearLayout createSeparatorCounts(String countGroupsAndContacts) {
    int[] wh = Graphics.getDisplayWidthHeightPx(this);
    LinearLayout ll1 = _ui.createLinearLayout(0, 0, Gravity.START, wh[0] * 6 / 10, -2, 0.0F, 0.0F, 0, Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1), 0, 0, Graphics.pxFromDp(this, 4), 0);
    ll1.addView(_ui.createTextView(countGroupsAndContacts, _tm.colorDataLook, 11.0F, 0, 3, -1.0F, -1, -2, 0, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, 0, 0));
    return ll1;
  }

  // генерация кнопки панели меню
  private ImageView createPanelButton(int imgId, String name) {
    return _ui.createClickImageView(name, "", "", "", "", "", null, imgId, Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1.0F, this, Graphics.pxFromDp(this, 39), Graphics.pxFromDp(this, 40), 0, 0, 0, 0, 0, 0, 0, 0);
  }

  // кнопка в основное меню - закрываем "дополнительное" меню и и все хедеры, если они включены
  private void closeAdditionalMenuAndCheckboxes() {
    new VibrateSg(this).doVibrate(50L);
    _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
    _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
    _mainMenuRightMainBlock.setVisibility(View.VISIBLE);
    _mainMenuLeftAdditionalBlock.setVisibility(View.GONE);
    _mainMenuLeftMainBlock.setVisibility(View.VISIBLE);
    // сбрасываем свойство отображения чекбоксов и очищаем списки
    isCheckBoxesVisible = false;
    clearRefObjLists();
    // устанавливаем режим
    _mode = Mode.READ;
  }

  // настройка видимости блоков меню по текущему режиму
  private void setupMenuBlocks() {
    // This sets menu visibility from _mode alone; the open/close methods set the same blocks
    // directly.
    switch(_mode) {
      case READ:
        _mainMenuLeftMainBlock.setVisibility(View.VISIBLE);
        _mainMenuRightMainBlock.setVisibility(View.VISIBLE);
        _mainMenuLeftAdditionalBlock.setVisibility(View.GONE);
        _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
        _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
        break;
      case ACTION:
        _mainMenuLeftMainBlock.setVisibility(View.GONE);
        _mainMenuRightMainBlock.setVisibility(View.GONE);
        _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
        _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
        _mainMenuRightAdditionActionBlock.setVisibility(View.VISIBLE);
        break;
      case EDIT:
        _mainMenuLeftMainBlock.setVisibility(View.GONE);
        _mainMenuRightMainBlock.setVisibility(View.GONE);
        _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
        _mainMenuRightAdditionalBlock.setVisibility(View.VISIBLE);
        _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
        break;
    }
  }

  private void clearRefObjLists() {
    // очищаем списки для хранения ид выбранных групп и контактов для их редактирования.
    Activity_Catalog.selectedGroupsData.clear();
    Activity_Catalog.selectedContactsData.clear();
    // обновляем список (с тем что что в нем только сняты галки выбора, а данные все еще остались)
    if (this._adapter != null) this._adapter.refresh();
  }

  // активация режима редактирования
  private void enableEditableMode() {
    // This only runs from the plain list; while checkboxes are shown, the call does nothing, so
    // switching between EDIT and ACTION needs closeAdditionalMenuAndCheckboxes first.
    if (Activity_Catalog.isCheckBoxesVisible == false) {
      new VibrateSg(Activity_Catalog.this).doVibrate(50L);
      // Устанавливаем состояние отображения чекбоксов и чистим списки
      Activity_Catalog.isCheckBoxesVisible = true;
      clearRefObjLists();
      // переключаем блоки меню
      _mainMenuLeftMainBlock.setVisibility(View.GONE);
      _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
      _mainMenuRightMainBlock.setVisibility(View.GONE);
      _mainMenuRightAdditionalBlock.setVisibility(View.VISIBLE);
      _mainMenuRightAdditionActionBlock.setVisibility(View.GONE);
      // снимаем галку с главного (у правого) хедера всех чекбоксов так как режим только-только стартовал
      _chkBox_all.setChecked(false);
      // устанавливаем режим
      _mode = Mode.EDIT;
    }
  }

  // активация режима показа меню действий
  private void enableActionMode() {
    // The same guard as enableEditableMode; ACTION and EDIT differ only in which right-hand block
    // is shown.
    if (Activity_Catalog.isCheckBoxesVisible == false) {
      new VibrateSg(Activity_Catalog.this).doVibrate(50L);
      // Устанавливаем состояние отображения чекбоксов и чистим списки
      Activity_Catalog.isCheckBoxesVisible = true;
      clearRefObjLists();
      // переключаем блоки меню
      _mainMenuLeftMainBlock.setVisibility(View.GONE);
      _mainMenuLeftAdditionalBlock.setVisibility(View.VISIBLE);
      _mainMenuRightMainBlock.setVisibility(View.GONE);
      _mainMenuRightAdditionActionBlock.setVisibility(View.VISIBLE);
      _mainMenuRightAdditionalBlock.setVisibility(View.GONE);
      // снимаем галку с главного (у правого) хедера всех чекбоксов так как режим только-только стартовал
      _chkBox_all.setChecked(false);
      // устанавливаем режим
      _mode = Mode.ACTION;
    }
  }

  // Номер телефона для вызова
  private String phoneToCall = "";

  // Звоним на телефон.
  private void callPhone() {
    // Делаем вызов на номер через интент; символ # кодируем.
    try {
      Intent intent = new Intent(Intent.ACTION_CALL);
      // The # is percent-encoded because in a URI it starts a fragment, and Uri.parse would cut
      // the number at that point. ACTION_CALL dials directly, so a missing call permission or a
      // missing handler throws, and the catch turns that into a toast.
      intent.setData(Uri.parse("tel:" + phoneToCall.replace("#", Uri.encode("#"))));
      startActivity(intent);
    } catch (Exception e) {
      _ui.toast(getResources().getString(R.string.ac_noability_tocall), true);
      DLog.l(LogTypes.WARN, getClass().getSimpleName(), "callPhone", "0", e.getMessage(), e);
    }
  }

  private Contact contactToDelFromPhone = null; // контакт, который нужно удалить из телефона
  private List<Contact> _contactsToDelFromPhone = new ArrayList<>(); // список контактов, которые нужно удалить из телефона

  private List<Contact> _contactsToAddToPhone = new ArrayList<>(); // список контактов, которые нужно добавить в телефон
  private List<Contact> _contactsToUpdateInPhone = new ArrayList<>(); // список контактов, которые нужно обновить в телефоне
  private List<Contact> _contactsOriginToUpdateInPhone = new ArrayList<>(); // исходные значения тех же контактов для поиска их в телефоне

  // Удаление одного контакта из телефона в фоновом потоке
  private void deleteContact() {
    // The lambda reads contactToDelFromPhone when the thread runs, not when it is started, so the
    // field must not change before then.
    Thread thread = new Thread(() -> {
      PhoneContactsWork pcw = new PhoneContactsWork(this);
      pcw.deleteContact(contactToDelFromPhone);
    });
    thread.start();
  }

  // Удаление одного и больше контактов из телефона в фоновом потоке
  private void deleteContacts() {
    // The list is read when the thread runs; deleteDuplicatedContacts may replace this field while
    // that thread is still running.
    Thread thread = new Thread(() -> {
      PhoneContactsWork pcw = new PhoneContactsWork(this);
      pcw.deleteContacts(_contactsToDelFromPhone);
    });
    thread.start();
  }

  // удаляет, добавляет и обновляет контакты в телефоне по подготовленным спискам
  private void deleteDuplicatedContacts() {
    Thread thread = new Thread(() -> {
      try {
        PhoneContactsWork pcw = new PhoneContactsWork(this);

        // Deletes run first, then adds, then updates. If any step throws, the lists below are not
        // reset and keep their contents.
        for (Contact c : _contactsToDelFromPhone) {
          pcw.deleteContact(c);
        }
        for (Contact c : _contactsToAddToPhone) {
          pcw.copyContact(c, null);
        }
        // The update list and the origin list run in parallel: index i in both must be the same
        // contact, and the origin list must be at least as long, or get(i) throws.
        for (int i = 0; i < _contactsToUpdateInPhone.size(); i++) {
          Contact _updatedContact = _contactsToUpdateInPhone.get(i); // новое значение
          Contact _originContact = _contactsOriginToUpdateInPhone.get(i); // исходное значение для поиска в телефоне
          pcw.copyContact(_updatedContact, _originContact);
        }
        // очищаем списки
        _contactsToDelFromPhone = new ArrayList<>();
        _contactsToAddToPhone = new ArrayList<>();
        _contactsToUpdateInPhone = new ArrayList<>();
        _contactsOriginToUpdateInPhone = new ArrayList<>();
      } catch (Exception e) {
        DLog.l(LogTypes.ERR, getClass().getSimpleName(), "deleteDuplicatedContacts", "1", e.getMessage(), e);
      }
    });
    thread.start();
  }

  // апдейтит контакт в телефоне
  private Contact _contactToUpdate;
  private Contact _contactOriginToUpdate;
  private void updateContact() {
    Thread thread = new Thread(() -> {
      // Nothing happens without a target contact, while mergeContacts has no such check.
      if (_contactToUpdate != null) { // обновляем, только если контакт задан
        PhoneContactsWork pcw = new PhoneContactsWork(this);
        pcw.copyContact(_contactToUpdate, _contactOriginToUpdate);
      }
    });
    thread.start();
  }

  // Апдейтит контакт в телефоне под объединяющим именем и удаляет объединенные
  private void mergeContacts() {
    // The contact is updated before the merged ones are deleted, on a single background thread.
    Thread thread = new Thread(() -> {
      PhoneContactsWork pcw = new PhoneContactsWork(this);
      pcw.copyContact( _contactToUpdate, _contactOriginToUpdate);
      pcw.deleteContacts(_contactsToDelFromPhone);
    });
    thread.start();
  }

  private RecycleViewUIController _recycleViewUIController;

  // контроллер прокрутки списка
  private RecycleViewScrollController _recyclerScrollController;
  /**
   * This keeps the screen height and last scroll value; onScrolled only passes the call to the
   * base class.
   */
  private class RecycleViewScrollController extends RecyclerView.OnScrollListener {
    // хранилище высота последней прокрутки и высота экрана
    private int _scrollY = 0, _screenHeight = 0;

    public void setScrollY(int val) {_scrollY = val;  }
    public void setScreenHeight(int val) {_screenHeight = val;  }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
    }
  }
}
