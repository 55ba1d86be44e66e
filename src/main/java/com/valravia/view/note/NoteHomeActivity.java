/*
 * Host screen with two title buttons that switch between PrivateNoteFragment and
 * PublicNoteFragment in the fl_chat container. isPrivateFocus records which tab is active, so
 * clicking the active tab again does nothing. callFragment creates each fragment lazily on first
 * use and afterwards only hides and shows it, so both keep their state between switches. The
 * screen opens on the private tab.
 */
package com.valravia.view.note;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valravia.R;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

public class NoteHomeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "NoteHomeActivity";
    /**
     * These indexes are used only as arguments to callFragment.
     */
    private static final int ID_FRAGMENT_PRIVATE = 1;
    private static final int ID_FRAGMENT_PUBLIC = 2;
    private FragmentManager manager;
    /**
     * A new transaction is begun in each callFragment; hideFragment adds to whichever one is
     * current.
     */
    private FragmentTransaction transaction;
    private PrivateNoteFragment privateFragment;
    private PublicNoteFragment publicFragment;
    /**
     * True at start, matching the private fragment that onCreate opens.
     */
    private boolean isPrivateFocus  = true;
    private Button btnPrivate;
    private Button btnPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat);
        initWidget();
        // manager must be set before the first callFragment, which begins its transaction from it.
        manager = getFragmentManager();
        //切换Fragment
        callFragment(ID_FRAGMENT_PRIVATE);

    }

    /**
     * 初始化控件
     */
    private void initWidget() {
        //设置标题栏
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tb_chat);
        topBarWidget.setBackButton(this);

        //设置按钮模式
        topBarWidget.getLLTitle().setVisibility(View.VISIBLE);
        topBarWidget.getTitleWidget().setVisibility(View.GONE);
        btnPrivate = topBarWidget.getLeftTitleButton();
        btnPublic =  topBarWidget.getRightTitleButton();

        btnPrivate.setText("个人");
        btnPublic.setText("班级");

        btnPublic.setOnClickListener(this);
        btnPrivate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_title_top_bar:
                // The guard makes a repeat click on the active tab a no-op, so the same fragment
                // is not hidden and shown again.
                if (!isPrivateFocus) {
                    isPrivateFocus = true;
                    Drawable focusMsg = mContext.getResources().getDrawable(R.drawable.shape_focus_msg_chat);
                    btnPrivate.setBackground(focusMsg);

                    Drawable normalContact = mContext.getResources().getDrawable(R.drawable.shape_normal_contact_chat);
                    btnPublic.setBackground(normalContact);
                    //切换Fragment
                    callFragment(ID_FRAGMENT_PRIVATE);
                }
                break;
            case R.id.btn_right_title_top_bar:
                if (isPrivateFocus) {
                    isPrivateFocus = false;
                    Drawable focusContact = mContext.getResources().getDrawable(R.drawable.shape_focus_contact_chat);
                    btnPublic.setBackground(focusContact);

                    Drawable normalMsg = mContext.getResources().getDrawable(R.drawable.shape_normal_msg_chat);
                    btnPrivate.setBackground(normalMsg);
                    //切换Fragment
                    callFragment(ID_FRAGMENT_PUBLIC);
                }
                break;
        }
    }
    /**
     * 隐藏碎片
     */
    private void hideFragment(Fragment fragment) {
        // A fragment that has not been created yet is still null and has nothing to hide.
        if (fragment != null) {
            if (!fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * 调用碎片
     */
    private void callFragment(int index) {
        // The transaction must be begun before hideFragment runs, because hideFragment queues its
        // hides on this field.
        transaction = manager.beginTransaction();

        // Both fragments are hidden first and the target is then shown, so exactly one is visible
        // after commit.
        hideFragment(privateFragment);
        hideFragment(publicFragment);

        switch (index) {
            case ID_FRAGMENT_PRIVATE:
                if (privateFragment != null) {
                    transaction.show(privateFragment);
                } else {
                    privateFragment = new PrivateNoteFragment();
                    // The first use adds the fragment to fl_chat; later switches only show it.
                    transaction.add(R.id.fl_chat, privateFragment);
                }
                break;
            case ID_FRAGMENT_PUBLIC:
                if (publicFragment != null) {
                    transaction.show(publicFragment);
                } else {
                    publicFragment = new PublicNoteFragment();
                    transaction.add(R.id.fl_chat, publicFragment);
                }
                break;
        }
        //提交更改
        transaction.commit();
    }


}
