/*
 * Turns a view click into one of two actions, picked by the which code given at construction:
 * opening cast settings on a CastFragment owner, or finishing an Activity owner.
 */
package roku.tv.remote.control.cast.mirror.universal.channel;

import android.app.Activity;
import android.view.View;

import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.CastFragment;

public final class ActionClickListener implements View.OnClickListener {
    private final Object owner;
    private final int which;

    public ActionClickListener(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // Any other code does nothing, and the owner must have the type its case casts to. The
        // codes are read by this class alone.
        switch (which) {
            case 8:
                ((CastFragment) owner).openCastSettings();
                break;
            case 10:
                ((Activity) owner).finish();
                break;
        }
    }
}
