/*
 * Singleton no-argument Kotlin function that returns the network-disabled string ID boxed as an
 * Integer. DLNASearchActivity wraps it in a Lazy for its status text.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.search;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import roku.tv.remote.control.cast.mirror.universal.channel.R;

public final class NetDisableTextSupplier extends Lambda implements Function0 {
    public static final NetDisableTextSupplier INSTANCE = new NetDisableTextSupplier();

    public NetDisableTextSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Integer.valueOf(R.string.search_net_disable);
    }
}
