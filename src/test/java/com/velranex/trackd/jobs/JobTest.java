package com.velranex.trackd.jobs;

import com.velranex.trackd.TestSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import server.StandInServer;

/**
 * What every job's test shares: the stand-in server runs while its test class runs, and each test
 * starts the app as a new process.
 */
public abstract class JobTest {
    static StandInServer server;

    @BeforeClass
    public static void up() {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Before
    public void freshStart() {
        TestSupport.freshProcess();
    }
}
