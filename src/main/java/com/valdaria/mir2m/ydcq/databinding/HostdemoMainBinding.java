/*
 * Binds the hostdemo_main layout, whose AbsoluteLayout root must contain a Button with ID
 * btn_opengame. inflate builds the view tree detached, adds it to a parent if asked, then calls
 * bind. bind returns a binding holding the root and the button, or throws if the button is absent.
 */
package com.valdaria.mir2m.ydcq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdaria.mir2m.ydcq.R;

public final class HostdemoMainBinding implements ViewBinding {
  @NonNull
  private final AbsoluteLayout rootView;

  @NonNull
  public final Button btnOpengame;

  private HostdemoMainBinding(@NonNull AbsoluteLayout rootView, @NonNull Button btnOpengame) {
    this.rootView = rootView;
    this.btnOpengame = btnOpengame;
  }

  @Override
  @NonNull
  public AbsoluteLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostdemoMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostdemoMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false and attached by addView, so parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.hostdemo_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostdemoMainBinding bind(@NonNull View rootView) {
    int id;
    // A missing button breaks out of this block past the constructor and reaches the throw with id
    // set to btn_opengame.
    missingId: {
      id = R.id.btn_opengame;
      Button btnOpengame = ViewBindings.findChildViewById(rootView, id);
      if (btnOpengame == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not an AbsoluteLayout throws
      // ClassCastException.
      return new HostdemoMainBinding((AbsoluteLayout) rootView, btnOpengame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
