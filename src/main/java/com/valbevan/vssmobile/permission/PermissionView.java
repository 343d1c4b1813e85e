/*
 * Inflates the permission dialog layout into this frame and offers setters that forward to its
 * title, message, grid and button. setFilterColor forwards to the adapter kept by
 * setGridViewAdapter, so the adapter must be set first.
 */
package com.valbevan.vssmobile.permission;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

/**
 * Content of the permission dialog: title, message, a grid of the missing permissions and a button.
 */
public class PermissionView extends FrameLayout {

    private TextView title;
    private TextView msg;
    private GridView gridView;
    private Button button;
    private PermissionAdapter adapter;

    public PermissionView(Context context) {
        super(context);
        inflate(context, R.layout.permission_view, this);
        title = (TextView) findViewById(R.id.permission_title);
        msg = (TextView) findViewById(R.id.permission_msg);
        gridView = (GridView) findViewById(R.id.permission_grid);
        button = (Button) findViewById(R.id.permission_button);
    }

    /**
     * Sets how many columns the permission grid lays out.
     */
    public void setGridViewColum(int columns) {
        gridView.setNumColumns(columns);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setMsg(String text) {
        msg.setText(text);
    }

    public void setGridViewAdapter(PermissionAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(adapter);
    }

    /**
     * The style is the text appearance of the title.
     */
    public void setStyleId(int styleRes) {
        // Uses the Context form of setTextAppearance, which is available on all API levels.
        title.setTextAppearance(getContext(), styleRes);
    }

    public void setFilterColor(int color) {
        adapter.setFilterColor(color);
    }

    public void setBtnOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
