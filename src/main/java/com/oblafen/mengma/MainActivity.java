/*
 * Hosts every screen of the app as a fragment in R.id.container, starting with a splash fragment
 * that init adds. When the splash reports completion through onComplete, it is removed and RouteTo
 * picks the first real screen. Push data from the launch intent is then routed through handlePush,
 * and later push intents take the same path through onNewIntent. The spice manager runs from
 * onStart to onStop and is handed to fragments through getSpiceManager. A back press is offered to
 * the top screen first and only then pops the back stack.
 */
package com.oblafen.mengma;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.MyPref_;
import com.oblafen.mengma.common.MySpiceManager;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.fragment.WebFragment;
import com.oblafen.mengma.initialize.SplashDialogFragment;
import com.oblafen.mengma.initialize.SplashDialogFragment_;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The app's only activity: every screen is a FragmentBase in R.id.container.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity implements SplashDialogFragment.OnCompleteListener {

    /**
     * One manager for the whole life of the activity: it is started in every onStart and asked to
     * stop in every onStop.
     */
    private MySpiceManager spiceManager = new MySpiceManager();
    /**
     * Kept so that onComplete removes the same fragment instance that init added.
     */
    private SplashDialogFragment mSplash;

    @Pref
    MyPref_ myPref;

    @AfterViews
    void init() {
        try {
            // Stores the installed version name on every setup. If the package lookup fails, the
            // previously stored value stays and the error is only printed.
            myPref.versionName().put(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.onAppStart();
        // Push is switched on or off from the stored needPush flag each time the activity is set
        // up, after onAppStart.
        if (myPref.needPush().get()) {
            pushAgent.enable();
        } else {
            pushAgent.disable();
        }
        MobclickAgent.openActivityDurationTrack(false);
        mSplash = SplashDialogFragment_.builder().build();
        // The splash is added without a back-stack entry, so it never counts in the back-stack
        // check of onBackPressed.
        getSupportFragmentManager().beginTransaction().add(R.id.container, mSplash).commit();
    }

    @Override
    public void onComplete() {
        // commitAllowingStateLoss lets the removal go through even when the callback arrives after
        // the activity's state was saved, where commit would throw.
        getSupportFragmentManager().beginTransaction().remove(mSplash).commitAllowingStateLoss();
        RouteTo.userSwitcher(this);
        // The launch intent's push data is routed only after the first screen has been routed.
        handlePush(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.container);
        // An intent whose "type" extra is 696322 is passed to the fragment currently in the
        // container as onActivityResult, with request code 0 and that value as result code. A
        // missing extra reads as 0 and skips this step, and push routing below still runs for
        // every new intent.
        if (intent.getIntExtra("type", 0) == 696322 && top != null) {
            top.onActivityResult(0, 696322, intent);
        }
        handlePush(intent);
    }

    /**
     * Routes to the driver home screen only when the intent has a "service" string extra. The "id"
     * extra is passed on as it is and may be null.
     */
    private void handlePush(Intent intent) {
        if (intent.getStringExtra("service") != null) {
            RouteTo.driverHome(this, intent.getStringExtra("service"), intent.getStringExtra("id"));
        }
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment top = fm.findFragmentById(R.id.container);
        // The checks run in order. A WebFragment that can go back in its own page history consumes
        // the press. A FragmentBase whose needOnBack is false has handled the press itself. With
        // one or no back-stack entries the activity finishes rather than pop to an empty
        // container.
        if (top instanceof WebFragment && ((WebFragment) top).goBack()) {
            return;
        }
        if (top instanceof FragmentBase && !((FragmentBase) top).needOnBack()) {
            return;
        }
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        // The pop runs after what the screen has already posted (such as its last tip), and the
        // screen below is told once the pop is done.
        fm.popBackStack();
        // top was captured before the pop, so the runnable compares the closed screen with
        // whatever the container holds afterwards. onFragResume runs whenever both are
        // FragmentBase, even when there is no dying message.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Fragment now = fm.findFragmentById(R.id.container);
                if (top instanceof FragmentBase && now instanceof FragmentBase) {
                    Bundle msg = ((FragmentBase) top).dyingMessage();
                    if (msg != null) {
                        ((FragmentBase) now).receiveDyingMessage((FragmentBase) top, msg);
                    }
                    ((FragmentBase) now).onFragResume();
                }
            }
        });
    }

    /**
     * Returns the instance started in onStart; fragments post their requests through it.
     */
    public MySpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * Setting the options to exactly home-as-up plus title clears every other display flag,
     * including show-custom-view. Dropping the custom view as well returns a bar that a screen
     * customised to its plain form.
     */
    public void resetActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(null);
    }
}
