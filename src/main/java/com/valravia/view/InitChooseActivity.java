/*
 * Offers a user with no class three buttons: create a class, search for a class to join, or skip;
 * each closes this screen, and the first two open the matching screen first.
 */
package com.valravia.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valravia.R;
import com.valravia.view.create.CreateClassActivity;
import com.valravia.view.join.SearchClassActivity;

/**
 * 未加入班级时进入的界面，可跳过加入或创建班级
 *
 */
public class InitChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_choose);
    }

    public void createClick(View v){
        startActivity(new Intent(mContext, CreateClassActivity.class));
        finish();
    }

    public void joinClick(View v){
        startActivity(new Intent(mContext, SearchClassActivity.class));
        finish();
    }

    public void nextClick(View v){
        // Skipping only closes this screen and returns to the one below it.
        finish();
    }

}
