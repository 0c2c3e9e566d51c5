package com.oblafen.mengma;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblafen.mengma.common.MyPref_;
import com.oblafen.mengma.service.framework.RSBaseService;
import com.oblafen.mengma.service.framework.RSJsonConventer;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.framework.ServiceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import retrofit.RestAdapter;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does for the app: starts the backend replacement on 127.0.0.1, binds
 * RSBaseService when RoboSpice asks for it, launches MainActivity_ and runs its looper.
 */
public class AppHost {

    public static BackendServer backend;

    public static BackendServer backend() {
        if (backend == null) {
            backend = new BackendServer(0);
            backend.start();
            System.setProperty("mengma.server", backend.getBaseUrl());
        }
        return backend;
    }

    public static ActivityController<MainActivity_> launch() {
        backend();
        Application app = RuntimeEnvironment.getApplication();
        RSBaseService service = Robolectric.buildService(RSBaseService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RSBaseService.class),
                service.onBind(new Intent(app, RSBaseService.class)));
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor(() -> !(top(controller.get()) instanceof com.oblafen.mengma.initialize.SplashDialogFragment), 20000);
        return controller;
    }

    /**
     * Runs one of the app's own requests on this thread, with the session stored in the app's
     * preferences, as RSBaseService would run it.
     */
    public static <T> T call(RSRequestBase<T, RSPostIF> request) throws Exception {
        request.setService(new RestAdapter.Builder().setEndpoint(backend().getBaseUrl())
                .setConverter(new RSJsonConventer()).build().create(RSPostIF.class));
        return request.loadDataFromNetwork();
    }

    /** The preferences the screens read and the requests send. */
    public static MyPref_ pref() {
        return ServiceUtils.getMyPref();
    }

    /** Stores a session the way the login screen does. */
    public static void session(int userType, String connectId, String uid) {
        pref().edit().userType().put(userType).connectId().put(connectId).userId().put(uid).apply();
    }

    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clicks a view and lets the app run until its looper is idle. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with this id in the screen on top. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(MainActivity activity, int id) {
        return (T) top(activity).getView().findViewById(id);
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
