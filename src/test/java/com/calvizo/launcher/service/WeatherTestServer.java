package com.calvizo.launcher.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.calvizo.weatherserver.WeatherServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Test side of the weather: starts the stand-in weather server on a free port of this machine and
 * makes binds to WeatherService reach a WeatherService that asks it. As a rule it starts before
 * each test and stops after it.
 */
public final class WeatherTestServer extends ExternalResource {
    public WeatherServer server;
    public WeatherService service;
    public IWeatherRemoteService remote;

    @Override
    protected void before() throws Exception {
        server = WeatherServer.start(0, new File(WeatherServer.DEFAULT_DATA));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(WeatherService.class);
        service.serverUrl = "http://127.0.0.1:" + server.getPort();
        remote = IWeatherRemoteService.Stub.asInterface(service.onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), remote.asBinder());
    }

    public static WeatherTestServer start() throws Exception {
        WeatherTestServer weather = new WeatherTestServer();
        weather.before();
        return weather;
    }

    @Override
    protected void after() {
        stop();
    }

    /** Points the service at a port nothing listens on. */
    public void goOffline() {
        server.stop();
        service.serverUrl = "http://127.0.0.1:9";
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the weather calls run on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
