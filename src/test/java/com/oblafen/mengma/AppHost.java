package com.oblafen.mengma;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblafen.mengma.service.framework.RSBaseService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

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
