package com.velranex.trackd.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.velranex.trackd.Activities.NewDashboard;
import com.velranex.trackd.TestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static StandInServer server;

    @BeforeClass
    public static void up() {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Test
    public void phoneAndPinOpenTheFieldUsersDashboard() {
        Activity landed = TestSupport.login("9000000001", "1111");
        assertEquals(NewDashboard.class, landed.getClass());
    }
}
