/*
 * Tests Provider's Service calls against a StubServer over HTTP: login, refused registration, and
 * a multipart upload with progress callbacks. setUp starts the server on the port start(0) returns
 * and points Provider at it through the SERVER_PROPERTY system property before the service is
 * created. It then adds one account. tearDown stops the server and clears the property after each
 * test.
 */
package com.britetra.GaitPro.Connection.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.britetra.GaitPro.Connection.models.login.LoginModel;
import com.britetra.GaitPro.Connection.models.login.RegisterModel;
import com.britetra.GaitPro.Utility.ProgressRequestBody;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.StubServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own StubServer.
     */
    private final StubServer server = new StubServer();
    private Service service;

    @Before
    public void setUp() throws Exception {
        // The property has to be set before Provider is constructed below, because the service is
        // taken from that new Provider.
        System.setProperty(Provider.SERVER_PROPERTY, "http://localhost:" + server.start(0) + "/");
        server.addAccount("ana@example.org", "secret1", "Ana", "Lund");
        service = new Provider().getTService();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(Provider.SERVER_PROPERTY);
    }

    @Test
    public void loginChecksPassword_registrationIsRefused() throws Exception {
        // The right password yields a token and the profile's first name. A wrong one yields an
        // empty token and a non-empty error message.
        LoginModel ok = service.Login("ana@example.org", "secret1", "m", "p", "d").execute().body();
        assertFalse(TextUtils.isEmpty(ok.getToken()));
        assertEquals("Ana", ok.getFirstName());

        LoginModel wrong = service.Login("ana@example.org", "secret2", "m", "p", "d").execute().body();
        assertTrue(TextUtils.isEmpty(wrong.getToken()));
        assertFalse(TextUtils.isEmpty(wrong.getError_msg()));

        // Registration is refused the same way whatever key is sent: empty token, error message
        // set.
        RegisterModel reg = service.Register("Bo", "Berg", "i", "b", 0, "secret1", "secret1", "09120000000",
                "bo@example.org", "ANY-KEY", "m", "p", "d").execute().body();
        assertTrue(TextUtils.isEmpty(reg.getToken()));
        assertFalse(TextUtils.isEmpty(reg.getError_msg()));
    }

    @Test
    public void uploadKeepsTheZipAndReportsOnTheMainThread() throws Exception {
        // An upload needs a chain of earlier answers: the login token, then the added user's sync
        // id, then a trial's sync id under that user.
        String token = service.Login("ana@example.org", "secret1", "m", "p", "d").execute().body().getToken();
        String user = service.addUser(token, "Bo", "Berg", "", 946684800000L, 0, 1, 70, 180, 2).execute().body().getSync_id();
        String trial = service.addTrial(token, user, "1700000000000", "walk", "").execute().body().getSync_id();
        File zip = File.createTempFile("Trial", ".zip");
        // 20000 zero bytes with one non-zero byte at index 7, so the comparison below checks
        // content and not only length.
        byte[] bytes = new byte[20000];
        bytes[7] = 42;
        Files.write(zip.toPath(), bytes);
        List<String> events = new ArrayList<>();
        // Each progress update records whether it ran on the main looper ("main") or on another
        // thread ("other"); errors and the finish are recorded by name.
        ProgressRequestBody body = new ProgressRequestBody(zip, MediaType.parse("*/*"), 1, new ProgressRequestBody.UploadCallbacks() {
            public void onProgressUpdate(int percentage) { events.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"); }
            public void onError() { events.add("error"); }
            public void onFinish() { events.add("finish"); }
        });
        MediaType text = MediaType.parse("text/plain");
        // The parts follow uploadFile's parameter order: user and trial sync ids, three text
        // fields, an empty one, a JSON list, and the file part wrapped in the progress body.
        RegisterModel res = service.uploadFile(token, RequestBody.create(user, text), RequestBody.create(trial, text),
                RequestBody.create("1", text), RequestBody.create("100", text), RequestBody.create("1700000000000", text),
                RequestBody.create("", text), RequestBody.create("[\"left leg\"]", MediaType.parse("application/json")),
                MultipartBody.Part.createFormData("file", zip.getName(), body)).execute().body();
        // Running the main looper delivers callbacks posted there before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TextUtils.isEmpty(res.getError_msg()));
        // The server must hold exactly the uploaded bytes, no update may have run off the main
        // thread, and finish must be the last event.
        assertArrayEquals(bytes, server.getData(res.getSync_id()));
        assertFalse(events.contains("other"));
        assertEquals("finish", events.get(events.size() - 1));
    }
}
