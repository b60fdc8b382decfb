package com.midador.whats_online_app_notify;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.midador.boilerplate.utils.FbbUtils;
import com.midador.boilerplate.utils.UserRegistrationManager;
import com.midador.whats_online_app_notify.controllers.OnlineHistoryManager;
import com.midador.whats_online_app_notify.controllers.WAConnectionManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import billing.BillingStandIn;
import server.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh start of the app's singletons (Robolectric keeps static state from
 * test to test, while each test gets a new application), the server stand-in, and a wait for
 * answers that reach the main thread from another.
 */
public class AppTestSupport {

    public static final int INSTALLED_VERSION_CODE = 9035;

    public static Context resetApp() throws Exception {
        for (Class<?> singleton : new Class<?>[]{UserRegistrationManager.class, WAConnectionManager.class, OnlineHistoryManager.class}) {
            java.lang.reflect.Field sharedInstance = singleton.getDeclaredField("sharedInstance");
            sharedInstance.setAccessible(true);
            sharedInstance.set(null, null);
        }
        BillingStandIn.setPaidForTest(0);
        return RuntimeEnvironment.getApplication();
    }

    public static ServerStandIn startServer(int newestVersionCode, boolean isRrmVersion) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServerStandIn server = new ServerStandIn(Uri.parse(context.getString(R.string.serverBaseUrl)).getPort(), newestVersionCode, isRrmVersion);
        server.start();
        return server;
    }

    /**
     * As a completed registration leaves it, without a server.
     */
    public static void markUserRegistered(Context context) {
        FbbUtils.saveToSharedPreferences(context, "USER_ID", "test-user");
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
