package com.drasalin.safetyme;

import static com.drasalin.safetyme.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.drasalin.safetyme.login.InitActivity;
import com.drasalin.safetyme.login.SplashActivity;
import com.drasalin.safetyme.view.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppHarness {

    @Test
    public void firstStartReachesSplashWithAgreement() {
        grantPermissions();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        SplashActivity splash = open(nextStarted(init));
        assertTrue(latestDialog() instanceof AgreementDialog);
        assertTrue(latestDialog().isShowing());
    }
}
