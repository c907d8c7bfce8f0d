/*
 * Singleton no-argument Kotlin function that returns the network-disabled drawable ID boxed as an
 * Integer. DLNASearchActivity wraps it in a Lazy for its status image.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.search;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import roku.tv.remote.control.cast.mirror.universal.channel.R;

public final class NetDisableIconSupplier extends Lambda implements Function0 {
    public static final NetDisableIconSupplier INSTANCE = new NetDisableIconSupplier();

    public NetDisableIconSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Integer.valueOf(R.drawable.img_search_net_disable);
    }
}
