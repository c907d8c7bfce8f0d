/*
 * Turns a view click into an action picked by the which code: one code opens the image picker on a
 * CastFragment owner, and another restarts the device search on a DLNASearchActivity owner. Each
 * listener class reads these codes in its own way.
 */
package roku.tv.remote.control.cast.mirror.universal.channel;

import android.view.View;

import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.CastFragment;
import roku.tv.remote.control.cast.mirror.universal.channel.ui.search.DLNASearchActivity;

public final class ClickHandler implements View.OnClickListener {
    private final Object owner;
    private final int which;

    public ClickHandler(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        switch (which) {
            case 9:
                ((CastFragment) owner).pickMedia("image/*");
                break;
            case 13:
                DLNASearchActivity activity = (DLNASearchActivity) owner;
                // The searching state is shown before the search starts. If no presenter is
                // attached, only the display changes.
                activity.showSearching();
                SearchPresenter presenter = (SearchPresenter) activity.presenter;
                if (presenter != null) presenter.startSearch();
                break;
        }
    }
}
