/*
 * Singleton no-argument Kotlin function that returns the device-not-found string ID boxed as an
 * Integer. DLNASearchActivity wraps it in a Lazy for its status text.
 */
package roku.tv.remote.control.cast.mirror.universal.channel.ui.search;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import roku.tv.remote.control.cast.mirror.universal.channel.R;

public final class NotFoundTextSupplier extends Lambda implements Function0 {
    public static final NotFoundTextSupplier INSTANCE = new NotFoundTextSupplier();

    public NotFoundTextSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Integer.valueOf(R.string.search_not_found);
    }
}
