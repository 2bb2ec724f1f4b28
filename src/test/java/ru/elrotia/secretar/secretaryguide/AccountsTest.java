/*
 * Robolectric tests of exporting the app's catalog to the phone's contacts, checked through the
 * rows of a FakeContactsProvider. Before each test, setUp grants the contacts permissions and puts
 * two contacts on the phone: Ivan Petrov with no account and the number 89161234567, and Olga Work
 * in the account work@x. Each test then adds catalog contacts through SQLiteWork, starts the
 * export from the catalog's menu and waits for its result dialog. After that it queries
 * raw_contacts and v_data to see which phone contacts were updated, which were added and in which
 * account.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Accounts;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Settings;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;

/** Export to the phone and the export account (Activity_Settings -> Activity_Accounts). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * Phone contacts seeded in setUp and queried by every assertion.
     */
    FakeContactsProvider phone;

    @Before
    public void setUp() {
        skipSplash();
        phone = FakeContactsProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PhoneContactsTest.CONTACTS);
        phone.addContact(null, "Ivan", "Petrov", 1000, FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "89161234567"));
        phone.addContact("work@x", "Olga", "Work", 1000);
    }

    /**
     * Builds a catalog contact with a fresh uniqId, parent group "-1" and sort number "-1", and
     * inserts it into the app database. A null number leaves it without phones.
     */
    static Contact contact(String first, String last, String number) {
        Contact c = new Contact();
        c.uniqId = Contact.createUniqId();
        c.firstName = first;
        c.lastName = last;
        if (number != null) c.phones.add(CallLogTest.ts(number));
        c.parentGrpUniqIds.add(CallLogTest.ts("-1"));
        c.sortNums.add(CallLogTest.ts("-1"));
        new ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork(RuntimeEnvironment.getApplication()).insertNewContactWithGlobal(c);
        return c;
    }

    /**
     * Waits for the result text formatted with total, total and 0, so total must equal the number
     * of catalog contacts exported.
     */
    static void exportAll(Activity_Catalog a, int total) {
        PhoneContactsTest.menu(a, "menu_copycontacts_to_tel", R.string.alc_btnexport_txt);
        waitFor(() -> shows(a, a.getString(R.string.dialog_export_result_content, total, total, 0)));
    }

    @Test
    public void exportAllUpdatesTheFoundPhoneContactAndAddsTheOther() {
        Contact ivan = contact("Ivan", "Petrov", "+7 916 123-45-67");
        contact("Anna", "New", "+79990000000");
        // Two catalog contacts are exported, so the result dialog is expected with 2.
        exportAll(start(Activity_Catalog.class), 2);
        assertEquals(Arrays.asList("Ivan Petrov", "Olga Work", "Anna New"), phone.list("SELECT display_name FROM raw_contacts ORDER BY _id"));
        // found by name and number (8... = +7...): its phones are rewritten from the catalog's
        assertEquals(Arrays.asList("+79161234567"), phone.list("SELECT data1 FROM v_data WHERE display_name='Ivan Petrov' AND mimetype=?", Phone.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("+79990000000"), phone.list("SELECT data1 FROM v_data WHERE display_name='Anna New' AND mimetype=?", Phone.CONTENT_ITEM_TYPE));
        // No export account was chosen in this test, so the added contact has a null account_name.
        assertEquals(Arrays.asList((String) null), phone.list("SELECT account_name FROM raw_contacts WHERE display_name='Anna New'"));
    }

    @Test
    public void chosenExportAccountIsSavedAndUsed() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("work@x", "com.test"));
        // The export account is picked in Activity_Settings, which starts Activity_Accounts with
        // account_type "export".
        Activity_Settings s = start(Activity_Settings.class);
        click(byTag(s, "account_export"));
        Intent i = nextStarted(s);
        assertEquals("export", i.getStringExtra("account_type"));
        Activity_Accounts acc = start(Activity_Accounts.class, i);
        waitFor(() -> shows(acc, "work@x") && shows(acc, "1"));   // one phone contact in that account
        click(allByTag(root(acc), "btn_select").get(1));           // [no account, work@x]
        // The choice is stored under accounts_export as the account name and type joined by "^".
        assertEquals("work@x^com.test", new PreferenceWork().getStringParamValue("accounts_export", "^"));

        contact("Ivan", "Petrov", "89161234567");
        // Only Ivan is in the catalog here, so the result is expected with 1.
        exportAll(start(Activity_Catalog.class), 1);
        // the no-account Ivan is not the one of the chosen account: a new one goes there
        assertEquals(Arrays.asList("work@x"), phone.list("SELECT account_name FROM raw_contacts WHERE _id=3"));
        assertTrue(phone.list("SELECT display_name FROM raw_contacts WHERE _id=3").contains("Ivan Petrov"));
    }
}
