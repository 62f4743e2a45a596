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
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PS_UnZipperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final UnZipCalls listener = new UnZipCalls();

    private void unzip(String fileName) throws InterruptedException {
        Host.countTasks();
        new PS_UnZipper(fileName, folder.getRoot().getPath(), folder.getRoot().getPath() + "/out", listener).unzip();
        Host.settle();
    }

    @Test
    public void unzipsIntoTheDestination() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(folder.newFile("a.zip")))) {
            zip.putNextEntry(new ZipEntry("root.txt"));
            zip.write("root".getBytes());
            zip.putNextEntry(new ZipEntry("dir/inner.txt"));
            zip.write("inner file".getBytes());
        }
        unzip("a.zip");
        assertEquals("root", Files.readString(new File(folder.getRoot(), "out/root.txt").toPath()));
        assertEquals("inner file", Files.readString(new File(folder.getRoot(), "out/dir/inner.txt").toPath()));
        assertEquals(List.of("setTotal 2", "progressBarMax 4", "progressBarUpdate 4", "setCurrent 1",
                "progressBarMax 10", "progressBarUpdate 10", "setCurrent 2", "finishedSuccessfully"), listener.calls);
    }

    @Test
    public void notAZipIsAnError() throws Exception {
        Files.writeString(folder.newFile("bad.zip").toPath(), "not a zip");
        unzip("bad.zip");
        assertEquals(1, listener.calls.size());
        assertTrue(listener.calls.get(0).startsWith("unZipError"));
        assertFalse(new File(folder.getRoot(), "out").exists());
    }
}
