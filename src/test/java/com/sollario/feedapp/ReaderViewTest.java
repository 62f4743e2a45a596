/*
 * Tests the "ReaderView" platform view. Showing it starts ReaderManager loading its config and
 * editions, and the results are checked after Host.settle lets the background work finish. The
 * last test points ContentManager.CONTENT_URL elsewhere through the app's metadata.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.config.ConfigManager;
import com.sollario.reader_sdk.component.content.ContentManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The "ReaderView" platform view, on the replacement content in stubs/content. */
@RunWith(RobolectricTestRunner.class)
public class ReaderViewTest {
    @Rule
    public TemporaryFolder content = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void start() {
        activity = Host.start();
    }

    private TextView show() {
        // Creates the view with id 1, as Flutter does when Dart shows it; the view is a TextView.
        return (TextView) activity.createView("ReaderView", 1).getView();
    }

    @Test
    public void loadsTheFirstEdition() throws Exception {
        // Read before settle, so this is the text the view shows before loading has finished.
        assertEquals("Hello", show().getText().toString());
        Host.settle();
        // Only the first edition is saved to app storage, as edition-1.txt.
        assertEquals("The first edition.\n", Files.readString(new File(activity.getFilesDir(), "edition-1.txt").toPath()));
        assertFalse(new File(activity.getFilesDir(), "edition-2.txt").exists());
        ConfigManager configManager = ReaderManager.getInstance().getConfigManager();
        assertEquals("feed", configManager.getConfig().reader.getSettings().uniqueId);
        assertTrue(configManager.getDefaultConfigItemState().visible);
    }

    @Test
    public void setText() throws Exception {
        TextView view = show();
        // setText answers null and changes the view's text; a method the view does not know
        // answers not implemented.
        assertEquals("ReaderView setText -> null", Host.call(activity, "ReaderView", "setText", "Hi"));
        assertEquals("Hi", view.getText().toString());
        assertEquals("ReaderView zoom -> not implemented", Host.call(activity, "ReaderView", "zoom", null));
    }

    @Test
    public void missingPublicationLoadsNothing() throws Exception {
        // Makes a folder holding only a config whose uniqueId names no publication. Putting its
        // URI under CONTENT_URL in the app's metadata and reinstalling the package makes the
        // reader load from there.
        content.newFolder("config");
        Files.writeString(content.newFile("config/test.json").toPath(), "{\"reader\": {\"settings\": {\"uniqueId\": \"gone\"}}}");
        PackageInfo app = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        app.applicationInfo.metaData.putString(ContentManager.CONTENT_URL, content.getRoot().toURI().toString());
        shadowOf(activity.getPackageManager()).installPackage(app);
        show();
        Host.settle();
        assertEquals("gone", ReaderManager.getInstance().getConfigManager().getConfig().reader.getSettings().uniqueId);
        // The config still loads, but with no publication nothing is written to app storage.
        assertEquals(0, activity.getFilesDir().list().length);
    }
}
