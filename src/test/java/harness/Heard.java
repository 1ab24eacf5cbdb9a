/*
 * Keeps what one SDK callback delivered, a success value or an error, so a test can poll done()
 * until either arrives.
 */
package harness;

import com.talvevik.wemixauth.a2a.WemixCallback;
import com.talvevik.wemixauth.a2a.WemixError;

/**
 * What one SDK callback heard.
 */
public final class Heard<T> implements WemixCallback<T> {
    public T value;
    public WemixError error;

    @Override
    public void onSuccess(T value) {
        this.value = value;
    }

    @Override
    public void onError(WemixError error) {
        this.error = error;
    }

    /**
     * Stays false if onSuccess was given null and no error came.
     */
    public boolean done() {
        return value != null || error != null;
    }
}
