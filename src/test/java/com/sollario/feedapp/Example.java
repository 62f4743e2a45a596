package com.sollario.feedapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.config.ConfigManager;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The example: plays the Flutter host under Robolectric. It starts MainActivity, shows the
 * "ReaderView" platform view as Flutter does when Dart shows it, then delivers each line of the
 * calls file named by -Dcalls (channel, method, JSON arguments) and prints what reaches Dart.
 * When the app starts an activity for a result, it comes back to it as the user would.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        MainActivity activity = Host.start();
        TextView view = (TextView) activity.createView("ReaderView", 0).getView();
        System.out.println("ReaderView created, showing: " + view.getText());
        Host.settle();
        ConfigManager configManager = ReaderManager.getInstance().getConfigManager();
        System.out.println("reader config: publication " + configManager.getConfig().reader.getSettings().uniqueId
                + ", default state visible " + configManager.getDefaultConfigItemState().visible);
        System.out.println("app storage: " + Arrays.toString(activity.getFilesDir().list()));
        int shown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2) {
                continue;
            }
            Object arguments = call.length > 2 ? new JSONTokener(call[2]).nextValue() : null;
            activity.deliver(call[0], call[1], arguments == JSONObject.NULL ? null : arguments);
            Host.settle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                System.out.println("started " + started.intent + " for result " + started.requestCode + "; the user comes back");
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
                Host.settle();
            }
            while (shown < activity.log.size()) {
                System.out.println(activity.log.get(shown++));
            }
        }
        System.out.println("ReaderView showing: " + view.getText());
    }
}
