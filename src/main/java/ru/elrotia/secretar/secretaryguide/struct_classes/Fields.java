/*
 * Describes each kind of contact field and its group counterpart, and turns a contact or group
 * into per-value records that a picker can select and that drive pruning. The two list builders
 * produce FieldData rows with default selection and localized descriptions.
 * createFieldsDataHashMap then maps the SHA-256 hash of each displayed value to a FieldDataHash,
 * and removeUnnecessaryDataFields walks that map, deleting from a clone every value whose entry is
 * unselected. Both of those methods build the hashed string the same way, so they must change
 * together or removals stop matching. removeUnnecessaryFields instead copies whole fields into a
 * fresh object.
 */
package ru.elrotia.secretar.secretaryguide.struct_classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.elrotia.secretar.secretaryguide.MyApp;
import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Helper;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

/**
 * Types of the fields of contacts and groups.
 */
public enum Fields
{
	/**
	 * Constants ending in _grp are the group versions. Contacts use organization, department and
	 * position, while groups use city_grp in that place. No method here builds, copies or prunes
	 * anything for NONE; getDescription returns the literal text NONE for it.
	 */
	photo
	,photo_grp
	,name
	,name_grp
	,events
	,events_grp
	,organization
	,department
	,position
	,city_grp
	,phonenums
	,phonenums_grp
	,emails
	,emails_grp
	,websites
	,websites_grp
	,postals
	,postals_grp
	,comments
	,comments_grp
	,customs
	,customs_grp
	,NONE

	;

	/**
	 * Builds the rows for a picker that can show contact fields, group fields or both, in one
	 * fixed order where a group row sits right after its contact counterpart. Photo rows start
	 * unselected and every other row starts selected. With withContacts only there are 12 rows
	 * (photo through customs). With withGroups only there are 9: photo_grp, events_grp, city_grp
	 * and the six phone, email, website, postal, comment and custom group rows. Both flags give 21
	 * rows, and neither gives an empty list.
	 */
	public static List<FieldData> getFieldsDataList(boolean withGroups, boolean withContacts)
	{
		List<FieldData> list = new ArrayList<FieldData>();

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = photo;
			f.description = Fields.getDescription(f.type);
			// Photos are off by default, unlike every row added after this one.
			f.isSelected = false;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = Fields.photo_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = false;
			list.add(f);
		}
		
		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = Fields.name;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = Fields.events;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = Fields.events_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = Fields.organization;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = Fields.department;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = Fields.position;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = Fields.city_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = phonenums;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = phonenums_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = emails;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = emails_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = websites;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = websites_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = postals;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = postals_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}
		
		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = comments;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = comments_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withContacts)
		{
			FieldData f = new FieldData();
			f.type = customs;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(withGroups)
		{
			FieldData f = new FieldData();
			f.type = customs_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		return list;
	}
	/**
	 * Builds the rows for one object, a contact when isContact is true and a group otherwise,
	 * trimmed to what the given action uses. Photos appear only for VCF, and events and custom
	 * fields only for TEXT. Name, phones, emails, websites, postals and comments appear for every
	 * action. A contact with TEXT yields 11 rows: name, events, organization, department, position
	 * and the six list or text fields. A group with VCF yields 8: photo_grp, name_grp, city_grp
	 * and the five shared phone, email, website, postal and comment rows. Any other action value
	 * gets neither photos, events nor customs.
	 */
	public static List<FieldData> getFieldsDataListForActionType(boolean isContact, PickerFieldsActions pfactionstype_)
	{
		List<FieldData> list = new ArrayList<FieldData>();

		if(pfactionstype_==PickerFieldsActions.VCF)
		{
			if(isContact)
			{
				FieldData f = new FieldData();
				f.type = photo;
				f.description = Fields.getDescription(f.type);
				// As in getFieldsDataList, the photo row starts unselected.
				f.isSelected = false;
				list.add(f);
			}
			else
			{
				FieldData f = new FieldData();
				f.type = Fields.photo_grp;
				f.description = Fields.getDescription(f.type);
				f.isSelected = false;
				list.add(f);
			}
		}

		// Unlike getFieldsDataList, this builder offers name_grp for groups, so a group list can
		// keep its name.
		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.name;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}
		else
		{
			FieldData f = new FieldData();
			f.type = Fields.name_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		// Events follow the name only in TEXT output.
		if(pfactionstype_==PickerFieldsActions.TEXT)
		{
			if(isContact)
			{
				FieldData f = new FieldData();
				f.type = Fields.events;
				f.description = Fields.getDescription(f.type);
				f.isSelected = true;
				list.add(f);
			}

			else
			{
				FieldData f = new FieldData();
				f.type = Fields.events_grp;
				f.description = Fields.getDescription(f.type);
				f.isSelected = true;
				list.add(f);
			}
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.organization;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.department;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.position;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		// city_grp is group-only and takes the slot where contacts have organization, department
		// and position.
		if(!isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.city_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = phonenums;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}
		else
		{
			FieldData f = new FieldData();
			f.type = Fields.phonenums_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.emails;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}
		else
		{
			FieldData f = new FieldData();
			f.type = Fields.emails_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.websites;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}
		else
		{
			FieldData f = new FieldData();
			f.type = Fields.websites_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.postals;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}
		else
		{
			FieldData f = new FieldData();
			f.type = Fields.postals_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		if(isContact)
		{
			FieldData f = new FieldData();
			f.type = Fields.comments;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}
		else
		{
			FieldData f = new FieldData();
			f.type = Fields.comments_grp;
			f.description = Fields.getDescription(f.type);
			f.isSelected = true;
			list.add(f);
		}

		// Custom fields close the list and, like events, appear only for TEXT.
		if(pfactionstype_==PickerFieldsActions.TEXT)
		{
			if(isContact)
			{
				FieldData f = new FieldData();
				f.type = Fields.customs;
				f.description = Fields.getDescription(f.type);
				f.isSelected = true;
				list.add(f);
			}
			else
			{
				FieldData f = new FieldData();
				f.type = Fields.customs_grp;
				f.description = Fields.getDescription(f.type);
				f.isSelected = true;
				list.add(f);
			}
		}

		return list;
	}
	/**
	 * Maps a field type to its localized label from the app's string resources through
	 * MyApp.getContext(), so that context must be available when this runs. Every constant except
	 * NONE has its own resource. NONE yields the literal NONE, and the default branch yields an
	 * empty string. A null argument makes the enum switch throw NullPointerException.
	 */
	public static String getDescription(Fields ft)
	{
		String res="";
		switch(ft)
		{
			case photo:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_photo);
				break;
			case photo_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_photo_grp);
				break;
			case name:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_name);
				break;
			case name_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_name_grp);
				break;
			case events:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_events);
				break;
			case events_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_events_grp);
				break;
			case organization:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_organization);
				break;
			case department:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_department);
				break;
			case position:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_position);
				break;
			case city_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_city_grp);
				break;
			case phonenums:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_phonenums);
				break;
			case phonenums_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_phonenums_grp);
				break;
			case emails:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_emails);
				break;
			case emails_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_emails_grp);
				break;
			case websites:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_websites);
				break;
			case websites_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_websites_grp);
				break;
			case postals:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_postals);
				break;
			case postals_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_postals_grp);
				break;
			case comments:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_comments);
				break;
			case comments_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_comments_grp);
				break;
			case customs:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_customs);
				break;
			case customs_grp:
				res=MyApp.getContext().getResources().getString(R.string.fd_desc_customs_grp);
				break;
			case NONE:
				res="NONE";
				break;
			default:
				res="";
		}
		return res;
	}

	/**
	 * Returns the isSelected flag of the first row whose type equals ftypearg; later rows of the
	 * same type are ignored. A type absent from the list, or an empty list, gives false.
	 */
	public static boolean isTypeSelected(List<FieldData> fdataList, Fields ftypearg)
	{
		boolean res=false;
		for(FieldData fd:fdataList)
		{
			if(fd.type == ftypearg)
			{
				res=fd.isSelected;
				break;
			}
		}
		return res;
	}
	/**
	 *  Remove unnecessary fields from contact
	 */
	public static MainContact removeUnnecessaryFields(boolean is_contact, MainContact mc_, List<FieldData> fdataList)
	{
		// Builds a fresh Contact or Group that keeps the unique id and the parent-group ids, plus
		// the matching field of mc_ for each row in fdataList. Only presence in the list matters,
		// not isSelected, so the caller's list alone decides what survives. Fields not listed keep
		// whatever the new object was constructed with. Values are assigned by reference, so lists
		// such as phones or events are shared with mc_ and not duplicated. mc_ must be a Contact
		// when is_contact is true and a Group otherwise, or the cast throws ClassCastException.
		MainContact res=null;

		if(is_contact)
		{
			Contact c = new Contact();
			res=c;
			Contact oldc = (Contact)mc_;


			c.uniqId = oldc.uniqId;
			c.parentGrpUniqIds = oldc.parentGrpUniqIds;
			// Rows for group types match no case in this switch and are skipped, just as contact
			// types are skipped in the group loop below.
			for(FieldData fd:fdataList)
			{
				switch(fd.type)
				{
					case photo:
						// The photo is three values kept together, the MIME type and both photo
						// file fields, so they are copied as a unit.
						c.photoMimeType = oldc.photoMimeType;
						c.photoFileBig = oldc.photoFileBig;
						c.photoFileLittle = oldc.photoFileLittle;
						break;
					case name:
						c.firstName = oldc.firstName;
						c.lastName = oldc.lastName;
						break;
					case events:
						c.events = oldc.events;
						break;
					case organization:
						c.organization = oldc.organization;
						break;
					case department:
						c.department = oldc.department;
						break;
					case position:
						c.position = oldc.position;
						break;
					case phonenums:
						// phoneDefault is copied together with phones, and emailDefault with
						// emails, so each default stays with the list it belongs to.
						c.phones = oldc.phones;
						c.phoneDefault = oldc.phoneDefault;
						break;
					case emails:
						c.emails = oldc.emails;
						c.emailDefault = oldc.emailDefault;
						break;
					case websites:
						c.websites = oldc.websites;
						break;
					case postals:
						c.postaddrs = oldc.postaddrs;
						break;
					case comments:
						c.comments = oldc.comments;
						break;
					case customs:
						c.customFields = oldc.customFields;
						break;
				}
			}
		}
		else
		{
			Group g = new Group();
			res=g;
			Group oldg = (Group)mc_;

			g.uniqId = oldg.uniqId;
			// Groups carry a single parent id, while contacts carry a collection of parent group
			// ids.
			g.parentGrpUniqId = oldg.parentGrpUniqId;
			for(FieldData fd:fdataList)
			{
				switch(fd.type)
				{
					case photo_grp:
						g.photoMimeType = oldg.photoMimeType;
						g.photoFileBig = oldg.photoFileBig;
						g.photoFileLittle = oldg.photoFileLittle;
						break;
					case name_grp:
						g.name = oldg.name;
						break;
					case events_grp:
						g.events = oldg.events;
						break;
					case city_grp:
						g.city = oldg.city;
						break;
					case phonenums_grp:
						g.phones = oldg.phones;
						g.phoneDefault = oldg.phoneDefault;
						break;
					case emails_grp:
						g.emails = oldg.emails;
						g.emailDefault = oldg.emailDefault;
						break;
					case websites_grp:
						g.websites = oldg.websites;
						break;
					case postals_grp:
						g.postaddrs = oldg.postaddrs;
						break;
					case comments_grp:
						g.comments = oldg.comments;
						break;
					case customs_grp:
						g.customFields = oldg.customFields;
						break;
				}
			}
		}
		return res;
	}

	/**
	 *  Remove unnecessary fields values from a copy of contact or group
	 */
	public static MainContact removeUnnecessaryDataFields(boolean is_contact, MainContact mc_, Map<String, FieldDataHash> fieldDataHashedMap_)
	{
		// Returns a clone of mc_ from which every value whose map entry is unselected has been
		// taken out; the changes are made on oldc.getClone(), not on mc_ directly. Scalar fields
		// such as name, organization or comments are set to an empty string. List fields lose the
		// one element whose recomputed hash equals the entry's dataHash. Any exception, for
		// example a cast mismatch or an event date that is not a number, is logged and the method
		// returns null.
		MainContact res=null;

		try
		{
			// Typed values with empty data are hashed with this localized placeholder, exactly as
			// createFieldsDataHashMap does, so both sides produce the same string.
			String nullstr = MyApp.getContext().getResources().getString(R.string.not_set);

			if(is_contact)
			{
				Contact oldc = (Contact)mc_;
				Contact c = oldc.getClone();

				res=c;

				// Map order does not matter here, since each entry finds its element by hash and
				// not by position.
				for(Map.Entry<String, FieldDataHash> entry : fieldDataHashedMap_.entrySet())
				{
					FieldDataHash fdh = entry.getValue();

					if(fdh.isSelected) continue;	// Выбранные значения оставляем

					switch(fdh.type)
					{
						case photo:
							c.photoMimeType = "";
							c.photoFileBig = "";
							c.photoFileLittle = "";
							break;
						case name:
							c.firstName = "";
							c.lastName = "";
							break;
						case events:
						{
							// -1 means no element matched; then nothing is removed, for instance
							// when the contact changed after the map was built.
							int index_f=-1;
							for(int i=0;i<c.events.size();i++)
							{
								TypeStruct s = c.events.get(i);
								// Rebuilds the string hashed in createFieldsDataHashMap: the date
								// alone when the event has no type, otherwise the type, the
								// __<sep>__ marker and the date. typedata must parse as a long of
								// milliseconds, or NumberFormatException ends the whole method
								// with null.
								String tmp = s.type.equals("")? DateTimeWork.millisecToDate(Long.parseLong(s.typedata), "dd.MM.yyyy") : s.type+"__<sep>__"+DateTimeWork.millisecToDate(Long.parseLong(s.typedata), "dd.MM.yyyy");
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							// Only the first match is removed. Two identical events share one map
							// key, so unselecting that key drops just one of them.
							if(index_f != -1) c.events.remove(index_f);
							break;
						}
						case organization:
							c.organization = "";
							break;
						case department:
							c.department = "";
							break;
						case position:
							c.position = "";
							break;
						case phonenums:
						{
							int index_f=-1;
							for(int i=0;i<c.phones.size();i++)
							{
								TypeStruct s = c.phones.get(i);
								// With type mobile and typedata 123 the string is
								// mobile__<sep>__123. With an empty type it is just 123. With type
								// mobile and empty typedata the placeholder replaces the number.
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1)
							{
								c.phones.remove(index_f);
								// The default is reset only when a phone was actually removed; a
								// failed match leaves phoneDefault as it was.
								c.phoneDefault = 0;
							}
							break;
						}
						case emails:
						{
							int index_f=-1;
							for(int i=0;i<c.emails.size();i++)
							{
								TypeStruct s = c.emails.get(i);
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1)
							{
								c.emails.remove(index_f);
								// Same rule as for phones: emailDefault goes back to 0 only after
								// an email is removed.
								c.emailDefault = 0;
							}
							break;
						}
						case websites:
						{
							int index_f=-1;
							for(int i=0;i<c.websites.size();i++)
							{
								TypeStruct s = c.websites.get(i);
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1) c.websites.remove(index_f);
							break;
						}
						case postals:
						{
							int index_f=-1;
							for(int i=0;i<c.postaddrs.size();i++)
							{
								TypeStruct s = c.postaddrs.get(i);
								PostalAddress pa = new PostalAddress(s);
								// Postal addresses are hashed through PostalAddress: the
								// comma-joined address, or the placeholder when a type is present
								// and the address is empty.
								String tmp = pa.type.equals("")? pa.getPostAddressString(", ") : pa.type+"__<sep>__"+(pa.isPostalAddressEmpty() ? nullstr : pa.getPostAddressString(", "));
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1) c.postaddrs.remove(index_f);
							break;
						}
						case comments:
							// Comments are one string, so unselecting them clears the whole text,
							// unlike list fields where one element goes.
							c.comments = "";
							break;
						// Custom fields use the same type-and-data string as phones, emails and
						// websites.
						case customs:
						{
							int index_f=-1;
							for(int i=0;i<c.customFields.size();i++)
							{
								TypeStruct s = c.customFields.get(i);
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1) c.customFields.remove(index_f);
							break;
						}
					}
				}
			}
			else // it's group
			{
				Group oldg = (Group)mc_;
				// Same procedure as the contact branch on the group's field set: name_grp is the
				// single name string and city_grp stands in for the organization fields.
				Group g = oldg.getClone();
				res=g;

				for(Map.Entry<String, FieldDataHash> entry : fieldDataHashedMap_.entrySet())
				{
					FieldDataHash fdh = entry.getValue();

					if(fdh.isSelected) continue;	// Выбранные значения оставляем

					switch(fdh.type)
					{
						case photo_grp:
							g.photoMimeType = "";
							g.photoFileBig = "";
							g.photoFileLittle = "";
							break;
						case name_grp:
							g.name = "";
							break;
						case events_grp:
						{
							int index_f=-1;
							for(int i=0;i<g.events.size();i++)
							{
								TypeStruct s = g.events.get(i);
								// The event string must match the one built for events_grp in
								// createFieldsDataHashMap.
								String tmp = s.type.equals("")? DateTimeWork.millisecToDate(Long.parseLong(s.typedata), "dd.MM.yyyy") : s.type+"__<sep>__"+DateTimeWork.millisecToDate(Long.parseLong(s.typedata), "dd.MM.yyyy");
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1) g.events.remove(index_f);
							break;
						}
						case city_grp:
							g.city = "";
							break;
						case phonenums_grp:
						{
							int index_f= -1;
							for(int i=0;i<g.phones.size();i++)
							{
								TypeStruct s = g.phones.get(i);
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1)
							{
								g.phones.remove(index_f);
								// As for contacts, the group's phone default is reset only after a
								// successful removal.
								g.phoneDefault = 0;
							}
							break;
						}
						case emails_grp:
						{
							int index_f= -1;
							for(int i=0;i<g.emails.size();i++)
							{
								TypeStruct s = g.emails.get(i);
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1)
							{
								g.emails.remove(index_f);
								g.emailDefault = 0;
							}
							break;
						}
						case websites_grp:
						{
							int index_f= -1;
							for(int i=0;i<g.websites.size();i++)
							{
								TypeStruct s = g.websites.get(i);
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1) g.websites.remove(index_f);
							break;
						}
						case postals_grp:
						{
							int index_f= -1;
							for(int i=0;i<g.postaddrs.size();i++)
							{
								TypeStruct s = g.postaddrs.get(i);
								PostalAddress pa = new PostalAddress(s);
								// Group postal addresses are rebuilt through PostalAddress exactly
								// like contact addresses.
								String tmp = pa.type.equals("")? pa.getPostAddressString(", ") : pa.type+"__<sep>__"+(pa.isPostalAddressEmpty() ? nullstr : pa.getPostAddressString(", "));
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							if(index_f != -1) g.postaddrs.remove(index_f);
							break;
						}
						case comments_grp:
							// Clearing group comments empties the whole text.
							g.comments = "";
							break;
						case customs_grp:
						{
							int index_f= -1;
							for(int i=0;i<g.customFields.size();i++)
							{
								TypeStruct s = g.customFields.get(i);
								String tmp = s.type.equals("")? s.typedata : s.type+"__<sep>__"+(s.typedata.equals("") ? nullstr : s.typedata);
								String hash = Helper.getHashFrom(tmp, HashAlgorithms.SHA256);
								if(hash.equals(fdh.dataHash))
								{
									index_f = i;
									break;
								}
							}
							// Only the first matching custom field is removed, so duplicates
							// beyond it stay.
							if(index_f != -1) g.customFields.remove(index_f);
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// null, and not a partly pruned clone, is what signals failure to the caller.
			DLog.l(LogTypes.ERR, "Fields", "removeUnnecessaryDataFields", "1", e.getMessage(), e);
			res=null;
		}

		return res;
	}

	/**
	 * Создает map значений выбранных полей контакта или группы; ключ - хэш значения.
	 */
	public static Map<String, FieldDataHash> createFieldsDataHashMap(boolean is_contact, MainContact mc_, List<FieldData> fdataList)
	{
		// Collects, for each row in fdataList, the values of mc_ under that field type as
		// FieldDataHash records keyed by the SHA-256 hash of a display string. The counter nnn
		// sets sortIndex from row order and element order, because the HashMap itself keeps no
		// order. Rows are taken regardless of isSelected. If an exception occurs, it is logged and
		// the map built so far is returned, never null.
		Map<String, FieldDataHash> fieldDataHashedMap = new HashMap<String, FieldDataHash>();

		try
		{
			String nullstr = MyApp.getContext().getResources().getString(R.string.not_set);
			// nnn is incremented before the empty-hash check, so a value that is not stored still
			// uses up a number and sortIndex can have gaps.
			int nnn = 0;


			if(is_contact)
			{
				Contact oldc = (Contact)mc_;

				{
					for(FieldData fd:fdataList)
					{
						switch(fd.type)
						{
							case photo:
								// Empty scalar fields produce no entry, while every element of a
								// list field below is added, even with empty data.
								if(!oldc.photoFileBig.equals(""))
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = photo;
									// The photo entry stores and hashes photoFileBig as is,
									// without cutString, so its data is not shortened.
									fh.data = oldc.photoFileBig;
									fh.dataHash = Helper.getHashFrom(fh.data, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case name:
								// isFIOexist decides whether the name counts as set; getFIO
								// supplies the text that is hashed.
								if(oldc.isFIOexist())
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = name;
									String s = oldc.getFIO();
									fh.data = cutString(s, 100);	// хэш считается по полной строке
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case events:
								// Each event becomes its own entry in list order. A typedata that
								// is not a number throws here and stops all further entries.
								for(TypeStruct d:oldc.events)
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = events;
									// This string must stay identical to the one rebuilt in
									// removeUnnecessaryDataFields, or the lookup there finds
									// nothing to remove.
									String s = d.type.equals("") ? DateTimeWork.millisecToDate(Long.parseLong(d.typedata), "dd.MM.yyyy") : d.type+"__<sep>__"+DateTimeWork.millisecToDate(Long.parseLong(d.typedata), "dd.MM.yyyy");
									fh.data =  cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case organization:
								// Equal strings give equal hashes, so two identical values, or the
								// same text in two fields, share one key and the later put
								// replaces the earlier record. For example, organization Sales and
								// department Sales leave a single department entry, and
								// unselecting it clears only the department.
								if(!oldc.organization.equals(""))
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = organization;
									String s = oldc.organization;
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case department:
								if(!oldc.department.equals(""))
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = department;
									String s = oldc.department;
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case position:
								if(!oldc.position.equals(""))
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = position;
									String s = oldc.position;
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case phonenums:
								for(TypeStruct d:oldc.phones)
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = phonenums;
									// Typed phones with empty data use the placeholder, matching
									// the removal side.
									String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case emails:
								for(TypeStruct d:oldc.emails)
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = emails;
									String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case websites:
								for(TypeStruct d:oldc.websites)
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = websites;
									String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case postals:
								for(TypeStruct d:oldc.postaddrs)
								{
									// Each address is wrapped in PostalAddress to get its joined
									// text and its emptiness check.
									PostalAddress pa=new PostalAddress(d);

									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = postals;
									String s = pa.type.equals("") ? pa.getPostAddressString(", ") : pa.type+"__<sep>__"+(pa.isPostalAddressEmpty() ? nullstr : pa.getPostAddressString(", "));
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case comments:
								if(!oldc.comments.equals(""))
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = comments;
									String s = oldc.comments;
									fh.data =  cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
							case customs:
								for(TypeStruct d:oldc.customFields)
								{
									FieldDataHash fh = new FieldDataHash();
									fh.sortIndex = ++nnn;
									fh.type = customs;
									String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
									fh.data = cutString(s, 100);
									fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
									if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
								}
								break;
						}
					}
				}

			}
			else
			{
				// Same collection for a group; contact-only row types match no case and add
				// nothing.
				Group oldg = (Group)mc_;

				for(FieldData fd:fdataList)
				{
					switch(fd.type)
					{
						case photo_grp:
							if(!oldg.photoFileBig.equals(""))
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = photo_grp;
								fh.data = oldg.photoFileBig;
								fh.dataHash = Helper.getHashFrom(fh.data, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case name_grp:
							// An empty group name produces no entry, like the other scalar fields.
							if(!oldg.name.equals(""))
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = name_grp;
								String s = oldg.name;
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case events_grp:
							for(TypeStruct d:oldg.events)
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = events_grp;
								String s = d.type.equals("") ? DateTimeWork.millisecToDate(Long.parseLong(d.typedata), "dd.MM.yyyy") : d.type+"__<sep>__"+DateTimeWork.millisecToDate(Long.parseLong(d.typedata), "dd.MM.yyyy");
								fh.data =  cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case city_grp:
							if(!oldg.city.equals(""))
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = city_grp;
								String s = oldg.city;
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case phonenums_grp:
							// Every group phone is added, including ones with empty data.
							for(TypeStruct d:oldg.phones)
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = phonenums_grp;
								String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case emails_grp:
							for(TypeStruct d:oldg.emails)
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = emails_grp;
								String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case websites_grp:
							for(TypeStruct d:oldg.websites)
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = websites_grp;
								String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case postals_grp:
							// Group postal strings follow the same format as contact ones.
							for(TypeStruct d:oldg.postaddrs)
							{
								PostalAddress pa=new PostalAddress(d);

								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = postals_grp;
								String s = pa.type.equals("") ? pa.getPostAddressString(", ") : pa.type+"__<sep>__"+(pa.isPostalAddressEmpty() ? nullstr : pa.getPostAddressString(", "));
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case comments_grp:
							if(!oldg.comments.equals(""))
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = comments_grp;
								String s = oldg.comments;
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
						case customs_grp:
							for(TypeStruct d:oldg.customFields)
							{
								FieldDataHash fh = new FieldDataHash();
								fh.sortIndex = ++nnn;
								fh.type = customs_grp;
								String s = d.type.equals("") ? d.typedata : d.type+"__<sep>__"+(d.typedata.equals("") ? nullstr : d.typedata);
								fh.data = cutString(s, 100);
								fh.dataHash = Helper.getHashFrom(s, HashAlgorithms.SHA256);
								if(!fh.dataHash.equals("")) fieldDataHashedMap.put(fh.dataHash, fh);
							}
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			DLog.l(LogTypes.ERR, "Fields", "createFieldsDataHashMap", "1", e.getMessage(), e);
		}

		return fieldDataHashedMap;
	}

	/**
	 * Shortens display text: a string longer than barrier keeps its first barrier characters plus
	 * "...". With barrier 100, a 105-character string becomes 103 characters and a 100-character
	 * string is returned unchanged. A null arg throws NullPointerException.
	 */
	private static String cutString(String arg, int barrier)
	{
		String res="";

		if(arg.length()>barrier) res = arg.substring(0, barrier)+"...";
		else res = arg;

		return res;
	}

}
