/*
 * Inflates the in-app purchase layout and looks up its views once into public final fields, so
 * callers skip findViewById; inflate builds the tree and getRoot hands it over.
 */
package bc.leg.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import bc.leg.R;

/**
 * View binding of activity_in_app_purchase (written by hand: this build has no binding
 * generator). salesInclude binds the included layout_iap_sales.
 */
public final class ActivityInAppPurchaseBinding {
    private final View root;
    public final View progressView;
    public final View contentLayout;
    public final View emptyStateView;
    public final TextView purchaseButton;
    public final TextView restoreButton;
    public final LayoutIapSalesBinding salesInclude;

    private ActivityInAppPurchaseBinding(View root) {
        this.root = root;
        progressView = root.findViewById(R.id.progressView);
        contentLayout = root.findViewById(R.id.contentLayout);
        emptyStateView = root.findViewById(R.id.emptyStateView);
        purchaseButton = root.findViewById(R.id.purchaseButton);
        restoreButton = root.findViewById(R.id.restoreButton);
        // The include's root is found by its include id, and the nested binding looks up its own
        // views under that root.
        salesInclude = new LayoutIapSalesBinding(root.findViewById(R.id.salesInclude));
    }

    public static ActivityInAppPurchaseBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, nothing is attached; the caller must add getRoot
        // to its window.
        return new ActivityInAppPurchaseBinding(inflater.inflate(R.layout.activity_in_app_purchase, null, false));
    }

    public View getRoot() {
        return root;
    }
}
