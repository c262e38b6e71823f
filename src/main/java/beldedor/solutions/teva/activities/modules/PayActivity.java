/*
 * Opens a package's payment page, given in the "url" extra, in a WebView on the layout the social
 * screens share: the registration screen in the event's colour.
 */
package beldedor.solutions.teva.activities.modules;

import android.graphics.Color;

import beldedor.solutions.teva.R;
import beldedor.solutions.teva.activities.RegisterActivity;
import beldedor.solutions.teva.utils.Almacen;

public class PayActivity extends RegisterActivity {

    @Override
    protected int toolbarColor() {
        return Color.parseColor(((Almacen) getApplication()).getColor());
    }

    @Override
    protected int titleId() {
        return R.string.pay;
    }
}
