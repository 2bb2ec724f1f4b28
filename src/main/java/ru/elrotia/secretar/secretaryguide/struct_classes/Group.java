package ru.elrotia.secretar.secretaryguide.struct_classes;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import ru.elrotia.secretar.secretaryguide.MyApp;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;

/**
 * A group record that merges contact data from another group with per-list caps: 7 events, 16
 * phones, e-mails, sites, addresses and custom fields, 100 characters of city and 1000 of
 * comments.
 */
public class Group extends MainContact implements Serializable, IDataForAdapters {
    // текст с названием группы
    public String name = "";

	// название города
	public String city = "";
	
	// родительская запись для папки с контактами
	public String parentGrpUniqId = "-1";
	public int sortNum = -1;

	public Group getClone() {
		Group clone = new Group();
		
		clone.id = id;
		clone.parentGrpUniqId = parentGrpUniqId;
		clone.uniqId = uniqId;
		clone.dateCreate = dateCreate;
		clone.dateEdit = dateEdit;
		clone.arch = arch;
		clone.favorite = favorite;
		clone.photoFileBig = photoFileBig;
		clone.photoFileLittle = photoFileLittle;
		clone.photoMimeType = photoMimeType;

		clone.name = name;
		clone.events = TypeStruct.cloneTypeStructsArray(events);
		clone.city = city;
		clone.phones = TypeStruct.cloneTypeStructsArray(phones);
		clone.emails = TypeStruct.cloneTypeStructsArray(emails);
		clone.websites = TypeStruct.cloneTypeStructsArray(websites);
		clone.postaddrs = TypeStruct.cloneTypeStructsArray(postaddrs);
		clone.comments = comments;
		clone.customFields = TypeStruct.cloneTypeStructsArray(customFields);

		clone.sortNum = sortNum;
		clone.phoneDefault = phoneDefault;
		clone.emailDefault = emailDefault;
		clone.var1 = var1;
		// getClone is called on ts, so ts must be non-null here.
		clone.ts = ts.getClone();
		clone.tsArr = TypeStruct.cloneTypeStructsArray(tsArr);
		clone.str = str;
		clone.str1 = str1;

        return clone;
	}

	/**
	 * Метод, который добавляет данные в себя из переданного параметра
	 * @param add группа, откуда нужно добавить данные в существующую группу
	 */
	public void addDataFrom(Group add) {
		// Если текущий объект не в избранном, то тогда настраиваем из того объекта,
		// возможно второй активный
		if(this.favorite == 0) {
			favorite = add.favorite;
		}

		// если нет фоточки, то заполняем из того контакта, если там она имеется
		if(this.photoFileBig.equals("") &&
				!add.photoFileBig.equals("")) {
			// Reached only when this group has no big photo and the source has one. Both
			// photoFileBig values must be non-null for the check above.
			MyApp myApp = MyApp.getContext();

			// пробуем получить фоточку из файла
			Bitmap bigBmp = Graphics.getBitmapFromPhotoFile(myApp, add.photoFileBig);
			if(bigBmp != null) {
				// сохраняем большое и маленькое фото
				String newBigFileName = "g_" + this.uniqId;
				String newLittleFileName = newBigFileName + "_l";
				// An empty or unrecognized source MIME type falls back to PNG.
				ImageMimeTypes imageTypes = add.photoMimeType.equals("") ?
						ImageMimeTypes.PNG : ImageMimeTypes.getTypeFromMimeType(add.photoMimeType);
				if(imageTypes == null) {
					imageTypes = ImageMimeTypes.PNG;
				}
				// Photo fields change only when saving succeeds. Otherwise this group stays
				// without a photo, and the bitmap is recycled either way.
				if (Graphics.savePhotoFiles(myApp, bigBmp, newBigFileName,
						newLittleFileName, "", imageTypes)) {
					this.photoFileBig = newBigFileName;
					this.photoFileLittle = newLittleFileName;
					this.photoMimeType = ImageMimeTypes.getMimeTypeFromType(imageTypes);
				}
				// освобождаем память Bitmap, т.к. он более не нужен
				bigBmp.recycle();
			}
		}

		// добавляем события, но не более 7 (действительно лимит).
		for(int p = 0; p < add.events.size(); p++) {
			// Duplicates are matched by typedata against the growing list, so repeats within the
			// source are dropped too. Added events are the source's own objects, not copies.
			TypeStruct event = add.events.get(p);
			boolean flExistEvent = false;
			for(TypeStruct currentEvent : events) {
				if(event.typedata.equals(currentEvent.typedata)) {
					flExistEvent = true;
					break;
				}
			}

			// если массив полон или текущая фраза уже в массиве, то ничего не делаем
			if(events.size() >= 7) {
				// The cap is checked before adding, so the list stops at 7. If this group already
				// holds 7 or more events, nothing is added.
				break;
			} else if(!flExistEvent) {
				events.add(event);
			}
		}

		// добавление в город, фразу из city
		city = (city == null) ? "" : city;
		// This writes to the source group as well: a null city there becomes an empty string.
		add.city = (add.city == null) ? "" : add.city;
		// For example, "Kazan" and "" give "Kazan " before trimming and "Kazan" after, so an empty
		// side leaves no stray space.
		city += " " + add.city;
		city = city.trim();		// исключаем возможную пробела в начале строки и конце строки
		// если длина города больше 100 символов, то берём из него только первые 100
		if(city.length() > 100) {
			// Keeps the first 100 characters, which can cut the source's text mid-word.
			city = city.substring(0, 100);
		}

		// перенос/добавление телефонов из другого контакта в текущий
		// Новые телефоны добавляются в конец массива
		boolean notAddFlag = false;
		for(TypeStruct phonevalue : add.phones) {
			if(phonevalue.typedata.equals("")) {
				continue;
			}

			// сбрасываем флаг повтора
			notAddFlag = false;

			// удаляем все посторонние символы из телефона, чтобы было однородное его сравнение
			String strippedNewPhone = change8toPlus7(cleanPhoneNumber(phonevalue.typedata));

			// сравнивание телефона с имеющимися телефонами
			for(TypeStruct currentValue : phones) {
                // Both numbers go through cleanPhoneNumber and change8toPlus7 before comparing, so
                // differently formatted numbers that normalize alike count as one.
                String strippedCurrentPhone = change8toPlus7(cleanPhoneNumber(currentValue.typedata));
                if(strippedNewPhone.equals(strippedCurrentPhone)) {
					notAddFlag = true;
					break;
				}
			}

			// если не найден аналогичный телефон в текущем массиве, то добавляем его в массив.
			if(!notAddFlag) {
				if(phones.size() < 16) {
					// The stored entry keeps the source's original text, not the normalized form.
					// The 16 limit counts entries this group already had.
					phones.add(phonevalue);
				}
			}

			// если был достигнут лимит на телефоны, то выходим из цикла
			if(phones.size() >= 16) {
				break;
			}
		}

		// перенос/добавление e-mail из другого контакта в текущий
		// Новые e-mail добавляются в конец массива
		notAddFlag = false;
		for(TypeStruct emailvalue : add.emails) {
			if(emailvalue.typedata.equals("")) {
				continue;
			}

			// сбрасываем флаг повтора
			notAddFlag = false;

			// сравнивание e-mail с имеющимися e-mail
			for(TypeStruct currentValue : emails) {
				// E-mails match exactly and case-sensitively.
				if(emailvalue.typedata.equals(currentValue.typedata)) {
					notAddFlag = true;
					break;
				}
			}

			// если не найден аналогичный e-mail в текущем массиве, то добавляем его в массив.
			if(!notAddFlag) {
				if(emails.size() < 16) {
					emails.add(emailvalue);
				}
			}

			// если был достигнут лимит на e-mail, то выходим из цикла
			if(emails.size() >= 16) {
				break;
			}
		}

		// добавляем сайта
		// перенос/добавление сайтов на основе строк
		for(TypeStruct addedsiteValue : add.websites) {
			// если строка сайта пустая, то игнорируем её
			if (addedsiteValue.typedata.equals("")) {
				continue;
			}

			// по умолчанию считаем, что нет повторов сайтов
			notAddFlag = false;

			// перебор элементов в табле сайтов, находим точное вхождение
			for (TypeStruct websiteText : websites) {
				// Sites match exactly, with no case or format normalization.
				if (addedsiteValue.typedata.equals(websiteText.typedata)) {
					notAddFlag = true;
					break;
				}
			}

			// если не найден аналогичный сайт в текущем массиве, то добавляем его в массив.
			if (!notAddFlag) {
				if (websites.size() < 16) {
					websites.add(addedsiteValue);
				}
			}

			// если был достигнут лимит на сайты, то выходим из цикла
			if (websites.size() >= 16) {
				break;
			}
		}

		// добавляем адреса
		for(TypeStruct addedpostaddrValue : add.postaddrs) {
			PostalAddress pa = new PostalAddress(addedpostaddrValue);
			// An address that PostalAddress reports as empty is skipped. Duplicates are judged on
			// the raw typedata string, not on parsed parts.
			if (pa.isPostalAddressEmpty()) {
				continue;
			}

			// по умолчанию считаем, что нет повторов почтовых адресов
			notAddFlag = false;

			// перебор элементов в табле почтовых адресов, находим совпадение без учёта регистра
			for (TypeStruct postAddress : postaddrs) {
				// Locale.ROOT keeps lowercasing independent of the device locale, so the
				// case-insensitive match behaves the same everywhere.
				if (addedpostaddrValue.typedata.toLowerCase(Locale.ROOT).equals(postAddress.typedata.toLowerCase(Locale.ROOT))) {
					notAddFlag = true;
					break;
				}
			}

			// если не найден аналогичный адрес в текущем массиве, то добавляем его в массив.
			if (!notAddFlag) {
				if (postaddrs.size() < 16) {
					postaddrs.add(addedpostaddrValue);
				}
			}

			if (postaddrs.size() >= 16) {
				break;
			}
		}

		// добавляем комментарий
		comments = (comments == null) ? "" : comments;
		// Like city, this replaces a null comment in the source group with an empty string.
		add.comments = (add.comments == null) ? "" : add.comments;
		comments += " " + add.comments;
		comments = comments.trim();		// исключаем возможной пробела в начале строки и конце строки
		// если длина комментария больше 1000 символов, то берём из него только первые 1000
		if(comments.length() > 1000) {
			// Keeps the first 1000 characters of the merged text.
			comments = comments.substring(0, 1000);
		}

		// перенос/добавление пользовательских полей
		for(TypeStruct customField : add.customFields) {
			// если строка пользовательского поля пустая, то игнорируем её
			if (customField.typedata.equals("")) {
				continue;
			}

			// по умолчанию считаем, что нет повторов полей, которые мы тут добавляем
			notAddFlag = false;
			for (TypeStruct customFieldAdded : customFields) {
				// Custom fields match on exact typedata.
				if (customField.typedata.equals(customFieldAdded.typedata)) {
					notAddFlag = true;
					break;
				}
			}

			// если не найден аналогичный компонент в текущем массиве, то добавляем его в массив.
			if (!notAddFlag) {
				if (customFields.size() < 16) {
					customFields.add(customField);
				}
			}

			// если был достигнут лимит на пользовательские поля, то выходим из цикла
			if (customFields.size() >= 16) {
				break;
			}
		}
	}

	/**
	 * equals and hashCode use the same field set, which excludes var1, ts, tsArr, str and str1.
	 * Change both together.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Because classes must match exactly, a subclass instance is never equal to a Group.
		if (o == null || getClass() != o.getClass()) return false;
		Group group = (Group) o;
		// The String fields are dereferenced directly, so none may be null when this runs.
		return id == group.id && dateCreate == group.dateCreate && dateEdit == group.dateEdit &&
				arch == group.arch && favorite == group.favorite &&
				sortNum == group.sortNum && phoneDefault == group.phoneDefault &&
				emailDefault == group.emailDefault &&
				parentGrpUniqId.equals(group.parentGrpUniqId) &&
				uniqId.equals(group.uniqId) &&
				photoFileBig.equals(group.photoFileBig) &&
				photoFileLittle.equals(group.photoFileLittle) && photoMimeType.equals(group.photoMimeType) &&
				name.equals(group.name) &&
				events.equals(group.events) &&
				city.equals(group.city) && phones.equals(group.phones) && emails.equals(group.emails) &&
				websites.equals(group.websites) && postaddrs.equals(group.postaddrs) &&
				comments.equals(group.comments) && customFields.equals(group.customFields);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, parentGrpUniqId, uniqId, dateCreate, dateEdit,
				arch, favorite,
				photoFileBig, photoFileLittle, photoMimeType, name, events,
				city, phones, emails, websites, postaddrs, comments, customFields,
				sortNum, phoneDefault, emailDefault);
	}

	@Override
	public String toString() {
		// Dates print as dd.MM.yyyy only, so two groups edited on the same day show the same
		// dateEdit.
		return "Group{\n" +
				"     parentGrpUniqId='" + parentGrpUniqId + "'\n" +
				"     id=" + id + "\n" +
				"     uniqId='" + uniqId + '\'' + "\n" +
				"     dateCreate=" + DateTimeWork.millisecToDate(dateCreate, "dd.MM.yyyy") + "\n" +
				"     dateEdit=" + DateTimeWork.millisecToDate(dateEdit, "dd.MM.yyyy") + "\n" +
				"     arch=" + arch + "\n" +
				"     favorite=" + favorite + "\n" +
				"     name='" + name + '\'' + "\n" +
				"     city='" + city + '\'' + "\n" +
				"     photoFileBig='" + photoFileBig + '\'' + "\n" +
				"     photoFileLittle='" + photoFileLittle + '\'' + "\n" +
				"     photoMimeType='" + photoMimeType + '\'' + "\n" +
				"     events=" + events + "\n" +
				"     phones=" + phones + "\n" +
				"     emails=" + emails + "\n" +
				"     websites=" + websites + "\n" +
				"     postaddrs=" + postaddrs + "\n" +
				"     comments='" + comments + '\'' + "\n" +
				"     customFields=" + customFields + "\n" +
				"     phoneDefault=" + phoneDefault + "\n" +
				"     emailDefault=" + emailDefault + "\n" +
				"     sortNum=" + sortNum + '\n' +
				"     var1=" + var1 + '\n' +
				"     ts=" + ts + '\n' +
				"     tsArr=" + tsArr + '\n' +
				"     str='" + str + '\'' + '\n' +
				"     str1='" + str1 + '\'' + '\n' +
				"}";
	}

	@Override
	public ArrayList<TypeStruct> getPhones() {
		// The live list is returned, so callers that modify it change this group.
		return this.phones;
	}

	@Override
	public int getDefaultPhone() {
		return this.phoneDefault;
	}

	@Override
	public void setDefaultPhone(int i) {
		this.phoneDefault = i;
	}

	@Override
	public ArrayList<TypeStruct> getEmails() {
		return this.emails;
	}

	@Override
	public int getDefaultEmail() {
		return this.emailDefault;
	}

	@Override
	public void setDefaultEmail(int i) {
		this.emailDefault = i;
	}

	@Override
	public ArrayList<TypeStruct> getPostAddresses() {
		return this.postaddrs;
	}

	@Override
	public ArrayList<TypeStruct> getWebSites() {
		return this.websites;
	}

	@Override
	public ArrayList<TypeStruct> getCustomFields() {
		return this.customFields;
	}

	@Override
	public ArrayList<TypeStruct> getParentGrpUniqIds() {
		// Always null for Group; callers must handle that.
		return null;
	}

	@Override
	public ArrayList<TypeStruct> getSortNums() {
		// Always null for Group; callers must handle that.
		return null;
	}
}
