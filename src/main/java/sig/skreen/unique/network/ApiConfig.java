/*
 * Resolves the server base URL once, when the class is first loaded.
 */
package sig.skreen.unique.network;

import sig.skreen.unique.utils.CommonUtils;

public class ApiConfig {
    public static final String BASE_URL = CommonUtils.getBaseUrl();
}
