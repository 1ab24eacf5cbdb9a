// Stand-in for Google Play services Tasks (part of a sign-in service, not rebuilt here):
// callback for a completed Task.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
