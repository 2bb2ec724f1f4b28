/*
 * Converts the app's Contact and Group records to and from vCard data with the ezvcard library.
 * Import runs parseVcfToContacts, which parses every card in a file and hands each one to
 * vCardToContact; that method fills a new Contact field by field and saves the first embedded
 * photo as files. Export runs contactToVCard or groupToVCard per record. It then either writes all
 * cards as vCard 2.1 text to card.vcf in the activity's cache directory, or returns one card's
 * text without its photo for QR use. TYPE parameters pass through paired maps between vCard codes
 * and the app's resource labels, and a type keeps its code on a round trip only when both
 * directions of a pair handle it. The only shared state is the Activity, used for resources and
 * directories.
 */
package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.graphics.Bitmap;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.ImageType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Uid;
import ezvcard.property.Url;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.PostalAddress;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

public class VCardWork {

    /**
     * Source of the string resources for every type label, of the cache directory for exported
     * files, and of the context passed to image-directory lookup and photo saving. It is
     * dereferenced without a null check.
     */
    private final Activity _activity;

    public VCardWork(Activity activity) {
        _activity = activity;
    }

    /**
     * Adds each contact that converts to the caller's list, which is not cleared first. Returns
     * true only if the file was parsed, held at least one card and every card in it converted. A
     * failed card makes the result false, but later cards are still converted and added.
     */
    public boolean parseVcfToContacts(List<Contact> contacts, String vcardFilePath, String photoFileDir) {

        boolean res = false;
        
        try {
            // Открываем vCard-файл для чтения
            try (FileInputStream fis = new FileInputStream(vcardFilePath)) {

                // Читаем данные из файла
                List<VCard> vCards = Ezvcard.parse(fis).all();

                // Set only after parsing succeeded, so a missing or unreadable file, or one with
                // no card in it (not a vCard), leaves the result false.
                res = !vCards.isEmpty();

                // Обрабатываем прочитанные данные
                for (VCard vCard : vCards) {
                    // Failures inside vCardToContact are caught and logged there and come back as
                    // null, which is why this loop needs no try of its own.
                    Contact contact = vCardToContact(vCard, photoFileDir);

                    if (contact != null)
                        contacts.add(contact);
                    else
                        res = false; // не удалось конвертировать vCard в Contact
                }
            }
        }
        catch (OutOfMemoryError oome) {
            // OutOfMemoryError is an Error, not an Exception, so it needs this separate catch.
            // Contacts added before it stay in the caller's list even though the result is false.
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "parseVcfToContacts", "1", oome.getMessage(), oome);
            res = false;
        }
        catch (Exception e) {
            // Covers a missing or unreadable file and any exception from parsing. As with the
            // error above, contacts already added to the caller's list are not rolled back.
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "parseVcfToContacts", "2", e.getMessage(), e);
            res = false;
        }

        return res;
    }

    /**
     * Создание файла vCard из списка контактов
    */
    public File getVCardFileFromContacts(List<Contact> contacts) {

        // File export embeds each record's big photo file when one exists, unlike the QR methods.
        final boolean VCARD_WITH_PHOTO = true;

        // Null or empty input returns null before the cache directory is touched.
        if (contacts == null || contacts.size() == 0) {
            return null;
        }

        List<VCard> vCards = new ArrayList<>();

        // A contact that fails to convert is logged inside contactToVCard and skipped here, so the
        // file can hold fewer cards than the list. With contacts [A, B, C] where B fails, the file
        // holds A and C.
        for (Contact curContact : contacts) {
            VCard curVCard = contactToVCard(curContact, VCARD_WITH_PHOTO);
            if (curVCard != null)
                vCards.add(curVCard);
        }

        // Only when at least one card exists does the code go on to empty the cache directory and
        // write all cards as vCard 2.1 to cacheDir/card.vcf. Every call writes to that same path.
        if (vCards.size() == 0) {
            return null;
        }

        // Получаем строку формата vCard
        String vCardStr = Ezvcard.write(vCards).version(VCardVersion.V2_1).go();

        // Выполняем очистку папки временных файлов:
        FileWork.deleteAllFilesInDir(_activity.getCacheDir().getAbsolutePath());

        // Создаем запись в файл, хранящийся в папке временных файлов:
        File vCardFile = FileWork.saveToFile(
                _activity.getCacheDir().getAbsolutePath() + "/card.vcf",
                vCardStr);

        return vCardFile;
    }

    /**
     * Создание файла vCard из списка групп контактов
     */
    public File getVCardFileFromGroup(List<Group> groups) {

        // Same flow as the contact export, with groupToVCard building each card. Groups and
        // contacts both land in the same cacheDir/card.vcf.
        final boolean VCARD_WITH_PHOTO = true;

        if (groups == null || groups.size() == 0) {
            return null;
        }

        List<VCard> vCards = new ArrayList<>();

        // Groups whose conversion fails are left out. If all of them fail, null is returned below
        // and the cache is left as it was.
        for (Group curGroup : groups) {
            VCard curVCard = groupToVCard(curGroup, VCARD_WITH_PHOTO);
            if (curVCard != null)
                vCards.add(curVCard);
        }

        if (vCards.size() == 0) {
            return null;
        }

        // Получаем строку формата vCard
        String vCardStr = Ezvcard.write(vCards).version(VCardVersion.V2_1).go();

        // Выполняем очистку папки временных файлов:
        FileWork.deleteAllFilesInDir(_activity.getCacheDir().getAbsolutePath());

        // Создаем запись в файл, хранящийся в папке временных файлов:
        File vCardFile = FileWork.saveToFile(
                _activity.getCacheDir().getAbsolutePath() + "/card.vcf",
                vCardStr);

        return vCardFile;
    }

    /**
     * Получение строки vCardString на основе Contact
     */
    public String getVCardQrStringFromContact(Contact contact) {
        String vCardString;

        // A null contact is logged as a warning and gives null, so callers must handle a null
        // string.
        if (contact == null) { // protect from null
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getVCardStringFromContact", "1",
                    "contact == null", null);
            return null;
        }

        // для QR фото не добавляется
        final boolean VCARD_WITH_PHOTO = false;
        // false skips the PHOTO block in contactToVCard whatever photoFileBig holds, so the text
        // carries no image data.
        VCard vCard = contactToVCard(contact, VCARD_WITH_PHOTO);
        if (vCard == null) { // protect from null
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getVCardStringFromContact", "2",
                    "vCard == null", null);
            return null;
        }
        // Serialises the single card as vCard 2.1 text in memory. Unlike the file export, nothing
        // is written and the cache directory is untouched.
        vCardString = Ezvcard.write(vCard).version(VCardVersion.V2_1).go();
        return vCardString;
    }

    /**
     * Получение строки vCardString на основе Group
     */
    public String getVCardQrStringFromGroup(Group group) {
        String vCardString;

        if (group == null) { // protect from null
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getVCardStringFromGroup", "1",
                    "group == null", null);
            return null;
        }

        final boolean VCARD_WITH_PHOTO = false;
        // Same checks and output as the contact QR method, with groupToVCard building the card
        // from the group's name and contact lists.
        VCard vCard = groupToVCard(group, VCARD_WITH_PHOTO);
        if (vCard == null) { // protect from null
            DLog.l(LogTypes.WARN, getClass().getSimpleName(), "getVCardStringFromGroup", "2",
                    "vCard == null", null);
            return null;
        }
        vCardString = Ezvcard.write(vCard).version(VCardVersion.V2_1).go();
        return vCardString;
    }

    /**
     * Преобразование vCard в контакт
     */
    private Contact vCardToContact(VCard vCard, String photoFileDir) {
        // A partly filled contact is never returned: any exception in the try below replaces it
        // with null.
        Contact contact = new Contact();

        try {
            // A card without VERSION is rejected through the catch below, which makes
            // parseVcfToContacts report false for the file.
            if (vCard.getVersion() == null) {
                throw new Exception("Отсутствует обязательное поле VERSION");
            }

            //
            // уникальный идентификатор контакта (последняя часть UID после ':'):
            //
            if (vCard.getUid() != null) {
                // A UID property with no value throws at split and ends in the catch, so that card
                // is rejected.
                String uniqId_withPrefix = vCard.getUid().getValue();
                String[] array = uniqId_withPrefix.split(":");
                // Keeps the text after the last ':'. 'urn:uuid:ab12' gives 'ab12', 'ab12' stays
                // 'ab12', and 'x:y:' gives 'y' because split drops trailing empty parts. A value
                // of only ':' splits to no parts, so the index goes out of range and the card is
                // rejected.
                contact.uniqId = array[array.length - 1];
            } else {
                // A card without UID gets a fresh id from Contact.createUniqId rather than one
                // taken from the card.
                contact.uniqId = Contact.createUniqId();
            }


            //
            // PHOTO:
            //
            if (!vCard.getPhotos().isEmpty()) {

                Photo photo = vCard.getPhotos().get(0); // т.е. будет обработана только первая...
                // ENCODING is read only to enrich the warning logged when decoding fails.
                String encoding = photo.getParameter("ENCODING");
                ImageType imageType = photo.getContentType();
                // PNG is the fallback when the photo has no content type, or when
                // getTypeFromMimeType does not know its MIME type. A known type keeps what that
                // lookup returns; an unknown one such as 'image/x-foo' becomes PNG.
                ImageMimeTypes imageMimeType = ImageMimeTypes.PNG; // значение по умолчанию
                if (imageType != null) {
                    String mimeType = imageType.getMediaType();  // Получение строки формата MIME-типа
                    imageMimeType = ImageMimeTypes.getTypeFromMimeType(mimeType);
                    if (imageMimeType == null) imageMimeType = ImageMimeTypes.PNG; // значение по умолчанию
                }

                byte[] imgBytes = photo.getData();
                // A photo without embedded bytes is skipped with no log, leaving the photo fields
                // at the Contact defaults.
                if (imgBytes != null) {
                  // A null Bitmap from the decoder sends control to the warning branch below.
                  Bitmap photoBitmap = Graphics.convertBytesToBitmap(imgBytes);
                  if (photoBitmap != null) {

                      //
                      // Сохранение фотографии:
                      //
                      String photoFileId = toFileNamePart(contact.uniqId);
                      // File names derive from the contact id made safe for file names: id 'a/b'
                      // gives 'c_a_b' for the big file and 'c_a_b_l' for the small one. A repeated
                      // id reuses the same names.
                      contact.photoFileBig = "c_" + photoFileId;          // имена файлов фото контакта
                      contact.photoFileLittle = "c_" + photoFileId + "_l";
                      // Stores the MIME text for the type actually used, so a PNG fallback is
                      // recorded as PNG's MIME type.
                      contact.photoMimeType = ImageMimeTypes.getMimeTypeFromType(imageMimeType);

                      // Photo files go to the caller's photoFileDir. If saving fails, the three
                      // fields are reset to empty so the contact refers to no files, and the
                      // contact itself is still returned.
                      if (!Graphics.savePhotoFiles(_activity, photoBitmap, contact.photoFileBig, contact.photoFileLittle, photoFileDir, imageMimeType)) {
                          // если не удалось сохранить фото: сбрасываем поля фотографии
                          contact.photoFileBig = "";
                          contact.photoFileLittle = "";
                          contact.photoMimeType = "";
                          DLog.l(LogTypes.WARN, getClass().getSimpleName(), "vCardToContact", "1", "Не удалось сконвертировать и сохранить фото", null);
                      }

                  } else {
                      // Decoding failed: the warning includes the photo and its ENCODING, the
                      // photo fields stay at their defaults, and import continues.
                      DLog.l(LogTypes.WARN, getClass().getSimpleName(), "vCardToContact", "2",  "Не удалось сконвертировать фото: '"+ photo + "'. Кодировка фото: '" + encoding + "'", null);
                  }
                }
            }


            //
            //  Имя
            //
            StructuredName structuredName = vCard.getStructuredName();
            // Missing name parts become empty strings below rather than nulls.
            String lastName = structuredName != null ? structuredName.getFamily() : null; // Фамилия
            String firstName = structuredName != null ? structuredName.getGiven() : null; // Имя
            List<String> additionalNames = structuredName != null ? structuredName.getAdditionalNames() : null; // Дополнительные имена (отчество)

            contact.lastName = lastName != null ? lastName : "";
            contact.firstName = firstName != null ? firstName : "";
            // Additional names are appended to firstName, separated by spaces. Given 'G' with
            // ['M1', 'M2'] gives firstName 'G M1 M2'; an empty given name gives 'M1 M2' with no
            // leading space.
            if (additionalNames != null && additionalNames.size() > 0 ) {
                contact.firstName = contact.firstName + (contact.firstName.equals("") ? "" : " ") + (additionalNames.size() > 0 ? String.join(" ", additionalNames) : "");
            }

            //
            // Организация
            //
            Organization organization = vCard.getOrganization();
            if (organization != null) {
                // ezvcard already splits ORG at ';' into values, and only the first value is read.
                // A card with 'ORG:Org;Dept' therefore yields organization 'Org' and an empty
                // department.
                List<String> values = organization.getValues();
                if (values != null && values.size() > 0) {
                    String organizationStr = values.get(0); // Supports: 'Название организации' или 'Название организации, Название подразделения организации'
                    // The first value is split again at commas. 'Org, Dept' gives 'Org' and
                    // 'Dept', 'Org' alone gives an empty department, and 'A, B, C' keeps 'A' and
                    // 'B' and drops 'C'. This matches the 'Org, Dept' form that contactToVCard
                    // writes.
                    String[] organizationStrArray = organizationStr.split(",");
                    contact.organization = organizationStrArray[0].trim();
                    contact.department   = organizationStrArray.length > 1 ? organizationStrArray[1].trim() : "";
                    }
            }

            //
            //  Должность
            //
            List<Title> titles = vCard.getTitles();
            if (titles != null && titles.size() > 0) {
                // Only the first TITLE is used; any further titles are dropped.
                contact.position = titles.get(0).getValue(); // используем только первую
            }

            //
            // телефон:
            //
            List<Telephone> numbers = vCard.getTelephoneNumbers();
            if (numbers != null && numbers.size() > 0) {

                ArrayList<TypeStruct> phones = new ArrayList<TypeStruct>();
                // The default phone index starts at 0 and moves to each phone whose TYPE is pref,
                // so the last pref wins: types [cell, pref, pref] give phoneDefault 2.
                int curPhoneDefault = 0;

                for (int i = 0; i < numbers.size(); i++) {
                    Telephone telephone = numbers.get(i);
                    TypeStruct phone = new TypeStruct();

                    // getParameter returns only the first TYPE value, so a phone typed both CELL
                    // and PREF is read by whichever comes first. Pref is detected only when it
                    // comes first.
                    String typeStr = telephone.getParameter("TYPE");

                    // Unknown codes map to an empty label and are logged by phoneTypeFromCode. A
                    // phone without TYPE gets an empty label and no log.
                    phone.type = (typeStr != null) ? phoneTypeFromCode(typeStr) : "";
                    // getText is null when the number was given as a URI instead of text; the
                    // phone is then kept with empty typedata.
                    phone.typedata = (telephone.getText() != null) ? telephone.getText() : "";
                    phones.add(phone);

                    if (typeStr != null && typeStr.equalsIgnoreCase("pref")) {
                        curPhoneDefault = i;
                    }
                }
                // Set only when the card has at least one phone, so a card with none leaves phones
                // and phoneDefault at the Contact defaults.
                contact.phones = phones;
                contact.phoneDefault = curPhoneDefault;
            }

            //
            // e-mail:
            //
            List<Email> emails = vCard.getEmails();
            if (emails != null && emails.size() > 0) {

                ArrayList<TypeStruct> emailaddrs = new ArrayList<TypeStruct>();
                // Same default rule as phones: the last email whose first TYPE value is pref
                // becomes emailDefault, otherwise index 0.
                int curEmailDefault = 0;

                for (int i = 0; i < emails.size(); i++) {
                    Email email = emails.get(i);
                    TypeStruct emailaddr = new TypeStruct();

                    String typeStr = email.getParameter("TYPE");

                    emailaddr.type = (typeStr != null) ? emailTypeFromCode(typeStr) : "";
                    // An email with a null value is still added, with empty typedata, so indexes
                    // stay aligned with the card's order.
                    emailaddr.typedata = (email.getValue() != null) ? email.getValue() : "";
                    emailaddrs.add(emailaddr);

                    if (typeStr != null && typeStr.equalsIgnoreCase("pref")) {
                        curEmailDefault = i;
                    }
                }
                contact.emails = emailaddrs;
                contact.emailDefault = curEmailDefault;
            }

            //
            // URL:
            //
            List<Url> urls = vCard.getUrls();
            if (urls != null && urls.size() > 0) {

                ArrayList<TypeStruct> websites = new ArrayList<TypeStruct>();

                for (Url url_curElement : urls) {
                    TypeStruct website = new TypeStruct();

                    String typeStr = url_curElement.getParameter("TYPE");

                    // urlTypeFromCode returns an empty string for every code, so websites always
                    // get an empty type. It only adds a warning for non-empty codes.
                    website.type = (typeStr != null) ? urlTypeFromCode(typeStr) : "";
                    website.typedata = (url_curElement.getValue() != null) ? url_curElement.getValue() : "";
                    websites.add(website);
                }
                contact.websites = websites;
            }

            //
            // Адреса
            //
            List<Address> addresses = vCard.getAddresses();
            if (addresses != null && addresses.size() > 0) {

                ArrayList<TypeStruct> postaddrs = new ArrayList<TypeStruct>();

                for (Address curAddress : addresses) {
                    TypeStruct postaddr = new TypeStruct();

                    String typeStr = curAddress.getParameter("TYPE");

                    postaddr.type = (typeStr != null) ? addressTypeFromCode(typeStr) : "";
                    // typedata packs the address into seven '^'-separated fields: postal code,
                    // country, region, locality, street, then two empty ones. Code '101000',
                    // country 'RU', no region, locality 'City' and street 'Main 1' give
                    // '101000^RU^^City^Main 1^^'. PO box and extended address are not carried
                    // over.
                    postaddr.typedata = (curAddress.getPostalCode() != null) ? curAddress.getPostalCode() : "";
                    postaddr.typedata += "^" + ((curAddress.getCountry() != null) ? curAddress.getCountry() : "");
                    postaddr.typedata += "^" + ((curAddress.getRegion() != null) ? curAddress.getRegion() : "");
                    postaddr.typedata += "^" + ((curAddress.getLocality() != null) ? curAddress.getLocality() : "");
                    postaddr.typedata += "^" + ((curAddress.getStreetAddress() != null) ? curAddress.getStreetAddress() : "");
                    postaddr.typedata += "^";
                    postaddr.typedata += "^";

                    postaddrs.add(postaddr);
                }

                contact.postaddrs = postaddrs;
            }

            //
            // Комментарий
            //
            List<Note> notes = vCard.getNotes();
            if (notes!= null && notes.size() > 0) {
                // Notes are concatenated with no separator, so notes 'a' and 'b' become 'ab'; a
                // null note value adds nothing.
                contact.comments = "";
                StringBuilder comments = new StringBuilder();
                for (Note note : notes) {

                    String val = note.getValue();
                    val = (val != null) ? note.getValue() : "";

                    comments.append(val);
                }
                contact.comments = comments.toString(); // в одну строчку из этих note
            }

        } catch (Exception e) {
            // Any exception in the steps above ends here, including the missing-VERSION check. The
            // card is rejected, and photo files already saved for it in this call stay on disk.
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "vCardToContact", "1", e.getMessage() + "\tvCard version: " + vCard.getVersion(), e);
            contact = null;
        }

        return contact;
    }



    /**
     * Replaces every backslash, slash and NUL character with '_', so an id such as 'x/y\z' becomes
     * 'x_y_z' and cannot add directory levels to the photo file names. The input must be non-null;
     * vCardToContact sets uniqId before calling this.
     */
    private static String toFileNamePart(String value) {
        return value.replaceAll("[\\\\/\\x00]", "_");
    }

    /**
     * Builds one vCard from a contact, and useBigPhoto decides whether the big photo file is
     * embedded. Any exception, for instance equals on a null string field, is logged and gives
     * null, so export callers skip the contact.
     */
    private VCard contactToVCard(Contact contact, boolean useBigPhoto) {
        VCard vCard;

        try {
            vCard = new VCard();

            //
            // UID:
            //
            Uid uid = new Uid(contact.uniqId);
            vCard.setUid(uid);

            //
            //  PHOTO:
            //
            if (!contact.photoFileBig.equals("") && useBigPhoto) {
                // The photo is read from Constants.imgFileDir(_activity) plus photoFileBig. A name
                // that is set but whose file does not exist is skipped without a log.
                File photoFile = new File(Constants.imgFileDir(_activity) + contact.photoFileBig);
                if (photoFile.exists()) {
                    // The Photo constructor reads the whole stream, so closing it when this block
                    // ends leaves the card's data intact. A read error drops the whole contact
                    // through the outer catch.
                    try (InputStream photoStream = new FileInputStream(photoFile)) {
                        // The stored MIME text chooses the image type written with the photo.
                        ImageType imageType = ImageMimeTypes.getVCardImageTypeFromType(contact.photoMimeType);
                        vCard.addPhoto(new Photo(photoStream, imageType));
                    }
                }
            }

            //
            //  ИМЯ:
            //
            StructuredName name = new StructuredName();
            // The indexes follow how they are used here: 1 is the family name, 0 the given name
            // and 2 the additional name. Empty parts are not set on the card.
            String[] userArray = contact.getFIOArray();
            if (!userArray[1].equals("")) {
                name.setFamily(userArray[1]);
            }
            if (!userArray[0].equals("")) {
                name.setGiven(userArray[0]);
            }
            if (!userArray[2].equals("")) {
                name.getAdditionalNames().add(userArray[2]);
            }
            vCard.setStructuredName(name);

            //
            // FN: отображаемое имя
            //
            if (contact.isFIOexist()) {
                // FN is always written; it is an empty string when the contact has no name parts.
                vCard.setFormattedName(contact.getFIO());
            } else {
                vCard.setFormattedName("");
            }

            //
            // Организация
            //
            if (!contact.organization.equals("") || !contact.department.equals("")) {
                // Organization and department are joined as 'Org, Dept' in one ORG value, which
                // vCardToContact splits back at the comma. With only a department, 'Dept' is
                // written alone and comes back on import as the organization.
                String organization = contact.organization;
                String department = contact.department;

                String organizationStr = "";
                if (!organization.equals("")) {
                    organizationStr = organization;
                }
                if (!department.equals("")) {
                    organizationStr += (organizationStr.equals("") ? "" : ", ") + department;
                }
                Organization organizationProperty = new Organization();
                organizationProperty.getValues().add(organizationStr);
                vCard.setOrganization(organizationProperty);
            }

            //
            // Должность
            //
            if (!contact.position.equals("")) {
                vCard.addTitle(new Title(contact.position));
            }

            //
            // телефон:
            //
            for (TypeStruct phone : contact.phones) {
                // Each phone's label is turned back into a TYPE code. Labels with no code, such as
                // the tp_other and tp_company_main labels that import can produce, give an empty
                // string, and the number is written without TYPE.
                Telephone telephone = new Telephone(phone.typedata);

                if (!phone.type.equals("")) {
                    String paramValue = codeFromPhoneType(phone.type);
                    if (!paramValue.equals(""))
                        telephone.setParameter("TYPE", paramValue);
                }

                // phoneDefault is not written. Only a phone labelled tp_main gets PREF, which
                // import then picks as the default.
                vCard.addTelephoneNumber(telephone);
            }

            //
            // e-mail:
            //
            for (TypeStruct emailaddr : contact.emails) {
                // Email labels go back through codeFromEmailType. te_other has no code there, so
                // such emails are written without TYPE, and emailDefault is not written.
                Email email = new Email(emailaddr.typedata);

                if (!emailaddr.type.equals("")) {
                    String paramValue = codeFromEmailType(emailaddr.type);
                    if (!paramValue.equals("")) {
                        email.setParameter("TYPE", paramValue);
                    }
                }

                vCard.addEmail(email);
            }

            //
            // URL (без TYPE):
            //
            for (TypeStruct website : contact.websites) {
                // Website type labels are not written, matching import, where URL types never
                // produce a label.
                Url url = new Url(website.typedata);

                vCard.addUrl(url);
            }

            //
            // Адреса:
            //
            for (TypeStruct postAddr : contact.postaddrs) {

                // Address labels go back through codeFromAddressType. ta_other has no code, so
                // those addresses carry no TYPE.
                Address address = new Address();
                if (!postAddr.type.equals("")) {
                    String paramValue = codeFromAddressType(postAddr.type);
                    if (!paramValue.equals(""))
                        address.setParameter("TYPE", paramValue);
                }

                // PostalAddress supplies the fields from the stored TypeStruct: its state goes to
                // REGION, its city to LOCALITY, and its street to the street field in the form
                // getStreet_AndroidFormat gives.
                PostalAddress addr = new PostalAddress(postAddr);

                address.setPostalCode(addr.postalCode);
                address.setCountry(addr.country);
                address.setRegion(addr.state);
                address.setLocality(addr.city);
                address.setStreetAddress(addr.getStreet_AndroidFormat());
                vCard.addAddress(address);
            }

            //
            // Комментарий
            //
            if (!contact.comments.equals("")) {
                // All comments go out as a single NOTE, which import reads back unchanged when it
                // is the only note.
                vCard.addNote(contact.comments);
            }
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "contactToVCard", "1", e.getMessage(), e);
            vCard = null;
        }

        return vCard;
    }

    /**
     * Builds a card for a group. The whole group name goes into the given-name part and FN, and
     * there is no organization or title. Phones, emails, websites, addresses and comments follow
     * the same rules as contactToVCard, and any exception gives null.
     */
    private VCard groupToVCard(Group group, boolean useBigPhoto) {
        VCard vCard;

        try {
            vCard = new VCard();

            //
            // UID:
            //
            Uid uid = new Uid(group.uniqId);
            vCard.setUid(uid);

            //
            //  PHOTO:
            //
            if (!group.photoFileBig.equals("") && useBigPhoto) {
                // Same photo rule as for contacts: embedded only for file export, and only when
                // the file exists in the image directory.
                File photoFile = new File(Constants.imgFileDir(_activity) + group.photoFileBig);
                if (photoFile.exists()) {
                    try (InputStream photoStream = new FileInputStream(photoFile)) {
                        ImageType imageType = ImageMimeTypes.getVCardImageTypeFromType(group.photoMimeType);
                        vCard.addPhoto(new Photo(photoStream, imageType));
                    }
                }
            }

            //
            //  ИМЯ:
            //
            StructuredName name = new StructuredName();
            // On re-import, the group name comes back as the contact's firstName.
            name.setGiven(group.name);
            vCard.setStructuredName(name);

            //
            // FN: отображаемое имя
            //
            vCard.setFormattedName(group.name);

            //
            // телефон:
            //
            for (TypeStruct phone : group.phones) {
                Telephone telephone = new Telephone(phone.typedata);

                if (!phone.type.equals("")) {
                    String paramValue = codeFromPhoneType(phone.type);
                    if (!paramValue.equals(""))
                        telephone.setParameter("TYPE", paramValue);
                }

                vCard.addTelephoneNumber(telephone);
            }

            //
            // e-mail:
            //
            for (TypeStruct emailaddr : group.emails) {
                Email email = new Email(emailaddr.typedata);

                if (!emailaddr.type.equals("")) {
                    String paramValue = codeFromEmailType(emailaddr.type);
                    if (!paramValue.equals(""))
                        email.setParameter("TYPE", paramValue);
                }

                vCard.addEmail(email);
            }

            //
            // URL (без TYPE):
            //
            for (TypeStruct website : group.websites) {
                Url url = new Url(website.typedata);

                vCard.addUrl(url);
            }

            //
            // Адреса:
            //
            for (TypeStruct postaddr : group.postaddrs) {
                Address address = new Address();
                if (!postaddr.type.equals("")) {
                    String paramValue = codeFromAddressType(postaddr.type);
                    if (!paramValue.equals(""))
                        address.setParameter("TYPE", paramValue);
                }

                PostalAddress addr = new PostalAddress(postaddr);

                address.setPostalCode(addr.postalCode);
                address.setCountry(addr.country);
                address.setRegion(addr.state);
                address.setLocality(addr.city);
                address.setStreetAddress(addr.getStreet_AndroidFormat());
                vCard.addAddress(address);
            }

            //
            // Комментарий
            //
            if (!group.comments.equals("")) {
                vCard.addNote(group.comments);
            }
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "groupToVCard", "1", e.getMessage(), e);
            vCard = null;
        }

        return vCard;
    }

    /**
     * Maps a vCard TYPE code to the app's phone label. Lowering with Locale.ROOT makes matching
     * case-insensitive and independent of the device locale, so 'CELL' and 'Cell' both hit 'cell'.
     * Several codes share one label: cell, mobile, x-mobile and x-celular all become tp_mobile,
     * which export writes back as CELL.
     */
    private String phoneTypeFromCode(String code) {

        String resultType = "";                          // unknown;

        code = code.toLowerCase(Locale.ROOT);

        // An empty TYPE returns an empty label without the warning the default branch would log.
        if (code.isEmpty()) {
            return "";
        }

        // Each case is an exact match on the whole lowered value, so 'x-custom-' matches only that
        // text, not codes that start with it.
        switch (code) {
            case "cell":
            case "mobile":
                resultType = _activity.getResources().getString(R.string.tp_mobile);
                break;
            case "work":
                resultType = _activity.getResources().getString(R.string.tp_work);
                break;
            case "home":
                resultType = _activity.getResources().getString(R.string.tp_home);
                break;
            case "pager":
                resultType = _activity.getResources().getString(R.string.tp_pager);
                break;
            case "car":
                resultType = _activity.getResources().getString(R.string.tp_car);
                break;
            case "isdn":
                resultType = _activity.getResources().getString(R.string.tp_isdn);
                break;
            // Besides giving tp_main, which codeFromPhoneType writes back as PREF, a pref code
            // also sets the default phone index in vCardToContact.
            case "pref":
            case "main":
                // код pref приравнивается к main
                resultType = _activity.getResources().getString(R.string.tp_main);
                break;
            // x-custom- and other give tp_other, and x-company gives tp_company_main.
            // codeFromPhoneType has no branch for either label, so these types are dropped on
            // export.
            case "x-custom-":           resultType = _activity.getResources().getString(R.string.tp_other); break;
            case "other":               resultType = _activity.getResources().getString(R.string.tp_other); break;
            case "x-assistant":         resultType = _activity.getResources().getString(R.string.tp_assistant); break;
            case "x-mobile":            resultType = _activity.getResources().getString(R.string.tp_mobile); break;
            case "x-main":              resultType = _activity.getResources().getString(R.string.tp_main); break;
            // x-tel and tel share tp_x_tel, exported as X-TEL. x-voice and voice share tp_voice,
            // exported as VOICE.
            case "x-tel":               resultType = _activity.getResources().getString(R.string.tp_x_tel); break;
            case "x-etc":               resultType = _activity.getResources().getString(R.string.tp_x_etc); break;
            case "x-megafon":           resultType = _activity.getResources().getString(R.string.tp_x_megafon); break;
            case "x-celular":           resultType = _activity.getResources().getString(R.string.tp_mobile); break;
            case "x-beeline":           resultType = _activity.getResources().getString(R.string.tp_x_beeline); break;
            case "x-voice":             resultType = _activity.getResources().getString(R.string.tp_voice); break;
            case "x-yota":              resultType = _activity.getResources().getString(R.string.tp_x_yota); break;
            case "x-whatsapp":          resultType = _activity.getResources().getString(R.string.tp_x_whatsapp); break;
            case "x-company":           resultType = _activity.getResources().getString(R.string.tp_company_main); break;
            // fax gives tp_other_fax, exported as FAX. work;fax and x-workfax give tp_work_fax,
            // exported as X-WORKFAX.
            case "fax": resultType = _activity.getResources().getString(R.string.tp_other_fax); break;
            case "work;fax": resultType = _activity.getResources().getString(R.string.tp_work_fax); break;
            case "x-workfax": resultType = _activity.getResources().getString(R.string.tp_work_fax); break;
            case "tel": resultType = _activity.getResources().getString(R.string.tp_x_tel); break;
            case "voice": resultType = _activity.getResources().getString(R.string.tp_voice); break;
            case "bbs": resultType = _activity.getResources().getString(R.string.tp_bbs); break;
            case "video": resultType = _activity.getResources().getString(R.string.tp_video); break;
            case "modem": resultType = _activity.getResources().getString(R.string.tp_modem); break;
            case "msg": resultType = _activity.getResources().getString(R.string.tp_msg); break;
            case "psc": resultType = _activity.getResources().getString(R.string.tp_psc); break;
            // Any other code yields an empty label and a warning with the lowered code.
            default:
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "phoneTypeFromCode", "1",   "Зафиксирован необработанный код типа телефонного номера: '" + code + "'", null);
                break;
        }

        return resultType;
    }

    /**
     * Reverse of phoneTypeFromCode. It compares the stored label exactly and case-sensitively with
     * each resource text in turn, and returns the first code that matches. Labels with no branch,
     * including tp_other and tp_company_main, return an empty string and log at INFO level;
     * callers then omit TYPE.
     */
    private String codeFromPhoneType(String str) {
        String resultStr = "";

        if        (str.equals(_activity.getResources().getString(R.string.tp_home))) {
            resultStr = "HOME";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_mobile)))  {
            resultStr = "CELL";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_work)))  {
            resultStr = "WORK";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_pager)))  {
            resultStr = "PAGER";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_car)))  {
            resultStr = "CAR";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_isdn)))  {
            resultStr = "ISDN";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_main)))  {
            // tp_main is written as PREF rather than MAIN, so on re-import it also sets that phone
            // as the default.
            resultStr = "PREF";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_other_fax))) {
            resultStr = "FAX";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_msg))) {
            resultStr = "MSG";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_voice))) {
            resultStr = "VOICE";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_video))) {
            resultStr = "VIDEO";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_bbs))) {
            resultStr = "BBS";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_modem))) {
            resultStr = "MODEM";
        } else if (str.equals(_activity.getResources().getString(R.string.tp_psc))) {
            resultStr = "PSC";
        } else
        // коды расширения типов (X-...)
            if (str.equals(_activity.getResources().getString(R.string.tp_x_beeline))) {
                resultStr = "X-BEELINE";
            }
            else if (str.equals(_activity.getResources().getString(R.string.tp_x_megafon))) {
                resultStr = "X-MEGAFON";
            }
            else if (str.equals(_activity.getResources().getString(R.string.tp_x_whatsapp))) {
                resultStr = "X-WHATSAPP";
            }
            else if (str.equals(_activity.getResources().getString(R.string.tp_x_yota))) {
                resultStr = "X-YOTA";
            }
            else if (str.equals(_activity.getResources().getString(R.string.tp_x_tel))) {
                resultStr = "X-TEL";
            }
            else if (str.equals(_activity.getResources().getString(R.string.tp_x_etc))) {
                // Extension labels are written with an X- prefix; those read from a matching x-
                // code return to it, e.g. x-etc becomes tp_x_etc and then X-ETC.
                resultStr = "X-ETC";
            }
            else if (str.equals(_activity.getResources().getString(R.string.tp_work_fax))) {
                // tp_work_fax is reached from both work;fax and x-workfax on import, but always
                // goes out as X-WORKFAX.
                resultStr = "X-WORKFAX";
            }
            else if (str.equals(_activity.getResources().getString(R.string.tp_assistant))) {
                resultStr = "X-ASSISTANT";
            }
            else {
                DLog.l(LogTypes.INFO, getClass().getSimpleName(), "codeFromPhoneType", "1", "Зафиксирован необработанный код человекочитаемого типа телефонного номера: " + str, null);
            }
        return resultStr;
    }

    /**
     * Email counterpart of phoneTypeFromCode, with the same lowering and empty-code handling.
     * mobile and cell both give te_mobile (exported as MOBILE), and internet and x-internet both
     * give te_internet (exported as INTERNET). other gives te_other, which codeFromEmailType
     * cannot write back.
     */
    private String emailTypeFromCode(String code) {

        String resultType = "";

        code = code.toLowerCase(Locale.ROOT);

        if (code.isEmpty()) {
            return "";
        }

        switch (code) {
            // pref maps to te_main, exported as PREF, and also marks the default email during
            // import.
            case "pref": resultType = _activity.getResources().getString(R.string.te_main);
                break;
            case "work": resultType = _activity.getResources().getString(R.string.te_work);
                break;
            case "home": resultType = _activity.getResources().getString(R.string.te_personal);
                break;
            case "x400": resultType = _activity.getResources().getString(R.string.te_x400);
                break;
            case "mobile": resultType = _activity.getResources().getString(R.string.te_mobile);
                break;
            case "cell": resultType = _activity.getResources().getString(R.string.te_mobile);
                break;
            case "other": resultType = _activity.getResources().getString(R.string.te_other);
                break;
            case "internet": resultType = _activity.getResources().getString(R.string.te_internet);
                break;
            case "x-mail": resultType = _activity.getResources().getString(R.string.te_x_mail);
                break;
            case "x-gmail": resultType = _activity.getResources().getString(R.string.te_x_gmail);
                break;
            case "x-yandex": resultType = _activity.getResources().getString(R.string.te_x_yandex);
                break;
            case "x-internet": resultType = _activity.getResources().getString(R.string.te_internet);
                break;
            case "x-support": resultType = _activity.getResources().getString(R.string.te_x_support);
                break;
            default: DLog.l(LogTypes.WARN, getClass().getSimpleName(), "emailTypeFromCode", 	"1", "Зафиксирован необработанный код типа e-mail: " + code, null);
                break;
        }

        return resultType;
    }

    /**
     * Tests the label against each email resource text in order and returns the first matching
     * code. No match, including te_other, returns an empty string and logs at INFO.
     */
    private String codeFromEmailType(String str) {
        String resultStr = "";

        if (str.equals(_activity.getResources().getString(R.string.te_main))) {
            resultStr = "PREF";
        }
        else if (str.equals(_activity.getResources().getString(R.string.te_personal)))  {
            resultStr = "HOME";
        } else if (str.equals(_activity.getResources().getString(R.string.te_work)))  {
            resultStr = "WORK";
        } else if (str.equals(_activity.getResources().getString(R.string.te_internet)))  {
            resultStr = "INTERNET";
        } else if (str.equals(_activity.getResources().getString(R.string.te_x400)))  {
            resultStr = "X400";
        }
        else if (str.equals(_activity.getResources().getString(R.string.te_x_mail))) {
            resultStr = "X-MAIL";
        }
        else if (str.equals(_activity.getResources().getString(R.string.te_x_gmail))) {
            resultStr = "X-GMAIL";
        }
        else if (str.equals(_activity.getResources().getString(R.string.te_x_yandex))) {
            resultStr = "X-YANDEX";
        }
        else if (str.equals(_activity.getResources().getString(R.string.te_mobile))) {
            resultStr = "MOBILE";
        }
        else if (str.equals(_activity.getResources().getString(R.string.te_x_support))) {
            resultStr = "X-SUPPORT";
        }
        else {
            DLog.l(LogTypes.INFO, getClass().getSimpleName(), "codeFromEmailType", "1", "Зафиксирован необработанный код человекочитаемого типа e-mail: " + str, null);
        }
        return resultStr;
    }

    /**
     * Every code, including the empty one, ends with an empty label, and only the default branch
     * logs, so a card's URL TYPE is never kept.
     */
    private String urlTypeFromCode(String code) {

        String resultType; // типы url не распознаются

        code = code.toLowerCase(Locale.ROOT);

        switch (code) {
            case "":     resultType = ""; break;
            default: resultType = "";
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "urlTypeFromCode", "1", "Зафиксирован необработанный код типа url: " + code, null);
                break;
        }

        return resultType;
    }

    /**
     * Address counterpart of the phone and email maps. work and x-work collapse to one label, as
     * do home and x-home, and other and x-other both give ta_other, which has no code on export.
     * pref gives ta_main, written back as PREF; unlike phones and emails, import does not use it
     * to pick a default address.
     */
    private String addressTypeFromCode(String code) {

        String resultType = "";

        code = code.toLowerCase(Locale.ROOT);

        if (code.isEmpty()) {
            return "";
        }

        switch (code) {
            case "pref": resultType = _activity.getResources().getString(R.string.ta_main);
                break;
            case "work": resultType = _activity.getResources().getString(R.string.ta_work);
                break;
            case "x-work": resultType = _activity.getResources().getString(R.string.ta_work);
                break;
            case "home": resultType = _activity.getResources().getString(R.string.ta_home);
                break;
            case "x-home": resultType = _activity.getResources().getString(R.string.ta_home);
                break;
            case "dom": resultType = _activity.getResources().getString(R.string.ta_dom);
                break;
            case "intl": resultType = _activity.getResources().getString(R.string.ta_intl);
                break;
            case "postal": resultType = _activity.getResources().getString(R.string.ta_postal);
                break;
            case "parcel": resultType = _activity.getResources().getString(R.string.ta_parcel);
                break;
            case "other": resultType = _activity.getResources().getString(R.string.ta_other);
                break;
            case "x-other": resultType = _activity.getResources().getString(R.string.ta_other);
                break;
            default: DLog.l(LogTypes.WARN, getClass().getSimpleName(), "addressTypeFromCode", "1", "Зафиксирован необработанный код типа почтового адреса: " + code, null);
                break;
        }

        return resultType;
    }

    /**
     * Compares the label exactly with each address resource text. ta_other and any unmatched label
     * return an empty string after an INFO log, and the address is then written without TYPE.
     */
    private String codeFromAddressType(String str) {
        String resultStr = "";

        if      (str.equals(_activity.getResources().getString(R.string.ta_home))) {
            resultStr = "HOME";
        }
        else if (str.equals(_activity.getResources().getString(R.string.ta_work))) {
            resultStr = "WORK";
        }
        else if (str.equals(_activity.getResources().getString(R.string.ta_dom))) {
            resultStr = "DOM";
        }
        else if (str.equals(_activity.getResources().getString(R.string.ta_intl))) {
            resultStr = "INTL";
        }
        else if (str.equals(_activity.getResources().getString(R.string.ta_postal))) {
            resultStr = "POSTAL";
        }
        else if (str.equals(_activity.getResources().getString(R.string.ta_parcel))) {
            resultStr = "PARCEL";
        }
        else if (str.equals(_activity.getResources().getString(R.string.ta_main))) {
            resultStr = "PREF";
        }
        else {
            DLog.l(LogTypes.INFO, getClass().getSimpleName(), "codeFromAddressType", "1", "Зафиксирован необработанный код человекочитаемого типа почтового адреса: " + str, null);
        }
        return resultStr;
    }
}
