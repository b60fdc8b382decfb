/*
 * Tests the app's start, registration, version sync and crash-report posting against a real local
 * HTTP server from startServer, which each test starts only when its case needs a reachable
 * server. Before each test the app's singletons and the static update details are reset. register
 * and syncVersion turn UserRegistrationManager's listener callbacks into blocking calls that
 * return null on success or the error message. Assertions then read what the app stored: the user
 * id, the update details, the RRM flag and the saved crash text.
 */
package com.midador.boilerplate;

import android.app.ActivityManager;
import android.content.Context;

import com.midador.boilerplate.base.FbbApplication;
import com.midador.boilerplate.utils.ExceptionManager;
import com.midador.boilerplate.utils.FbbFileSystem;
import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.utils.UserRegistrationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.ServerStandIn;

import static com.midador.whats_online_app_notify.AppTestSupport.INSTALLED_VERSION_CODE;
import static com.midador.whats_online_app_notify.AppTestSupport.resetApp;
import static com.midador.whats_online_app_notify.AppTestSupport.startServer;
import static com.midador.whats_online_app_notify.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, registration, version sync and crash reports, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    /**
     * Shared-preferences key under which ExceptionManager keeps the last uncaught exception; the
     * crash test reads it directly, so it must match that key.
     */
    private static final String LAST_EXCEPTION = "LAST_EXCEPTION_SHARED_PREFS";

    private Context context;
    /**
     * Stays null in tests that never start a server, which is why stopServer checks it; tests that
     * restart the server reassign it, so only the last instance is stopped here.
     */
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        context = resetApp();
        // The update details are static on FbbApplication and outlive each test, so a value left
        // by an earlier test could otherwise satisfy a later wait or assertion.
        FbbApplication.setNewUpdateAvailableForAppDetails(null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Registers through the stand-in and answers the listener's outcome: null on success.
     */
    private String register() throws Exception {
        // An AtomicReference because the listener may be called from another thread; success
        // stores "" so that null keeps meaning no answer yet.
        final AtomicReference<String> outcome = new AtomicReference<>();
        UserRegistrationManager.getInstance(context).registerUserIfNotYetRegistered(new UserRegistrationManager.RegisterUserListener() {
            @Override
            public void onUserRegistrationSuccessful() {
                outcome.set("");
            }

            @Override
            public void onUserRegistrationFailed(String errorMessage) {
                outcome.set(errorMessage);
            }
        });
        // waitUntil also idles the main looper, so callbacks posted there get to run; it fails the
        // test after ten seconds if neither callback fires.
        waitUntil(() -> outcome.get() != null);
        return outcome.get().isEmpty() ? null : outcome.get();
    }

    private String syncVersion() throws Exception {
        final AtomicReference<String> outcome = new AtomicReference<>();
        UserRegistrationManager.getInstance(context).checkAndSyncCurrentAppVersionWithServer(
                new UserRegistrationManager.UpdateUserRegistrationCurrentAppVersionListener() {
                    @Override
                    public void onUpdateUserRegistrationCurrentAppVersionSuccessful() {
                        outcome.set("");
                    }

                    @Override
                    public void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMessage) {
                        outcome.set(errorMessage);
                    }
                });
        waitUntil(() -> outcome.get() != null);
        return outcome.get().isEmpty() ? null : outcome.get();
    }

    @Test
    public void appStartSortsTheDeviceByRamAndSyncsTheVersion() throws Exception {
        // The server offers a version one above the installed one, so the sync in onCreate should
        // store update details.
        server = startServer(INSTALLED_VERSION_CODE + 1, false);
        // Registration comes first because a sync by an unregistered user fails, as
        // versionSyncKeepsANewerVersionAndTheRrmFlag shows.
        assertNull(register());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1500 × 1024 × 1024 bytes, which FbbApplication reports as 1500 in amountOfRam and
        // classifies as VERY_GOOD.
        memoryInfo.totalMem = 1500L * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        ((FbbApplication) context).onCreate();

        assertEquals(1500, FbbApplication.amountOfRam);
        assertEquals(FbbApplication.PhonePerformanceType.VERY_GOOD, FbbApplication.getCurrentPhonePerformanceType());
        // The details arrive asynchronously after the server answers, so the test waits instead of
        // asserting at once.
        waitUntil(() -> FbbApplication.getNewUpdateAvailableForAppDetails() != null);
    }

    @Test
    public void registrationKeepsTheUserIdAndAsksTheServerOnce() throws Exception {
        server = startServer(INSTALLED_VERSION_CODE, false);
        assertFalse(UserRegistrationManager.getInstance(context).isUserRegistered());
        assertNull(register());
        assertTrue(UserRegistrationManager.getInstance(context).isUserRegistered());

        server.stop();
        // The server is already stopped, so this success shows a stored user id is reused without
        // a second request.
        assertNull(register());
    }

    @Test
    public void registrationFailsWhileTheServerIsDown() throws Exception {
        // No server was started, so registration must report an error and store no user.
        assertNotNull(register());
        assertFalse(UserRegistrationManager.getInstance(context).isUserRegistered());
    }

    @Test
    public void versionSyncKeepsANewerVersionAndTheRrmFlag() throws Exception {
        assertNotNull("an unregistered user has nothing to sync", syncVersion());

        // This server offers a newer version with the RRM flag set; both values must end up in
        // FbbApplication.
        server = startServer(INSTALLED_VERSION_CODE + 1, true);
        assertNull(register());
        assertNull(syncVersion());
        assertEquals(INSTALLED_VERSION_CODE + 1, FbbApplication.getNewUpdateAvailableForAppDetails().getInt("newestVersionCode"));
        assertTrue(FbbApplication.isRrmVersion());
        server.stop();

        server = startServer(INSTALLED_VERSION_CODE, false);
        // A fresh server instance has no record of the user registered with the previous one, so
        // the sync is refused.
        assertNotNull("the new server does not know the user", syncVersion());
        resetApp();
        // Clearing USER_ID after resetApp forces a new registration with the current server.
        FbbUtils.saveToSharedPreferences(context, "USER_ID", (String) null);
        assertNull(register());
        assertNull(syncVersion());
        // resetApp does not clear the update details, so this null shows that a sync offering no
        // newer version overwrites the earlier details rather than keeping them.
        assertNull(FbbApplication.getNewUpdateAvailableForAppDetails());
        assertFalse(FbbApplication.isRrmVersion());
    }

    @Test
    public void aSavedCrashIsPostedAtTheNextStartAndKeptWhileTheServerIsDown() throws Exception {
        ExceptionManager.setLatestUnCaughtExceptionDetails(context, new IllegalStateException("boom"), "main");
        final String saved = FbbUtils.getStringFromSharedPreferences(context, LAST_EXCEPTION, null);
        assertTrue(saved.contains("boom"));

        ((FbbApplication) context).onCreate();
        // The failed post is written to the log text file.
        final File logTextFile = FbbFileSystem.getLogTextFile();
        // With no server the post fails and the failure is logged; the "exceptions :" text in the
        // log file is the only sign that the attempt has finished.
        waitUntil(() -> logTextFile.exists() && new String(Files.readAllBytes(logTextFile.toPath()), "UTF-8").contains("exceptions :"));
        // A failed post keeps the saved report, so it can be sent at a later start.
        assertEquals(saved, FbbUtils.getStringFromSharedPreferences(context, LAST_EXCEPTION, null));

        server = startServer(INSTALLED_VERSION_CODE, false);
        ((FbbApplication) context).onCreate();
        waitUntil(() -> FbbUtils.getStringFromSharedPreferences(context, LAST_EXCEPTION, null) == null);
        // Exactly one report reaches the server, and its body is the saved text unchanged.
        assertEquals(1, server.getCrashReports().size());
        assertEquals(saved, server.getCrashReports().get(0));
    }
}
