/*
 * Inflates each generated view binding against a Robolectric activity and checks that its fields
 * point at the views with the matching ids. One binding is inflated into a parent with attach set
 * to true. Another test binds a bare FrameLayout to show that binding fails when a required view
 * is absent.
 */
package com.jalderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valdaria.mir2m.ydcq.R;
import com.valdaria.mir2m.ydcq.databinding.ActivityWxentryBinding;
import com.valdaria.mir2m.ydcq.databinding.HostdemoMainBinding;
import com.valdaria.mir2m.ydcq.databinding.SplashViewBinding;
import com.valdaria.mir2m.ydcq.databinding.WebviewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewBindingTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LayoutInflater inflater = LayoutInflater.from(activity);

    @Test
    public void eachBindingInflatesItsLayoutAndBindsItsViews() {
        ActivityWxentryBinding wxentry = ActivityWxentryBinding.inflate(inflater);
        // In this layout the root view is also the container field, so both references are one
        // object.
        assertSame(wxentry.getRoot(), wxentry.container);
        assertEquals(R.id.username, wxentry.username.getId());
        assertEquals(R.id.password, wxentry.password.getId());
        assertEquals(R.id.login, wxentry.login.getId());
        assertEquals(R.id.loading, wxentry.loading.getId());

        assertEquals(R.id.btn_opengame, HostdemoMainBinding.inflate(inflater).btnOpengame.getId());
        assertEquals(R.id.videoView, SplashViewBinding.inflate(inflater).videoView.getId());

        FrameLayout parent = new FrameLayout(activity);
        // With attachToParent true, the inflated root is added to parent; the next assertion
        // checks this through getParent.
        WebviewBinding webview = WebviewBinding.inflate(inflater, parent, true);
        assertSame(parent, webview.getRoot().getParent());
        assertEquals(R.id.webview, webview.webview.getId());
        assertEquals(R.id.progressBar, webview.progressBar.getId());
    }

    @Test
    public void aLayoutWithoutTheViewIsRefused() {
        try {
            // An empty FrameLayout lacks btn_opengame, so bind throws a NullPointerException whose
            // message ends with the missing id's resource name.
            HostdemoMainBinding.bind(new FrameLayout(activity));
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/btn_opengame"));
            return;
        }
        // Reached only when bind returns normally, which would mean the missing view went
        // unnoticed.
        throw new AssertionError("bound");
    }
}
