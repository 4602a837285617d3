package com.nortafen.m2m.internal.geofence.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns the locations the SDK keeps into bytes (and back) for storage beside an IMLocation.
 */
public final class InternalStorageUtility {

    private InternalStorageUtility() {
    }

    /**
     * Null when the object can't be written, e.g. something in it is not Serializable.
     */
    public static byte[] serializeObject(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null for null, corrupt or unknown-class data, so a failure reads like absence.
     */
    public static Object deserializeObject(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
