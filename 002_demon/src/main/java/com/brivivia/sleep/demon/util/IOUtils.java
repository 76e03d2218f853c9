/*
 * Reads one serialized object from a file in the shared external folder given by
 * Constant.EXTERNAL_DATA_PATH, and returns null if opening or reading fails. DemonService casts
 * the result to a list of saved ranges.
 */
package com.brivivia.sleep.demon.util;

import android.content.Context;
import android.util.Log;

import com.brivivia.sleep.entity.MainListItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class IOUtils{


    /**
     * fileName is appended directly to the folder path, which ends with a separator; e.g.
     * DATA_FILE_NAME gives that folder plus "item_data". Any exception is logged and swallowed, so
     * callers must handle a null return.
     */
    public static Object readObjectExternal(Context context, String fileName) {
        FileInputStream in = null;
        ObjectInputStream fileIn = null;
        Object data = null;
        try {
            in = new FileInputStream(Constant.EXTERNAL_DATA_PATH
                    + fileName);
            // Other apps can write this shared file: read only the saved list and its items.
            fileIn = new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Each class descriptor in the stream passes through here, so any other named
                    // class fails with InvalidClassException and the method returns null.
                    if (!desc.getName().equals(ArrayList.class.getName())
                            && !desc.getName().equals(MainListItem.class.getName()))
                        throw new InvalidClassException(desc.getName(), "not a saved sleep range");
                    return super.resolveClass(desc);
                }
            };
            data = fileIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("IOUtils","------------------>demon read error:" + e.toString());
        } finally {
            // Closing the object stream also closes the file stream under it, so the file stream
            // is closed directly only when the object stream was never created.
            if (fileIn != null)
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            else if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return data;
    }
}
