/*
 * Converts the app's groups and contacts to and from an XML catalog whose cbsdata root holds one
 * grps list of grp elements and one cnts list of cnt elements. Export builds a DOM from the shared
 * Constants lists, either everything or a selection that can be widened with sub-groups and their
 * contacts through SQLiteWork. It writes the DOM into a freshly emptied cache directory, then on a
 * worker thread hands the file to a send chooser through a FileProvider URI. Import parses a file,
 * checks the root, and turns each child of grps and cnts into a Group or Contact, stopping at the
 * first invalid one. Writer and reader share tag names, date patterns and the space-escaping pair
 * changeSymbToSpec/changeSpecToSymb, so a change on one side must be matched on the other.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.FieldData;
import ru.elrotia.secretar.secretaryguide.struct_classes.Fields;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.PostalAddress;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Holds a UI helper and the activity taken from it. Every operation needs that activity for string
 * resources, the cache directory, package info, photo files and starting intents. An instance
 * therefore has to be built from a UIElementWorker whose activity is already available.
 */
public class XmlWork {

    /**
     * The UI helper is used for the progress and error dialogs and for toasts. The inner export
     * thread class reaches it through the enclosing instance as well as through getUi.
     */
    private UIElementWorker _ui;
    /**
     * Captured once in the constructor. If the helper later points at another activity, this class
     * keeps using the one it got at construction.
     */
    private final Activity _activity;

    /**
     * Lets ExportToScgStarter build its progress dialog on the same helper and read the activity
     * from it.
     */
    public UIElementWorker getUi() {
        return _ui;
    }

    /**
     * The activity is read from the helper right away, so the helper must already have one when
     * this constructor runs.
     */
    public XmlWork(UIElementWorker uiElement) {
        this._ui = uiElement;
        this._activity = uiElement.getActivity();
    }


    /**
     * Appends restored groups and contacts to the two caller-owned lists and returns true only
     * when the header checks pass and every parsed child converts. The lists are not cleared on
     * failure, so items converted before a bad one stay in them. For example, if the third grp is
     * invalid, groupsData keeps the first two and the method returns false. photoFilePath is
     * passed on to the photo saving in the converters.
     */
    public boolean restoreDataFromScg(List<Group> groupsData, List<Contact> contactsData, String pathToFile, String photoFilePath){
        boolean success = false;
        try {
            File receivedFile = new File(pathToFile);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            // A malformed file makes parse throw a SAXException, which reaches the generic catch
            // below and yields false.
            Document xmlDocument = docBuilder.parse(receivedFile);
            Element rootElement = xmlDocument.getDocumentElement();
            // Merges adjacent text nodes under the root, so each later getTextContent call on a
            // field element reads one joined value.
            rootElement.normalize();

            // <cbsdata ver="xxx.xxx.xxx"> <grps... <cnts
            if (rootElement.getTagName().equals("cbsdata")) {
                // The version attribute is required, but only its presence and the dot check below
                // are used; its content is never compared with this app's version.
                if (rootElement.hasAttribute("ver")) {
                    String rootVerStr = rootElement.getAttribute("ver").trim();
                    // The only validation of the version is that it contains a dot. A trimmed
                    // value with no dot, such as "abc", stops the restore here with success still
                    // false.
                    if (rootVerStr.contains(".")) {
                        //  <grps...>
                        NodeList grpsList = rootElement.getElementsByTagName("grps");
                        // getElementsByTagName matches at any depth under the root, not only
                        // direct children. The branch below therefore runs only when exactly one
                        // grps element exists anywhere in the document.
                        if (grpsList.getLength() == 1) {

                            Node grpsNode = grpsList.item(0);
                            // getChildNodes returns every node type, not just elements. Any text
                            // node here, including whitespace between grp tags, reaches
                            // convertXmlElementToGroup, which returns null for it and ends the
                            // restore. This relies on grps holding only element children, as the
                            // export in this class writes them.
                            NodeList xmlGroupList = grpsNode.getChildNodes();
                            boolean groupsOk = true;
                            // The loop stops at the first null. Groups converted before it have
                            // already been added to groupsData, and contacts are never read once a
                            // group fails.
                            for (int i = 0; i < xmlGroupList.getLength(); i++) {
                                Group newGroup = convertXmlElementToGroup(xmlGroupList.item(i), photoFilePath);
                                if (newGroup != null) {
                                    groupsData.add(newGroup);
                                } else {
                                    groupsOk = false;
                                    break;
                                }
                            }
                            // Contacts are read only after every group converted, so a single bad
                            // group leaves contactsData untouched.
                            if (groupsOk) {

                                //  <cnts...>
                                NodeList contactsList = rootElement.getElementsByTagName("cnts");
                                // Exactly one cnts element is needed to read contacts. Zero, or
                                // more than one, falls to the else branch, which reports success
                                // for the groups alone.
                                if (contactsList.getLength() == 1) {

                                    Node contactsNode = contactsList.item(0);
                                    NodeList xmlContactList = contactsNode.getChildNodes();
                                    boolean contactsOk = true;
                                    // Uses the same stop-at-first-null rule as the group loop.
                                    // Here too, any non-element child of cnts counts as a failed
                                    // contact.
                                    for (int i = 0; i < xmlContactList.getLength(); i++) {
                                        Contact newContact = convertXmlElementToContact(xmlContactList.item(i), photoFilePath);
                                        if (newContact != null) {
                                            contactsData.add(newContact);
                                        } else {
                                            contactsOk = false;
                                            break;
                                        }
                                    }
                                    if (contactsOk) {
                                        success = true;
                                    }

                                } else {
                                    // Reaching this branch means every group converted, so
                                    // groupsOk is true and the result is success even though no
                                    // contacts were read. Only a count above one is worth a
                                    // warning; a missing cnts is silently accepted.
                                    success = groupsOk;
                                    if(contactsList.getLength() > 1){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "restoreDataFromScg", "5", "Неверное кол-во xml-элементов 'cnts' (" + contactsList.getLength() + ").", null); };
                                }
                            }

                        } else {
                            //  Элемента 'grps' нет или их несколько
                            if(grpsList.getLength() > 1){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "restoreDataFromScg", "4", "Неверное кол-во xml-элементов 'grps' (" + grpsList.getLength() + ").", null); };

                            //  <cnts...>
                            NodeList contactsList = rootElement.getElementsByTagName("cnts");
                            // This path runs when grps is missing or repeated. Groups are skipped
                            // entirely and only contacts are considered.
                            if (contactsList.getLength() == 1) {

                                Node contactsNode = contactsList.item(0);
                                NodeList xmlContactList = contactsNode.getChildNodes();
                                boolean contactsOk = true;
                                for (int i = 0; i < xmlContactList.getLength(); i++) {
                                    Contact newContact = convertXmlElementToContact(xmlContactList.item(i), photoFilePath);
                                    if (newContact != null) {
                                        contactsData.add(newContact);
                                    } else {
                                        contactsOk = false;
                                        break;
                                    }
                                }
                                if (contactsOk) {
                                    success = true;
                                }

                            } else {
                                // A valid header with neither grps nor cnts returns true and adds
                                // nothing. For example, a document holding only a cbsdata root
                                // with a dotted ver attribute gives true with both lists left as
                                // they were.
                                success = true;
                                if(contactsList.getLength() > 1){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "restoreDataFromScg", "5", "Неверное кол-во xml-элементов 'cnts' (" + contactsList.getLength() + ").", null); };
                            }
                        }
                    } else {
                        // Each failed header check logs an error and leaves success false. Neither
                        // list has been touched at that point, because the checks run before any
                        // child is read.
                        DLog.l(LogTypes.ERR, getClass().getSimpleName(), "restoreDataFromScg", "3", "В атрибуте 'ver' корневого элемента неверные данные (" + rootVerStr + "). Данные не были восстановлены.", null);
                    }
                } else {
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "restoreDataFromScg", "2", "Корневой элемент не имеет атрибут 'ver'. Данные не были восстановлены.", null);
                }
            } else {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "restoreDataFromScg", "1", "Неверный корневой элемент (" + rootElement.getTagName() + "). Данные не были восстановлены.", null);
            }

        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
            // be logged instead of propagating.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "restoreDataFromScg", "6", e.getMessage(), e);
        } catch (Exception e) {
            // A SAXException from a malformed document is not logged. Other exceptions, such as a
            // missing file, are logged. All of them leave success false.
            if(!(e instanceof SAXException)){
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "restoreDataFromScg", "7", e.getMessage(), e);
            }
        }
        // success becomes true only on the explicit paths above. Any exception leaves it false,
        // even if some items were already appended to the lists.
        return success;
    }


    /**
     * Builds a catalog file from selected ids and returns a two-slot array: slot 0 holds an error
     * text, empty when none was set, and slot 1 holds the File. Map keys are unique ids and the
     * ReferObject values are never read. fieldsList decides which optional fields are written.
     * When dependencies_toChild is true, every sub-group and sub-contact of the selected groups is
     * added as well.
     */
    public Object[] saveDataToTmpSCG(Map<String, ReferObject> contacts_checked, Map<String, ReferObject> groups_checked, List<FieldData> fieldsList, boolean dependencies_toChild){
        //  Описание ошибки в "[0]", файл в "[1]"
        Object[] result = new Object[]{"", null};

        // Every step from lookup to writing the file is inside one try, so a failure anywhere
        // turns into an error message in slot 0 instead of an exception for the caller.
        try {

            //  Группы для экспорта
            List<Group> groupsData = new ArrayList<>();
            //  Контакты для экспорта
            List<Contact> contactsData = new ArrayList<>();

            //  Контакты выделенные
            for (Map.Entry<String, ReferObject> contactUniqId : contacts_checked.entrySet()) {
                // The contact is looked up by key in the shared contact data. An id that is no
                // longer present returns null and is skipped, so the output may hold fewer
                // contacts than were selected.
                Contact contactData = Constants.cl_Get_Uniq(contactUniqId.getKey());
                if (contactData != null) {
                    contactsData.add(contactData);
                }
            }

            // With children included, the selected groups are gathered together with everything
            // below them. Without children, only the selected groups are written, and none of
            // their contacts are added unless they were selected on their own.
            if (dependencies_toChild) {
                //  Чтобы получить все sub-элементы выделенных групп
                SQLiteWork sqLiteWork = new SQLiteWork(_activity);
                // Both id lists are set to fresh lists once, before the loop, and are not cleared
                // between getAllSubUniqId calls. Whatever each call adds therefore builds up
                // across all selected groups and is read after the loop.
                sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                sqLiteWork._allSubGroupsUniqId = new ArrayList<>();

                //  <Группы>
                //  Выделенные группы
                for (Map.Entry<String, ReferObject> groupUniqId : groups_checked.entrySet()) {
                    //  Получить все sub-группы текущей группы
                    sqLiteWork.getAllSubUniqId(groupUniqId.getKey());

                    // Selected groups are added without a duplicate check. Map keys are unique, so
                    // each selected id is looked up only once.
                    Group groupData = Constants.gl_Get_Uniq(groupUniqId.getKey());
                    if (groupData != null) {
                        groupsData.add(groupData);
                    }
                }

                //  <Группы> Для всех очень глубоких и вложенных sub-групп
                for (String subGroupUniqId : sqLiteWork._allSubGroupsUniqId) {
                    // Sub-group ids can repeat, and a sub-group can also be one of the selected
                    // groups. Each id is checked against what groupsData already holds by a linear
                    // scan of uniqId. For example, if the selected ids are A and B and the
                    // collected sub ids are B, C, C, the result is A, B, C.
                    Group subGroupData = Constants.gl_Get_Uniq(subGroupUniqId);
                    boolean alreadyAdded = false;
                    for (Group addedGroup : groupsData) {
                        if (addedGroup.uniqId.equals(subGroupUniqId)) {
                            alreadyAdded = true;
                            break;
                        }
                    }
                    // Both guards are needed. A missing group returns null, and an id already
                    // present would otherwise write the same grp twice.
                    if (subGroupData != null && !alreadyAdded) {
                        groupsData.add(subGroupData);
                    }
                }


                //  <Контакты>
                //  Для всех sub-контактов
                for (String subContactUniqId : sqLiteWork._allSubContactsUniqId) {
                    // Sub-contacts are appended with no check here, so a contact below two
                    // selected groups, or also selected directly, can appear several times until
                    // the duplicate pass below.
                    Contact subContactData = Constants.cl_Get_Uniq(subContactUniqId);
                    if (subContactData != null) {
                        contactsData.add(subContactData);
                    }
                }

                // Fresh lists replace the collected ids after use, so the SQLiteWork object does
                // not keep them.
                sqLiteWork._allSubContactsUniqId = new ArrayList<>();
                sqLiteWork._allSubGroupsUniqId = new ArrayList<>();

            } else {
                //  Выделенные группы
                for (Map.Entry<String, ReferObject> groupUniqId : groups_checked.entrySet()) {
                    // This is the plain selection path: only groups whose ids were selected,
                    // skipping ids that no longer resolve.
                    Group groupData = Constants.gl_Get_Uniq(groupUniqId.getKey());
                    if (groupData != null) {
                        groupsData.add(groupData);
                    }
                }
            }

            //  Гарантированно убираем из списка контактов, возможные дубли!
            if (dependencies_toChild) {
                // Keeps the first contact for each uniqId and keeps list order. For example,
                // contacts A, B, A, C become A, B, C. The check is quadratic in the number of
                // contacts. It runs only with children included, because only that path can add
                // the same contact more than once.
                List<Contact> checkedList = new ArrayList<>();
                for (Contact contactData : contactsData) {
                    boolean flag = false;
                    for (Contact checkContact : checkedList) {
                        if (contactData.uniqId.equals(checkContact.uniqId)) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        checkedList.add(contactData);
                    }
                }

                contactsData = checkedList;
            }


            //  Добавить cbsdata в xml и присвоить версию данного приложения
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // An empty document is filled in place. The root must be appended before the children
            // are attached to it so the document has exactly one root element.
            Document xmlDocument = builder.newDocument();

            Element cbsdataElement = xmlDocument.createElement("cbsdata");
            // The attribute becomes "android_" followed by the package versionName. Restore
            // accepts it only if the full value contains a dot. getPackageInfo throws a checked
            // NameNotFoundException for an unknown package, which ends in the generic catch.
            cbsdataElement.setAttribute("ver", "android_" + _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName);
            xmlDocument.appendChild(cbsdataElement);


            //  Добавить grps в cbsdata
            Element grpsElement = xmlDocument.createElement("grps");
            // convertToXmlElement returns null only when creating the grp element itself failed.
            // If a later step inside it throws, the partly filled element is still returned and
            // appended.
            for(Group group : groupsData){
                Element newIem = convertToXmlElement(xmlDocument, group, fieldsList);
                if(newIem != null) { grpsElement.appendChild(newIem); }
            }
            cbsdataElement.appendChild(grpsElement);


            //  Добавить cnts в cbsdata
            Element cntsElement = xmlDocument.createElement("cnts");
            // The element is attached to the root before it is filled. DOM order is set by
            // appendChild calls, so cnts still follows grps in the output.
            cbsdataElement.appendChild(cntsElement);
            for(Contact contact : contactsData){
                Element newItem = convertToXmlElement(xmlDocument, contact, fieldsList);
                if(newItem != null) { cntsElement.appendChild(newItem); }
            }


            //  Подготовить папку для файлов конвертации
            FileWork.deleteAllFilesInDir(_activity.getCacheDir().getAbsolutePath());


            //  Сгенерировать путь к файлу назначения
            String fileMadeDate = DateTimeWork.millisecToDate(DateTimeWork.dateToMillisec(new java.util.Date()), "dd.MM.yyyy HH:mm:ss").replace(".", "");
            // The timestamp pattern "dd.MM.yyyy HH:mm:ss" loses its dots, then its colons, then
            // its space, becoming ddMMyyyyHHmmss with fourteen digits. Two exports within the same
            // second therefore get the same name.
            fileMadeDate = fileMadeDate.replace(":", "");
            fileMadeDate = fileMadeDate.replace(" ", "");
            // The cache directory was emptied just before this, so the new file is the only one
            // there. Earlier exports are gone once a new one starts, which matters if another app
            // is still reading an older URI.
            File xmlFile = new File(_activity.getCacheDir(), "catalog_" + fileMadeDate + ".scg");
            // The file is stored in slot 1 before the transform runs. An exception thrown while
            // writing therefore leaves both the file in slot 1 and an error text in slot 0.
            result[1] = xmlFile;


            //  Конвертировать
            TransformerFactory transformer_fabrica = TransformerFactory.newInstance();
            // A Transformer made without a stylesheet copies the DOM to the output as it is.
            Transformer transformer = transformer_fabrica.newTransformer();
            // Serializes the whole document to the cache file. This is where a large catalog with
            // base64 photos is actually written out.
            transformer.transform(new DOMSource(xmlDocument), new StreamResult(xmlFile));

        } catch (OutOfMemoryError e){
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "saveDataToTmpSCG", "1", e.getMessage(), e);
            // The slot 0 text comes from string resources so the caller can show it directly in an
            // error dialog.
            result[0] = _activity.getResources().getString(R.string.err_scgexport_outofmemory);
        } catch (Exception e){
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "saveDataToTmpSCG", "2", e.getMessage(), e);
            // Any other failure, from lookup to serialization, gets the generic export error text,
            // and the exception is logged with its message.
            result[0] = _activity.getResources().getString(R.string.err_scgexport_exception);
        }
        // On success slot 0 is still the empty string it started with, and slot 1 holds the
        // written file.
        return result;
    }

    /**
     * A one-shot worker that runs a selected export off the calling thread and then returns to the
     * UI thread to send the file or show the error. The progress dialog is created in the
     * constructor, so it appears on the constructing thread before the thread starts.
     */
    private class ExportToScgStarter extends Thread {

        /**
         * Shadows the enclosing class's _activity. Inside this class the name refers to this copy,
         * read from the XmlWork passed in.
         */
        private Activity _activity;
        private Map<String, ReferObject> _selectedContactsData;
        private Map<String, ReferObject> _selectedGroupsData;
        private boolean _withSubs;
        private List<FieldData> _fieldsList;
        /**
         * The export instance whose saveDataToTmpSCG does the work. Because this is an inner
         * class, the outer _ui is also reachable directly, as used for the toast and the error
         * dialog.
         */
        private XmlWork _xmlWork;
        /**
         * Opened in the constructor and closed on the UI thread when the work ends, whatever the
         * outcome.
         */
        private DialogProgress _progress;

        /**
         * Stores the selection and field choices as given, without copying them. If the caller
         * changes those maps or the list while the thread runs, the export sees the changes.
         */
        public ExportToScgStarter(XmlWork xmlWork, Map<String, ReferObject> selectedContactsData, Map<String, ReferObject> selectedGroupsData, boolean withSubs, List<FieldData> fieldsList) {
            _xmlWork = xmlWork;
            _selectedContactsData = selectedContactsData;
            _selectedGroupsData = selectedGroupsData;
            _withSubs = withSubs;
            _fieldsList = fieldsList;
            _activity = xmlWork.getUi().getActivity();

            _progress = new DialogProgress(xmlWork.getUi(), DialogProgress.Styles.spinner);
            _progress.setText(_activity.getResources().getString(R.string.alc_scg_prepare_progress));
            _progress.show();
        }

        @Override
        public void run() {
            // This Thread was created without a Runnable, so Thread.run has nothing to call here.
            // The real work is the code that follows.
            super.run();

            // Building the DOM, encoding photos and writing the file happen on this worker thread.
            // Only the steps that touch the UI are posted back.
            Object[] objects = _xmlWork.saveDataToTmpSCG(_selectedContactsData, _selectedGroupsData, _fieldsList, _withSubs);
            // Dialogs, toasts and startActivity must run on the main thread, so everything after
            // the work is queued with runOnUiThread.
            _activity.runOnUiThread(() -> {

                // Closed first, so the spinner is gone before either the chooser or the error
                // dialog appears.
                _progress.close();

                // Only slot 1 decides the outcome. A non-null file leads to sending, and null
                // leads to the error dialog with slot 0.
                File fileSCG = objects[1] == null ? null : (File) objects[1];
                if(fileSCG != null){
                    //  Отправить полученный файл по электронной почте
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // An empty recipient array leaves the address for the user to fill in the
                    // receiving app.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, _activity.getResources().getString(R.string.alc_scg_mailsubj));

                    // FileProvider turns the cache file into a content URI under this authority.
                    // It throws IllegalArgumentException if no provider with this authority is
                    // declared or if its configured paths do not cover the cache directory.
                    Uri attachmentUri = FileProvider.getUriForFile(_activity, "ru.elrotia.secretar.secretaryguide.provider", fileSCG);
                    // Grants the receiving app read access to the content URI. Without it the
                    // target app could not open the attached file.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type is whatever the content resolver reports for the URI.
                    emailIntent.setDataAndType(attachmentUri, _activity.getContentResolver().getType(attachmentUri));
                    emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);

                    // resolveActivity returns null when no installed app handles ACTION_SEND for
                    // this data. Calling startActivity in that case would throw, so a toast is
                    // shown instead.
                    if (emailIntent.resolveActivity(_activity.getPackageManager()) != null) {
                        _activity.startActivity(Intent.createChooser(emailIntent, _activity.getResources().getString(R.string.alc_scgexport_chooser_title)));
                    } else {
                        // _ui here is the enclosing XmlWork's field, reached through the
                        // inner-class reference.
                        _ui.toast(_activity.getResources().getString(R.string.alc_scgexport_noapp), false);
                    }

                } else {
                    // Shows the error text that saveDataToTmpSCG put in slot 0. This runs only
                    // when slot 1 is null, that is, when the failure came before the file path was
                    // set.
                    new DialogUniverse(_ui, R.drawable.ic_logo, _activity.getResources().getString(R.string.error), objects[0].toString()).show();
                }
            });

        }
    }

    /**
     * Returns right away. The constructor shows the progress dialog on the caller's thread, and
     * start runs the export on a new thread.
     */
    public void startExportToSCG(Map<String, ReferObject> selectedContactsData, Map<String, ReferObject> selectedGroupsData, boolean withSubs, List<FieldData> fieldsList){
        new ExportToScgStarter(this, selectedContactsData, selectedGroupsData, withSubs, fieldsList).start();
    }


    /**
     * Exports every group and contact from the shared Constants lists with every field type
     * switched on. It uses the same two-slot result as saveDataToTmpSCG: slot 0 holds an error
     * text and slot 1 the File.
     */
    public Object[] saveDataToSCG_All(){
        //  Описание ошибки в "[0]", файл в "[1]"
        Object[] result = new Object[]{"", null};

        try {
            //  Добавить cbsdata в xml и присвоить версию данного приложения
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document xmlDocument = builder.newDocument();

            Element cbsdataElement = xmlDocument.createElement("cbsdata");
            // Uses the same version attribute as the selected export, so restore reads both kinds
            // of file the same way.
            cbsdataElement.setAttribute("ver", "android_" + _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName);
            xmlDocument.appendChild(cbsdataElement);


            // A fresh field list is fetched for this export instead of one passed in by the
            // caller.
            List<FieldData> fieldsDataList = Fields.getFieldsDataList(true, true);
            // Each entry is marked selected before the list goes to convertToXmlElement. Its
            // Fields.isTypeSelected checks decide which optional fields are written.
            for(FieldData fld : fieldsDataList){ fld.isSelected = true; }


            //  Добавить grps в cbsdata
            Element grpsElement = xmlDocument.createElement("grps");
            // Reads the shared group list by index from the worker thread that calls this method.
            // Groups are written in list order.
            for (int i = 0; i < Constants.gl.size(); i++) {
                Element newIem = convertToXmlElement(xmlDocument, Constants.gl.get(i), fieldsDataList);
                if(newIem != null) { grpsElement.appendChild(newIem); }
            }
            cbsdataElement.appendChild(grpsElement);


            //  Добавить cnts в cbsdata
            Element cntsElement = xmlDocument.createElement("cnts");
            cbsdataElement.appendChild(cntsElement);
            // Contacts are written in list order. No duplicate check is made here, unlike the
            // selected export with children.
            for (int i = 0; i < Constants.cl.size(); i++) {
                Element newItem = convertToXmlElement(xmlDocument, Constants.cl.get(i), fieldsDataList);
                if(newItem != null) { cntsElement.appendChild(newItem); }
            }


            //  Подготовить папку для файлов конвертации
            FileWork.deleteAllFilesInDir(_activity.getCacheDir().getAbsolutePath());


            //  Сгенерировать путь к файлу назначения
            String fileMadeDate = DateTimeWork.millisecToDate(DateTimeWork.dateToMillisec(new java.util.Date()), "dd.MM.yyyy HH:mm:ss").replace(".", "");
            // Same timestamp clean-up as the selected export, giving catalog_ddMMyyyyHHmmss.scg in
            // the cache directory that was emptied above.
            fileMadeDate = fileMadeDate.replace(":", "");
            fileMadeDate = fileMadeDate.replace(" ", "");
            File xmlFile = new File(_activity.getCacheDir(), "catalog_" + fileMadeDate + ".scg");
            // As in saveDataToTmpSCG, slot 1 is filled before the transform, so a write failure
            // leaves both slots set.
            result[1] = xmlFile;


            //  Конвертировать
            TransformerFactory transformer_fabrica = TransformerFactory.newInstance();
            Transformer transformer = transformer_fabrica.newTransformer();
            // Serializes the full document with a Transformer that has no stylesheet.
            transformer.transform(new DOMSource(xmlDocument), new StreamResult(xmlFile));

        } catch (OutOfMemoryError e){
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "saveDataToSCG_All", "1", e.getMessage(), e);
            // Out-of-memory failures get their own message text, separate from the generic export
            // error.
            result[0] = _activity.getResources().getString(R.string.err_scgexport_outofmemory);
        } catch (Exception e){
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "saveDataToSCG_All", "2", e.getMessage(), e);
            result[0] = _activity.getResources().getString(R.string.err_scgexport_exception);
        }
        // Callers tell success from failure only by whether slot 1 is null.
        return result;
    }
    /**
     * Same flow as startExportToSCG, but with a lambda thread instead of the inner class. The
     * dialog is shown on the calling thread, the export runs on a new thread, and the result is
     * handled on the UI thread.
     */
    public void startExportToSCG_All(){
        // Created and shown before the thread starts, so the spinner is visible while the whole
        // catalog is built.
        DialogProgress progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        progress.setText(_activity.getResources().getString(R.string.alc_scg_prepare_progress));
        progress.show();

        // The lambda captures the local progress dialog, so the UI-thread callback can close that
        // same instance.
        Thread thread = new Thread(() -> {

            // The heavy export runs here, off the main thread.
            Object[] objects = saveDataToSCG_All();

            // Work on dialogs and intents is posted back to the main thread.
            _activity.runOnUiThread(() -> {

                // Dismissed before any result UI opens.
                progress.close();

                // A null slot 1 means the failure happened before the file path was set.
                File fileSCG = objects[1] == null ? null : (File) objects[1];
                if(fileSCG != null){
                    //  Отправить полученный файл по электронной почте
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, _activity.getResources().getString(R.string.alc_scg_mailsubj));

                    // Same FileProvider authority as the selected export. The provider must cover
                    // the cache directory where the file was written.
                    Uri attachmentUri = FileProvider.getUriForFile(_activity, "ru.elrotia.secretar.secretaryguide.provider", fileSCG);
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setDataAndType(attachmentUri, _activity.getContentResolver().getType(attachmentUri));
                    emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);

                    // Without a matching app the user sees a toast instead of a chooser.
                    if (emailIntent.resolveActivity(_activity.getPackageManager()) != null) {
                        _activity.startActivity(Intent.createChooser(emailIntent, _activity.getResources().getString(R.string.alc_scgexport_chooser_title)));
                    } else {
                        _ui.toast(_activity.getResources().getString(R.string.alc_scgexport_noapp), false);
                    }

                } else {
                    // Shows slot 0, which holds the out-of-memory or generic export message.
                    new DialogUniverse(_ui, R.drawable.ic_logo, _activity.getResources().getString(R.string.error), objects[0].toString()).show();
                }
            });

        });
        // Started at once. The thread is not stored, so nothing can cancel or join it later.
        thread.start();
    }


    /**
     * Writes one group as a grp element. uid, grpUids, created, edited, arch, favor, name, snums,
     * pdef and edef are always written, because the reader requires all of them. Other fields are
     * written only when non-empty and selected in fieldsList. A throw is logged and the partly
     * built element is still returned, so null comes back only when creating grp itself failed.
     */
    private Element convertToXmlElement(Document xmlDocument, Group group, List<FieldData> fieldsList){
        Element grpElement = null;
        try {
            grpElement = xmlDocument.createElement("grp");
            // The reader rejects a uid that is empty or shorter than 31 characters after trimming,
            // so a group with a short id exports but does not restore.
            grpElement.setAttribute("uid", group.uniqId);

            Element pGrpUidsUnique = xmlDocument.createElement("grpUids");
            // A group has one parent id, stored as plain text. Contacts instead store a list of
            // items under the same tag name.
            pGrpUidsUnique.appendChild(xmlDocument.createTextNode(group.parentGrpUniqId));
            grpElement.appendChild(pGrpUidsUnique);

            Element createdDate = xmlDocument.createElement("created");
            // Both dates use the same pattern the reader parses, "dd.MM.yyyy HH:mm:ss.SSSS", so
            // the pattern has to stay identical on both sides.
            createdDate.appendChild(xmlDocument.createTextNode(DateTimeWork.millisecToDate(group.dateCreate, "dd.MM.yyyy HH:mm:ss.SSSS")));
            grpElement.appendChild(createdDate);

            Element editedDate = xmlDocument.createElement("edited");
            editedDate.appendChild(xmlDocument.createTextNode(DateTimeWork.millisecToDate(group.dateEdit, "dd.MM.yyyy HH:mm:ss.SSSS")));
            grpElement.appendChild(editedDate);

            Element archElement = xmlDocument.createElement("arch");
            // Written as a number, and the reader accepts only 0 or 1.
            archElement.appendChild(xmlDocument.createTextNode(String.valueOf(group.arch)));
            grpElement.appendChild(archElement);

            Element favorite = xmlDocument.createElement("favor");
            favorite.appendChild(xmlDocument.createTextNode(String.valueOf(group.favorite)));
            grpElement.appendChild(favorite);

            // A photo is exported only if a file name is stored and the group photo field is
            // selected. A file that cannot be decoded is skipped with a warning instead of failing
            // the group.
            if(!group.photoFileBig.equals("") && Fields.isTypeSelected(fieldsList, Fields.photo_grp)){
                Element photoElement = xmlDocument.createElement("photo");
                Bitmap photo = Graphics.getBitmapFromPhotoFile(_activity, group.photoFileBig);
                if(photo != null){
                    // An empty stored MIME type falls back to PNG. The same type is then used for
                    // the base64 encoding and for the photoMt text, so the reader decodes the
                    // photo with the type it was encoded in.
                    ImageMimeTypes imageMimeType = group.photoMimeType.equals("") ? ImageMimeTypes.PNG : ImageMimeTypes.getTypeFromMimeType(group.photoMimeType);
                    photoElement.appendChild(xmlDocument.createTextNode(Graphics.convertBitmapToBase64String(photo, imageMimeType)));
                    grpElement.appendChild(photoElement);
                    // The bitmap is freed as soon as its base64 text is in the DOM, since it is
                    // not needed after that.
                    photo.recycle();

                    // photoMt is written only when a photo was written, so the reader's PNG
                    // default applies only to photos stored without a type.
                    Element photoMimeTypeElement = xmlDocument.createElement("photoMt");
                    photoMimeTypeElement.appendChild(xmlDocument.createTextNode(ImageMimeTypes.getMimeTypeFromType(imageMimeType)));
                    grpElement.appendChild(photoMimeTypeElement);

                } else {
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertToXmlElement(Group)", "1", "bitmap == null", null);
                }
            }

            Element nameElement = xmlDocument.createElement("name");
            // The name is always written, even when empty, while the reader requires a non-empty
            // name. An unnamed group therefore exports but fails to restore.
            nameElement.appendChild(xmlDocument.createTextNode(group.name));
            grpElement.appendChild(nameElement);

            // indx records the position but the reader only checks that it is numeric. Restored
            // order comes from document order.
            if(group.events.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.events_grp)){
                Element eventsElement = xmlDocument.createElement("events");
                grpElement.appendChild(eventsElement);
                for(int i = 0; i < group.events.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(group.events.get(i).type));
                    // typedata holds epoch milliseconds as text. Long.parseLong throws on anything
                    // else, which ends this group's element early. Only the day is written, so any
                    // time of day is lost on the way through.
                    itemElement.setAttribute("vl", DateTimeWork.millisecToDate(Long.parseLong(group.events.get(i).typedata), "dd.MM.yyyy"));
                    eventsElement.appendChild(itemElement);
                }
            }

            // The city is written as a text node without the space escaping used for attributes,
            // since element text keeps inner spaces anyway.
            if(!group.city.equals("") && Fields.isTypeSelected(fieldsList, Fields.city_grp)){
                Element cityElement = xmlDocument.createElement("city");
                cityElement.appendChild(xmlDocument.createTextNode(group.city));
                grpElement.appendChild(cityElement);
            }

            // tp and vl go through changeSymbToSpec because the reader trims attribute values. For
            // example, a type " home " is written as "__$space$__home__$space$__", survives the
            // trim, and is turned back into " home ".
            if(group.phones.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.phonenums_grp)){
                Element phonesElement = xmlDocument.createElement("phones");
                grpElement.appendChild(phonesElement);
                for(int i = 0; i < group.phones.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(group.phones.get(i).type));
                    // Phones, emails, websites, addresses and custom fields all use the same item
                    // layout: a numeric indx plus an escaped tp and vl.
                    itemElement.setAttribute("vl", changeSymbToSpec(group.phones.get(i).typedata));
                    phonesElement.appendChild(itemElement);
                }
            }

            if(group.emails.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.emails_grp)){
                Element emailsElement = xmlDocument.createElement("emails");
                grpElement.appendChild(emailsElement);
                for(int i = 0; i < group.emails.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(group.emails.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(group.emails.get(i).typedata));
                    emailsElement.appendChild(itemElement);
                }
            }

            if(group.websites.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.websites_grp)){
                Element websitesElement = xmlDocument.createElement("wsites");
                grpElement.appendChild(websitesElement);
                for(int i = 0; i < group.websites.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(group.websites.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(group.websites.get(i).typedata));
                    websitesElement.appendChild(itemElement);
                }
            }

            // Address text is written escaped as stored. On restore it also goes through
            // PostalAddress.parseAddrStringToAppAddrString.
            if(group.postaddrs.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.postals_grp)){
                Element postaddrsElement = xmlDocument.createElement("paddrs");
                grpElement.appendChild(postaddrsElement);
                for(int i = 0; i < group.postaddrs.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(group.postaddrs.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(group.postaddrs.get(i).typedata));
                    postaddrsElement.appendChild(itemElement);
                }
            }

            // Comments go in as element text without escaping. The reader trims this text, so
            // leading and trailing spaces of a comment are not kept.
            if(!group.comments.equals("") && Fields.isTypeSelected(fieldsList, Fields.comments_grp)){
                Element commentsElement = xmlDocument.createElement("cmnts");
                commentsElement.appendChild(xmlDocument.createTextNode(group.comments));
                grpElement.appendChild(commentsElement);
            }

            // Custom fields follow the same escaped item layout as phones and emails.
            if(group.customFields.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.customs_grp)){
                Element customsElement = xmlDocument.createElement("cstms");
                grpElement.appendChild(customsElement);
                for(int i = 0; i < group.customFields.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(group.customFields.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(group.customFields.get(i).typedata));
                    customsElement.appendChild(itemElement);
                }
            }

            // A group has a single sort number, written as plain text. The reader requires it and
            // parses it with Integer.parseInt.
            Element sortNum = xmlDocument.createElement("snums");
            sortNum.appendChild(xmlDocument.createTextNode(String.valueOf(group.sortNum)));
            grpElement.appendChild(sortNum);

            // Both default indexes are always written as numbers, and the reader needs exactly one
            // of each.
            Element phoneDefault = xmlDocument.createElement("pdef");
            phoneDefault.appendChild(xmlDocument.createTextNode(String.valueOf(group.phoneDefault)));
            grpElement.appendChild(phoneDefault);

            Element emailDefault = xmlDocument.createElement("edef");
            emailDefault.appendChild(xmlDocument.createTextNode(String.valueOf(group.emailDefault)));
            grpElement.appendChild(emailDefault);

        } catch (Exception e){
            // The log tag says which overload failed. The element returned after a failure may be
            // missing every field after the failing step.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "convertToXmlElement", "Group 1", e.getMessage(), e);
        }
        return grpElement;
    }

    /**
     * Writes one contact as a cnt element. uid, created, edited, arch, favor, pdef and edef are
     * always written. Parent ids, names and sort numbers are written when non-empty, whatever
     * fieldsList says. The remaining optional fields depend on both having data and being
     * selected. A throw is logged and the partly built element is returned.
     */
    private Element convertToXmlElement(Document xmlDocument, Contact contact, List<FieldData> fieldsList){
        Element cntElement = null;
        try {
            cntElement = xmlDocument.createElement("cnt");
            cntElement.setAttribute("uid", contact.uniqId);

            // Written only when the contact has parent ids. On restore a missing grpUids only logs
            // a warning and leaves the contact's parent list as the Contact default.
            if (contact.parentGrpUniqIds.size() > 0) {
                Element parentGroupsUniqIdsElement = xmlDocument.createElement("grpUids");
                cntElement.appendChild(parentGroupsUniqIdsElement);
                for (int i = 0; i < contact.parentGrpUniqIds.size(); i++) {
                    Element grpUidElement = xmlDocument.createElement("item");
                    grpUidElement.setAttribute("indx", String.valueOf(i));
                    // Parent ids are written without space escaping. The reader ignores tp and
                    // checks that vl is "-1" or at least 31 characters long.
                    grpUidElement.setAttribute("tp", contact.parentGrpUniqIds.get(i).type);
                    grpUidElement.setAttribute("vl", contact.parentGrpUniqIds.get(i).typedata);
                    parentGroupsUniqIdsElement.appendChild(grpUidElement);
                }
            }

            Element createdDate = xmlDocument.createElement("created");
            createdDate.appendChild(xmlDocument.createTextNode(DateTimeWork.millisecToDate(contact.dateCreate, "dd.MM.yyyy HH:mm:ss.SSSS")));
            cntElement.appendChild(createdDate);

            Element editedDate = xmlDocument.createElement("edited");
            editedDate.appendChild(xmlDocument.createTextNode(DateTimeWork.millisecToDate(contact.dateEdit, "dd.MM.yyyy HH:mm:ss.SSSS")));
            cntElement.appendChild(editedDate);

            Element archElement = xmlDocument.createElement("arch");
            archElement.appendChild(xmlDocument.createTextNode(String.valueOf(contact.arch)));
            cntElement.appendChild(archElement);

            Element favorite = xmlDocument.createElement("favor");
            favorite.appendChild(xmlDocument.createTextNode(String.valueOf(contact.favorite)));
            cntElement.appendChild(favorite);

            // Same rules as the group photo, but gated by the contact photo field. The restored
            // file names use the prefix "c_" instead of "g_".
            if(!contact.photoFileBig.equals("") && Fields.isTypeSelected(fieldsList, Fields.photo)){
                Element photoElement = xmlDocument.createElement("photo");
                Bitmap photo = Graphics.getBitmapFromPhotoFile(_activity, contact.photoFileBig);
                if(photo != null){
                    ImageMimeTypes imageMimeType = contact.photoMimeType.equals("") ? ImageMimeTypes.PNG : ImageMimeTypes.getTypeFromMimeType(contact.photoMimeType);
                    photoElement.appendChild(xmlDocument.createTextNode(Graphics.convertBitmapToBase64String(photo, imageMimeType)));
                    cntElement.appendChild(photoElement);
                    photo.recycle();

                    Element photoMimeTypeElement = xmlDocument.createElement("photoMt");
                    photoMimeTypeElement.appendChild(xmlDocument.createTextNode(ImageMimeTypes.getMimeTypeFromType(imageMimeType)));
                    cntElement.appendChild(photoMimeTypeElement);

                } else {
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertToXmlElement(Contact)", "1", "bitmap == null", null);
                }
            }

            // Names are written when non-empty, whatever the field selection, and as plain text.
            // The reader trims the last name but not the first name.
            if(!contact.firstName.equals("")){
                Element fNameElement = xmlDocument.createElement("fName");
                fNameElement.appendChild(xmlDocument.createTextNode(contact.firstName));
                cntElement.appendChild(fNameElement);
            }

            if(!contact.lastName.equals("")){
                Element lNameElement = xmlDocument.createElement("lName");
                lNameElement.appendChild(xmlDocument.createTextNode(contact.lastName));
                cntElement.appendChild(lNameElement);
            }

            // Event dates keep only the day, as for groups. A non-numeric typedata throws in
            // Long.parseLong and ends the element early.
            if(contact.events.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.events)){
                Element eventsElement = xmlDocument.createElement("events");
                cntElement.appendChild(eventsElement);
                for(int i = 0; i < contact.events.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(contact.events.get(i).type));
                    itemElement.setAttribute("vl", DateTimeWork.millisecToDate(Long.parseLong(contact.events.get(i).typedata), "dd.MM.yyyy"));
                    eventsElement.appendChild(itemElement);
                }
            }

            // Organization, department and position are each written only when non-empty and
            // selected. The reader treats all three as optional.
            if(!contact.organization.equals("") && Fields.isTypeSelected(fieldsList, Fields.organization)){
                Element organizationElement = xmlDocument.createElement("orgn");
                organizationElement.appendChild(xmlDocument.createTextNode(contact.organization));
                cntElement.appendChild(organizationElement);
            }

            if(!contact.department.equals("") && Fields.isTypeSelected(fieldsList, Fields.department)){
                Element departmentElement = xmlDocument.createElement("dprt");
                departmentElement.appendChild(xmlDocument.createTextNode(contact.department));
                cntElement.appendChild(departmentElement);
            }

            if(!contact.position.equals("") && Fields.isTypeSelected(fieldsList, Fields.position)){
                Element positionElement = xmlDocument.createElement("psn");
                positionElement.appendChild(xmlDocument.createTextNode(contact.position));
                cntElement.appendChild(positionElement);
            }

            // Phones use the escaped item layout, so inner and edge spaces in tp and vl survive
            // the reader's trim.
            if(contact.phones.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.phonenums)){
                Element phonesElement = xmlDocument.createElement("phones");
                cntElement.appendChild(phonesElement);
                for(int i = 0; i < contact.phones.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(contact.phones.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(contact.phones.get(i).typedata));
                    phonesElement.appendChild(itemElement);
                }
            }

            // Emails use the escaped indx/tp/vl item layout.
            if(contact.emails.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.emails)){
                Element emailsElement = xmlDocument.createElement("emails");
                cntElement.appendChild(emailsElement);
                for(int i = 0; i < contact.emails.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(contact.emails.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(contact.emails.get(i).typedata));
                    emailsElement.appendChild(itemElement);
                }
            }

            // Websites use the escaped indx/tp/vl item layout.
            if(contact.websites.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.websites)){
                Element websitesElement = xmlDocument.createElement("wsites");
                cntElement.appendChild(websitesElement);
                for(int i = 0; i < contact.websites.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(contact.websites.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(contact.websites.get(i).typedata));
                    websitesElement.appendChild(itemElement);
                }
            }

            // Addresses are written escaped. The reader passes them through
            // PostalAddress.parseAddrStringToAppAddrString after unescaping.
            if(contact.postaddrs.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.postals)){
                Element postaddrsElement = xmlDocument.createElement("paddrs");
                cntElement.appendChild(postaddrsElement);
                for(int i = 0; i < contact.postaddrs.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(contact.postaddrs.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(contact.postaddrs.get(i).typedata));
                    postaddrsElement.appendChild(itemElement);
                }
            }

            // Comments are element text. The reader trims them.
            if(!contact.comments.equals("") && Fields.isTypeSelected(fieldsList, Fields.comments)){
                Element commentsElement = xmlDocument.createElement("cmnts");
                commentsElement.appendChild(xmlDocument.createTextNode(contact.comments));
                cntElement.appendChild(commentsElement);
            }

            // Custom fields use the same escaped item layout as the other lists.
            if(contact.customFields.size() > 0 && Fields.isTypeSelected(fieldsList, Fields.customs)){
                Element customsElement = xmlDocument.createElement("cstms");
                cntElement.appendChild(customsElement);
                for(int i = 0; i < contact.customFields.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", changeSymbToSpec(contact.customFields.get(i).type));
                    itemElement.setAttribute("vl", changeSymbToSpec(contact.customFields.get(i).typedata));
                    customsElement.appendChild(itemElement);
                }
            }

            // Sort numbers are written whenever present, with an empty tp. The reader parses vl as
            // an int and then matches the count against the parent ids.
            if(contact.sortNums.size() > 0){
                Element snumsElement = xmlDocument.createElement("snums");
                cntElement.appendChild(snumsElement);
                for(int i = 0; i < contact.sortNums.size(); i++){
                    Element itemElement = xmlDocument.createElement("item");
                    itemElement.setAttribute("indx", String.valueOf(i));
                    itemElement.setAttribute("tp", "");
                    // vl holds the stored text as is, without escaping. Restore fails if it is not
                    // a plain integer.
                    itemElement.setAttribute("vl", contact.sortNums.get(i).typedata);
                    snumsElement.appendChild(itemElement);
                }
            }

            // Always written because the reader requires exactly one pdef and exactly one edef.
            Element phoneDefault = xmlDocument.createElement("pdef");
            phoneDefault.appendChild(xmlDocument.createTextNode(String.valueOf(contact.phoneDefault)));
            cntElement.appendChild(phoneDefault);

            Element emailDefault = xmlDocument.createElement("edef");
            emailDefault.appendChild(xmlDocument.createTextNode(String.valueOf(contact.emailDefault)));
            cntElement.appendChild(emailDefault);

        } catch (Exception e){
            // On failure the caller still gets the partial cnt element unless creating it failed.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "convertToXmlElement", "Contact 1", e.getMessage(), e);
        }
        return cntElement;
    }

    /**
     * Turns one child node of grps into a Group, or returns null after logging. Mandatory parts
     * are uid, grpUids, created, edited, arch, favor, name, snums, pdef and edef; any invalid one
     * throws and is caught below. Optional lists replace the Group defaults only when at least one
     * item was read. A saved photo is written to disk before later checks run, so a later failure
     * can leave that file behind.
     */
    private Group convertXmlElementToGroup(Node groupNode, String photoFilePath){
        Group newGroup = new Group();
        String tmpString;

        // Only element nodes are converted. Text, comment and other node types fall to the default
        // branch and return null, which the caller treats as a failed group.
        switch(groupNode.getNodeType()){
            case Node.ELEMENT_NODE:
                try{
                    Element groupElement = (Element) groupNode;
                    // Any other tag name throws, so unknown siblings inside grps stop the restore
                    // instead of being skipped.
                    if(groupElement.getTagName().equals("grp")){

                        //  uniqId
                        if(groupElement.hasAttribute("uid")){
                            tmpString = groupElement.getAttribute("uid").trim();
                            // The trimmed uid must be at least 31 characters long. For example, a
                            // 30-character value is rejected and the group fails.
                            if(!tmpString.equals("") && tmpString.length() >= 31){
                                newGroup.uniqId = tmpString;
                            } else {
                                throw new Exception("Атрибут 'uid' элемента 'grp' имеет неверные данные ('" + tmpString + "')");
                            }
                        } else {
                            throw new Exception("В элементе 'grp' отсутствует обязательный атрибут 'uid'");
                        }

                        //  parentGrpUniqId
                        NodeList parentUniqIdNodeList = groupElement.getElementsByTagName("grpUids");
                        // getElementsByTagName searches all descendants, so exactly one grpUids
                        // must exist anywhere inside this grp.
                        if(parentUniqIdNodeList.getLength() == 1){
                            tmpString = parentUniqIdNodeList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){
                                // The only values allowed are the literal "-1" or a string of at
                                // least 31 characters. For example, "12" fails, and so does "-2".
                                if(tmpString.equals("-1") || tmpString.length() >= 31){
                                    newGroup.parentGrpUniqId = tmpString;
                                } else {
                                    throw new Exception("Неправильное обязательное значение элемента 'grpUids' ('" + tmpString + "') (у uniqId '" + newGroup.uniqId + "')");
                                }
                            } else {
                                throw new Exception("Отсутствует обязательное значение элемента 'grpUids' (у uniqId '" + newGroup.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'grpUids' (" + parentUniqIdNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        //  dateCreate
                        NodeList createdDateNodeList = groupElement.getElementsByTagName("created");
                        // A missing, repeated or unparseable created date fails the group. The
                        // check depends on stringToDateMillisec returning -1 when parsing fails.
                        if(createdDateNodeList.getLength() == 1){
                            tmpString = createdDateNodeList.item(0).getTextContent().trim();
                            // The pattern must match the one the writer uses, or every exported
                            // group fails here.
                            long createDate = DateTimeWork.stringToDateMillisec(tmpString, "dd.MM.yyyy HH:mm:ss.SSSS", true);
                            if(createDate != -1) {
                                newGroup.dateCreate = createDate;
                            } else {
                                throw new Exception("Неверное обязательное значение элемента 'created' (" + tmpString + ") (у uniqId '" + newGroup.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'created' (" + createdDateNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        //  dateEdit
                        NodeList editedDateNodeList = groupElement.getElementsByTagName("edited");
                        // The edit date follows the same rules and pattern as the creation date.
                        if(editedDateNodeList.getLength() == 1){
                            tmpString = editedDateNodeList.item(0).getTextContent().trim();
                            long editDate = DateTimeWork.stringToDateMillisec(tmpString, "dd.MM.yyyy HH:mm:ss.SSSS", true);
                            if(editDate != -1) {
                                newGroup.dateEdit = editDate;
                            } else {
                                throw new Exception("Неверное обязательное значение элемента 'edited' (" + tmpString + ") (у uniqId '" + newGroup.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'edited' (" + editedDateNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        //  arch
                        NodeList archNodeList = groupElement.getElementsByTagName("arch");
                        // Only 0 and 1 pass. Integer.parseInt throws a NumberFormatException for
                        // text such as "yes", and the catch turns that into a null group as well.
                        if(archNodeList.getLength() == 1){
                            tmpString = archNodeList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){
                                int archInt = Integer.parseInt(tmpString);
                                if(archInt == 0 || archInt == 1) {
                                    newGroup.arch = archInt;
                                } else {
                                    throw new Exception("Неправильное обязательное значение элемента 'arch' ('" + archInt + "') (у uniqId '" + newGroup.uniqId + "')");
                                }
                            } else {
                                throw new Exception("Отсутствует обязательное значение элемента 'arch' (у uniqId '" + newGroup.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'arch' (" + archNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        //  favorite
                        NodeList favoriteNodeList = groupElement.getElementsByTagName("favor");
                        // favor is validated exactly like arch: required, numeric, and 0 or 1.
                        if(favoriteNodeList.getLength() == 1){
                            tmpString = favoriteNodeList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){
                                int favorInt = Integer.parseInt(tmpString);
                                if(favorInt == 0 || favorInt == 1) {
                                    newGroup.favorite = favorInt;
                                } else {
                                    throw new Exception("Неправильное обязательное значение элемента 'favor' ('" + favorInt + "') (у uniqId '" + newGroup.uniqId + "')");
                                }
                            } else {
                                throw new Exception("Отсутствует обязательное значение элемента 'favor' (у uniqId '" + newGroup.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'favor' (" + favoriteNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        //  photoMimeType. Не обязательно
                        ImageMimeTypes imageMimeType = ImageMimeTypes.PNG;
                        // photoMt is optional. A missing, empty or unknown value keeps the PNG
                        // default; an unknown value also logs a warning.
                        NodeList photoMimeTypeList = groupElement.getElementsByTagName("photoMt");
                        if (photoMimeTypeList.getLength() == 1) {
                            String imageMimeTypeStr = photoMimeTypeList.item(0).getTextContent().trim();
                            if (!imageMimeTypeStr.equals("")) {
                                ImageMimeTypes tmpIMT = ImageMimeTypes.getTypeFromMimeType(imageMimeTypeStr);
                                if(tmpIMT != null){
                                    imageMimeType = tmpIMT;
                                } else {
                                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToGroup", "1", "mimeType == null, val: '" + imageMimeTypeStr + "'", null);
                                }
                            }
                        }
                        //  photo. Не обязательно
                        NodeList photoList = groupElement.getElementsByTagName("photo");
                        // A photo is optional, but once present it must decode and save. Either
                        // failure fails the whole group.
                        if(photoList.getLength() == 1) {
                            tmpString = photoList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){
                                Bitmap newPhoto = Graphics.convertBase64StringToBitmap(tmpString);
                                if(newPhoto != null) {
                                    // Restored photo files are named from the uid, with "_l" on
                                    // the second name. Importing the same uid again uses the same
                                    // names.
                                    newGroup.photoFileBig = "g_" + newGroup.uniqId;
                                    newGroup.photoFileLittle = "g_" + newGroup.uniqId + "_l";
                                    newGroup.photoMimeType = ImageMimeTypes.getMimeTypeFromType(imageMimeType);
                                    // If saving fails, the photo fields are reset before the
                                    // throw, but the group is discarded anyway because the method
                                    // returns null.
                                    if(!Graphics.savePhotoFiles(_activity, newPhoto, newGroup.photoFileBig, newGroup.photoFileLittle, photoFilePath, imageMimeType)){
                                        newGroup.photoFileBig = "";
                                        newGroup.photoFileLittle = "";
                                        newGroup.photoMimeType = "";
                                        throw new Exception("Не удалось сохранить Bitmap элемента 'photo', как изображения, в папку Приложения (у uniqId '" + newGroup.uniqId + "')");
                                    }
                                } else {
                                    throw new Exception("Не удалось получить Bitmap из значения (Base64String) элемента 'photo' (у uniqId '" + newGroup.uniqId + "')");
                                }
                            }
                        }

                        //  name
                        NodeList nameList = groupElement.getElementsByTagName("name");
                        // The trimmed name must be non-empty, so a group exported with an empty
                        // name cannot be restored.
                        if(nameList.getLength() == 1){
                            tmpString = nameList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){ newGroup.name = tmpString; } else { throw new Exception("Отсутствует обязательное значение элемента 'name' (у uniqId '" + newGroup.uniqId + "')"); }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'name' (" + nameList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        //  events
                        NodeList eventsList = groupElement.getElementsByTagName("events");
                        // An events element with no children leaves the default list. Child items
                        // whose tag is not "item" are skipped rather than failing.
                        if(eventsList.getLength() == 1 && eventsList.item(0).hasChildNodes()) {
                            NodeList eventItems = eventsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < eventItems.getLength(); i++) {
                                Node eventNode = eventItems.item(i);
                                if (eventNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) eventNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newEvent = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'events' отсутствует обязательный атрибут 'indx'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        // indx is parsed only to reject non-numeric values and is
                                        // then discarded. Order comes from document order, not
                                        // from indx.
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'events' отсутствует обязательный атрибут 'tp'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newEvent.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'events' отсутствует обязательный атрибут 'vl'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();

                                        // Event values are day-only dates turned back into epoch
                                        // milliseconds and stored as text, matching what the
                                        // writer read as typedata.
                                        long dateMillisec = DateTimeWork.stringToDateMillisec(tmpString, "dd.MM.yyyy", true);
                                        if (dateMillisec != -1) {
                                            newEvent.typedata = String.valueOf(dateMillisec);
                                        } else {
                                            throw new Exception("Неверное обязательное значение атрибута 'vl' в подъэлементе 'item' элемента 'events' (" + tmpString + ") (у uniqId '" + newGroup.uniqId + "')");
                                        }

                                        newTypeStructList.add(newEvent);
                                    }
                                }
                            }
                            // The list is replaced only when at least one item was read, so an
                            // events element holding only whitespace keeps the default list.
                            if(newTypeStructList.size() > 0){ newGroup.events = newTypeStructList; }
                        }

                        //  city
                        NodeList cityList = groupElement.getElementsByTagName("city");
                        // An empty city is still assigned after a warning. This optional field
                        // never fails the group.
                        if(cityList.getLength() == 1){
                            tmpString = cityList.item(0).getTextContent().trim();
                            if(tmpString.equals("")){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToGroup", "2", "Отсутствует значение у необязательного элемента 'city' (у uniqId '" + newGroup.uniqId + "')", null); }
                            newGroup.city = tmpString;
                        }

                        //  phones
                        NodeList phonesList = groupElement.getElementsByTagName("phones");
                        // Phones follow the same item rules as events, but the values are only
                        // unescaped, not parsed as dates.
                        if(phonesList.getLength() == 1 && phonesList.item(0).hasChildNodes()){
                            NodeList phonesItems = phonesList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < phonesItems.getLength(); i++) {
                                Node phoneNode = phonesItems.item(i);
                                if (phoneNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) phoneNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newPhone = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'phones' отсутствует обязательный атрибут 'indx'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'phones' отсутствует обязательный атрибут 'tp'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newPhone.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'phones' отсутствует обязательный атрибут 'vl'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        // Unescaping restores the spaces that changeSymbToSpec
                                        // turned into markers before the reader trimmed the
                                        // attribute.
                                        newPhone.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newPhone);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newGroup.phones = newTypeStructList; }
                        }

                        //  emails
                        NodeList emailsList = groupElement.getElementsByTagName("emails");
                        // Emails follow the same item rules as phones.
                        if(emailsList.getLength() == 1 && emailsList.item(0).hasChildNodes()){
                            NodeList emailItems = emailsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < emailItems.getLength(); i++) {
                                Node emailNode = emailItems.item(i);
                                if (emailNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) emailNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newEmail = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'emails' отсутствует обязательный атрибут 'indx'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'emails' отсутствует обязательный атрибут 'tp'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newEmail.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'emails' отсутствует обязательный атрибут 'vl'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newEmail.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newEmail);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newGroup.emails = newTypeStructList; }
                        }

                        //  websites
                        NodeList websitesList = groupElement.getElementsByTagName("wsites");
                        // Websites follow the same item rules as phones.
                        if(websitesList.getLength() == 1 && websitesList.item(0).hasChildNodes()){
                            NodeList websiteItems = websitesList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < websiteItems.getLength(); i++) {
                                Node websiteNode = websiteItems.item(i);
                                if (websiteNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) websiteNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newWebsite = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'wsites' отсутствует обязательный атрибут 'indx'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'wsites' отсутствует обязательный атрибут 'tp'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newWebsite.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'wsites' отсутствует обязательный атрибут 'vl'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newWebsite.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newWebsite);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newGroup.websites = newTypeStructList; }
                        }

                        //  postaddrs
                        NodeList postaddrsList = groupElement.getElementsByTagName("paddrs");
                        // Addresses follow the same item rules, with an extra conversion of the
                        // unescaped text.
                        if(postaddrsList.getLength() == 1 && postaddrsList.item(0).hasChildNodes()){
                            NodeList postaddrItems = postaddrsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < postaddrItems.getLength(); i++) {
                                Node postaddrNode = postaddrItems.item(i);
                                if (postaddrNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) postaddrNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newPostAddr = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'paddrs' отсутствует обязательный атрибут 'indx'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'paddrs' отсутствует обязательный атрибут 'tp'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newPostAddr.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'paddrs' отсутствует обязательный атрибут 'vl'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        // The value is unescaped first and then passed through the
                                        // PostalAddress conversion before it is stored.
                                        newPostAddr.typedata = PostalAddress.parseAddrStringToAppAddrString(changeSpecToSymb(tmpString));

                                        newTypeStructList.add(newPostAddr);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newGroup.postaddrs = newTypeStructList; }
                        }

                        //  comments
                        NodeList commentsList = groupElement.getElementsByTagName("cmnts");
                        // Comments are optional. An empty value logs a warning and is still
                        // assigned.
                        if(commentsList.getLength() == 1){
                            tmpString = commentsList.item(0).getTextContent().trim();
                            if(tmpString.equals("")){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToGroup", "3", "Отсутствует значение у необязательного элемента 'cmnts' (у uniqId '" + newGroup.uniqId + "')", null); }
                            newGroup.comments = tmpString;
                        }

                        //  customFields
                        NodeList customFieldsList = groupElement.getElementsByTagName("cstms");
                        // Custom fields follow the same item rules as phones.
                        if(customFieldsList.getLength() == 1 && customFieldsList.item(0).hasChildNodes()){
                            NodeList customFieldItems = customFieldsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < customFieldItems.getLength(); i++) {
                                Node customFieldNode = customFieldItems.item(i);
                                if (customFieldNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) customFieldNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newCustomField = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'cstms' отсутствует обязательный атрибут 'indx'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'cstms' отсутствует обязательный атрибут 'tp'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newCustomField.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'cstms' отсутствует обязательный атрибут 'vl'(у uniqId '" + newGroup.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newCustomField.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newCustomField);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newGroup.customFields = newTypeStructList; }
                        }

                        //  sortNum
                        NodeList sortNumList = groupElement.getElementsByTagName("snums");
                        // Exactly one snums is required. Its trimmed text must parse as an int, or
                        // Integer.parseInt throws and the group fails.
                        if(sortNumList.getLength() == 1){
                            tmpString = sortNumList.item(0).getTextContent().trim();
                            newGroup.sortNum = Integer.parseInt(tmpString);
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'snums' (" + sortNumList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        //  phoneDefault
                        NodeList phoneDefaultList = groupElement.getElementsByTagName("pdef");
                        if(phoneDefaultList.getLength() == 1){
                            tmpString = phoneDefaultList.item(0).getTextContent().trim();
                            // Both default indexes are required and must be integers. Their range
                            // is not checked here.
                            newGroup.phoneDefault = Integer.parseInt(tmpString);
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'pdef' (" + phoneDefaultList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }


                        //  emailDefault
                        NodeList emailDefaultList = groupElement.getElementsByTagName("edef");
                        if(emailDefaultList.getLength() == 1){
                            tmpString = emailDefaultList.item(0).getTextContent().trim();
                            newGroup.emailDefault = Integer.parseInt(tmpString);
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'edef' (" + emailDefaultList.getLength() + "). Должен быть 1. (у uniqId '" + newGroup.uniqId + "')");
                        }

                        // Reached only after every mandatory check passed. This is the only path
                        // that returns a group.
                        return newGroup;

                    } else {
                        // A non-grp element inside grps is treated as an error and fails the
                        // restore.
                        throw new Exception("Неверное имя элемента с данными по Группе ('" + groupElement.getTagName() + "'). Должно быть 'grp'");
                    }
                } catch (Exception e) {
                    // Every thrown validation message and parse error is logged here, and the
                    // method falls through to return null.
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "convertXmlElementToGroup", "4", e.getMessage(), e);
                }
                break;
            // Non-element nodes, such as whitespace text between tags, are only warned about, but
            // they still return null and so stop the caller's loop.
            default:
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToGroup", "5", "неверный тип XML-ноды (" + groupNode.getNodeType() + "). Данные для преобразования Объекта не получены.", null);
                break;
        }
        return null;
    }

    /**
     * Turns one child node of cnts into a Contact, or returns null after logging. It mirrors the
     * group reader, but parent ids and sort numbers are item lists, and grpUids and snums may be
     * missing. It also keeps only as many sort numbers as there are parent ids. Names,
     * organization, department and position are optional.
     */
    private Contact convertXmlElementToContact(Node contactNode, String photoFilePath){
        Contact newContact = new Contact();
        String tmpString;

        switch(contactNode.getNodeType()){
            case Node.ELEMENT_NODE:
                try{
                    Element contactElement = (Element) contactNode;
                    if(contactElement.getTagName().equals("cnt")){

                        //  uniqId
                        if(contactElement.hasAttribute("uid")){
                            tmpString = contactElement.getAttribute("uid").trim();
                            if(!tmpString.equals("") && tmpString.length() >= 31){
                                newContact.uniqId = tmpString;
                            } else {
                                throw new Exception("Атрибут 'uid' элемента 'cnt' имеет неверные данные ('" + tmpString + "')");
                            }
                        } else {
                            throw new Exception("В элементе 'cnt' отсутствует обязательный атрибут 'uid'");
                        }

                        //  parentGrpUniqIds
                        NodeList parentUniqIdsNodeList = contactElement.getElementsByTagName("grpUids");
                        // Unlike groups, a missing or repeated grpUids only logs a warning, and
                        // the contact keeps its default parent list.
                        if(parentUniqIdsNodeList.getLength() == 1){
                            if(parentUniqIdsNodeList.item(0).hasChildNodes()) {
                                NodeList parentUniqIdItems = parentUniqIdsNodeList.item(0).getChildNodes();
                                ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                                for (int i = 0; i < parentUniqIdItems.getLength(); i++) {
                                    Node puNode = parentUniqIdItems.item(i);
                                    if (puNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element tmpElement = (Element) puNode;
                                        if (tmpElement.getTagName().equals("item")) {
                                            TypeStruct newTypeStruct = new TypeStruct();

                                            if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'grpUids' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                            tmpString = tmpElement.getAttribute("indx").trim();
                                            Long.parseLong(tmpString);
                                            if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'grpUids' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                            // tp must be present but its value is ignored and
                                            // stored as empty.
                                            newTypeStruct.type = "";
                                            if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'grpUids' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                            tmpString = tmpElement.getAttribute("vl").trim();
                                            // Each parent id must be "-1" or at least 31
                                            // characters long after trimming. One bad id fails the
                                            // whole contact.
                                            if(tmpString.equals("-1") || tmpString.length() >= 31) {
                                                newTypeStruct.typedata = tmpString;
                                            } else {
                                                throw new Exception("Атрибут 'vl' элемента 'grpUids' имеет неверные данные ('" + tmpString + "')");
                                            }

                                            newTypeStructList.add(newTypeStruct);
                                        }
                                    }
                                }
                                // Replaced only when at least one item was read, so an empty
                                // grpUids keeps the default parent list.
                                if(newTypeStructList.size() > 0) { newContact.parentGrpUniqIds = newTypeStructList; }
                            }
                        } else {
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToContact", "1", "Неверное кол-во обязательных xml-элементов 'grpUids' (" + parentUniqIdsNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "'). Контакт будет восстановлен в Главную Группу", null);
                        }

                        //  dateCreate
                        NodeList createdDateNodeList = contactElement.getElementsByTagName("created");
                        if(createdDateNodeList.getLength() == 1){
                            tmpString = createdDateNodeList.item(0).getTextContent().trim();
                            // Dates use the same pattern as the writer. A value that fails to
                            // parse fails the contact.
                            long createDate = DateTimeWork.stringToDateMillisec(tmpString, "dd.MM.yyyy HH:mm:ss.SSSS", true);
                            if(createDate != -1) {
                                newContact.dateCreate = createDate;
                            } else {
                                throw new Exception("Неверное обязательное значение элемента 'created' (" + tmpString + ") (у uniqId '" + newContact.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'created' (" + createdDateNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "')");
                        }

                        //  dateEdit
                        NodeList editedDateNodeList = contactElement.getElementsByTagName("edited");
                        if(editedDateNodeList.getLength() == 1){
                            tmpString = editedDateNodeList.item(0).getTextContent().trim();
                            long editDate = DateTimeWork.stringToDateMillisec(tmpString, "dd.MM.yyyy HH:mm:ss.SSSS", true);
                            if(editDate != -1) {
                                newContact.dateEdit = editDate;
                            } else {
                                throw new Exception("Неверное обязательное значение элемента 'edited' (" + tmpString + ") (у uniqId '" + newContact.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'edited' (" + editedDateNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "')");
                        }

                        //  arch
                        NodeList archNodeList = contactElement.getElementsByTagName("arch");
                        // arch must be exactly 0 or 1, as for groups.
                        if(archNodeList.getLength() == 1){
                            tmpString = archNodeList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){
                                int archInt = Integer.parseInt(tmpString);
                                if(archInt == 0 || archInt == 1){
                                    newContact.arch = archInt;
                                } else {
                                    throw new Exception("Неправильное обязательное значение элемента 'arch' ('" + archInt + "') (у uniqId '" + newContact.uniqId + "')");
                                }
                            } else {
                                throw new Exception("Отсутствует обязательное значение элемента 'arch' (у uniqId '" + newContact.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'arch' (" + archNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "')");
                        }

                        //  favorite
                        NodeList favorNodeList = contactElement.getElementsByTagName("favor");
                        // favor must be exactly 0 or 1, as for groups.
                        if(favorNodeList.getLength() == 1){
                            tmpString = favorNodeList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){
                                int favorInt = Integer.parseInt(tmpString);
                                if(favorInt == 0 || favorInt == 1){
                                    newContact.favorite = favorInt;
                                } else {
                                    throw new Exception("Неправильное обязательное значение элемента 'favor' ('" + favorInt + "') (у uniqId '" + newContact.uniqId + "')");
                                }
                            } else {
                                throw new Exception("Отсутствует обязательное значение элемента 'favor' (у uniqId '" + newContact.uniqId + "')");
                            }
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'favor' (" + favorNodeList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "')");
                        }

                        //  photoMimeType. Не обязательно
                        ImageMimeTypes imageMimeType = ImageMimeTypes.PNG;
                        // photoMt is optional. A missing, empty or unknown value keeps the PNG
                        // default.
                        NodeList photoMimeTypeList = contactElement.getElementsByTagName("photoMt");
                        if (photoMimeTypeList.getLength() == 1) {
                            String imageMimeTypeStr = photoMimeTypeList.item(0).getTextContent().trim();
                            if (!imageMimeTypeStr.equals("")) {
                                ImageMimeTypes tmpIMT = ImageMimeTypes.getTypeFromMimeType(imageMimeTypeStr);
                                if (tmpIMT != null) {
                                    imageMimeType = tmpIMT;
                                } else {
                                    DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToGroup", "1", "mimeType == null, val: '" + imageMimeTypeStr + "'", null);
                                }
                            }
                        }
                        //  photo
                        NodeList photoList = contactElement.getElementsByTagName("photo");
                        // A present photo must decode and save, or the contact fails. The files
                        // are named "c_" plus the uid.
                        if(photoList.getLength() == 1){
                            tmpString = photoList.item(0).getTextContent().trim();
                            if(!tmpString.equals("")){
                                Bitmap newPhoto = Graphics.convertBase64StringToBitmap(tmpString);
                                if(newPhoto != null) {
                                    newContact.photoFileBig = "c_" + newContact.uniqId;
                                    newContact.photoFileLittle = "c_" + newContact.uniqId + "_l";
                                    newContact.photoMimeType = ImageMimeTypes.getMimeTypeFromType(imageMimeType);
                                    // On a failed save the photo fields are cleared before the
                                    // throw. The contact is discarded anyway.
                                    if(!Graphics.savePhotoFiles(_activity, newPhoto, newContact.photoFileBig, newContact.photoFileLittle, photoFilePath, imageMimeType)){
                                        newContact.photoFileBig = "";
                                        newContact.photoFileLittle = "";
                                        newContact.photoMimeType = "";
                                        throw new Exception("Не удалось сохранить Bitmap элемента 'photo', как изображения, в папку Приложения (у uniqId '" + newContact.uniqId + "')");
                                    }
                                } else {
                                    throw new Exception("Не удалось получить Bitmap из значения (Base64String) элемента 'photo' (у uniqId '" + newContact.uniqId + "')");
                                }
                            }
                        }

                        //  fName
                        NodeList fNameList = contactElement.getElementsByTagName("fName");
                        if(fNameList.getLength() == 1){
                            // The first name is taken without trim, unlike the last name, so any
                            // surrounding whitespace in the element text is kept.
                            newContact.firstName = fNameList.item(0).getTextContent();
                        }

                        //  lName
                        NodeList lNameList = contactElement.getElementsByTagName("lName");
                        if(lNameList.getLength() == 1){
                            // The last name is trimmed. A missing lName leaves the Contact
                            // default.
                            tmpString = lNameList.item(0).getTextContent().trim();
                            newContact.lastName = tmpString;
                        }

                        //  events
                        NodeList eventsList = contactElement.getElementsByTagName("events");
                        // Events are parsed exactly as for groups, with day-only dates turned into
                        // millisecond text.
                        if(eventsList.getLength() == 1 && eventsList.item(0).hasChildNodes()) {
                            NodeList eventItems = eventsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < eventItems.getLength(); i++) {
                                Node eventNode = eventItems.item(i);
                                if (eventNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) eventNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newEvent = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'events' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'events' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newEvent.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'events' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();

                                        long dateMillisec = DateTimeWork.stringToDateMillisec(tmpString, "dd.MM.yyyy", true);
                                        if (dateMillisec != -1) {
                                            newEvent.typedata = String.valueOf(dateMillisec);
                                        } else {
                                            throw new Exception("Неверное обязательное значение атрибута 'vl' в подъэлементе 'item' элемента 'events' (" + tmpString + ") (у uniqId '" + newContact.uniqId + "')");
                                        }

                                        newTypeStructList.add(newEvent);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newContact.events = newTypeStructList; }
                        }

                        //  organization
                        NodeList orgnList = contactElement.getElementsByTagName("orgn");
                        // Organization, department and position are each optional. An empty value
                        // logs a warning and is still assigned.
                        if(orgnList.getLength() == 1){
                            tmpString = orgnList.item(0).getTextContent().trim();
                            if(tmpString.equals("")){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToContact", "2", "Отсутствует значение у необязательного элемента 'orgn' (у uniqId '" + newContact.uniqId + "')", null); }
                            newContact.organization = tmpString;
                        }

                        //  department
                        NodeList dprtList = contactElement.getElementsByTagName("dprt");
                        if(dprtList.getLength() == 1){
                            tmpString = dprtList.item(0).getTextContent().trim();
                            if(tmpString.equals("")){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToContact", "3", "Отсутствует значение у необязательного элемента 'dprt' (у uniqId '" + newContact.uniqId + "')", null); }
                            newContact.department = tmpString;
                        }

                        //  position
                        NodeList psnList = contactElement.getElementsByTagName("psn");
                        if(psnList.getLength() == 1){
                            tmpString = psnList.item(0).getTextContent().trim();
                            if(tmpString.equals("")){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToContact", "4", "Отсутствует значение у необязательного элемента 'psn' (у uniqId '" + newContact.uniqId + "')", null); }
                            newContact.position = tmpString;
                        }

                        //  phones
                        NodeList phonesList = contactElement.getElementsByTagName("phones");
                        // Phones, emails, websites, addresses and custom fields use the same
                        // escaped item rules as in the group reader.
                        if(phonesList.getLength() == 1 && phonesList.item(0).hasChildNodes()){
                            NodeList phonesItems = phonesList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < phonesItems.getLength(); i++) {
                                Node phoneNode = phonesItems.item(i);
                                if (phoneNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) phoneNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newPhone = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'phones' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'phones' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newPhone.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'phones' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newPhone.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newPhone);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newContact.phones = newTypeStructList; }
                        }

                        //  emails
                        NodeList emailsList = contactElement.getElementsByTagName("emails");
                        if(emailsList.getLength() == 1 && emailsList.item(0).hasChildNodes()){
                            NodeList emailItems = emailsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < emailItems.getLength(); i++) {
                                Node emailNode = emailItems.item(i);
                                if (emailNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) emailNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newEmail = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'emails' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'emails' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newEmail.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'emails' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newEmail.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newEmail);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newContact.emails = newTypeStructList; }
                        }

                        //  websites
                        NodeList websitesList = contactElement.getElementsByTagName("wsites");
                        if(websitesList.getLength() == 1 && websitesList.item(0).hasChildNodes()){
                            NodeList websiteItems = websitesList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < websiteItems.getLength(); i++) {
                                Node websiteNode = websiteItems.item(i);
                                if (websiteNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) websiteNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newWebsite = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'wsites' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'wsites' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newWebsite.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'wsites' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newWebsite.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newWebsite);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newContact.websites = newTypeStructList; }
                        }

                        //  postaddrs
                        NodeList postaddrsList = contactElement.getElementsByTagName("paddrs");
                        // Addresses are unescaped and then converted by PostalAddress before they
                        // are stored.
                        if(postaddrsList.getLength() == 1 && postaddrsList.item(0).hasChildNodes()){
                            NodeList postaddrItems = postaddrsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < postaddrItems.getLength(); i++) {
                                Node postaddrNode = postaddrItems.item(i);
                                if (postaddrNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) postaddrNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newPostAddr = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'paddrs' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'paddrs' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newPostAddr.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'paddrs' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newPostAddr.typedata = PostalAddress.parseAddrStringToAppAddrString(changeSpecToSymb(tmpString));

                                        newTypeStructList.add(newPostAddr);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newContact.postaddrs = newTypeStructList; }
                        }

                        //  comments
                        NodeList commentsList = contactElement.getElementsByTagName("cmnts");
                        // Comments are optional. An empty value is assigned after a warning.
                        if(commentsList.getLength() == 1){
                            tmpString = commentsList.item(0).getTextContent().trim();
                            if(tmpString.equals("")){ DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToContact", "5", "Отсутствует значение у необязательного элемента 'cmnts' (у uniqId '" + newContact.uniqId + "')", null); }
                            newContact.comments = tmpString;
                        }

                        //  customFields
                        NodeList customFieldsList = contactElement.getElementsByTagName("cstms");
                        if(customFieldsList.getLength() == 1 && customFieldsList.item(0).hasChildNodes()){
                            NodeList customFieldItems = customFieldsList.item(0).getChildNodes();
                            ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                            for (int i = 0; i < customFieldItems.getLength(); i++) {
                                Node customFieldNode = customFieldItems.item(i);
                                if (customFieldNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element tmpElement = (Element) customFieldNode;
                                    if (tmpElement.getTagName().equals("item")) {
                                        TypeStruct newCustomField = new TypeStruct();

                                        if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'cstms' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("indx").trim();
                                        Long.parseLong(tmpString);
                                        if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'cstms' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("tp").trim();
                                        newCustomField.type = changeSpecToSymb(tmpString);
                                        if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'cstms' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                        tmpString = tmpElement.getAttribute("vl").trim();
                                        newCustomField.typedata = changeSpecToSymb(tmpString);

                                        newTypeStructList.add(newCustomField);
                                    }
                                }
                            }
                            if(newTypeStructList.size() > 0){ newContact.customFields = newTypeStructList; }
                        }

                        //  sortNums
                        NodeList sortNumsList = contactElement.getElementsByTagName("snums");
                        // snums may be missing, but more than one fails the contact. Each item's
                        // vl must parse as an int.
                        if(sortNumsList.getLength() == 1){
                            if(sortNumsList.item(0).hasChildNodes()) {
                                NodeList sortNumItems = sortNumsList.item(0).getChildNodes();
                                ArrayList<TypeStruct> newTypeStructList = new ArrayList<>();
                                for (int i = 0; i < sortNumItems.getLength(); i++) {
                                    Node sortNumNode = sortNumItems.item(i);
                                    if (sortNumNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element tmpElement = (Element) sortNumNode;
                                        if (tmpElement.getTagName().equals("item")) {
                                            TypeStruct newTypeStruct = new TypeStruct();

                                            if (!tmpElement.hasAttribute("indx")) { throw new Exception("В подъэлементе 'item' элемента 'snums' отсутствует обязательный атрибут 'indx'(у uniqId '" + newContact.uniqId + "')."); }
                                            tmpString = tmpElement.getAttribute("indx").trim();
                                            Long.parseLong(tmpString);
                                            if (!tmpElement.hasAttribute("tp")) { throw new Exception("В подъэлементе 'item' элемента 'snums' отсутствует обязательный атрибут 'tp'(у uniqId '" + newContact.uniqId + "')."); }
                                            // As for parent ids, tp must exist but is stored as
                                            // empty.
                                            newTypeStruct.type = "";
                                            if (!tmpElement.hasAttribute("vl")) { throw new Exception("В подъэлементе 'item' элемента 'snums' отсутствует обязательный атрибут 'vl'(у uniqId '" + newContact.uniqId + "')."); }
                                            tmpString = tmpElement.getAttribute("vl").trim();
                                            // The value is normalized through int parsing. For
                                            // example, "007" becomes "7". A value that is not an
                                            // integer throws and fails the contact.
                                            newTypeStruct.typedata = String.valueOf(Integer.parseInt(tmpString));

                                            newTypeStructList.add(newTypeStruct);
                                        }
                                    }
                                }
                                if (newTypeStructList.size() > 0) {
                                    newContact.sortNums = newTypeStructList;
                                }
                            }
                        } else if (sortNumsList.getLength() > 1) {
                            // A missing snums is allowed. Only duplicates are fatal here.
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'snums' (" + sortNumsList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "')");
                        }

                        //  Лишние sortNums отбрасываются с начала списка
                        if(newContact.parentGrpUniqIds.size() != newContact.sortNums.size()){
                            // Extra sort numbers are dropped from the front so the count matches
                            // the parent ids. For example, with 5 sort numbers and 3 parent ids,
                            // indexFrom is 2 and entries 2, 3 and 4 are kept. size() is called on
                            // both lists, so both must be non-null here.
                            if(newContact.sortNums.size() >= newContact.parentGrpUniqIds.size()) {
                                int indexFrom = newContact.sortNums.size() - newContact.parentGrpUniqIds.size();
                                ArrayList<TypeStruct> updateSortNums = new ArrayList<>();
                                for(int i = 0; i < newContact.sortNums.size(); i++){
                                    if(i > indexFrom - 1){ updateSortNums.add(newContact.sortNums.get(i)); }
                                }
                                newContact.sortNums = updateSortNums;
                            } else {
                                // Fewer sort numbers than parent ids cannot be repaired, so the
                                // contact fails. For example, 2 sort numbers against 3 parent ids
                                // throws.
                                throw new Exception("Не совпадает кол-во 'parentGrpUniqIds' (" + newContact.parentGrpUniqIds.size() + ") и 'sortNums' (" + newContact.sortNums.size() + "). Кол-во должно быть одинаковым");
                            }
                        }

                        //  phoneDefault
                        NodeList phoneDefaultList = contactElement.getElementsByTagName("pdef");
                        // pdef and edef are required and must be integers, as for groups.
                        if(phoneDefaultList.getLength() == 1){
                            tmpString = phoneDefaultList.item(0).getTextContent().trim();
                            newContact.phoneDefault = Integer.parseInt(tmpString);
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'pdef' (" + phoneDefaultList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "')");
                        }

                        //  emailDefault
                        NodeList emailDefaultList = contactElement.getElementsByTagName("edef");
                        if(emailDefaultList.getLength() == 1){
                            tmpString = emailDefaultList.item(0).getTextContent().trim();
                            newContact.emailDefault = Integer.parseInt(tmpString);
                        } else {
                            throw new Exception("Неверное кол-во обязательных xml-элементов 'edef' (" + emailDefaultList.getLength() + "). Должен быть 1. (у uniqId '" + newContact.uniqId + "')");
                        }

                        // Reached only after all checks passed, including the count match between
                        // sort numbers and parent ids.
                        return newContact;

                    } else {
                        throw new Exception("Неверное имя элемента с данными по Контакту ('" + contactElement.getTagName() + "'). Должно быть 'cnt'");
                    }

                } catch (Exception e) {
                    // Validation messages and parse errors are logged here. The method then
                    // returns null, which stops the caller's contact loop.
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(), "convertXmlElementToContact", "6", e.getMessage(), e);
                }
                break;
            // A text or other non-element node inside cnts returns null, which counts as a failed
            // contact.
            default:
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "convertXmlElementToContact", "7", "Неверный тип XML-ноды (" + contactNode.getNodeType() + "). Данные для преобразования Объекта не получены.", null);
                break;
        }
        return null;
    }

    /**
     * Replaces every space with the marker "__$space$__" so that attribute values keep their
     * leading, trailing and inner spaces through the reader's trim. For example, "a b" becomes
     * "a__$space$__b".
     */
    private String changeSymbToSpec(String symbStr){
        return symbStr.replace(" ", "__$space$__");
    }
    /**
     * Reverses changeSymbToSpec by turning each marker back into a single space. For example,
     * "__$space$__x" becomes " x". Text that already contains the marker is also changed, so the
     * pair round-trips only when the original text does not contain the marker.
     */
    private String changeSpecToSymb(String specStr){
        return specStr.replace("__$space$__", " ");
    }
}
