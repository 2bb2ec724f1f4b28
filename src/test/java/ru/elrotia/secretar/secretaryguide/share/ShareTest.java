/*
 * Exercises sharing from the catalog, the contact and group views and the QR screen. Most paths go
 * through the field picker: the caller starts it for a result, the test unticks rows, continues
 * and hands the result back, and the app then starts a chooser whose inner ACTION_SEND is
 * inspected. Text shares are checked for labelled lines. File shares are checked by mapping the
 * FileProvider URI to its file and then parsing the vCard with ez-vcard, decoding the QR image
 * with ZXing or comparing photo bytes. A fake receiver for ACTION_SEND of any type is registered
 * before each test so share intents can resolve.
 */
package ru.elrotia.secretar.secretaryguide.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Picker_FieldsData;
import ru.elrotia.secretar.secretaryguide.activities.Activity_QR;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.VCardWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/** Sharing a contact or group as text, vCard, QR code, and sharing its photo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Authority that every shared file URI must carry.
     */
    static final String AUTH = "ru.elrotia.secretar.secretaryguide.provider";
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        skipSplash();
        addShareReceiver(app);
    }

    /** Another app that takes ACTION_SEND of any type, as a phone has. */
    public static void addShareReceiver(Application app) throws Exception {
        ComponentName cn = new ComponentName("com.example.share", "com.example.share.Receiver");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    static TypeStruct ts(String type, String data) {
        // Phones and emails are added with an empty type label.
        TypeStruct t = new TypeStruct();
        t.type = type;
        t.typedata = data;
        return t;
    }

    static Contact seedContact(boolean photo) {
        // Stores a contact with fixed names, organisation, dates, one phone and one email. With a
        // photo, a 40 by 40 red bitmap is saved as the c_ph and c_ph_l files and linked by name;
        // the photo test reads c_ph back byte for byte.
        Contact c = new Contact();
        c.uniqId = Contact.createUniqId();
        c.firstName = "Ivan";
        c.lastName = "Petrov";
        c.organization = "Acme";
        c.dateCreate = c.dateEdit = 1700000000000L;
        c.phones.add(ts("", "+79161234567"));
        c.emails.add(ts("", "ivan@example.com"));
        if (photo) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.RED);
            // Fails early if the photo files cannot be written, rather than later in the share.
            assertTrue(Graphics.savePhotoFiles(RuntimeEnvironment.getApplication(), b, "c_ph", "c_ph_l", "", ImageMimeTypes.PNG));
            c.photoFileBig = "c_ph";
            c.photoFileLittle = "c_ph_l";
            c.photoMimeType = "image/png";
        }
        new SQLiteWork(RuntimeEnvironment.getApplication()).insertNewContactWithGlobal(c);
        return c;
    }

    static Group seedGroup() {
        // The group is stored with one phone and one email, so the picker has rows to untick.
        Group g = new Group();
        g.uniqId = Contact.createUniqId();
        g.name = "Office";
        g.city = "Tver";
        g.dateCreate = g.dateEdit = 1700000000000L;
        g.phones.add(ts("", "+74951112233"));
        g.emails.add(ts("", "office@example.com"));
        new SQLiteWork(RuntimeEnvironment.getApplication()).insertNewGroupWithGlobal(g);
        return g;
    }

    /** The picker the caller launched for a result: unticks the rows showing these texts, continues, returns the result. */
    static void pickFields(Activity caller, String... untick) {
        // Takes the intent the caller started for a result, which must be the picker. Passing this
        // same intent back later lets Robolectric match the caller's request code.
        Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(Activity_Picker_FieldsData.class.getName(), i.getComponent().getClassName());
        Activity_Picker_FieldsData p = start(Activity_Picker_FieldsData.class, i);
        // Rows appear after start, so the test waits for them before clicking.
        waitFor(() -> !allByTag(root(p), "item").isEmpty());
        // Each text selects the first row containing it as a substring.
        for (String text : untick) click(rowWith(p, text));
        click(byTag(p, "continue"));
        assertTrue(p.isFinishing());
        // Robolectric does not deliver results by itself, so the picker's result code and data are
        // passed to the caller. The idle call then runs the work the caller starts in response.
        shadowOf(caller).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
    }

    static View rowWith(Activity a, String text) {
        for (View row : allByTag(root(a), "item")) if (contains(row, text)) return row;
        throw new AssertionError("no row " + text);
    }

    static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) if (contains(((ViewGroup) v).getChildAt(k), text)) return true;
        return false;
    }

    /** The inner ACTION_SEND of the chooser the activity started. */
    static Intent sent(Activity a) {
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda record the chooser it finds.
        waitFor(() -> {
            // Each poll drains all started intents and keeps the last chooser, skipping other
            // starts in between.
            for (Intent i = nextStarted(a); i != null; i = nextStarted(a))
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser[0] = i;
            return chooser[0] != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** The file behind a FileProvider uri the app sent. */
    File streamFile(Intent send, String expectedName) {
        // Checks the authority, the file name at the end of the path and the read-grant flag. The
        // path is then mapped to a real file: paths starting with /cache/ go to the cache
        // directory, and any other path to the images folder under files.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTH, uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + expectedName));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File f = new File(uri.getPath().startsWith("/cache/") ? app.getCacheDir() : new File(app.getFilesDir(), "images"), expectedName);
        assertTrue(f + " missing", f.isFile());
        return f;
    }

    static void popupItem(int id) {
        PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the latest popup's click listener directly with the item of this id. In the tests
        // below, id 1 leads to a vCard file and id 2 to the QR screen.
        shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(id));
        idle();
    }

    static String decodeQr(Bitmap b) throws Exception {
        int w = b.getWidth(), h = b.getHeight();
        // Copies the ARGB pixels row by row, then binarises and decodes them. The decode throws if
        // no code is found, which fails the test.
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void contactTextFromCatalogHoldsOnlyTheTickedFields() {
        Contact c = seedContact(false);
        Activity_Catalog a = start(Activity_Catalog.class);
        click(byTag(a, "photo"));
        click(byTag(a, "share_txt"));
        // Unticks only the email row, so the text must keep the other fields and omit the email.
        pickFields(a, "ivan@example.com");
        String text = sent(a).getStringExtra(Intent.EXTRA_TEXT);
        // Each field appears as a bracketed label followed by its value.
        assertTrue(text, text.contains("[name] " + c.getFIO()));
        assertTrue(text, text.contains("[phone] +79161234567"));
        assertTrue(text, text.contains("[organization] Acme"));
        assertFalse(text, text.contains("ivan@example.com"));
    }

    @Test
    public void contactVCardFromLookContactParsesBack() throws Exception {
        Contact c = seedContact(false);
        Activity_LookContact a = start(Activity_LookContact.class, new Intent(app, Activity_LookContact.class).putExtra("uniqId", c.uniqId));
        click(byTag(a, "share"));
        popupItem(1);
        // Nothing is unticked, so every seeded field must come back from the vCard.
        pickFields(a);
        Intent send = sent(a);
        VCard card = Ezvcard.parse(streamFile(send, "card.vcf").toPath()).first();
        assertEquals("Ivan", card.getStructuredName().getGiven());
        assertEquals("Petrov", card.getStructuredName().getFamily());
        assertEquals("+79161234567", card.getTelephoneNumbers().get(0).getText());
        assertEquals("ivan@example.com", card.getEmails().get(0).getValue());
    }

    @Test
    public void groupVCardFromCatalogParsesBack() throws Exception {
        seedGroup();
        Activity_Catalog a = start(Activity_Catalog.class);
        click(byTag(a, "photo"));
        click(byTag(a, "share_vcf"));
        pickFields(a, "office@example.com");
        VCard card = Ezvcard.parse(streamFile(sent(a), "card.vcf").toPath()).first();
        // The group name becomes the card's formatted name, and the unticked email is absent.
        assertEquals("Office", card.getFormattedName().getValue());
        assertEquals("+74951112233", card.getTelephoneNumbers().get(0).getText());
        assertTrue(card.getEmails().isEmpty());
    }

    @Test
    public void groupQrFromLookGroupDecodesToTheVCardAndSharesAsImage() throws Exception {
        Group g = seedGroup();
        Activity_LookGroup a = start(Activity_LookGroup.class, new Intent(app, Activity_LookGroup.class).putExtra("uniqId", g.uniqId));
        click(byTag(a, "share"));
        popupItem(2);
        pickFields(a);
        Intent qrIntent = nextStarted(a);
        while (!qrIntent.getComponent().getClassName().equals(Activity_QR.class.getName())) qrIntent = nextStarted(a);
        assertEquals(Activity_QR.class.getName(), qrIntent.getComponent().getClassName());
        Activity_QR q = start(Activity_QR.class, qrIntent);
        waitFor(() -> qrBitmap(q) != null);
        // The app's own VCardWork builds the expected string from the stored group, so the QR must
        // encode exactly that text.
        String expected = new VCardWork(q).getVCardQrStringFromGroup(Constants.gl_Get_Uniq(g.uniqId));
        assertEquals(expected, decodeQr(qrBitmap(q)));
        assertTrue(expected.contains("Office") && expected.contains("+74951112233"));

        click(byTag(q, "btnshare"));
        // Sharing writes the QR as qrcode.jpg, and decoding that file must give the same text.
        File jpg = streamFile(sent(q), "qrcode.jpg");
        assertEquals(expected, decodeQr(BitmapFactory.decodeFile(jpg.getPath())));
    }

    @Test
    public void qrOverTheLengthLimitShowsTheWarning() {
        Contact c = seedContact(false);
        StringBuilder sb = new StringBuilder();
        // A 3400-character comment is used to push the contact's QR text past the length limit.
        for (int i = 0; i < 3400; i++) sb.append('x');
        c.comments = sb.toString();
        // The contact is handed over through the static field, and the intent carries an empty id.
        Activity_QR.contact = c;
        Activity_QR q = start(Activity_QR.class, new Intent(app, Activity_QR.class).putExtra("contactUniqId", ""));
        waitFor(() -> shows(q, string(R.string.qr_length_limit_exceed)));
        // No bitmap at least 100 px wide is shown once the warning appears.
        assertNull(qrBitmap(q));
    }

    @Test
    public void untickingEveryFieldHidesContinue() {
        seedContact(false);
        Activity_Catalog a = start(Activity_Catalog.class);
        click(byTag(a, "photo"));
        click(byTag(a, "share_vcf"));
        Activity_Picker_FieldsData p = start(Activity_Picker_FieldsData.class, shadowOf(a).getNextStartedActivityForResult().intent);
        waitFor(() -> !allByTag(root(p), "item").isEmpty());
        // Unticking all four seeded values leaves no continue view at all.
        for (String t : new String[]{"Ivan", "+79161234567", "ivan@example.com", "Acme"}) click(rowWith(p, t));
        assertTrue(allByTag(root(p), "continue").isEmpty());
    }

    @Test
    public void photoIsShownAndSharedByButtonAndByLongPress() throws Exception {
        Contact c = seedContact(true);
        Activity_LookContact a = start(Activity_LookContact.class, new Intent(app, Activity_LookContact.class).putExtra("uniqId", c.uniqId));
        byte[] photo = Files.readAllBytes(new File(Constants.imgFileDir(app), "c_ph").toPath());

        View own = byTag(a, "share");
        click(byTag(a, "photo"));
        // Clicking the photo adds a second view tagged share. The screen's own share button is
        // removed from the list so that the other one is clicked.
        waitFor(() -> allByTag(root(a), "share").size() == 2);
        List<View> shares = allByTag(root(a), "share");
        shares.remove(own);
        click(shares.get(0));
        assertArrayEquals(photo, Files.readAllBytes(streamFile(sent(a), "c_ph").toPath()));

        // The long-press path must share the same c_ph file.
        longClick(byTag(a, "photo"));
        click(byTag(a, "share_photo"));
        assertArrayEquals(photo, Files.readAllBytes(streamFile(sent(a), "c_ph").toPath()));
    }

    static Bitmap qrBitmap(Activity a) {
        List<Bitmap> found = new ArrayList<>();
        collect(root(a), found);
        Bitmap best = null;
        // Picks the widest bitmap that is at least 100 px wide; null means there is none.
        for (Bitmap b : found) if (b.getWidth() >= 100 && (best == null || b.getWidth() > best.getWidth())) best = b;
        return best;
    }

    static void collect(View v, List<Bitmap> out) {
        // Only ImageViews that hold a BitmapDrawable contribute; children are visited in order.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable)
            out.add(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
    }
}
