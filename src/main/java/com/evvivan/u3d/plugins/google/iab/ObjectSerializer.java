/*
 * Converts objects to and from byte arrays with standard Java serialization. Any failure is
 * printed and swallowed, and the result becomes null. The class also holds a device-manufacturer
 * check.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

class ObjectSerializer {

    /**
     * False when Build.MANUFACTURER is null; the comparison ignores case.
     */
    static boolean isAmazonDevice() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("amazon");
    }

    /**
     * Null input gives null. The object graph must be Serializable; otherwise writeObject throws
     * and null is returned.
     */
    static byte[] serialize(Object obj) {
        if (obj == null) {
            return null;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutput so = null;
        try {
            so = new ObjectOutputStream(bo);
            so.writeObject(obj);
            // The bytes are taken before any stream is closed. The later close calls, here and in
            // finally, ignore IOException and do not change result.
            byte[] result = bo.toByteArray();
            try {
                bo.close();
            } catch (IOException e) {
            }
            if (so == null) {
                return result;
            }
            try {
                so.close();
                return result;
            } catch (IOException e2) {
                return result;
            }
        } catch (Exception e3) {
            // Any failure while writing is printed and turns into a null return once the streams
            // are closed.
            e3.printStackTrace();
            try {
                bo.close();
            } catch (IOException e4) {
            }
            if (so == null) {
                return null;
            }
            try {
                so.close();
                return null;
            } catch (IOException e5) {
                return null;
            }
        } finally {
            // Runs after every return path above, so both streams get a further close attempt
            // whose IOException is ignored.
            try {
                bo.close();
            } catch (IOException e6) {
            }
            if (so != null) {
                try {
                    so.close();
                } catch (IOException e7) {
                }
            }
        }
    }

    /**
     * Null input gives null. A corrupt stream or a class that is missing at runtime is printed and
     * also gives null.
     */
    static Object deserialize(byte[] bytes) {
        Object obj = null;
        if (bytes == null) {
            return null;
        }
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        ObjectInput si = null;
        try {
            try {
                si = new ObjectInputStream(bi);
                // readObject needs every class named in the stream to be loadable here.
                obj = si.readObject();
                try {
                    bi.close();
                } catch (IOException e) {
                }
                if (si != null) {
                    try {
                        si.close();
                    } catch (IOException e2) {
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                try {
                    bi.close();
                } catch (IOException e4) {
                }
                if (si != null) {
                    try {
                        si.close();
                    } catch (IOException e5) {
                    }
                }
            }
            // obj stays null unless readObject returned normally.
            return obj;
        } finally {
            try {
                bi.close();
            } catch (IOException e6) {
            }
            if (si != null) {
                try {
                    si.close();
                } catch (IOException e7) {
                }
            }
        }
    }
}
