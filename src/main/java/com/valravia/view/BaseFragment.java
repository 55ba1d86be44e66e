/*
 * Shared fragment base whose onCreate fetches the current Bmob user and builds a load dialog from
 * the host activity, so both fields are set before onCreateView runs and subclasses can use them
 * from there on.
 */
package com.valravia.view;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;

import cn.bmob.v3.BmobUser;

import com.google.gson.Gson;
import com.valravia.dialog.LoadDialog;
import com.valravia.domain.TbUser;

/**
 * 基类fragment
 */

public class BaseFragment extends Fragment {

    protected Gson gson = new Gson();
    public TbUser mUser;          //登录用户
    protected LoadDialog mLoadDialog;   //加载对话框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = BmobUser.getCurrentUser(getActivity(),TbUser.class);
        mLoadDialog = new LoadDialog(getActivity());
    }

    /**
     * 记录错误日志
     * @param className 类名-log标志
     * @param code      错误码
     * @param msg       错误信息
     */
    public void showErrorLog(String className,int code,String msg){
        // Logged at info level under the caller's tag.
        Log.i(className,"------>>code:"+code+" -->>msg:"+msg);
    }
}
