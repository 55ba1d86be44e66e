/*
 * Downloads the profile pictures of every user in a class into a local image folder and skips
 * those already present. onHandleIntent reads the class id from the "HomeActivity" extra and
 * queries the users with that iClassId. The success callback passes the list to getPhotoImage,
 * which compares each photoName against the folder listing and starts a Bmob download for each
 * missing one. Before any download starts, isInsideFolder checks that the resolved target path
 * stays under the image folder.
 */
package com.valravia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.valravia.domain.TbUser;
import com.valravia.tag.LocalTag;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 同步下载头像
 */
public class DownloadIconService extends IntentService {

    private static final String TAG = "DownloadIconService";
    private Context mContext = this;

    public DownloadIconService() {
        // The name labels the IntentService worker thread.
        super("DownloadIconService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //只需要获取对应的用户列表，存在关于自己班级的ID的时候就获取
        String classId = intent.getStringExtra("HomeActivity");
        // With no class id nothing is queried and the request ends at once.
        if(!TextUtils.isEmpty(classId)){
            //如果班级ID存在才到数据库中获取数据
            BmobQuery<TbUser> query = new BmobQuery<TbUser>();
            query.addWhereEqualTo("iClassId",classId);
            // getPhotoImage runs from the success callback; on failure the error is only logged
            // and no picture is fetched.
            query.findObjects(mContext, new FindListener<TbUser>() {
                @Override
                public void onSuccess(List<TbUser> list) {
                    getPhotoImage(list);
                }

                @Override
                public void onError(int i, String s) {
                    Log.i(TAG,"------>>>code:"+i+"--msg:"+s);
                }
            });
        }
    }

    /**
     * 开始下载服务器中的图片
     *
     */
    private void getPhotoImage(List<TbUser> list){
        File file = new File(LocalTag.SD_CARD_IMAGE_PATH);
        // The folder is listed once per call. list returns null when the folder is missing or
        // unreadable, and the null check below treats that as having no local files.
        String[] iconName = file.list();
        Log.i(TAG,"-------->>>该班学生数："+list.size());
        for(TbUser user:list){
            Log.i(TAG,"-------->>>用户是："+user.getUsername());
            String userPhotoName = user.getPhotoName();
            // Names starting with valravia_photo are bundled pictures and are never downloaded.
            if(userPhotoName.startsWith("valravia_photo")){
                //这说明是软件自带的头像
                Log.i(TAG,"-------->>>它的头像是 软件自带的");
                continue;
            }
            // This is an exact name match against the listing; a local file with the same name is
            // kept and not downloaded again.
            boolean isEqualPhotoName = false;
            if(null!=iconName){
                //如果图片名称不是null的
                for(String string:iconName){
                    //遍历本地图片名称，查找是否已经有这个图片了
                    if(userPhotoName.equals(string)){
                        //说明已经存在这张图片了不需要下载了
                        Log.i(TAG,"-------->>>他的头像在sd卡中已经存在了");
                        isEqualPhotoName = true;
                        break;
                    }
                }
            }
            if(!isEqualPhotoName){
                //说明sd卡中不存在这张图片
                Log.i(TAG,"-------->>>接下来获取服务器的头像getRealName:"+user.getRealName());
                Log.i(TAG,"-------->>>接下来获取服务器的头像getPhotoName:"+user.getPhotoName());
                BmobFile bmobFile = user.getIcon();
                if(bmobFile!=null){
                    //如果不等于null说明有图片url地址
                    Log.i(TAG,"-------->>>bmobFile != null 开始获取");
                    String newFilePath = LocalTag.SD_CARD_IMAGE_PATH+File.separator+user.getPhotoName();
                    File targetFile = new File(newFilePath);
                    // A photoName containing separators or .. could resolve outside the folder, so
                    // such users are skipped rather than written elsewhere.
                    if(!isInsideFolder(file, targetFile)){
                        Log.i(TAG,"-------->>>头像名称不在图片目录内:"+user.getPhotoName());
                        continue;
                    }
                    // One download starts per user without waiting for the previous one, and the
                    // results are only logged.
                    bmobFile.download(mContext, targetFile, new DownloadFileListener() {
                        @Override
                        public void onSuccess(String savePath) {
                            Log.i(TAG,"----->>>savePath:"+savePath);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.i(TAG,"------>>>code:"+i+"--msg:"+s);
                        }
                    });

                }else{
                    Log.i(TAG,"-------->>>bmobFile ==null 说明当时没有上传图片名称");
                }
            }
        }
    }

    /**
     * 判断文件是否位于指定目录之内
     */
    private boolean isInsideFolder(File folder, File target){
        try {
            // Canonical paths resolve .. and symbolic links, so the real locations are compared.
            // Appending the separator keeps a sibling such as /images2 from matching a base of
            // /images.
            String base = folder.getCanonicalPath();
            if(!base.endsWith(File.separator)){
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder, so that user is
            // skipped.
            return false;
        }
    }

}
