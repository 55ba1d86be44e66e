/*
 * Lists who voted for one candidate. The candidate arrives from VoteDetailActivity under its TAG
 * key, and its name and locally computed tempCount fill the header. A server query for ballots
 * with that candidate id then fills the list, with each row showing the real name, user name and
 * vote time.
 */
package com.valravia.view.vote;

import android.os.Bundle;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbVoteCandidate;
import com.valravia.domain.TbVotePerson;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票人
 */
public class VotePersonActivity extends BaseActivity {

    private static final String TAG = "VotePersonActivity";

    private ItemBarWidget ibwCandidate;
    private ItemBarWidget ibwCount;
    private CommonAdapter<TbVotePerson> mAdapter;
    private List<TbVotePerson> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_person);
        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_vote_person);
        topBarWidget.setBackButton(this);
        ibwCandidate = (ItemBarWidget) findViewById(R.id.ibw_candidate_vote_person);
        ibwCount = (ItemBarWidget) findViewById(R.id.ibw_count_vote_person);

        mAdapter = new CommonAdapter<TbVotePerson>(mContext, mDatas, R.layout.lv_item_vote_person) {
            @Override
            public void convert(ViewHolder helper, TbVotePerson item) {
                // Shows the real name followed by the user name in full-width parentheses.
                String name = item.getRealName() + "（" + item.getUserName() + "）";
                // Same cut as on the detail screen: month through minutes of the creation time
                // string.
                String voteTime = item.getCreatedAt().substring(5, 16);
                helper.setText(R.id.tv_name_lv_item_vote_person, name);
                helper.setText(R.id.tv_time_lv_item_vote_person, voteTime);
            }
        };
        ListView lvPerson = (ListView) findViewById(R.id.lv_vote_person);
        lvPerson.setAdapter(mAdapter);
    }

    private void fillData() {
        TbVoteCandidate mCandidate = (TbVoteCandidate) getIntent().getSerializableExtra(VoteDetailActivity.TAG);
        ibwCandidate.setContent(mCandidate.getCandidate());
        // The count comes from the candidate object as tallied on the detail screen, not from the
        // query below, so the two can differ if ballots change in between.
        ibwCount.setContent(mCandidate.getTempCount() + " 票");

        mLoadDialog.show("获取数据中...");
        BmobQuery<TbVotePerson> personBmobQuery = new BmobQuery<>();
        // Ballots are matched by candidate id only.
        personBmobQuery.addWhereEqualTo("iCandidateId", mCandidate.getCandidateId());
        personBmobQuery.findObjects(mContext, new FindListener<TbVotePerson>() {
            @Override
            public void onSuccess(List<TbVotePerson> tbVotePersons) {
                mAdapter.setDatas(tbVotePersons);
                mLoadDialog.dismiss();
            }

            @Override
            public void onError(int i, String s) {
                mLoadDialog.dismiss("获取数据失败");
                showErrorLog(TAG, i, s);
            }
        });
    }
}
