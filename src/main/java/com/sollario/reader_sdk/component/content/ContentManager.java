/*
 * Each request builds a path, and fetch resolves it against the base address read from the app's
 * manifest meta-data. It opens the URL on a pooled background thread and passes the stream to a
 * ContentReader that turns it into the result. Any exception along the way becomes a
 * ContentException, and onPostExecute then calls either failed or deliverContent on the main
 * thread, once per request. getConfig and getPublication parse the body as JSON; download copies
 * it to a file.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

/**
 * Fetches content in the background, answering on the main thread, from the address that the
 * manifest's meta-data CONTENT_URL gives: config/ID.json, publication/UNIQUE_ID.json, editions/FILE.
 */
public class ContentManager implements IContentManager {
    public static final String CONTENT_URL = "com.sollario.reader_sdk.CONTENT_URL";
    private final Context mContext;

    public ContentManager(Context context) {
        mContext = context;
    }

    @Override
    public void getConfig(String id, IContentListener<PSConfig> listener) {
        fetch("config/" + id + ".json", in -> new PSConfig(json(in)), listener);
    }

    @Override
    public void getPublication(ContentOptions options, IContentListener<ReaderPublication> listener) {
        fetch("publication/" + options.uniqueId + ".json", in -> new ReaderPublication(json(in)), listener);
    }

    /** Copies the content at path into file. */
    public void download(String path, File file, IContentListener<File> listener) {
        fetch(path, in -> {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        }, listener);
    }

    private interface ContentReader<T> {
        T read(InputStream in) throws Exception;
    }

    private static JSONObject json(InputStream in) throws Exception {
        // The "\\A" delimiter makes next() return the whole stream as one token; an empty body
        // throws, which fetch reports as a failure.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    private <T> void fetch(String path, ContentReader<T> reader, IContentListener<T> listener) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // Read on every fetch and joined to the path as is, so a base of B/ and the id
                    // 7 give B/config/7.json. If the meta-data is missing, the exception is
                    // reported through failed.
                    String contentUrl = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString(CONTENT_URL);
                    try (InputStream in = new URL(contentUrl + path).openStream()) {
                        return reader.read(in);
                    }
                } catch (Exception e) {
                    // Returned rather than thrown, so that onPostExecute can tell a failure from
                    // content by its type.
                    return new ContentException(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object content) {
                if (content instanceof ContentException) {
                    listener.failed((ContentException) content);
                } else {
                    listener.deliverContent((T) content);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
