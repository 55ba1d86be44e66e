/*
 * Shows the signed-in user's profile page: account number, real name, avatar, and entries for
 * class, password, feedback, handbook and about pages, with every tap routed through one onClick
 * switch. The avatar comes from bundled assets, the SD-card image folder or a Bmob download. It
 * can be replaced by a camera shot, a gallery pick or a bundled picture. The first two are scaled,
 * saved under a UUID name, uploaded as a BmobFile and then written to the user record. Leaving a
 * class runs a chain of Bmob callbacks that clears the class id, deletes integral applications,
 * saves a notice and blanks the user's posts.
 */
package com.valravia.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.valravia.R;
import com.valravia.dialog.WarnDialog;
import com.valravia.domain.TbIntegral;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbUser;
import com.valravia.tag.LocalTag;
import com.valravia.utils.ImageTools;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.utils.WriteSDCardUtil;
import com.valravia.view.create.CreateClassActivity;
import com.valravia.view.myself.AboutUsActivity;
import com.valravia.view.myself.ChangePswdActivity;
import com.valravia.view.myself.FeedbackActivity;
import com.valravia.view.myself.HandbookActivity;
import com.valravia.view.myself.MyselfChoosePhotoActivity;
import com.valravia.view.myself.PersonActivity;
import com.valravia.widget.ItemBarWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for both the page widgets and the photo dialog's buttons, so a single
 * switch on view id handles every tap.
 */
public class MyselfFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "MyselfFragment";

    /**
     * Its title is both label and state: onStart sets it from the class id, and onClick compares
     * it with CREATE_CLASS to choose between creating and leaving.
     */
    private ItemBarWidget ibwClass;
    private TextView tvRealName;
    private ImageButton ibPhoto;
    /**
     * Root of the inflated layout; initView looks up every page widget from it.
     */
    private View mView;

    private AlertDialog mDialog;//选择图片方式的dialog
    private static final String TEMP_IMAGE_NAME = "temp.png";//拍照时临时camera图片名称
    private static final String LEAVE_CLASS = "退出班级";
    private static final String CREATE_CLASS = "创建班级";

    /**
     * Request codes are passed to startActivityForResult and matched in onActivityResult: 0 for
     * the gallery crop, 1 for the camera and 2 for the bundled-photo chooser. They only need to be
     * distinct.
     */
    private static final int REQUEST_CODE_IMAGE_CROP = 0;
    private static final int REQUEST_CODE_CAPTURE_CAMERA = 1;
    private static final int REQUEST_CODE_GET_VALRAVIA_PHOTO = 2;

    /**
     * Avatar currently shown. It is set by InitPhoto or its download callbacks, and initView uses
     * it when it is ready before the view is built.
     */
    private Bitmap mBitmap;

    /********************************************************/
    /********************生命周期方法开始********************/
    /*******************************************************/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout params are not resolved against
        // container.
        mView = inflater.inflate(R.layout.fragment_myself,null);
        // InitPhoto must run before initView so that a synchronously loaded bitmap is already in
        // mBitmap when initView sets the button. Both run before onStart, so they read mUser as it
        // stood before onStart reloads it.
        InitPhoto();
        initView();
        return mView;
    }

    /**
     * Picks the avatar source by photoName. Names starting with "valravia_photo" are bundled assets.
     * Any other name is looked up in the image folder on the SD card. If that file is missing, the
     * user's icon is downloaded to the same path, and the bundled default is used when the
     * download fails.
     */
    private void InitPhoto() {
        // A null name skips the asset branch and falls through to the SD-card lookup.
        String photoName = mUser.getPhotoName();
        if(photoName != null && photoName.startsWith("valravia_photo")){
            try {
                InputStream is = getActivity().getAssets().open(photoName);
                mBitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // With a null photoName the path ends in the text null. decodeFile returns null for a
        // missing or undecodable file, which sends control to the download.
        String path = LocalTag.SD_CARD_IMAGE_PATH + File.separator+photoName;
        mBitmap = BitmapFactory.decodeFile(path);
        if(mBitmap == null){
            // The download target is built from the current Bmob user's photo name, read afresh
            // here rather than from mUser.
            TbUser user = BmobUser.getCurrentUser(getActivity(), TbUser.class);
            final String filePath = LocalTag.SD_CARD_IMAGE_PATH + File.separator+user.getPhotoName();
            BmobFile icon = user.getIcon();

            // The download finishes through its listener, so both callbacks set ibPhoto
            // themselves; initView assigns ibPhoto right after InitPhoto returns.
            icon.download(getActivity(), new File(filePath), new DownloadFileListener() {
                @Override
                public void onSuccess(String s) {
                    mBitmap = BitmapFactory.decodeFile(filePath);
                    ibPhoto.setBackground(ImageTools.bitmapToDrawable(mBitmap));
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.i(TAG,"--->>>>>i:"+i+"  s:"+s);
                    try {
                        // The bundled default is shown in place of the avatar that could not be fetched.
                        InputStream is = getActivity().getAssets().open("valravia_photo_main.png");
                        mBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        ibPhoto.setBackground(ImageTools.bitmapToDrawable(mBitmap));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private void initView() {
        TextView tvValraVia = (TextView) mView.findViewById(R.id.tv_valravia_myself);
        // The account number displayed is the Bmob username.
        tvValraVia.setText("艾班号："+mUser.getUsername());

        tvRealName = (TextView) mView.findViewById(R.id.tv_real_name_myself);

        Button btnExit = (Button) mView.findViewById(R.id.btn_exit_myself);
        ibPhoto = (ImageButton) mView.findViewById(R.id.ib_photo_myself);
        ibwClass = (ItemBarWidget) mView.findViewById(R.id.ibw_leave_myself);
        ItemBarWidget ibwPswd = (ItemBarWidget) mView.findViewById(R.id.ibw_pswd_myself);
        ItemBarWidget ibwValraVia = (ItemBarWidget) mView.findViewById(R.id.ibw_valravia_myself);
        ItemBarWidget ibwFeedback = (ItemBarWidget) mView.findViewById(R.id.ibw_feedback_myself);
        ItemBarWidget ibwHandbook = (ItemBarWidget) mView.findViewById(R.id.ibw_handbook_myself);
        RelativeLayout rlPerson = (RelativeLayout) mView.findViewById(R.id.rl_person_myself);

        // Every clickable entry shares this fragment as listener; onClick tells them apart by view
        // id.
        rlPerson.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        ibPhoto.setOnClickListener(this);
        ibwClass.setOnClickListener(this);
        ibwPswd.setOnClickListener(this);
        ibwValraVia.setOnClickListener(this);
        ibwFeedback.setOnClickListener(this);
        ibwHandbook.setOnClickListener(this);

        // Skipped while the avatar is still downloading or when nothing decoded; the download
        // callbacks set the background later.
        if(mBitmap!=null) ibPhoto.setBackground(ImageTools.bitmapToDrawable(mBitmap));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart on every return to the page, so it reads the mUser that onStart has
        // just reloaded.
        String realName = mUser.getRealName();
        // isEmpty covers both null and an empty string, and both show the placeholder text.
        if(TextUtils.isEmpty(realName)){
            tvRealName.setText("未填写");
        }else{
            tvRealName.setText(realName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_person_myself://点击个人页面
                startActivity(new Intent(getActivity(), PersonActivity.class));
                break;
            case R.id.btn_exit_myself://退出登录
                exitApplication();
                break;
            case R.id.ib_photo_myself://上传头像
                showDialog();
                break;
            case R.id.ibw_leave_myself://退出班级或创建班级
                // Only an exact match with CREATE_CLASS opens class creation; any other title,
                // including LEAVE_CLASS, asks for confirmation before leaveClass runs.
                if(CREATE_CLASS.equals(ibwClass.getTitle())){
                    //创建班级
                    startActivity(new Intent(getActivity(),CreateClassActivity.class));
                }else{
                    //退出班级
                    new WarnDialog(getActivity(), new WarnDialog.OnOKClickListener() {
                        @Override
                        public void onClick() {
                            leaveClass();
                        }
                    }).setMsg("确定要退出班级？退出后，所获得的积分将全部消失！").show();
                }
                break;
            case R.id.ibw_pswd_myself://点击修改密码
                startActivity(new Intent(getActivity(),ChangePswdActivity.class));
                break;
            case R.id.ibw_feedback_myself://点击反馈
                startActivity(new Intent(getActivity(),FeedbackActivity.class));
                break;
            case R.id.ibw_handbook_myself://点击使用手册
                startActivity(new Intent(getActivity(),HandbookActivity.class));
                break;
            case R.id.ibw_valravia_myself://点击关于我们
                startActivity(new Intent(getActivity(),AboutUsActivity.class));
                break;
            // These four ids belong to the dialog built in showDialog. Each case dismisses
            // mDialog, which is always created before these buttons can be tapped.
            case R.id.btn_camera_photo_myself://从相机中选择照片
                getCameraPhoto();//输出生成temp.png
                mDialog.dismiss();
                break;
            case R.id.btn_local_photo_myself://相册中选择照片
                cropPicture();
                mDialog.dismiss();
                break;

            case R.id.btn_valravia_photo_myself://艾班提供的图片
                Intent intent = new Intent(getActivity(), MyselfChoosePhotoActivity.class);
                // The chooser's result returns to onActivityResult with this code and is applied
                // by changePhoto.
                startActivityForResult(intent,REQUEST_CODE_GET_VALRAVIA_PHOTO);
                mDialog.dismiss();
                break;
            case R.id.btn_cancel_photo_myself://取消
                mDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //当前用户信息
        mUser = BmobUser.getCurrentUser(getActivity(),TbUser.class);
        //更换内容
        if(TextUtils.isEmpty(mUser.getiClassId())){
            ibwClass.setTitle(CREATE_CLASS);
        }else{
            ibwClass.setTitle(LEAVE_CLASS);
        }
    }

    /********************************************************/
    /********************生命周期方法结束********************/
    /*******************************************************/

    /********************************************************/
    /*********************自定义方法开始*********************/
    /*******************************************************/

    /**
     * 退出班级
     */
    private void leaveClass() {
        // The role comes from shared preferences and defaults to classmate when nothing is stored,
        // so an unset role passes both checks below.
        int type = SPUtil.getInt(getActivity(),"sp_int_key_user_type",SPUtil.SP_VALUE_TYPE_CLASSMATE);

        //如果是班长
        if(type == SPUtil.SP_VALUE_TYPE_CREATER){
            ToastUtil.showMiddle(getActivity(),"请先转让班级后再执行此操作");
            return;
        }

        //如果还没有班级
        if(type == SPUtil.SP_VALUE_TYPE_NO_CLASS){
            ToastUtil.showMiddle(getActivity(),"你还没有班级");
            return;
        }

        // The class id is captured before any update because the local upkeep at the end clears it
        // on mUser, while the notify still needs it.
        final String classId = mUser.getiClassId();
        // The loading dialog stays up across the user update and the integral query. It is
        // dismissed in whichever of their callbacks ends the chain.
        mLoadDialog.show("退出中...");
        //1.清除用户的班级id
        TbUser user = new TbUser();
        // A fresh TbUser carrying only the emptied class id is updated against the current user's
        // objectId.
        user.setiClassId("");
        user.update(getActivity(), mUser.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                //2.积分申请值移除
                BmobQuery<TbIntegral> query = new BmobQuery<>();
                // Integral applications are matched by the username stored in applicantId.
                query.addWhereEqualTo("applicantId",mUser.getUsername());
                query.findObjects(getActivity(), new FindListener<TbIntegral>() {
                    @Override
                    public void onSuccess(List<TbIntegral> tbIntegrals) {
                        // Local role, class name and permission are reset only after both the user
                        // update and this query succeed. On a query error they stay as they were,
                        // even though the server class id is already empty.
                        SPUtil.setInt(getActivity(),"sp_int_key_user_type",SPUtil.SP_VALUE_TYPE_NO_CLASS);
                        SPUtil.setString(getActivity(), "sp_str_class_name",null);
                        SPUtil.setString(getActivity(),"sp_srt_key_permission","0");

                        // Deletion is skipped for a null or empty result. The batch delete passes
                        // no listener, so its outcome is neither awaited nor reported.
                        if(tbIntegrals != null && !tbIntegrals.isEmpty()){
                            List<BmobObject> list = new ArrayList<>();
                            list.addAll(tbIntegrals);
                            // This BmobObject exists only to issue the batch call on the
                            // TbIntegral table.
                            BmobObject tb = new BmobObject("TbIntegral");
                            tb.deleteBatch(getActivity(), list, null);
                        }

                        //3.发送退出提醒
                        final TbNotify notify = new TbNotify();
                        // Both the class field and the receiver field take the class id captured
                        // before the update. mUser's copy is cleared a few steps later.
                        notify.setNotifyId(SystemUtil.getIdByUUID());
                        notify.setiClassId(classId);
                        notify.setReceiverId(classId);
                        notify.setContent(mUser.getRealName() + " 已退出本班");
                        notify.setType("系统通知");
                        notify.setSenderId(mUser.getUsername());
                        notify.setSender(mUser.getRealName());
                        // Saved without a listener, so the chain moves on without waiting for the
                        // notice.
                        notify.save(getActivity(), null);

                        //4.查询TbPost消息，清空对应的发帖人信息
                        BmobQuery<TbPost> postBmobQuery = new BmobQuery<>();
                        // Posts are found by the author's username. Each post is kept, but its
                        // user name and real name are set to empty strings.
                        postBmobQuery.addWhereEqualTo("userName",mUser.getUsername());
                        postBmobQuery.findObjects(getActivity(), new FindListener<TbPost>() {
                            @Override
                            public void onSuccess(List<TbPost> tbPosts) {
                                // No matching posts means there is nothing to update.
                                if(tbPosts == null || tbPosts.isEmpty()){
                                    return ;
                                }
                                List<BmobObject> list = new ArrayList<BmobObject>();
                                for (TbPost post : tbPosts) {
                                    post.setUserName("");
                                    post.setRealName("");
                                    list.add(post);
                                }
                                BmobObject tb = new BmobObject("TbPost");
                                // Batch update without a listener, so failures are not reported.
                                tb.updateBatch(getActivity(), list,null);
                            }

                            @Override
                            public void onError(int i, String s) {
                                showErrorLog(TAG,i,s);
                            }
                        });
                        //5.当前用户本地维护
                        mUser.setiClassId(null);
                        mLoadDialog.dismiss("退出成功");
                    }

                    @Override
                    public void onError(int i, String s) {
                        showErrorLog(TAG,i, s);
                        // Dismissed without a message, unlike the update failure below, which
                        // shows one.
                        mLoadDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(int i, String s) {
                showErrorLog(TAG,i,s);
                mLoadDialog.dismiss("操作失败");
            }
        });
    }

    /**
     * 退出登录
     */
    private void exitApplication() {
        //退出清除密码和记住的登录
        SPUtil.setString(getActivity(),"sp_str_key_password", null);
        // With remember-login turned off and the password cleared, the next launch cannot sign in
        // without the user re-entering credentials.
        SPUtil.setBoolean(getActivity(),"sp_bool_key_remember", false);
        // The role goes back to the same default that leaveClass reads when nothing is stored.
        SPUtil.setInt(getActivity(),"sp_int_key_user_type",SPUtil.SP_VALUE_TYPE_CLASSMATE);
        SPUtil.setString(getActivity(),"sp_srt_key_permission","0");
        //退出清除所有数据
        SPUtil.setList(getActivity(), "main_account",null);
        SPUtil.setList(getActivity(), "main_seatwork",null);
        SPUtil.setList(getActivity(), "main_integral_apply",null);
        SPUtil.setList(getActivity(), "main_vote",null);
        SPUtil.setList(getActivity(), "myself_apply_class",null);
        SPUtil.setList(getActivity(), "chat_apply_friend",null);
        SPUtil.setList(getActivity(), "chat_new_friend",null);
        SPUtil.setList(getActivity(), "chat_record",null);
        SPUtil.setString(getActivity(),"sp_str_class_name", null);

        // The Bmob session is ended before switching screens. The host activity is finished so
        // that back navigation does not return to this page.
        BmobUser.logOut(getActivity());
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * 相机中获取照片
     */
    private void getCameraPhoto(){
        // The camera app writes the full picture to temp.png in the image folder, and
        // onActivityResult reads it back under request code 1. Each capture overwrites the
        // previous temp file.
        Intent intent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri = Uri.fromFile(new File(LocalTag.SD_CARD_IMAGE_PATH,TEMP_IMAGE_NAME));
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(intent,REQUEST_CODE_CAPTURE_CAMERA);
    }

    /**
     * 展示选择图片的方式
     */
    private void showDialog(){
        //Dialog中间显示
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_photo_myself,null);

        // A new dialog is built on every avatar tap and replaces the one held in mDialog.
        Button btCancel = (Button) dialogView.findViewById(R.id.btn_cancel_photo_myself);
        Button btCamera = (Button) dialogView.findViewById(R.id.btn_camera_photo_myself);
        Button btLocalPhoto = (Button) dialogView.findViewById(R.id.btn_local_photo_myself);
        Button btnValraViaPhoto = (Button) dialogView.findViewById(R.id.btn_valravia_photo_myself);

        // The dialog buttons route to this fragment's onClick, where each case dismisses mDialog.
        btnValraViaPhoto.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        btCamera.setOnClickListener(this);
        btLocalPhoto.setOnClickListener(this);

        mDialog = new AlertDialog.Builder(getActivity()).create();
        mDialog.setView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // The dialog window is centred and widened to the full screen width. The params are read
        // from the window and written back before show.
        params.width = SystemUtil.getScreenWidth(getActivity());
        dialogWindow.setAttributes(params);
        mDialog.show();
    }

    /**
     * 本地获取图片
     */
    private void cropPicture(){
        //调用相册
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        // Crop extras ask a picker that supports them for a square image sized like the avatar
        // button, returned as a bitmap in the data extra.
        intent.setType("image/*");//类型 图片
        intent.putExtra("crop", "true"); //设置剪切
        intent.putExtra("aspectX", 1); //设置宽高比
        intent.putExtra("aspectY", 1);
        // getWidth and getHeight give the button's laid-out pixel size. They are 0 only if the
        // view has not been measured.
        intent.putExtra("outputX", ibPhoto.getWidth());
        intent.putExtra("outputY", ibPhoto.getHeight());
        intent.putExtra("return-data", true); //表示传递出来的是bitmap类型的
        startActivityForResult(intent,REQUEST_CODE_IMAGE_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if(resultCode == getActivity().RESULT_OK){
            // Only the camera case reads this path.
            String path =  LocalTag.SD_CARD_IMAGE_PATH+File.separator+TEMP_IMAGE_NAME;
            Bitmap bitmap = null;
            String imageName = null;
            switch (requestCode){
                case REQUEST_CODE_IMAGE_CROP://获取图片
                    // A picker that honoured return-data puts the cropped bitmap in the data
                    // extra.
                    bitmap = data.getParcelableExtra("data");
                    if (bitmap == null) {
                        // A picker that ignores the crop extras hands back only the picture's address.
                        try {
                            InputStream is = getActivity().getContentResolver().openInputStream(data.getData());
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a read error nothing is scaled, saved or uploaded.
                            break;
                        }
                    }

                    // Both custom sources end as a 100 by 100 bitmap saved as a PNG under a fresh
                    // UUID name, so each upload gets its own file. uploadImage reads that file
                    // back from the image folder by the same name.
                    bitmap = ImageTools.zoomImage(bitmap,100,100);
                    imageName = SystemUtil.getIdByUUID()+".png";
                    WriteSDCardUtil.writeBitmap(bitmap,imageName);
                    //现在获取到imageName和bitmap两样东西，可以准备上传图片
                    uploadImage(imageName,bitmap);
                    break;
                case REQUEST_CODE_CAPTURE_CAMERA://获取相机上的图片
                    //拿到bitmap
                    Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
                    // Scales the temp.png that the camera wrote at the path given in
                    // getCameraPhoto.
                    bitmap = ImageTools.zoomImage(sourceBitmap,100,100);
                    imageName =  SystemUtil.getIdByUUID()+".png";
                    WriteSDCardUtil.writeBitmap(bitmap,imageName);

                    //现在获取到imageName和bitmap两样东西，可以准备上传图片
                    uploadImage(imageName,bitmap);
                    // The full-size source is recycled only after the scaled copy is taken and the
                    // upload has been started.
                    sourceBitmap.recycle();
                    break;
                case REQUEST_CODE_GET_VALRAVIA_PHOTO://使用艾班提供的图片
                    // The chosen name is opened from assets in changePhoto. InitPhoto loads a name
                    // from assets only if it starts with "valravia_photo".
                    String photoName = data.getStringExtra("MyselfChoosePhotoActivity");
                    changePhoto(photoName);
                    break;
                default:break;
            }
        }
    }


    /**
     * 使用艾班头像
     * @param imageName
     */
    private void changePhoto(final String imageName) {
        // On success the dialog closes before the asset is decoded; on failure it closes with a
        // message.
        mLoadDialog.show("更换图片中...");
        //更新用户头像字段
        TbUser tbUser = new TbUser();
        // Only the photo name changes and the icon field is left out. InitPhoto's prefix check
        // later loads this name from assets.
        tbUser.setPhotoName(imageName);
        tbUser.update(getActivity(), mUser.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                mLoadDialog.dismiss();
                try {
                    // The name from the chooser is opened directly as an asset path.
                    InputStream is = getActivity().getAssets().open(imageName);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    ibPhoto.setBackground(ImageTools.bitmapToDrawable(bitmap));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showErrorLog(TAG,code,msg);
                mLoadDialog.dismiss("更换失败");
            }
        });
    }

    /**
     * 上传图片
     * @param imageName
     * @param bitmap
     */
    private void uploadImage(final String imageName, final Bitmap bitmap) {
        //上传本地文件
        mLoadDialog.show("更换图片中...");
        // The path matches where onActivityResult just saved the bitmap under this name.
        String imagePath = LocalTag.SD_CARD_IMAGE_PATH + File.separator + imageName;
        final BmobFile bmobFile = new BmobFile(new File(imagePath));
        // The upload must succeed before the user record is touched, because customPhoto stores
        // this BmobFile as the icon.
        bmobFile.upload(getActivity(), new UploadFileListener() {
            @Override
            public void onSuccess() {
                //得到url，更新user信息
                customPhoto(bitmap,imageName,bmobFile);
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the record and the displayed avatar stay unchanged, although the
                // local file has already been written.
                showErrorLog(TAG,i,s);
                mLoadDialog.dismiss("更换失败");
            }
        });
    }

    /**
     * 自定义头像，更新处理
     * @param bitmap
     * @param imageName
     * @param bmobFile
     */
    private void customPhoto(final Bitmap bitmap, String imageName, final BmobFile bmobFile) {
        //更新用户头像字段
        TbUser tbUser = new TbUser();
        // Name and icon are written together. InitPhoto looks for the file by this name on the SD
        // card and downloads the icon to that name when it is missing.
        tbUser.setPhotoName(imageName);
        tbUser.setIcon(bmobFile);
        tbUser.update(getActivity(), mUser.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
                // The button shows the scaled bitmap passed down from onActivityResult, not a
                // re-read of the uploaded file. The dialog opened in uploadImage closes here on
                // either outcome.
                ibPhoto.setBackground(ImageTools.bitmapToDrawable(bitmap));
                mLoadDialog.dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                mLoadDialog.dismiss("更换失败");
                showErrorLog(TAG,code,msg);
            }
        });
    }

/*******************************************************/
/********************自定义方法结束********************/
/*******************************************************/
}
