/*
 * Stand-in for the IDTech UniMag SDK's storage helpers: where the SDK's log files go.
 */
package IDTech.MSR.uniMag;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Common {
    public static boolean isStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDRootFilePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static File getDir_externalOrSandbox(Context context) {
        return isStorageExist() ? new File(getSDRootFilePath()) : context.getFilesDir();
    }
}
