/*
 * Singleton no-argument Kotlin function that returns the device-not-found drawable ID boxed as an
 * Integer. DLNASearchActivity wraps it in a Lazy for its status image.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.search;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import roku.tv.remote.control.cast.mirror.universal.channel.R;

public final class NotFoundIconSupplier extends Lambda implements Function0 {
    public static final NotFoundIconSupplier INSTANCE = new NotFoundIconSupplier();

    public NotFoundIconSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Integer.valueOf(R.drawable.img_search_device_not_found);
    }
}
