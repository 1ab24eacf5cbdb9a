/*
 * Binds the splash_view layout: an AbsoluteLayout root holding a VideoView with ID videoView. bind
 * finds that child and wraps it and the root in the binding. inflate inflates the layout detached,
 * adds it to parent only when asked, then hands off to bind.
 */
package com.valdaria.mir2m.ydcq.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valdaria.mir2m.ydcq.R;

public final class SplashViewBinding implements ViewBinding {
  @NonNull
  private final AbsoluteLayout rootView;

  @NonNull
  public final VideoView videoView;

  private SplashViewBinding(@NonNull AbsoluteLayout rootView, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public AbsoluteLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView rather than the inflate flag, so a null parent with
    // attachToParent true fails there.
    View root = inflater.inflate(R.layout.splash_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      // A missing VideoView leaves the block, and the code after it throws NullPointerException
      // naming the ID's resource.
      if (videoView == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not an AbsoluteLayout throws ClassCastException.
      return new SplashViewBinding((AbsoluteLayout) rootView, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
