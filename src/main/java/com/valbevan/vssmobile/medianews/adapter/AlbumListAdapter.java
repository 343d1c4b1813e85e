/*
 * Shows one RecyclerView row per album group, and each row hosts a non-scrolling grid of that
 * group's items through a LocalAlbumGridAdapter. Grid clicks become AlbumSelectEvent posts on the
 * default EventBus. In delete mode a click toggles the item's selected flag and posts code 1 for
 * selected or 2 for deselected; otherwise it posts code 0 for preview. The deleteMode flag is read
 * both by the click handler and by each grid adapter built at bind time.
 */
package com.valbevan.vssmobile.medianews.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.medianews.bean.AlbumGroup;
import com.valbevan.vssmobile.medianews.bean.MediaItem;
import com.valbevan.vssmobile.medianews.event.AlbumSelectEvent;
import com.valbevan.vssmobile.view.NoScrollGridView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    class AlbumViewHolder extends RecyclerView.ViewHolder{
        //列表项内容
        private NoScrollGridView gridView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            gridView = itemView.findViewById(R.id.localalbum_gv);
            // The listener is set once per holder but reads deleteMode at click time, so clicks
            // follow setDeleteMode at once, while the check boxes change only when rows are bound
            // again.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    MediaItem bean =  (MediaItem)parent.getAdapter().getItem(position);
                    if (deleteMode){
                        //删除状态下的点击
                        Log.i("meitiku", "删除状态 下点击 = " + bean.getName());
                        // Selection lives on the MediaItem itself, so it survives rebinding, and
                        // clearSelections can reset it.
                        bean.setSelected(!bean.isSelected());
                        if (bean.isSelected()){
                            EventBus.getDefault().post(new AlbumSelectEvent(deleteMode, 1, bean.getName()));
                        }else{
                            EventBus.getDefault().post(new AlbumSelectEvent(deleteMode, 2, bean.getName()));
                        }
                        ((LocalAlbumGridAdapter)parent.getAdapter()).notifyDataSetChanged();
                    }else{
                        //预览模式的点击
                        Log.i("meitiku", "展示状态 下点击 = " + bean.getName());
                        EventBus.getDefault().post(new AlbumSelectEvent(deleteMode, 0, bean.getName()));
                    }
                }
            });
        }
    }

    private ArrayList<AlbumGroup> albums = new ArrayList<>();
    private Context mContext;
    private boolean deleteMode = false;

    public AlbumListAdapter(Context context, boolean delete){
        mContext = context;
        deleteMode = delete;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_recyclerview_item, parent, false);
        final AlbumViewHolder vh = new AlbumViewHolder(view);
        Log.i("meitiku",  "onCreateViewHolder");
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder gh = (AlbumViewHolder) holder;
        NoScrollGridView gridView = gh.gridView;
        ArrayList<MediaItem> objects = new ArrayList<>();
        // A position past the end binds an empty grid rather than throwing.
        if (albums.size() > position){
             objects = albums.get(position).getItems();
        }
        // A new grid adapter is built on every bind, carrying the deleteMode value in force at
        // that moment.
        gridView.setAdapter(new LocalAlbumGridAdapter(mContext, deleteMode, objects));
        Log.i("meitiku",  "onItemClick  = " + "onBindViewHolder  "  );
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * A row starts a section when it is first or when its group name differs from the row before;
     * position must lie within albums.
     */
    public boolean isFirstInSection(int position) {
        if (position == 0) {
            return true;
        } else {
            return  !(albums.get(position - 1).getName().equals(albums.get(position).getName()));
        }
    }

    public String getSectionName(int position) {
        return albums.get(position).getName();
    }

    public void setAlbums(ArrayList<AlbumGroup> data){
        // Stores the caller's list itself and does not notify the RecyclerView, so the caller must
        // trigger the refresh.
        albums = data;
    }

    /**
     * Clears the selected flag on every item of every group; grids show the change only after they
     * are redrawn.
     */
    public void clearSelections(){
        for (AlbumGroup bean : albums){
            for (MediaItem fileBean : bean.getItems()){
                fileBean.setSelected(false);
            }
        }
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
}
