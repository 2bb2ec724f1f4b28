package ru.elrotia.secretar.secretaryguide.scg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_ImportFromScg;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;

/** A vCard file made by another program imports; a file that is neither .scg nor .vcf is refused. */
@RunWith(RobolectricTestRunner.class)
public class VcfTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        skipSplash();
    }

    @Test
    public void foreignVCardOpenedAsFileImportsEveryContactWithThePhoto() throws Exception {
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        String vcf = "BEGIN:VCARD\r\nVERSION:3.0\r\nUID:urn:uuid:aaaaaaaa-0000-0000-0000-000000000001\r\nN:Sidorova;Anna;;;\r\nFN:Anna Sidorova\r\n"
                + "TEL;TYPE=CELL:+79031112233\r\nEMAIL;TYPE=INTERNET:anna@example.org\r\n"
                + "PHOTO;ENCODING=b;TYPE=JPEG:" + Base64.encodeToString(jpg.toByteArray(), Base64.NO_WRAP) + "\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Orlov;Pavel\r\nFN:Pavel Orlov\r\nTEL;HOME:+74950001122\r\nORG:Acme;Sales\r\nEND:VCARD\r\n";
        File f = new File(app.getCacheDir(), "phone.vcf");
        Files.write(f.toPath(), vcf.getBytes(StandardCharsets.UTF_8));

        // A file uri goes through the system document picker first, which hands back a content uri.
        Activity_ImportFromScg imp = start(Activity_ImportFromScg.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).setClass(app, Activity_ImportFromScg.class));
        waitFor(() -> shadowOf(imp).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(imp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(imp).receiveResult(open, Activity.RESULT_OK,
                new Intent().setData(ScgTest.docUri(f)));
        ScgTest.importAll(imp, "2");

        Constants.cl = null;
        List<Contact> all = new SQLiteWork(app).getContactList_Glob(null, null, null, null);
        assertEquals(2, all.size());
        Contact anna = new SQLiteWork(app).getContactList_Glob(new String[]{"lastName"}, new String[]{"Sidorova"}, null, null).get(0);
        assertEquals("aaaaaaaa-0000-0000-0000-000000000001", anna.uniqId);
        assertEquals("+79031112233", anna.phones.get(0).typedata);
        assertEquals("anna@example.org", anna.emails.get(0).typedata);
        assertNotNull(Graphics.getBitmapFromPhotoFile(app, anna.photoFileBig));
        assertEquals("image/jpeg", anna.photoMimeType);
        Contact pavel = new SQLiteWork(app).getContactList_Glob(new String[]{"lastName"}, new String[]{"Orlov"}, null, null).get(0);
        assertEquals("Acme", pavel.organization);
        assertEquals("-1", pavel.parentGrpUniqIds.get(0).typedata);
    }

    @Test
    public void fileThatIsNeitherShowsTheError() throws Exception {
        File f = new File(app.getCacheDir(), "notes.scg");
        Files.write(f.toPath(), "just some text\nnot a catalog\n".getBytes(StandardCharsets.UTF_8));
        Activity_ImportFromScg imp = start(Activity_ImportFromScg.class,
                new Intent(Intent.ACTION_VIEW, ScgTest.docUri(f)).setClass(app, Activity_ImportFromScg.class));
        waitFor(() -> shows(imp, string(R.string.aifs_import_onlypartdatareceived)));
    }
}
