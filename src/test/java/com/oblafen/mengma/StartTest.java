package com.oblafen.mengma;

import com.oblafen.mengma.initialize.UserTypeSwitcherFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLoadsConfigThenShowsUserTypeSwitcher() {
        MainActivity activity = AppHost.launch().get();
        AppHost.waitFor(() -> AppHost.top(activity) instanceof UserTypeSwitcherFragment, 10000);
        System.out.println(AppHost.texts(activity.getWindow().getDecorView()));
    }
}
