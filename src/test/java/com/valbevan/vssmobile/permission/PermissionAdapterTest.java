/*
 * Builds one PermissionAdapter row for a single camera permission and checks that the row shows
 * the item's label and an icon that has both a drawable and a colour filter.
 */
package com.valbevan.vssmobile.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionAdapterTest {

    @Test
    public void rowShowsLabelAndFiltersIcon() {
        PermissionItem item = new PermissionItem("android.permission.CAMERA", "Camera",
                android.R.drawable.ic_menu_camera);
        PermissionAdapter adapter = new PermissionAdapter(Collections.singletonList(item),
                RuntimeEnvironment.getApplication());
        // The colour is set before getView so that the row built below is the one expected to
        // carry the filter.
        adapter.setFilterColor(Color.GREEN);

        // A null convertView asks the adapter for a freshly built row rather than a recycled one.
        View row = adapter.getView(0, null, null);

        assertEquals("Camera", ((TextView) row.findViewById(R.id.name)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        assertNotNull(icon.getColorFilter());
        assertNotNull(icon.getDrawable());
    }
}
