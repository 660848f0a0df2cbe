// Stand-in for the app's base library: one notification of the list.
package plobalapps.android.baselib;

public class NotificationItem {

    private final long id;
    private final String title;
    private final String message;

    public NotificationItem(long id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
