package com.ixdetra.movieschedule;

import com.sun.net.httpserver.HttpServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import naver.NaverServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** Tests with the schedule stand-in (stubs/server/naver) as the server, and naver.url pointing at it. */
public abstract class StandInCase {
    private static final TimeZone ZONE = TimeZone.getDefault();
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NaverServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        System.setProperty("naver.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void reset() {
        System.clearProperty("naver.url");
        TimeZone.setDefault(ZONE);
    }

    /** Sets the default time zone so that the local time is now hour:minute, give or take the test's run. */
    static void setClock(int hour, int minute) {
        long day = 24 * 3600000L;
        long offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    static String page(String query) {
        return System.getProperty("naver.url") + "/search.naver?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8);
    }
}
