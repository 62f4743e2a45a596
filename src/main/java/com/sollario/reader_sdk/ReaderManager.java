/*
 * Holds one process-wide set of the reader's managers, created by init and handed out by
 * getInstance. getInstance returns null until init has run, and a new instance after each further
 * init. loadReader uses the content manager to download an edition's file into the app's files
 * directory and reports the outcome to the listener on the main thread.
 */
package com.sollario.reader_sdk;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.sollario.reader_sdk.component.ClassManager;
import com.sollario.reader_sdk.component.config.ConfigManager;
import com.sollario.reader_sdk.component.content.ContentManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.ParserManager;

import java.io.File;

/** The reader's managers. init must run before getInstance. */
public class ReaderManager {
    private static ReaderManager sInstance;
    private final ClassManager mClassManager = new ClassManager();
    private final ParserManager mParserManager = new ParserManager();
    private final ConfigManager mConfigManager = new ConfigManager();
    /**
     * Built in the constructor because it needs the application context for its meta-data lookup;
     * the other managers take no arguments.
     */
    private final ContentManager mContentManager;

    private ReaderManager(Application application) {
        mContentManager = new ContentManager(application);
    }

    public static void init(Application application) {
        sInstance = new ReaderManager(application);
    }

    public static ReaderManager getInstance() {
        return sInstance;
    }

    public ClassManager getClassManager() {
        return mClassManager;
    }

    public ParserManager getParserManager() {
        return mParserManager;
    }

    public ConfigManager getConfigManager() {
        return mConfigManager;
    }

    public ContentManager getContentManager() {
        return mContentManager;
    }

    /**
     * Fetches the edition's file into the app's storage, then loaded(). The renderer that would show
     * it in container is not rebuilt.
     */
    public void loadReader(Context context, ViewGroup container, ReaderEdition edition, ReaderLoadListener listener) {
        // For an edition whose file is "e1.pdf", this fetches editions/e1.pdf under the content
        // address and writes it to e1.pdf in the app's files directory, overwriting any earlier
        // copy.
        mContentManager.download("editions/" + edition.file, new File(context.getFilesDir(), edition.file),
                new IContentManager.IContentListener<File>() {
                    @Override
                    public void deliverContent(File file) {
                        // Called only after the copy has finished; the file itself is not passed
                        // on.
                        listener.loaded();
                    }

                    @Override
                    public void failed(ContentException e) {
                        listener.failed(e);
                    }
                });
    }
}
