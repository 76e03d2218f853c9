package com.brivivia.sleep.demon.util;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class IOUtils{


    public static Object readObjectExternal(Context context, String fileName) {
        ObjectInputStream fileIn = null;
        Object data = null;
        try {
            fileIn = new ObjectInputStream(new FileInputStream(Constant.EXTERNAL_DATA_PATH
                    + fileName));
            data = (Object) fileIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("IOUtils","------------------>demon read error:" + e.toString());
        } finally {
            if (fileIn != null)
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return data;
    }
}
