package com.nortafen.m2m.internal;

import com.nortafen.m2m.internal.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in files of the app's storage.
 */
public final class IoUtil {

    private static final String TAG = "inmarket.IoUtil";

    private IoUtil() {
    }

    /**
     * Returns false, after logging, when the file cannot be written; the stream is closed either
     * way.
     */
    public static boolean serializeObject(File file, Serializable object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Unable to write " + file, e);
            return false;
        }
    }

    /**
     * Null means a missing file, a read error or a stored null; callers cannot tell these apart.
     */
    public static Object deserializeObject(File file) {
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e(TAG, "Unable to read " + file, e);
            return null;
        }
    }
}
