package com.sollario.httputils.filemanager;

import com.sollario.feedapp.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The example: unzips the archive -Dzip into the folder -Ddest and prints the listener's calls. */
@RunWith(RobolectricTestRunner.class)
public class UnZipExample {

    @Test
    public void run() throws Exception {
        File archive = new File(System.getProperty("zip")).getAbsoluteFile();
        UnZipCalls listener = new UnZipCalls();
        Host.countTasks();
        new PS_UnZipper(archive.getName(), archive.getParent(), System.getProperty("dest"), listener).unzip();
        Host.settle();
        listener.calls.forEach(System.out::println);
    }
}
