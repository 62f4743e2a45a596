/*
 * Turns each PS_UnZipListener callback into a line of its name and argument, appended to calls in
 * arrival order.
 */
package com.sollario.httputils.filemanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A listener that keeps PS_UnZipper's calls to it, a line each, for the test and the example. */
class UnZipCalls implements PS_UnZipper.PS_UnZipListener {
    /**
     * Synchronized, as the callbacks may arrive on the pool thread that Host runs AsyncTasks on.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void progressBarMax(int size) {
        calls.add("progressBarMax " + size);
    }

    @Override
    public void progressBarUpdate(int progress) {
        calls.add("progressBarUpdate " + progress);
    }

    @Override
    public void unZipError(Exception e) {
        // The line holds the exception's toString, so tests match only its start.
        calls.add("unZipError " + e);
    }

    @Override
    public void finishedSuccessfully() {
        calls.add("finishedSuccessfully");
    }

    @Override
    public void setTotal(int size) {
        calls.add("setTotal " + size);
    }

    @Override
    public void setCurrent(int count) {
        calls.add("setCurrent " + count);
    }
}
