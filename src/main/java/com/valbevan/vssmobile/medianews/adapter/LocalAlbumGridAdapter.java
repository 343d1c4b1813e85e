/*
 * Backs the grid inside each album row. Each item is sized to a third of the screen width, its
 * image is loaded through an ImageDisplayLoader, and an overlay marks video snapshots. In delete
 * mode a check box shows each item's selected state. Each instance reads the screen size once and
 * creates its own loader.
 */
package com.valbevan.vssmobile.medianews.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.loader.ImageDisplayLoader;
import com.valbevan.vssmobile.medianews.bean.MediaItem;

import java.util.ArrayList;

/**
 * function: 作为RecylerView para的GridView的adapter
 */
public class LocalAlbumGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<MediaItem> beans = new ArrayList<>();
    private boolean deleteMode = false;
    private int screenWidth;
    private int screenHeight;

    private ImageDisplayLoader imageLoader;

    public LocalAlbumGridAdapter(Context context, boolean delete, ArrayList<MediaItem> objects){
        mContext = context;
        deleteMode = delete;
        beans = objects;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // Each adapter creates its own loader, and AlbumListAdapter builds a new adapter on every
        // row bind.
        imageLoader = ImageDisplayLoader.create(3, ImageDisplayLoader.QueueType.FIFO);
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.locaalbum_item_layout, null);
        MediaItem bean = beans.get(position);
        String item = bean.getName();

        ImageView message_iv = view.findViewById(R.id.iv_message_item_layout_iv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)message_iv.getLayoutParams();
        // Width is a third of the screen, and height is three quarters of that width minus 2,
        // using integer division: a 1080 px screen gives width 360 and height (358/4)*3 = 89*3 =
        // 267.
        params.width = screenWidth / 3;
        params.height = (screenWidth / 3-2)/4*3;
        message_iv.setLayoutParams(params);
        message_iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView contentTag_iv = view.findViewById(R.id.iv_message_item_layout_ivtag);
        final ImageView checkImage = view.findViewById(R.id.iv_message_item_layout_check);
        // A name containing VCT_ marks a video snapshot and shows the tag overlay.
        if (item.indexOf("VCT_") != -1) {
            contentTag_iv.setVisibility(View.VISIBLE);
        } else {
            contentTag_iv.setVisibility(View.GONE);
        }
        // The item name serves both as the view's tag and as the key passed to the loader.
        message_iv.setTag(item);
        imageLoader.display(item, message_iv);
        // The check box reflects selection only in delete mode; INVISIBLE hides it but keeps its
        // layout space, so the item size stays the same across modes.
        if (deleteMode){
            // 短按为选择框
            Log.i("meitiku", "删除选择  = 显示选择框");
            checkImage.setVisibility(View.VISIBLE);
            if (bean.isSelected()){
                checkImage.setImageResource(R.drawable.check_c);
            }else{
                checkImage.setImageResource(R.drawable.check);
            }
        }else{
            // 短按为展示大图
            Log.i("meitiku", "删除选择  = 不显示选择框");
            checkImage.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
