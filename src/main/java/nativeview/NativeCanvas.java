package nativeview;

import app.annotation.ErrorLog;

import java.awt.Canvas;
import java.io.File;

public class NativeCanvas extends Canvas {

    static{
        try {
            // System.load requires an absolute path, so the relative path is resolved against the
            // working directory.
            System.load(new File("vp_windows/E2.dll").getAbsolutePath());
        } catch (Throwable e) {
            // Load failures are only logged, so the class still loads but calls to a will fail.
            ErrorLog.log(e);
        }
    }


    public native void a(int i);




}
