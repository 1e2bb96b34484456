/*
 * Static folder paths computed once at class load. ORIGINAL/ and MEDIUM/ are appended directly, so
 * baseDir must end with a separator; storageDir has no trailing separator.
 */
package sig.skreen.unique.storage;

import android.os.Environment;

import sig.skreen.unique.utils.CommonUtils;

public class AppPaths {
    public static final String baseDir = CommonUtils.getLinkFile();
    public static final String originalDir = baseDir + "ORIGINAL/";
    public static final String mediumDir = baseDir + "MEDIUM/";
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Skreen Unique";
}
