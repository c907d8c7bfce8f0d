/*
 * Handles list item clicks by which code. One code sends the clicked URL string to the TV with
 * type text/html. Another passes the clicked device pair to the search screen's presenter so it
 * can connect.
 */
package roku.tv.remote.control.cast.mirror.universal.channel;

import kotlin.Pair;
import roku.tv.remote.control.cast.mirror.universal.channel.adapter.OnItemClickListener;
import roku.tv.remote.control.cast.mirror.universal.channel.ui.search.DLNASearchActivity;

public final class ItemClickListener2 implements OnItemClickListener {
    private final Object owner;
    private final int which;

    public ItemClickListener2(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(Object item) {
        switch (which) {
            case 6:
                // The item must be a String. castUrl posts on its own thread and returns at once.
                AppSettings.SettingsHolder.get().castUrl((String) item, "text/html");
                break;
            case 7:
                SearchPresenter presenter = (SearchPresenter) ((DLNASearchActivity) owner).presenter;
                // The pair holds a name and a base address, as SearchPresenter builds it. The
                // unchecked cast is not checked at run time, so a pair of another type fails
                // later, inside connect.
                if (presenter != null) presenter.connect((Pair<String, String>) item);
                break;
        }
    }
}
