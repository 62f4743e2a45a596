package com.sollario.utilities;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public class FileManipUtils {

    /** The text of the asset, or null when it can't be read. */
    public static String loadAssetTextAsString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
