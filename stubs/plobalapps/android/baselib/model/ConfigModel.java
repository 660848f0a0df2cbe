// Stand-in for the app's base library: the configuration that the API hands back, here the notification count.
package plobalapps.android.baselib.model;

public class ConfigModel {

    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
