/*
 * Feeds a ViewPager that previews album paths one per page. Each page shows a scaled thumbnail in
 * a zoomable image view, plus a play button for VCT_ snapshots. Tapping play resolves the video
 * path through MediaPathHelper and posts OpenVideoEvent only when that file exists. Live pages are
 * tracked so that refreshScaleType can reach those currently instantiated.
 */
package com.valbevan.vssmobile.medianews.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.MediaPathHelper;
import com.valbevan.vssmobile.medianews.event.OpenVideoEvent;
import com.valbevan.vssmobile.medianews.util.ThumbnailLoader;
import com.valbevan.vssmobile.view.MyZoomImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PreviewPagerAdapter extends PagerAdapter {

    private Context mContext;

    private ArrayList<String> paths = new ArrayList<>();
    private LayoutInflater mInflater;
    private final int screenWidth;
    private final int screenHeight;

    private String lock = "";
    /**
     * Holds the pages added by instantiateItem and not yet removed by destroyItem.
     */
    private ArrayList<View> views = new ArrayList<>();
    public PreviewPagerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.album_item_view, null);
        String imgPath = paths.get(position);
        loadItem(imgPath, view);
        container.addView(view, 0);
        views.add(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Removing the page here keeps views limited to pages still attached, so applyCenterScale
        // skips destroyed pages.
        views.remove(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }//判断instantiateItem（）所返回来的key与一个页面视图是否是 同一个

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so new paths
        // from setPaths appear.
        return POSITION_NONE;
    }

    /**
     * Stores the caller's list without notifying; the pager shows it only after
     * notifyDataSetChanged.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    private void loadItem(String path, View view) {
        synchronized (lock) {
            try {
                //图片区域
                MyZoomImageView imageView = view.findViewById(R.id.image);
                final ImageView videoPlay = view.findViewById(R.id.play);

                // The path is kept in the tag so the click handler reads this page's path at click
                // time.
                videoPlay.setTag(path);
                videoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imgPath = (String) v.getTag();
                        // A null or blank path is ignored, and when the resolved video file is
                        // missing the tap also does nothing.
                        if (imgPath != null && imgPath.trim().length() > 0){
                            String videoPath = MediaPathHelper.getInstance(mContext).findVideoPath(imgPath);
                            if (new File(videoPath).exists()){
                                EventBus.getDefault().post(new OpenVideoEvent(videoPath));
                            }
                        }
                    }
                });

                // Thumbnail height is capped at three quarters of the screen width: a 1080 px wide
                // screen gives 810.
                int maxHeight = (int)(screenWidth*0.75);

                imageView.setImageBitmap(ThumbnailLoader.loadThumbnail(path, screenWidth, maxHeight, screenWidth, screenHeight));

                // Video snapshots get the play button with zoom turned off, while photos get zoom
                // turned on.
                if (path != null && path.contains("VCT_")) {
                    //视频 控件显示
                    videoPlay.setVisibility(View.VISIBLE);
                    imageView.setZoom(false);
                } else {
                    //照片 控件显示
                    videoPlay.setVisibility(View.GONE);
                    imageView.setZoom(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void refreshScaleType() {
        applyCenterScale();
    }

    private void applyCenterScale() {
        // Only pages with zoom enabled, the photos, are reset to CENTER, and video pages keep
        // their scale type.
        for (View view : views){
            MyZoomImageView imageView = view.findViewById(R.id.image);
            if (imageView.getZoom()){
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

        }
    }
}
