/*
 * Wi-Fi cast screen that builds its view binding by hand, lists the saved web URLs, and wires the
 * mirror, video, photo and music views to click listeners. pickMedia stores the requested MIME
 * type and launches the system content picker. The picker callback passes the chosen Uri and that
 * stored type to MediaServer.cast. openCastSettings opens the system cast settings and sets
 * openedSettings; onResume reads that flag once and then sets the shared CastDisplayState.hidden
 * flag to false. Every other resume, and onDestroyView, set CastDisplayState.hidden to true.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.remote.wifi;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import roku.tv.remote.control.cast.mirror.universal.channel.Analytics;
import roku.tv.remote.control.cast.mirror.universal.channel.AppSettings;
import roku.tv.remote.control.cast.mirror.universal.channel.CastDisplayState;
import roku.tv.remote.control.cast.mirror.universal.channel.ActionClickListener;
import roku.tv.remote.control.cast.mirror.universal.channel.ItemClickListener2;
import roku.tv.remote.control.cast.mirror.universal.channel.CloseClickListener;
import roku.tv.remote.control.cast.mirror.universal.channel.ClickHandler;
import roku.tv.remote.control.cast.mirror.universal.channel.HelpClickListener;
import roku.tv.remote.control.cast.mirror.universal.channel.MediaServer;
import roku.tv.remote.control.cast.mirror.universal.channel.R;
import roku.tv.remote.control.cast.mirror.universal.channel.adapter.WebUrlAdapter;
import roku.tv.remote.control.cast.mirror.universal.channel.base.BaseFragment;
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.FragmentWifiCastBinding;

public final class CastFragment extends BaseFragment {
    public static final int DEFAULT_STATE = 0;
    /**
     * Created in setupViews and cleared in onDestroyView, so it is null whenever the fragment has
     * no view.
     */
    public WebUrlAdapter webUrlAdapter;
    /**
     * Set just before the cast settings screen starts. onResume reads it and resets it to false,
     * so only the first resume after leaving for settings counts as a return from them.
     */
    public boolean openedSettings;
    /**
     * MIME type from the last pickMedia call. The picker callback receives only the Uri, so it
     * reads the type from here. A second pickMedia call made before the first result arrives
     * overwrites it.
     */
    public String pickedType;
    /**
     * Registered in a field initializer because result launchers must be registered before the
     * fragment is created. That early registration is what lets pickMedia launch it later.
     */
    public final ActivityResultLauncher<String> picker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                // A null Uri means the user left the picker without choosing anything, so nothing
                // is cast.
                if (uri != null) MediaServer.cast(requireContext(), uri, pickedType);
            });

    /** Opens the system picker for this media type; the picked file is cast to the TV. */
    public final void pickMedia(String type) {
        // Stored before launch so the type is already in place when the asynchronous result
        // callback runs.
        pickedType = type;
        picker.launch(type);
    }

    @Override
    public final boolean usesEventBus() {
        return true;
    }

    public final void openCastSettings() {
        try {
            Intent intent = new Intent("android.settings.CAST_SETTINGS");
            // Both conditions must hold: some activity must answer the CAST_SETTINGS action, and
            // the device must run API 23 or later. For example, an API 22 device with a matching
            // activity still gets the toast.
            if (intent.resolveActivity(requireContext().getPackageManager()) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Set before startActivity so the flag is already true when this fragment next
                // resumes.
                this.openedSettings = true;
                startActivity(intent);
            } else {
                Toast.makeText(requireContext(), R.string.no_screen_casting_function, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception thrown while resolving or starting the intent shows the same toast
            // instead of crashing.
            Toast.makeText(requireContext(), R.string.no_screen_casting_function, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final ViewBinding inflateBinding() {
        View inflate = getLayoutInflater().inflate(R.layout.fragment_wifi_cast, null, false);
        // i holds the ID of the view being checked, so the exception below names the first
        // required view that is missing.
        int i = R.id.list_web_url;
        RecyclerView listWebUrl = ViewBindings.findChildViewById(inflate, R.id.list_web_url);
        if (listWebUrl != null) {
            i = R.id.tx_local_content;
            // tx_local_content, tx_music, tx_photo, tx_video and tx_web_content are only checked
            // for presence. The binding keeps references to just the URL list, the mirror text and
            // the three v_ views.
            if (ViewBindings.findChildViewById(inflate, R.id.tx_local_content) != null) {
                i = R.id.tx_mirror;
                TextView txMirror = ViewBindings.findChildViewById(inflate, R.id.tx_mirror);
                if (txMirror != null) {
                    i = R.id.tx_music;
                    if (ViewBindings.findChildViewById(inflate, R.id.tx_music) != null) {
                        i = R.id.tx_photo;
                        if (ViewBindings.findChildViewById(inflate, R.id.tx_photo) != null) {
                            i = R.id.tx_video;
                            if (ViewBindings.findChildViewById(inflate, R.id.tx_video) != null) {
                                i = R.id.tx_web_content;
                                if (ViewBindings.findChildViewById(inflate, R.id.tx_web_content) != null) {
                                    i = R.id.v_music;
                                    View vMusic = ViewBindings.findChildViewById(inflate, R.id.v_music);
                                    if (vMusic != null) {
                                        i = R.id.v_photo;
                                        View vPhoto = ViewBindings.findChildViewById(inflate, R.id.v_photo);
                                        if (vPhoto != null) {
                                            i = R.id.v_video;
                                            View vVideo = ViewBindings.findChildViewById(inflate, R.id.v_video);
                                            if (vVideo != null) {
                                                // The root is cast to ConstraintLayout, so the
                                                // layout's root element must be one.
                                                return new FragmentWifiCastBinding((ConstraintLayout) inflate, listWebUrl, txMirror, vMusic, vPhoto, vVideo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached as soon as any required child is missing. For example, if tx_mirror is absent, i
        // equals R.id.tx_mirror and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void setupViews() {
        // A new adapter is made for each view, replacing any adapter left from an earlier view.
        this.webUrlAdapter = new WebUrlAdapter();
        // The adapter is filled once, from the URLs current at view setup.
        this.webUrlAdapter.setList(AppSettings.SettingsHolder.getData().urls.getValue());
        ((FragmentWifiCastBinding) this.viewBinding).listWebUrl.setAdapter(this.webUrlAdapter);
        this.webUrlAdapter.setOnItemClickListener(new ItemClickListener2(this, 6));
        ((FragmentWifiCastBinding) this.viewBinding).txMirror.setOnClickListener(new ActionClickListener(this, 8));
        ((FragmentWifiCastBinding) this.viewBinding).vVideo.setOnClickListener(new CloseClickListener(this, 10));
        ((FragmentWifiCastBinding) this.viewBinding).vPhoto.setOnClickListener(new ClickHandler(this, 9));
        ((FragmentWifiCastBinding) this.viewBinding).vMusic.setOnClickListener(new HelpClickListener(this, 10));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Marks the shared cast display state hidden once the view is gone, whatever value
        // onResume last set.
        CastDisplayState.hidden = true;
        this.webUrlAdapter = null;
    }

    @Override
    public final void onResume() {
        // Only the first resume after openCastSettings started the settings screen marks the
        // display as shown. The flag is cleared at the same time, so any later resume sets hidden
        // back to true.
        if (this.openedSettings) {
            this.openedSettings = false;
            CastDisplayState.hidden = false;
        } else {
            CastDisplayState.hidden = true;
        }
        super.onResume();
        // Logged on every resume, including the return from cast settings.
        Analytics.logEvent("cast_display");
    }
}
