/*
 * Binds a settings row that shows a version string. The base holder binds the item first, then the
 * title and version text are greyed out, and the version text is taken from the first meta entry.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

public class VH_SettingsVersion extends VH_Normal {

    protected TextView version;

    public VH_SettingsVersion(View v) {
        super(v);
        try {
            version = (TextView) v.findViewById(R.id.version);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void bindViewHolder(final IMenuItem data) {
        super.bindViewHolder(data);
        try {
            mTitle.setTextColor(Color.GRAY);

            // With null or empty meta the version view is not set here, so it keeps whatever text
            // it already had.
            if (data.getMeta() != null && data.getMeta().length > 0) {
                version.setText(data.getMeta()[0]);
            }
            version.setTextColor(Color.GRAY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
