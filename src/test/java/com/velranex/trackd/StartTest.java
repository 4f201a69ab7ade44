package com.velranex.trackd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.velranex.trackd.Activities.PinPhoneLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: on a fresh install the launcher opens the phone + PIN login screen after its delay. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensLogin() throws Exception {
        Activity screen = Launch.launch();
        assertEquals(PinPhoneLogin.class, screen.getClass());
        assertNotNull(screen.findViewById(R.id.btnSubmit));
    }
}
