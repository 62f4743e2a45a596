/*
 * Tests PS_UnZipper on archives built in a temporary folder. Each test writes a.zip, unzips it
 * into out with Host counting tasks, and then checks the files and the listener calls that
 * UnZipCalls recorded.
 */
package com.sollario.httputils.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollario.feedapp.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PS_UnZipperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UnZipCalls listener = new UnZipCalls();

    private void zip(String... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.newFile("a.zip")))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                // Each entry's content is its own name, so the files' text and byte counts follow
                // from the names.
                zip.write(entry.getBytes());
            }
        }
    }

    private void unzip() throws InterruptedException {
        // Counting is in place before unzip is called, so settle also waits for any AsyncTask the
        // unzip starts.
        Host.countTasks();
        new PS_UnZipper("a.zip", folder.getRoot().getPath(), folder.getRoot().getPath() + "/out", listener).unzip();
        Host.settle();
    }

    @Test
    public void unzipsIntoTheDestination() throws Exception {
        zip("root.txt", "dir/inner.txt");
        unzip();
        assertEquals("root.txt", Files.readString(new File(folder.getRoot(), "out/root.txt").toPath()));
        assertEquals("dir/inner.txt", Files.readString(new File(folder.getRoot(), "out/dir/inner.txt").toPath()));
        // The sizes are the entries' byte counts: root.txt is 8 bytes and dir/inner.txt 13. Each
        // is reported as max, then update, before setCurrent counts the entry.
        assertEquals(List.of("setTotal 2", "progressBarMax 8", "progressBarUpdate 8", "setCurrent 1",
                "progressBarMax 13", "progressBarUpdate 13", "setCurrent 2", "finishedSuccessfully"), listener.calls);
    }

    @Test
    public void unzipsWithoutAListener() throws Exception {
        zip("root.txt");
        // A null listener must not stop the extraction.
        listener = null;
        unzip();
        assertEquals("root.txt", Files.readString(new File(folder.getRoot(), "out/root.txt").toPath()));
    }

    @Test
    public void errors() throws Exception {
        // An entry whose name climbs out of the destination must not be written above it; the
        // second listener call reports the error.
        zip("../up.txt");
        folder.newFolder("out");
        unzip();
        assertFalse(new File(folder.getRoot(), "up.txt").exists());
        assertTrue(listener.calls.get(1).startsWith("unZipError"));
        listener.calls.clear();
        // Overwrites a.zip with text that is not a zip, so unZipError is the only call.
        Files.writeString(folder.getRoot().toPath().resolve("a.zip"), "not a zip");
        unzip();
        assertEquals(1, listener.calls.size());
        assertTrue(listener.calls.get(0).startsWith("unZipError"));
    }
}
