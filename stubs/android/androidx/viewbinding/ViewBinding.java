package androidx.viewbinding;

import android.view.View;

/** Stands in for androidx.viewbinding's ViewBinding, which no registry here serves. */
public interface ViewBinding {
    View getRoot();
}
