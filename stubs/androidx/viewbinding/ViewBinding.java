// Stand-in for AndroidX ViewBinding (not served on Maven Central, so not fetched here): a generated binding's root.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
