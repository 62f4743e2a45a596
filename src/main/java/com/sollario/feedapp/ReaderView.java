/*
 * Provides a Flutter platform view that shows a TextView and, when created, starts the reader SDK
 * loading a configuration, then a publication, then that publication's first edition. A method
 * channel named ReaderView accepts setText, which replaces the TextView's text; any other name
 * gets notImplemented. Loading runs as a chain of listeners. The config listener installs a
 * default item state and the config, then requests the publication, whose listener picks the first
 * edition and calls loadReader. Failures at any step are forwarded to mReaderLoadListener.
 */
package com.sollario.feedapp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPublication;
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.FileManipUtils;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;

public class ReaderView implements PlatformView, MethodCallHandler {
    private final TextView textView;
    /**
     * The channel name is fixed rather than derived from id, so each new ReaderView sets itself as
     * handler on the same name and the newest one receives the calls.
     */
    private final MethodChannel methodChannel;
    /**
     * Bound to the Looper of the thread that runs the constructor.
     */
    private Handler mHandler;
    private static final String CHANNEL_NAME = "ReaderView";


    private ProgressBar mProgressBar;

    private ReaderManager mReaderManager;

    /**
     * Shared target for failures from config, publication and reader loading.
     */
    private ReaderLoadListener mReaderLoadListener;

    private ReaderEdition mEdition;
    private Context mContext;

    /**
     * ReaderManager.init must run before getInstance. mContext is assigned before setupComponents
     * because the listeners it creates read it.
     */
    ReaderView(Context context, BinaryMessenger messenger, int id) {
        textView = new TextView(context);
        textView.setText("Hello");
        methodChannel = new MethodChannel(messenger, CHANNEL_NAME);
        methodChannel.setMethodCallHandler(this);

        ReaderManager.init((Application) context.getApplicationContext());
        mHandler = new Handler();
        mReaderManager = ReaderManager.getInstance();
        mReaderManager.getClassManager();
        mContext = context;
        setupComponents();

    }

    /**
     * Builds the listeners from the outermost inward, and only the final getConfig call starts the
     * chain.
     */
    private void setupComponents() {
        // Create a reader load listener (receives callbacks when a PDF finishes loading)
        mReaderLoadListener = new ReaderLoadListener() {
            @Override
            public void loaded() {
            }

            @Override
            public void failed(ContentException ce) {
                // PDF failed to load - take action
                mHandler.post(() -> {

                });
            }
        };

        // Create a config listener (receives callbacks when a config file is loaded)

        IContentManager.IContentListener<PSConfig> configListener = new IContentManager.IContentListener<PSConfig>() {

            @Override
            public void deliverContent(PSConfig config) {
                // Set our default state in the config manager
                String defaultStateJsonString = FileManipUtils.loadAssetTextAsString(mContext, "defaultState.json");
                // The parse result is checked with instanceof, so a null result or one of another
                // type is ignored rather than cast.
                Object defaultState = mReaderManager.getParserManager().parse(new ConfigItemStateParser(), defaultStateJsonString, null);
                if (defaultState instanceof PSConfigItemState)
                    mReaderManager.getConfigManager().setDefaultConfigItemState((PSConfigItemState) defaultState);

                // setConfig must come before the content options below, which read the reader's
                // uniqueId back through getConfig().
                mReaderManager.getConfigManager().setConfig(config);

                // Get the first edition of a publication
                IContentManager.IContentListener<ReaderPublication> publicationListener = new IContentManager.IContentListener<ReaderPublication>() {

                    @Override
                    public void deliverContent(ReaderPublication readerPublication) {
                        if (readerPublication != null) {

                            // Get the first edition
                            ReaderEdition edition = null;
                            List<ReaderEdition> editions = readerPublication.getEditions();

                            // A publication with a null or empty edition list loads nothing and
                            // reports no failure.
                            if (editions != null && editions.size() > 0) {
                                edition = editions.get(0);
                            }

                            // loadReader if an edition was loaded
                            if (edition != null) {
                                // The inner listener forwards failures to mReaderLoadListener, so
                                // reader load errors take the same path as config and publication
                                // errors.
                                mReaderManager.loadReader(mContext, null, edition,
                                        new ReaderLoadListener() {
                                            @Override
                                            public void loaded() {
                                            }

                                            @Override
                                            public void failed(ContentException e) {

                                                mReaderLoadListener.failed(e);
                                            }
                                        });

                            }
                        }
                    }

                    @Override
                    public void failed(ContentException e) {
                        mReaderLoadListener.failed(e);
                    }
                };

                // create the default content options for the publication
                ContentOptions contentOptions = PSUtils.createDefaultPublicationContentOptions(mReaderManager.getConfigManager().getConfig().reader.getSettings().uniqueId);

                // Fetch/load the publication
                mReaderManager.getContentManager().getPublication(contentOptions, publicationListener);
            }

            @Override
            public void failed(ContentException e) {
                // Failed to load config - can't continue
                mReaderLoadListener.failed(e);
            }
        };

        // Get (load) the config manually by ID
        mReaderManager.getContentManager().getConfig("test", configListener);

    }



    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, Result result) {
        // Handles calls on the shared ReaderView channel; only setText is recognised.
        switch (methodCall.method) {
            case "setText":
                setText(methodCall, result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void setText(MethodCall methodCall, Result result) {
        // arguments is cast directly to String, so Dart must pass a plain string. Any other type
        // throws ClassCastException before result is answered.
        String text = (String) methodCall.arguments;
        textView.setText(text);
        result.success(null);
    }

    @Override
    public void dispose() {}
}
