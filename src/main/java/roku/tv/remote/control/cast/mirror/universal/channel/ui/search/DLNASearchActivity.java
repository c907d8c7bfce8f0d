/*
 * Device search screen that switches among four layouts: searching, device not found, found-device
 * list and network disabled. Each layout is set by one show method that toggles the status views,
 * where 0 is VISIBLE and 8 is GONE. setupViews picks the starting layout from a Wi-Fi check; when
 * Wi-Fi is on, it shows the searching layout and asks the SearchPresenter to start searching. The
 * "wifi_enable" and "wifi_disable" event-bus messages restart the search or stop it as the network
 * changes. An adaptive banner loads in setupViews and follows the pause, resume and destroy
 * lifecycle. A successful connection ends the screen with RESULT_OK.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.search;

import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import roku.tv.remote.control.cast.mirror.universal.channel.ActionClickListener;
import roku.tv.remote.control.cast.mirror.universal.channel.AdManager;
import roku.tv.remote.control.cast.mirror.universal.channel.Analytics;
import roku.tv.remote.control.cast.mirror.universal.channel.ClickHandler;
import roku.tv.remote.control.cast.mirror.universal.channel.CloseClickListener;
import roku.tv.remote.control.cast.mirror.universal.channel.ConnectCallback;
import roku.tv.remote.control.cast.mirror.universal.channel.HelpClickListener;
import roku.tv.remote.control.cast.mirror.universal.channel.ItemClickListener2;
import roku.tv.remote.control.cast.mirror.universal.channel.PermissionUtils;
import roku.tv.remote.control.cast.mirror.universal.channel.Presenter;
import roku.tv.remote.control.cast.mirror.universal.channel.R;
import roku.tv.remote.control.cast.mirror.universal.channel.SearchPresenter;
import roku.tv.remote.control.cast.mirror.universal.channel.SearchView;
import roku.tv.remote.control.cast.mirror.universal.channel.adapter.DeviceAdapter;
import roku.tv.remote.control.cast.mirror.universal.channel.base.BaseActivity;
import roku.tv.remote.control.cast.mirror.universal.channel.databinding.ActivitySearchDeviceBinding;

public final class DLNASearchActivity extends BaseActivity implements SearchView {
    public static final int DEFAULT_STATE = 0;
    /**
     * Set in setupViews. showDeviceList checks it for null before use.
     */
    public DeviceAdapter deviceAdapter;
    /**
     * Rotation animation loaded in setupViews. Only the list layout starts it on rotatingView; the
     * other layouts cancel it, and onDestroy nulls it, which is why every use is null-checked.
     */
    public Animation loadingAnimation;
    /**
     * The four Lazy fields hold drawable or string resource IDs from singleton suppliers. Each
     * supplier runs once, on the first getValue, and returns a boxed Integer, so readers cast to
     * Number and call intValue.
     */
    public final Lazy netDisableIcon = LazyKt.lazy(NetDisableIconSupplier.INSTANCE);
    public final Lazy netDisableText = LazyKt.lazy(NetDisableTextSupplier.INSTANCE);
    public final Lazy notFoundIcon = LazyKt.lazy(NotFoundIconSupplier.INSTANCE);
    public final Lazy notFoundText = LazyKt.lazy(NotFoundTextSupplier.INSTANCE);

    @Override
    public final boolean usesEventBus() {
        return true;
    }

    @Override
    public final ViewBinding createBinding() {
        return ActivitySearchDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    public final Presenter createPresenter() {
        return new SearchPresenter();
    }

    @Override
    public final void setupViews() {
        this.deviceAdapter = new DeviceAdapter();
        ((ActivitySearchDeviceBinding) getBinding()).deviceList.setAdapter(this.deviceAdapter);
        this.deviceAdapter.setOnItemClickListener(new ItemClickListener2(this, 7));
        this.loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation_anim);
        ((ActivitySearchDeviceBinding) getBinding()).titleBar.setOnExitClickListener(new ActionClickListener(this, 10));
        ((ActivitySearchDeviceBinding) getBinding()).titleBar.setOnRightClickListener(new CloseClickListener(this, 14));
        ((ActivitySearchDeviceBinding) getBinding()).retryButton.setOnClickListener(new ClickHandler(this, 13));
        ((ActivitySearchDeviceBinding) getBinding()).actionButton.setOnClickListener(new HelpClickListener(this, 14));
        // The banner loads before the search starts. Its container is later paused in onPause,
        // resumed in onResume and destroyed in onDestroy.
        AdManager.INSTANCE.loadAdaptiveBanner(this, ((ActivitySearchDeviceBinding) getBinding()).adContainer, "BNAdaptive_Connect", new ConnectCallback(this));
        // With Wi-Fi off no search starts. The screen stays on the network-disabled layout until a
        // "wifi_enable" event arrives.
        if (PermissionUtils.isWifiEnabled(this)) {
            showSearching();
            // The presenter comes from the base class field and may be null, so the startSearch
            // call is guarded.
            SearchPresenter searchPresenter = (SearchPresenter) this.presenter;
            if (searchPresenter != null) {
                searchPresenter.startSearch();
            }
            return;
        }
        showNetworkDisabled();
    }

    /**
     * Resets to the searching layout: it stops the rotation and hides the list, the hints, the
     * status and retry views and the title bar's right view. It then shows the searching group and
     * starts searchAnimView. A "wifi_enable" event also calls it to restart after a network loss.
     */
    public final void showSearching() {
        Animation animation = this.loadingAnimation;
        if (animation != null) {
            animation.cancel();
        }
        ((ActivitySearchDeviceBinding) getBinding()).rotatingView.clearAnimation();
        ((ActivitySearchDeviceBinding) getBinding()).deviceListGroup.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).hiddenHintView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).retryButton.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).titleBar.getRightView().setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).statusImage.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).statusText.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).hiddenTipView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).searchingGroup.setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).searchHintView.setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).searchAnimView.start();
        Analytics.logEvent("search_display");
    }

    /**
     * The not-found layout stops both animations and sets the status image and text from the
     * not-found resources. It also shows the retry button and the title bar's right view.
     */
    @Override
    public final void showDeviceNotFound() {
        Animation animation = this.loadingAnimation;
        if (animation != null) {
            animation.cancel();
        }
        ((ActivitySearchDeviceBinding) getBinding()).rotatingView.clearAnimation();
        ((ActivitySearchDeviceBinding) getBinding()).searchAnimView.stop();
        ((ActivitySearchDeviceBinding) getBinding()).deviceListGroup.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).searchHintView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).searchingGroup.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).hiddenTipView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).titleBar.getRightView().setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).statusImage.setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).statusText.setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).retryButton.setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).hiddenHintView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).statusImage.setImageResource(((Number) this.notFoundIcon.getValue()).intValue());
        ((ActivitySearchDeviceBinding) getBinding()).statusText.setText(((Number) this.notFoundText.getValue()).intValue());
    }

    @Override
    public final void showDeviceList(ArrayList arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "data");
        // The layout switch runs only when deviceList itself is not VISIBLE and at least one
        // device arrived. Repeated updates while the list shows only refresh the adapter and do
        // not log the event again. An empty list leaves the current layout in place.
        if (((ActivitySearchDeviceBinding) getBinding()).deviceList.getVisibility() != 0 && !arrayList.isEmpty()) {
            ((ActivitySearchDeviceBinding) getBinding()).searchAnimView.stop();
            ((ActivitySearchDeviceBinding) getBinding()).hiddenHintView.setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).retryButton.setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).titleBar.getRightView().setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).statusImage.setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).statusText.setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).searchHintView.setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).searchingGroup.setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).hiddenTipView.setVisibility(8);
            ((ActivitySearchDeviceBinding) getBinding()).deviceListGroup.setVisibility(0);
            ((ActivitySearchDeviceBinding) getBinding()).rotatingView.startAnimation(this.loadingAnimation);
            Analytics.logEvent("search_device_list_display");
        }
        // The adapter receives every list, including an empty one, so an empty result clears the
        // devices shown.
        if (this.deviceAdapter != null) {
            this.deviceAdapter.setList(arrayList);
        }
    }

    @Override
    public final void showNetworkDisabled() {
        Animation animation = this.loadingAnimation;
        if (animation != null) {
            animation.cancel();
        }
        ((ActivitySearchDeviceBinding) getBinding()).rotatingView.clearAnimation();
        ((ActivitySearchDeviceBinding) getBinding()).searchAnimView.stop();
        ((ActivitySearchDeviceBinding) getBinding()).deviceListGroup.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).searchHintView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).hiddenHintView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).retryButton.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).searchingGroup.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).hiddenTipView.setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).titleBar.getRightView().setVisibility(8);
        ((ActivitySearchDeviceBinding) getBinding()).statusImage.setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).statusText.setVisibility(0);
        ((ActivitySearchDeviceBinding) getBinding()).statusImage.setImageResource(((Number) this.netDisableIcon.getValue()).intValue());
        ((ActivitySearchDeviceBinding) getBinding()).statusText.setText(((Number) this.netDisableText.getValue()).intValue());
        Analytics.logEvent("search_network_disconnect_display");
    }

    @Override
    public final void onDestroy() {
        // The banner is destroyed while the binding is still reachable, before super.onDestroy
        // runs.
        AdManager.INSTANCE.destroyBanner(((ActivitySearchDeviceBinding) getBinding()).adContainer);
        super.onDestroy();
        // The animation is cancelled and dropped, so the destroyed activity keeps no reference to
        // a running animation.
        Animation animation = this.loadingAnimation;
        if (animation != null) {
            animation.cancel();
        }
        this.loadingAnimation = null;
    }

    @Override
    public final void onEventbus(String str) {
        Intrinsics.checkNotNullParameter(str, "msg");
        // Events that arrive while the activity is finishing are ignored, so a closing screen
        // neither changes layout nor starts a search. Messages other than the two below are
        // ignored too.
        if (!isFinishing()) {
            if ("wifi_enable".equals(str)) {
                showSearching();
                SearchPresenter searchPresenter = (SearchPresenter) this.presenter;
                if (searchPresenter != null) {
                    searchPresenter.startSearch();
                }
            } else if ("wifi_disable".equals(str)) {
                showNetworkDisabled();
                SearchPresenter searchPresenter = (SearchPresenter) this.presenter;
                if (searchPresenter != null) {
                    // stop the running search countdown
                    CountDownTimer searchTimer = searchPresenter.searchTimer;
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    // The field is cleared as well as cancelled, so no stale timer reference stays
                    // on the presenter.
                    searchPresenter.searchTimer = null;
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The banner is paused after super.onPause and, in onResume, resumed after super.onResume,
        // so it follows the activity's visibility.
        AdManager.INSTANCE.pauseBanner(((ActivitySearchDeviceBinding) getBinding()).adContainer);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AdManager.INSTANCE.resumeBanner(((ActivitySearchDeviceBinding) getBinding()).adContainer);
    }

    @Override
    public final void onConnectSuccess() {
        Analytics.logEvent("connect_success");
        // RESULT_OK tells the caller a device was connected before this screen closes.
        setResult(RESULT_OK);
        finish();
    }
}
