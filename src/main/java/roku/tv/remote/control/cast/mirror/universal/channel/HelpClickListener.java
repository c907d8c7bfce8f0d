/*
 * Turns a view click into an action picked by the which code: one code opens the audio picker on a
 * CastFragment owner, and the other shows hiddenHintView on a DLNASearchActivity owner's binding.
 */
package roku.tv.remote.control.cast.mirror.universal.channel;

import android.view.View;

import roku.tv.remote.control.cast.mirror.universal.channel.databinding.ActivitySearchDeviceBinding;
import roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi.CastFragment;
import roku.tv.remote.control.cast.mirror.universal.channel.ui.search.DLNASearchActivity;

public final class HelpClickListener implements View.OnClickListener {
    private final Object owner;
    private final int which;

    public HelpClickListener(Object owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        switch (which) {
            case 10:
                ((CastFragment) owner).pickMedia("audio/*");
                break;
            case 14:
                ((ActivitySearchDeviceBinding) ((DLNASearchActivity) owner).getBinding()).hiddenHintView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
