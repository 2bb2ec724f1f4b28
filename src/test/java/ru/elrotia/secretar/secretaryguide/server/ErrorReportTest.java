package ru.elrotia.secretar.secretaryguide.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import appsserver.AppsServer;
import ru.elrotia.secretar.secretaryguide.TestUtil;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Helper;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.RestWork;
import ru.elrotia.secretar.secretaryguide.server.dto.PreAuthDTO;
import ru.elrotia.secretar.secretaryguide.server.dto.RequestPackageDTO;
import ru.elrotia.secretar.secretaryguide.server.dto.SGDlogDTO;

/**
 * Error reports: DLog -> QueueWork's queue file -> SendWork's handshake and upload to the stand-in
 * apps server (stubs/appsserver), which pom.xml's apps.server.url points the app at.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    private static final int PORT = 48443;
    private final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private AppsServer server;

    @Before
    public void setUp() {
        assertEquals("https://localhost:" + PORT + "/api/apps", Constants.SERVER_API_URL);
    }

    /** Starts the stand-in and makes the app's HTTPS trust its certificate. */
    private void startServer() throws Exception {
        server = new AppsServer(PORT, Files.createTempDirectory("received").toFile());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(server.keyStore());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        server.start();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(factory);
    }

    private static String[] queueFiles() {
        return new File(Constants.pathToQueueDir()).list((d, n) -> n.startsWith("package_"));
    }

    /** The report of this test's error, as the server received it, or null. */
    private SGDlogDTO received(String method) {
        for (String json : server.received) {
            SGDlogDTO d = Helper.convertJSONtoObj(json, SGDlogDTO.class, false);
            if (d != null && "ErrorReportTest".equals(d.ClassName) && method.equals(d.MethodName)) return d;
        }
        return null;
    }

    private static Thread queueHandler() throws Exception {
        Field f = QueueWork.class.getDeclaredField("_threadHandler");
        f.setAccessible(true);
        return (Thread) f.get(null);
    }

    @Test
    public void loggedErrorReachesServerAndQueueFileGoes() throws Exception {
        startServer();
        DLog.l(LogTypes.ERR, "ErrorReportTest", "roundTrip", "7", "boom", new IllegalStateException("x"));
        TestUtil.waitFor(() -> received("roundTrip") != null);
        SGDlogDTO d = received("roundTrip");
        assertEquals("ERR", d.Type);
        assertEquals("7", d.Code);
        assertEquals("boom", d.Message);
        assertTrue(d.Description.startsWith("java.lang.IllegalStateException: x"));
        assertNotNull(d.DateTimeCreate);
        TestUtil.waitFor(() -> queueFiles().length == 0);
    }

    @Test
    public void withServerDownFileStaysUntilCatalogResumes() throws Exception {
        Thread old = queueHandler();
        DLog.l(LogTypes.WARN, "ErrorReportTest", "serverDown", "1", "later", null);
        TestUtil.waitFor(() -> {
            try {
                Thread t = queueHandler();
                return t != old && t.getState() == Thread.State.TERMINATED;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1, queueFiles().length);
        // The next run: the catalog's onResume starts the queue handler again.
        startServer();
        TestUtil.skipSplash();
        TestUtil.start(Activity_Catalog.class);
        TestUtil.waitFor(() -> received("serverDown") != null);
        assertEquals("WARN", received("serverDown").Type);
        TestUtil.waitFor(() -> queueFiles().length == 0);
    }

    @Test
    public void wrongAnswerGetsNoTokenAndNoTokenNoUpload() throws Exception {
        startServer();
        RestWork rest = new RestWork();
        PreAuthDTO dto = Helper.convertJSONtoObj(rest.get(Constants.SERVER_API_URL + "/fsp/SG").Body, PreAuthDTO.class, false);
        assertEquals(4, dto.Scv.length);
        int c0 = 500, c1 = 600;
        dto.Ccv = new Integer[]{c0, c1, (dto.Scv[0] + c0 + dto.Scv[1] * dto.Scv[2] * dto.Scv[3] * c1) / c0 + 1, 700};
        RestWork.Response r = rest.post(Constants.SERVER_API_URL + "/ssp", dto);
        assertEquals(403, r.Code);
        assertEquals("", Helper.convertJSONtoObj(r.Body, PreAuthDTO.class, false).Tn);
        RequestPackageDTO p = new RequestPackageDTO();
        p.AppCode = "SG";
        p.Tn = "made-up";
        p.Data = "UEsFBgAAAAAAAAAAAAAAAAAAAAAAAA==";
        p.DataType = "DLOG";
        assertEquals(403, rest.post(Constants.SERVER_API_URL + "/send", p).Code);
        assertTrue(server.received.isEmpty());
    }
}
