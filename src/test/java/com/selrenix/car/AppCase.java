package com.selrenix.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.selrenix.car.Manager.TokenManager;
import com.selrenix.car.model.LoginModel;
import com.selrenix.car.model.Navigation.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Each test gets a fresh backend stand-in with the data file's state, and no session. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        Address.address = server.url();
        TokenManager.getManager(null, null);
        PermissionManager.getManager(new HashMap<>()).close();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Runs the main looper while the app's worker threads answer, until cond holds (10 s at most). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in at the backend as the app does and sets the session. */
    protected static String login(String user) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("Username", user);
        params.put("Password", "123456");
        params.put("Udid", "test-udid");
        params.put("V", 2);
        LoginModel model = JSON.parseObject(HttpClient.net(Address.address + "/Account/Login", params, "POST"), LoginModel.class);
        TokenManager.getManager(model.token, model.userInfo);
        return model.token;
    }
}
