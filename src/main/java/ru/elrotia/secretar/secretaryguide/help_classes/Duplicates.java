package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Finds contacts similar at or above a threshold, merges each group into its most recently edited
 * member and deletes the other members from the database.
 */
public class Duplicates {

    private Activity _activity;                           //Ссылка на текущую активити

    public Duplicates(UIElementWorker uiElementWorker_){
        _ui = uiElementWorker_;
        _activity = uiElementWorker_.getActivity();
    }

    private UIElementWorker _ui;                          //Объект-помощник в работе с элементами интерфейса, для вывода тостов и диалогов в фоновом потоке

    //Диалоги
    private DialogProgress _progress; //Диалог прогресса


    /**Служебные переменные, используемые в определении и удалении дублей в приложении*/

    //Список сведённых контактов
    private List<Contact> _composedCtnsList = new ArrayList<>();
    //Клоны сведённых контактов до добавления в них данных дублей
    private List<Contact> _composedOriginalCtnsList = new ArrayList<Contact>();

    //Список контактов, содержащий данные контактов, которые надо удалить из базы как дублирующие объекты
    private List<Contact> _contactsToDeleteList = new ArrayList<>();

    /**Публичные функции, напрямую вызываемые для работы с дублями*/

    //Удаление дублей в приложении
    public void deleteAllDuplicatesInApp(){

        //Показываем диалог прогресса
        _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        _progress.show();

        // Comparison and database work run on this thread. Dialogs are created only inside
        // runOnUiThread, while progress text and closing go through _progress directly.
        Thread thread = new Thread(() -> {

            //Пишем в диалоге, что запущен поиск всех дубликатов
            _progress.setText(_activity.getResources().getString(R.string.d_progress_duplicates_find));

            //Осуществляем поиск дублей в приложении
            ArrayList<ArrayList<Contact>> dataDuplicatesInApp = findDuplicatesInApp(70);

            //Если дублей найдено нет, то
            if (dataDuplicatesInApp.size() == 0) {

                //Закрываем прогресс
                _progress.close();

                //Показываем сообщение о том, что дублей нет в приложении
                _activity.runOnUiThread(() -> new DialogUniverse(_ui, R.drawable.ic_duplicates_del,
                        _activity.getResources().getString(R.string.d_duplicates_del_title),
                        _activity.getResources().getString(R.string.d_duplicates_no_delinapp_content)).show());

            } else {

                //Пишем в диалоге, что дубликаты найдены и произведено их микширование
                _progress.setText(_activity.getResources().getString(R.string.d_progress_duplicates_compose));
                // Fills the three fields that updateAppCatalogData reads, so it must run first.
                mixDataInDuplicates(dataDuplicatesInApp);

                //Пишем в диалоге, что идет удаление или сохранение результатов
                _progress.setText(_activity.getResources().getString(R.string.d_progress_duplicates_save));
                int delDuplicatesCount = updateAppCatalogData();

                //Закрываем прогресс
                _progress.close();

                //Показываем результат в сообщении
                _activity.runOnUiThread(() -> {

                    //Перезаполнение списка в активности
                    try {

                        // Cast fails if the activity is not Activity_Catalog. The exception is
                        // caught and logged, and the result dialog is still shown.
                        Activity_Catalog.isDataChanged = true;
                        ((Activity_Catalog) _activity).reFillList();

                    } catch (Exception e) {
                        DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "deleteAllDuplicatesInApp", "1", e.getMessage(), e);
                    }

                    //Отдаём информацию
                    new DialogUniverse(_ui, R.drawable.ic_duplicates_del,
                            _activity.getResources().getString(R.string.d_duplicates_delres_title),
                            _activity.getResources().getString(R.string.d_duplicates_delres_content) + " " + delDuplicatesCount).show();

                });

            }
        });

        thread.start();

    }

    /**Служебные процедуры по поиску, генерации и удалении, дублей*/

    //Поиск дубликатов в приложении
    public ArrayList<ArrayList<Contact>> findDuplicatesInApp(int greatPercent){

        ArrayList<ArrayList<Contact>> complexArray = new ArrayList<>();

        try {

            //Создаём локальный лист контактов
            List<Contact> localCatalog = new ArrayList<>();

            //Верифицируем каталог контактов и заполняем созданный список
            if (Constants.cl != null) {

                // Work on a copy so the removals below never shrink the shared Constants.cl.
                localCatalog.addAll(Constants.cl);

            } else {

                // When the shared list is null it is loaded from the database and stored back, so
                // later calls reuse it.
                Constants.cl = new SQLiteWork(_activity).getContactList(null, null, null, null);
                localCatalog.addAll(Constants.cl);

            }

            //Определяем дубли в каталоге
            while (true) {

                // Greedy grouping: each pass takes the first remaining contact and collects every
                // other contact scoring at least greatPercent against it, so a contact joins at
                // most one group. Matches are judged only against that first contact, not against
                // each other. Each pass removes at least one element, so the loop ends.
                if (localCatalog.size() == 0) break;

                List<Integer> duplicatedContacts = new ArrayList<>(); //Дублирующиеся контакты (индексы в каталоге)

                //Вытаскиваем контакт из списка на нулевой позиции
                Contact contactUnderTest = localCatalog.get(0);
                duplicatedContacts.add(0);

                //Начинаем сравнение
                boolean haveDuplicate = false; //Найдены ли дубли?

                for (int i = 0; i < localCatalog.size(); i++) {

                    //Чтобы не сравнивать его самого с самим собой
                    if (i == 0) continue;

                    //Определяем процент схожести контактов
                    int percent = contactUnderTest.isDuplicateOf(localCatalog.get(i));

                    //Если процент подобен дублю, добавляем индекс контакта в список дублированных контактов
                    if (percent >= greatPercent) {

                        duplicatedContacts.add(i);
                        haveDuplicate = true;

                    }
                }

                //Проверяем, были ли обнаружены схожие контакты. Если "нет", удаляем проверяемый контакт из списка проверяемых.
                if (haveDuplicate) {

                    ArrayList<Contact> list = new ArrayList<>();
                    //Заносим дублированные контакты в сложный массив
                    for (Integer index : duplicatedContacts) list.add(localCatalog.get(index));
                    complexArray.add(list);

                    //Даем команду удаления дублированных контактов с конца в начало, чтобы удаление не сдвигало индексы ещё не удалённых элементов
                    Collections.reverse(duplicatedContacts);
                    // The (int) cast selects remove(int index) rather than remove(Object). For
                    // example, indexes 0,2,4 are removed in the order 4,2,0.
                    for (Integer index : duplicatedContacts) localCatalog.remove((int) index);

                } else {

                    localCatalog.remove(0);

                }

                if (localCatalog.size() <= 0) break;

            }

        } catch (Exception e) {

            // After an exception, the groups collected so far are still returned.
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "findDuplicatesInApp", "1", e.getMessage(), e);

        }

        return complexArray;

    }

    //Микширование данных в одном дубле. На выходе возвращает массив: сведённый контакт, клон исходного контакта
    // и список контактов для удаления из БД
    public Object[] mixDataInOneDuplicateList(ArrayList<Contact> duplicateList) {

        // Placeholders; all three slots are overwritten before returning.
        Object[] result = new Object[]{new Object(), new Object(), new Object()};

        //Сортируем по дате редактирования от больших к меньшим
        Collections.sort(duplicateList, (o1, o2) -> Long.compare(o2.dateEdit, o1.dateEdit));

        // Контакты после сведения
        Contact composedContact;
        Contact originalCtnCloned; // Исходный контакт (нулевой)
        List<Contact> contactsToDeleteList = new ArrayList<>();

        //Начинаем микшировать данные
        composedContact = duplicateList.get(0);

        //Делаем целый клон
        originalCtnCloned = duplicateList.get(0).getClone();

        //Добавляем в композитный контакт данные остальных дублей
        int c = 0;
        for (Contact contact : duplicateList) {

            // Skips index 0, which is the target itself. composedContact is the same object as the
            // list's first element, so merging changes that element.
            if (c > 0) {

                composedContact.addDataFrom(contact);
                // Only the other members go to deletion; each one's data has already been merged
                // into the kept contact.
                contactsToDeleteList.add(contact.getClone());

            }
            c++;

        }

        result[0] = composedContact;              //Контакт
        result[1] = originalCtnCloned;            //Целый клон контакта
        result[2] = contactsToDeleteList;         //Список контактов к удалению

        return result;

    }


    //Микшируем данные в дубликатах
    private void mixDataInDuplicates(ArrayList<ArrayList<Contact>> data){

        //Инициализируем основные списки для дальнейшей работы

        // Контакты после сведения
        _composedCtnsList = new ArrayList<>();
        _composedOriginalCtnsList = new ArrayList<>();
        _contactsToDeleteList = new ArrayList<>();

        //Проходимся по всем массивам дублей
        for (ArrayList<Contact> duplicateList : data) {

            //Микшируем дубль
            Object[] composed = mixDataInOneDuplicateList(duplicateList);

            // The composed and original lists stay index-aligned, one entry per group.
            // updateAppCatalogData relies on that when it reads both by the same i.
            _composedCtnsList.add((Contact) composed[0]);
            _composedOriginalCtnsList.add((Contact) composed[1]);
            _contactsToDeleteList.addAll((List<Contact>) composed[2]);

        }

    }


    //Обновление каталога приложения; возвращает число удалённых дублей
    private int updateAppCatalogData() {

        //Создаём экземпляр базы данных
        SQLiteWork sql = new SQLiteWork(_activity);

        //Создаём списки для изменения данных в группе Google
        int updated_count = 0;
        List<Contact> forDeletation_fromGoogle = new ArrayList<>();
        List<Contact> forCreate = new ArrayList<>();
        List<Contact> forUpdate_new = new ArrayList<>();
        List<Contact> forUpdate_orig = new ArrayList<>();

        //Включён ли в приложении режим синхронизации с телефоном
        boolean isSyncEnabled = PhoneContactsWork.isAsyncCopyEnabled(_activity);

        // Удаляем все, что надо удалить

        for (Contact contact : _contactsToDeleteList) {

            // Result holds a success flag at 0 and the deleted contact at 1. Each deletion is
            // counted; the contact at 1 (only with the phone copy on) goes to the phone list.
            Object[] result = sql.deleteContact_Uniq(contact);
            Contact deletedContact = null;
            if ((boolean) result[0]) {

                updated_count++;
                deletedContact = (Contact) result[1];
                if (deletedContact != null) {

                    forDeletation_fromGoogle.add(deletedContact);

                }

            }

        }

        // Обновляем в базе все контакты, что надо обновить
        for (int i = 0; i < _composedCtnsList.size(); i++) {

            Contact composedCtn = _composedCtnsList.get(i);

            // A kept contact missing from the cache by uniqId is inserted, otherwise it is
            // updated. Either call returns -1 on failure.
            if (Constants.cl_Get_Uniq(composedCtn.uniqId) == null) {

                long insertResult = sql.insertNewContactWithGlobal(composedCtn);
                if (insertResult != -1) {

                    if (isSyncEnabled) forCreate.add(composedCtn);

                }

            } else {

                int updatedResult = sql.updateOneContactWithGlobal(composedCtn);
                if (updatedResult != -1) {

                    if (isSyncEnabled) {

                        forUpdate_new.add(composedCtn);
                        forUpdate_orig.add(_composedOriginalCtnsList.get(i));

                    }
                }

            }

            // Помещаем контакт в список контактов, которые следует удалить из группы Google
            forDeletation_fromGoogle.add(composedCtn);

        }

        // Cleared so the next run starts from empty lists.
        _composedCtnsList = new ArrayList<>();
        _composedOriginalCtnsList = new ArrayList<>();
        _contactsToDeleteList = new ArrayList<>();

        if (isSyncEnabled)
            ((Activity_Catalog) _activity).verifyPermissionsForDeleteDuplicatedContacts(forDeletation_fromGoogle, forCreate, forUpdate_new, forUpdate_orig);

        // Counts removed duplicates only, not merged or updated contacts.
        return updated_count;

    }


}
