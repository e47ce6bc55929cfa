/*
 * Inflates the web screen's layout unattached and binds its toolbar and web view once into final
 * fields; getRoot returns the tree for the caller to attach.
 */
package bc.leg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import bc.leg.R;

/**
 * View binding of activity_web (written by hand: this build has no binding generator).
 */
public final class ActivityWebBinding {
    private final View root;
    public final Toolbar toolbar;
    public final WebView webView;

    private ActivityWebBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        // findViewById returns null for an id missing from this layout, which leaves that field
        // null.
        webView = root.findViewById(R.id.webView);
    }

    public static ActivityWebBinding inflate(LayoutInflater inflater) {
        return new ActivityWebBinding(inflater.inflate(R.layout.activity_web, null, false));
    }

    public View getRoot() {
        return root;
    }
}
