/*
 * Pins the scores used to pair the app's contacts with the phone's contacts and with each other,
 * with contacts built by the small factories c and pc. The first test registers a fake contacts
 * provider and asks PhoneContactsWork.findPhoneContactIdsFor for the phone ids of an app contact.
 * The second fills the shared Constants.cl list and asks SQLiteWork.findContactFor for the app
 * contact of a phone contact. The third compares Contact.isDuplicateOf grades directly, and the
 * numbers in its assertions are the weights that method is expected to return.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static ru.elrotia.secretar.secretaryguide.TestUtil.skipSplash;

import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.PhoneContact;

/** The matching rules the phone copy, the import and the duplicates rest on. */
@RunWith(RobolectricTestRunner.class)
public class MatchingRulesTest {

    /**
     * Builds an unsaved app contact with a fresh unique id; a null phone adds nothing, so the
     * contact has no phone to match on.
     */
    static Contact c(String first, String last, String phone) {
        Contact c = new Contact();
        c.uniqId = Contact.createUniqId();
        c.firstName = first;
        c.lastName = last;
        if (phone != null) c.phones.add(CallLogTest.ts(phone));
        return c;
    }

    /**
     * The pair findPhoneContactIdsFor is expected to return on a match: the raw contact id in both
     * slots, where a miss gives two empty strings.
     */
    static String[] ids(long raw) {
        return new String[]{String.valueOf(raw), String.valueOf(raw)};
    }

    @Test
    public void phoneContactIsFoundByNameAndPhoneOrWithoutNameByWeight() {
        skipSplash();
        // Kept in a local so the rows added below can be seen by the lookups that follow them in
        // this test.
        FakeContactsProvider phone = FakeContactsProvider.register();
        PhoneContactsWork pcw = new PhoneContactsWork(Robolectric.buildActivity(Activity.class).setup().get());
        String[] none = {"", ""};
        Contact ivan = c("Ivan", "Petrov", "89161234567");
        // Same first and last name but another number: no match is expected, so a name alone does
        // not pair a contact that has a phone.
        phone.addContact(null, "Ivan", "Petrov", 1000, FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+79990000000"));
        assertArrayEquals(none, pcw.findPhoneContactIdsFor(ivan));      // same name, other phone
        // Name and number both match, but the row carries an account name and is expected to be
        // skipped.
        phone.addContact("work@x", "Ivan", "Petrov", 1000, FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+79161234567"));
        assertArrayEquals(none, pcw.findPhoneContactIdsFor(ivan));      // an account's contact, no export account
        // Differs from the app's 89161234567 only in formatting and in +7 for the leading 8, and
        // is expected to match once both are cleaned.
        long own = phone.addContact(null, "Ivan", "Petrov", 1000, FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+7 916 123-45-67"));
        assertArrayEquals(ids(own), pcw.findPhoneContactIdsFor(ivan));

        // Empty names send this contact through the nameless branch, where a candidate must
        // outweigh the organization alone.
        Contact acme = c("", "", "+70000000001");
        acme.organization = "Acme";
        phone.addContact(null, null, null, 1000, FakeContactsProvider.row(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "acme"));
        assertArrayEquals(none, pcw.findPhoneContactIdsFor(acme));      // company alone weighs 5 of two fields: dropped
        // A nameless row whose number equals the app's once 8 is read as +7, expected to pass the
        // weight threshold.
        long byPhone = phone.addContact(null, null, null, 1000, FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "80000000001"));
        assertArrayEquals(ids(byPhone), pcw.findPhoneContactIdsFor(acme));
    }

    /**
     * Builds a phone-side contact; blank strings mean absent fields, and a null phone adds none.
     */
    static PhoneContact pc(String name, String org, String dep, String pos, String phone) {
        PhoneContact p = new PhoneContact();
        p.displayName = name;
        p.organization = org;
        p.department = dep;
        p.position = pos;
        if (phone != null) p.phones.add(CallLogTest.ts(phone));
        return p;
    }

    @Test
    public void appContactForAPhoneContactNeedsFortyWithANameAndMoreThanFiveWithout() {
        // Only a has a phone and only b has a position, so each assertion below can tell which
        // fields made the score.
        Contact a = c("Ivan", "Petrov", "+79161234567"), b = c("Anna", "Other", null);
        a.organization = b.organization = "Acme";
        a.department = b.department = "Sales";
        b.position = "Head";
        // Nothing is written to the database in this test, so findContactFor is expected to search
        // this shared list.
        Constants.cl = new ArrayList<>(Arrays.asList(a, b));
        SQLiteWork db = new SQLiteWork(RuntimeEnvironment.getApplication());
        // The display name gives the words in last-first order and is expected to match a by name
        // alone.
        assertEquals(a.uniqId, db.findContactFor(pc("Petrov Ivan", "", "", "", null)).uniqId);
        // A name matching nobody, with a phone equal to a's after cleaning, still finds a.
        assertEquals(a.uniqId, db.findContactFor(pc("Someone", "", "", "", "8 916 123-45-67")).uniqId);
        assertNull(db.findContactFor(pc("Someone", "Acme", "Sales", "Head", null)));   // 30 < 40
        assertNull(db.findContactFor(pc("", "Acme", "", "", null)));                   // 5
        // 5 for the organization, case ignored, plus 10 for the department gives 15 to both a and
        // b; the tie goes to b, the later list entry.
        assertEquals(b.uniqId, db.findContactFor(pc("", "acme", "Sales", "", null)).uniqId); // 15 each: the later one
        // a's phone lifts it from 15 to 55, so a matching phone weighs 40 here.
        assertEquals(a.uniqId, db.findContactFor(pc("", "Acme", "Sales", "", "89161234567")).uniqId); // 55 beats 15
    }

    /** Grades against the thresholds: 50 lists a group by hand (Activity_Duplicates), 70 folds it automatically. */
    @Test
    public void duplicateGradesOfEachRule() {
        String p = "+79161234567";
        assertEquals(60, c("Ivan", "Petrov", p).isDuplicateOf(c("ivan", "petrov", "8 916 123-45-67")));  // name ignoring case
        assertEquals(60, c("Ivan", "Фёдоров", p).isDuplicateOf(c("Ivan", "Федоров", p)));                // letters folded
        assertEquals(50, c("", "Petrov", p).isDuplicateOf(c("Ivan", "Petrov", p)));                      // one name in the other
        // 30 is under both the 50 and 70 thresholds, so such a pair is neither listed nor folded.
        assertEquals(30, c("Ivan", "Petrov", p).isDuplicateOf(c("Anna", "Other", p)));                   // other names, same phone
        assertEquals(50, c("", "", p).isDuplicateOf(c("", "", p)));                                      // no names, same phone
        Contact e1 = c("Ivan", "Petrov", null), e2 = c("Ivan", "Petrov", null);
        e1.emails.add(CallLogTest.ts("a@x"));
        e2.emails.add(CallLogTest.ts("b@x"));
        // Without phones, differing e-mails are not expected to lower the named score of 60.
        assertEquals(60, e1.isDuplicateOf(e2));                                                         // no phones, other e-mails
        Contact j1 = c("Ivan", "Petrov", p), j2 = c("Ivan", "Petrov", "+79990000000");
        j1.position = j2.position = "Head";
        assertEquals(60, j1.isDuplicateOf(j2));                                                         // job data: no penalty for other phones
    }
}
