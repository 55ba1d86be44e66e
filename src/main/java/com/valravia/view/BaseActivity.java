/*
 * Shared activity base: onCreate locks portrait, builds a load dialog, fetches the logged-in Bmob
 * user and loads the user type and permission string from SPUtil preferences into public fields
 * for subclasses. The helpers attach a centered placeholder view to a ListView, decode a named
 * image from the local image folder, and log error codes and messages.
 */
package com.valravia.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.google.gson.Gson;
import com.valravia.dialog.LoadDialog;
import com.valravia.domain.TbUser;
import com.valravia.tag.LocalTag;
import com.valravia.utils.ImageTools;
import com.valravia.utils.SPUtil;
import com.valravia.utils.ToastUtil;

import java.io.File;

/**
 * activity基类
 */
public class BaseActivity extends Activity {
    /**
     * Safe to assign here because the activity instance already exists, but framework services
     * through it are ready only after onCreate starts.
     */
    protected Context mContext = this;//上下文
    protected Gson gson = new Gson();//gson解析
    public TbUser mUser;//登录用户
    public LoadDialog mLoadDialog ;//加载对话框
    public int mUserType;        //用户种类-权限
    public String mPermission;   //详细权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //固定竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        mLoadDialog = new LoadDialog(mContext);
        mUser = BmobUser.getCurrentUser(mContext,TbUser.class);

        //创建时初始化用户权限
        mUserType = SPUtil.getInt(mContext, "sp_int_key_user_type",SPUtil.SP_VALUE_TYPE_CLASSMATE);
        mPermission = SPUtil.getString(mContext,"sp_srt_key_permission","0");
        // The creator type ignores the stored permission and always gets this fixed string.
        if (mUserType==SPUtil.SP_VALUE_TYPE_CREATER){
            mPermission = "12434";
        }
    }

    /**
     * 设置空视图
     */
    public View setLVEmptyView(ListView listView, String emptyString) {
        // Every call adds another view to the list's parent, which must be a ViewGroup; the
        // ListView then shows this view whenever its adapter is empty.
        TextView emptyView = new TextView(mContext);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        // A null or empty argument falls back to the default text.
        emptyView.setText(TextUtils.isEmpty(emptyString) ? "没有数据" : emptyString);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        return emptyView;
    }

    /**
     * 从sd卡图片目录加载图片
     * @param fileName 文件名
     */
    public Bitmap getBitmap(String fileName) {
        Bitmap bitmap = null;
        // Returns null when storage is unavailable, and also when decodeFile cannot read or decode
        // the file.
        if (!ImageTools.checkSDCardAvailable()) {
            ToastUtil.showShort(mContext, "SD卡未装载");
        } else {
            bitmap = BitmapFactory.decodeFile(LocalTag.SD_CARD_IMAGE_PATH+File.separator+fileName);
        }
        return bitmap;
    }

    /**
     * 打印错误日志
     * @param className 类名-log标志
     * @param code      错误码
     * @param msg       错误信息
     */
    public void showErrorLog(String className,int code,String msg){
        Log.i(className,"------>>code:"+code+" -->>msg:"+msg);
    }
}
