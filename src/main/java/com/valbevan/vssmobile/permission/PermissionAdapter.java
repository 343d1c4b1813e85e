/*
 * Shows each PermissionItem as a row with its icon and label, building a fresh row view from
 * permission_info_item for every position. The icon is tinted with a color matrix built from
 * filterColor, and the label gets textColor only when one has been set. setTextColor and
 * setFilterColor store the value and call notifyDataSetChanged, so visible rows are rebuilt with
 * the new colors.
 */
package com.valbevan.vssmobile.permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

import java.util.List;

public class PermissionAdapter extends BaseAdapter {

    private List<PermissionItem> items;

    private Context context;

    private int filterColor;

    private int textColor;

    public PermissionAdapter(List<PermissionItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PermissionItem item = items.get(position);

        // convertView is never reused, so each call inflates a new row.
        View view = View.inflate(context, R.layout.permission_info_item, null);

        int blue = Color.blue(filterColor);
        int green = Color.green(filterColor);
        int red = Color.red(filterColor);

        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        // Each channel is kept and the filter color's component is added as an offset. For
        // example, filterColor 0x00FF00 adds 255 to green and 0 to red and blue. While filterColor
        // is unset (0), only alpha gets an offset of 1.
        float[] mat = new float[]{
                1, 0, 0, 0, red,
                0, 1, 0, 0, green,
                0, 0, 1, 0, blue,
                0, 0, 0, 1, 1
        };

        ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(mat);
        icon.setColorFilter(matrixColorFilter);

        TextView name = (TextView) view.findViewById(R.id.name);

        // A textColor of 0 counts as unset, so the layout's own text color stays.
        if (textColor != 0) {
            name.setTextColor(textColor);
        }

        icon.setImageResource(item.iconResId);
        name.setText(item.label);

        return view;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void setFilterColor(int filterColor) {
        this.filterColor = filterColor;
        notifyDataSetChanged();
    }
}
