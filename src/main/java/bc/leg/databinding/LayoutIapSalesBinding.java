package bc.leg.databinding;

import android.view.View;
import android.widget.TextView;

import bc.leg.R;

/**
 * View binding of layout_iap_sales, the offer block of the in-app purchase screen.
 */
public final class LayoutIapSalesBinding {
    public final View salesBanner;
    public final TextView title;
    public final TextView description;

    LayoutIapSalesBinding(View root) {
        salesBanner = root.findViewById(R.id.salesBanner);
        title = root.findViewById(R.id.title);
        description = root.findViewById(R.id.description);
    }
}
