/*
 * Forwards a click on any view to the given layout's click handler, so a button can trigger that
 * layout's action.
 */
package de.calrenix.poibase.gui;

import android.view.View;
import android.widget.LinearLayout;

public final class ProxyClickListener implements View.OnClickListener {

public final LinearLayout layout;
    
    public ProxyClickListener(LinearLayout layout){
        super();
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        layout.callOnClick();
        }
}
