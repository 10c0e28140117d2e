package com.vellalia.sdk.abroad.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Runs MailExampleActivity under Robolectric against the stand-in server and prints what came
 * back: mvn -q test -Dtest=MailExample
 */
@RunWith(RobolectricTestRunner.class)
public class MailExample {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        MailExampleActivity game = Robolectric.buildActivity(MailExampleActivity.class).setup().get();
        for (int i = 0; i < 1000 && game.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(game.result);
    }
}
