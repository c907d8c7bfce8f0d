package roku.tv.remote.control.cast.mirror.universal.channel.ui.search;

import roku.tv.remote.control.cast.mirror.universal.channel.LambdaBase;
import roku.tv.remote.control.cast.mirror.universal.channel.NoArgFunction;
import roku.tv.remote.control.cast.mirror.universal.channel.R;

/**
 * Supplies the drawable id shown when no device was found. It is boxed because invoke returns
 * Object.
 */
public final class NotFoundIconSupplier extends LambdaBase implements NoArgFunction {
    public static final NotFoundIconSupplier INSTANCE = new NotFoundIconSupplier();

    public NotFoundIconSupplier() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Integer.valueOf(R.drawable.img_search_device_not_found);
    }
}
