/*
 * Extracts the archive at filePath/fileName into a destination folder on an AsyncTask, reporting
 * entry counts, byte progress and errors through PS_UnZipListener. unzip() starts the task, and
 * doInBackground passes each entry in order to unzipEntry, which writes one file or directory. The
 * _errored flag is shared by all steps: a failure sets it, the entry loop stops after the current
 * entry, and onPostExecute signals success only while it is false. Progress and error callbacks
 * run on the worker thread; finishedSuccessfully runs on the main thread.
 */
package com.sollario.httputils.filemanager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Handles Unzipping
 */
public class PS_UnZipper {
    private static final String TAG = "PS_UnZipper";
    /**
     * Static, so it applies to every instance; when true, archive-level failures are also logged.
     */
    protected static boolean isDebug;

    /**
     * Not cleared anywhere in this class, so it decides both the early exit from the entry loop
     * and whether success is reported.
     */
    protected boolean _errored;

    private String mFileName;
    private String mFilePath;
    private String mDestinationPath;
    private PS_UnZipListener _listener;

    /**
     * setTotal and setCurrent count entries, while progressBarMax and progressBarUpdate count
     * bytes of the current entry.
     */
    public interface PS_UnZipListener {

        void progressBarMax(int size);

        void progressBarUpdate(int progress);

        void unZipError(Exception e);

        void finishedSuccessfully();

        void setTotal(int size);

        void setCurrent(int count);
    }

    public PS_UnZipper(String fileName, String filePath, String destination, PS_UnZipListener listener) {
        mFileName = fileName;
        mFilePath = filePath;
        mDestinationPath = destination;
        _listener = listener;

    }

    public void unzip() {
        String filename = mFilePath + "/" + mFileName;
        // The task takes the archive path and the destination as its two parameters, in that
        // order.
        new UnZipTask().execute(filename, mDestinationPath);
    }


    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getDestinationPath() {
        return mDestinationPath;
    }

    private class UnZipTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            Thread.currentThread().setName(getClass().getSimpleName() + mFileName);
            String filePath = params[0];
            String destinationPath = params[1];

            File archive = new File(filePath);
            try {
                ZipFile zipfile = new ZipFile(archive);
                if (_listener != null) {
                    _listener.setTotal(zipfile.size());
                }
                int i = 0;
                for (Enumeration<? extends ZipEntry> e = zipfile.entries(); e.hasMoreElements(); i++) {
                    ZipEntry entry = e.nextElement();
                    unzipEntry(zipfile, entry, destinationPath);
                    if (_listener != null) {
                        // Reports entries finished so far, so an archive with 3 entries gives 1,
                        // 2, 3.
                        _listener.setCurrent(i + 1);
                    }
                    // Stops after the entry that failed; files already written stay on disk.
                    if(_errored){
                        break;
                    }
                }
                zipfile.close();
            } catch (Exception e) {
                // Failures opening or walking the archive itself land here, are reported once, and
                // make the task return false.
                if (isDebug) {
                    Log.e(TAG, "Error while extracting file " + archive, e);
                }
                if (_listener != null) {
                    _listener.unZipError(e);
                }
                _errored = true;
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // Checks the flag rather than result, because entry-level errors are caught inside
            // unzipEntry and still let doInBackground return true.
            if (!_errored && _listener != null) {
                _listener.finishedSuccessfully();
            }
        }

        private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

            //Make directory
            try {
                // Rejects an entry whose canonical target is not under the destination, such as
                // ../x; the added separator keeps a sibling like /data/out2 from passing as inside
                // /data/out.
                if (!new File(outputDir, entry.getName()).getCanonicalPath().startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    createDir(new File(outputDir, entry.getName()));
                } else {
                    File outputFile = new File(outputDir, entry.getName());
                    // A file entry may have no directory entry for its folder, so the parent is
                    // created when needed.
                    if (!outputFile.getParentFile().exists()) {
                        createDir(outputFile.getParentFile());
                    }

                    BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(outputFile);

                        byte[] buffer = new byte[4096];
                        if (_listener != null) {
                            // ZipEntry.getSize() gives -1 when the size is not recorded.
                            _listener.progressBarMax((int) entry.getSize());
                        }

                        int len;
                        int i = 0;
                        len = inputStream.read(buffer);

                        while (len != -1) {
                            out.write(buffer, 0, len);
                            // Running byte count for this entry: a 10000-byte entry reports 4096,
                            // 8192, then 10000 when each read fills the buffer.
                            i = i + len;
                            if (_listener != null) {
                                _listener.progressBarUpdate(i);
                            }
                            len = inputStream.read(buffer);
                        }
                    } catch (Exception e) {
                        if (_listener != null) {
                            _listener.unZipError(e);
                        }
                        // Marked here after reporting, so the outer catch does not report the same
                        // failure again.
                        _errored = true;
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                    inputStream.close();
                }
            } catch (Exception e) {
                // createDir and the write loop report before setting the flag, so their errors
                // reach here already marked and are not reported twice.
                if (!_errored && _listener != null) {
                    _listener.unZipError(e);
                }
                _errored = true;
            }

        }

        /**
         * If mkdirs fails, the error is reported and marked, then thrown to unzipEntry's outer
         * catch.
         */
        private void createDir(File dir) {
            if (dir.exists()) {
                return;
            }
            if (!dir.mkdirs()) {
                RuntimeException e = new RuntimeException("Could not create directory: " + dir);
                _errored = true;
                if (_listener != null) {
                    _listener.unZipError(e);
                }
                throw e;
            }

        }
    }


}
