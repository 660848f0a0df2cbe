// Stand-in for the app's base library: the client's basic info, which the app sets at its start.
package plobalapps.android.baselib.utils;

public class Constants {

    public static ClientBasicInfo clientBasicInfo = new ClientBasicInfo("", "", false);

    public static class ClientBasicInfo {
        private final String app_key;
        private final String myshopify_domain;
        public final boolean is_preview_app;

        public ClientBasicInfo(String app_key, String myshopify_domain, boolean is_preview_app) {
            this.app_key = app_key;
            this.myshopify_domain = myshopify_domain;
            this.is_preview_app = is_preview_app;
        }

        public String getApp_key() {
            return app_key;
        }

        public String getMyshopify_domain() {
            return myshopify_domain;
        }
    }
}
