/*
 * Callback pair reporting a login result bundle, or a failure code, message and login type.
 */
package com.jalderio.hw;

import android.os.Bundle;

public interface T5ResultListener {
    void onSuccess(Bundle loginResult);
    void onFail(int resultCode, String errorMsg, int loginType);

}
