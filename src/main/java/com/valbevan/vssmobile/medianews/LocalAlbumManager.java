/*
 * Builds and holds the local album model from the media entries that AudioDecoder reports, and
 * runs delete and save-to-gallery actions on those entries. loadAlbumBeans must run first, because
 * it fills both the grouped list and the flat path list that saveToGallery indexes into. A
 * snapshot image is matched to its mp4 by rewriting each known video path into snapshot form and
 * comparing the result. One shared instance keeps the context that the gallery copy and the scan
 * broadcast use.
 */
package com.valbevan.vssmobile.medianews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.AudioDecoder;
import com.valbevan.vssmobile.medianews.bean.AlbumGroup;
import com.valbevan.vssmobile.medianews.bean.MediaItem;
import com.valbevan.vssmobile.utils.MediaPlayer;
import com.valbevan.vssmobile.utils.LogUtils;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumManager {

    // 本地相册列表数据
    private ArrayList<AlbumGroup> albumBeans = new ArrayList<>();
    // 所有条目的路径
    private ArrayList<String> albumPaths = new ArrayList<>();

    public final String videoPrefix = "VCT_";

    // 图片拓展名
    private String pngExtension = "PNG";
    private String jpegExtension = "JPEG";
    // 视频拓展名
    private String mp4Extension = "MP4";

    private static LocalAlbumManager instance;
    private static Context mContext;

    /**
     * Creates the instance only on the first call with a non-null context; later calls return it
     * and keep that first context, and a null context before then yields null.
     */
    public static LocalAlbumManager getInstance(Context context){
        if (instance == null && context != null){
            instance = new LocalAlbumManager();
            mContext = context;
        }
        return instance;
    }

    /**
     * 刷新获取本地相册数据
     */
    public ArrayList<AlbumGroup> loadAlbumBeans(){
        // Both lists are rebuilt from scratch on each call, and the returned list is the field
        // itself, so an earlier caller's list is cleared and refilled too.
        albumBeans.clear();
        albumPaths.clear();
        List<String> mediaPaths = AudioDecoder.getMediaEntries();
        for (String mediaPath : mediaPaths){
            Log.i("getLocalAlbumBeans", "" + mediaPath);
            // The first part is the media path and the second is the group name, so
            // "a/VCT_1.JPEG;g1" puts path a/VCT_1.JPEG in group g1.
            String[] infos = mediaPath.split(";");
            // Each path is recorded once, in first-seen order, even when it has no group part;
            // saveToGallery's index refers to this order.
            if (!albumPaths.contains(infos[0])){
                albumPaths.add(infos[0]);
            }
            // Only entries with exactly two parts are grouped, so an entry with one part or three
            // parts appears in albumPaths but in no group.
            if (infos.length==2){
                AlbumGroup albumGroup = null;
                // Groups match by exact name, so every entry with the same group name lands in one
                // group, in first-seen group order.
                for (AlbumGroup mbean : albumBeans){
                    if (mbean.getName().equals(infos[1])){
                        albumGroup = mbean;
                        break;
                    }
                }
                if (albumGroup != null){
                    ArrayList<MediaItem> mediaFiles = albumGroup.getItems();
                    MediaItem mediaFile = null;
                    for (MediaItem mfile : mediaFiles){
                        if (mfile.getName().equals(infos[0])){
                            mediaFile = mfile;
                            break;
                        }
                    }
                    // A path already in the group is skipped, so repeated entries do not duplicate
                    // items.
                    if (mediaFile == null){
                        //组中不存在此照片
                        mediaFile = new MediaItem();
                        mediaFile.setName(infos[0]);
                        mediaFile.setPath(infos[0]);
                        // A path containing VCT_ is typed as a video snapshot, and any other path
                        // as an image.
                        if (infos[0].contains("VCT_")){
                            mediaFile.setType(AlbumGroup.TYPE_VIDEO);
                        }else{
                            mediaFile.setType(AlbumGroup.TYPE_IMAGE);
                        }
                        mediaFiles.add(mediaFile);
                    }
                }else{
                    //没找到组 新建数据
                    MediaItem mediaFile = new MediaItem();
                    mediaFile.setName(infos[0]);
                    mediaFile.setPath(infos[0]);
                    if (infos[0].contains("VCT_")){
                        mediaFile.setType(AlbumGroup.TYPE_VIDEO);
                    }else{
                        mediaFile.setType(AlbumGroup.TYPE_IMAGE);
                    }
                    albumGroup = new AlbumGroup();
                    albumGroup.setName(infos[1]);
                    albumGroup.getItems().add(mediaFile);
                    albumBeans.add(albumGroup);
                }
            }
        }
        Log.i("meitiku", "刷新数据 = " + albumBeans.size());
        return albumBeans;
    }

    /**
     * Returns the live list, which is only as current as the last loadAlbumBeans call.
     */
    public ArrayList<String> getAlbumPaths(){
        return albumPaths;
    }

    public void deleteItem(String path){
        AudioDecoder.deleteMedia(path);
    }

    /**
     * After the entry is deleted, a matching mp4 is also deleted; findMp4Path returns an empty
     * string on no match, so the second delete is then skipped.
     */
    public void deleteItemAndRelated(String path){
        AudioDecoder.deleteMedia(path);
        String mediaPath = findMp4Path(path);
        if (mediaPath != null && !mediaPath.isEmpty()){
            AudioDecoder.deleteMediaFile(mediaPath);
        }
    }

    // 根据视频截图路径查找对应的mp4路径，未找到时返回空串
    public String findMp4Path(String snapshotPath){
        String mediaPath = "";
        List<String> mp4Paths = AudioDecoder.getVideoPaths();
        for (String path : mp4Paths){
            // For example, /x/videos/VSS01.mp4 becomes /x/pictures/VCT_VSS01.JPEG, which is then
            // compared with the snapshot path.
            String newPath = path.replace("/videos/VSS", "/pictures/VCT_VSS");
            newPath = newPath.replace(".mp4", ".JPEG");
            Log.i("replace ", "replace = " + newPath);
            if (snapshotPath.equals(newPath)){
                mediaPath = path;
                break;
            }
        }
        return  mediaPath;
    }

    public void saveToGallery(int index){
        String path = "";
        // An out-of-range index leaves path empty, and the empty path is still passed on to the
        // lookup and the copy.
        if (albumPaths.size() > index){
            path = albumPaths.get(index);
        }
        try{
            String mediaPath = findMp4Path(path);
            LogUtils.info("下载", "mp4path = " + mediaPath);
            // When no video matches, the snapshot image itself is copied; otherwise the mp4 is
            // copied in its place.
            if (mediaPath == null || mediaPath.trim().length() <= 0){
                mediaPath = path;
            }
            LogUtils.info("下载", "path = " + mediaPath);
            String filePath = MediaPlayer.copyToGallery(mContext, mediaPath);
            // An empty result sends no scan; otherwise ACTION_MEDIA_SCANNER_SCAN_FILE asks the
            // media scanner to index the copied file so that it shows in the gallery.
            if (!filePath.equals("")){
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(filePath));
                intent.setData(uri);
                mContext.sendBroadcast(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showToast(R.string.toast_save_failed);
        }
    }

}
