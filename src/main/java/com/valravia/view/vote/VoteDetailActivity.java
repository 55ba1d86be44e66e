/*
 * Shows one vote passed in through the intent, lists its candidates with their tallies, and lets
 * the current user cast votes. Loading chains two server queries: initData fetches the vote's
 * candidates, then refreshTicket fetches every ballot record for the vote. refreshTicket
 * recomputes the per-candidate counts, the grand total and the current user's own count, stored in
 * shared fields that the list adapter reads when drawing rows. A tap goes through a guard method
 * chosen by anonymity mode, which either calls vote or, in real-name mode only, opens the voter
 * list. vote checks server time against the end time before saving a ballot, and pull-to-refresh
 * clears the list and reruns the load chain.
 */
package com.valravia.view.vote;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetServerTimeListener;
import cn.bmob.v3.listener.SaveListener;

import com.valravia.R;
import com.valravia.adapter.CommonAdapter;
import com.valravia.adapter.ViewHolder;
import com.valravia.domain.TbVote;
import com.valravia.domain.TbVoteCandidate;
import com.valravia.domain.TbVotePerson;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.TimeUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.TopBarWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 投票详情
 */
public class VoteDetailActivity extends BaseActivity {

    /**
     * Also used as the intent extra key under which a candidate is passed to VotePersonActivity.
     */
    public static final String TAG = "VoteDetailActivity";
    private TextView tvUserName;//创建者
    private TextView tvAnonymity;//匿名性
    private TextView tvStatus;//状态
    private TextView tvCreateTime;//创建时间
    private TextView tvTitle;//标题
    private TextView tvEndTime;//截止时间
    private TextView tvType;//每人可投几票
    private TextView tvSumTicket;//共投几票
    private ListView lvCandidate;
    private SwipeRefreshLayout refreshLayout;

    private CommonAdapter<TbVoteCandidate> mAdapter;

    private TbVote tbVote;
    /**
     * Ballots the logged-in user has cast in this vote; compared against the vote's max count to
     * allow or block more votes, and rebuilt on every tally.
     */
    int curUserVotedCount = 0;//当前用户投的票数
    /**
     * Total ballots matched to listed candidates; it is the divisor for each row's bar width, so
     * it must be set before rows are drawn.
     */
    private int allVotedCount = 0;//所有的投票数
    /**
     * Backing list handed to the adapter; refreshTicket and the click handlers index into it by
     * position.
     */
    private List<TbVoteCandidate> mCandidateList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);
        // The query in initData is asynchronous and its callback uses mAdapter and the views, so
        // it depends on initView having run by the time results arrive.
        initData();
        initView();
        fillData();
    }

    private void initData() {
        // The caller puts the vote under the key "VoteActivity"; every later use of tbVote depends
        // on this extra being present.
        tbVote = (TbVote) getIntent().getSerializableExtra("VoteActivity");
        BmobQuery<TbVoteCandidate> query = new BmobQuery<>();
        // Only candidates whose iVoteId equals this vote's id are fetched.
        query.addWhereEqualTo("iVoteId", tbVote.getVoteId());
        query.findObjects(mContext, new FindListener<TbVoteCandidate>() {
            @Override
            public void onSuccess(List<TbVoteCandidate> tbVoteCandidates) {
                mAdapter.setDatas(tbVoteCandidates);
                // Tallies are computed only after candidates are in place, because refreshTicket
                // matches ballots against the candidate list.
                refreshTicket();
            }

            @Override
            public void onError(int i, String s) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 刷新票数
     */
    private void refreshTicket() {
        BmobQuery<TbVotePerson> personBmobQuery = new BmobQuery<>();
        personBmobQuery.addWhereEqualTo("iVoteId", tbVote.getVoteId());
        personBmobQuery.findObjects(mContext, new FindListener<TbVotePerson>() {
            @Override
            public void onSuccess(List<TbVotePerson> tbVotePersons) {
                // With no ballots, the counters and per-row values are left as they were and only
                // the refresh spinner is stopped.
                if (tbVotePersons != null && !tbVotePersons.isEmpty()) {
                    // Reset before recounting so repeated refreshes don't add onto old totals.
                    allVotedCount = 0;
                    curUserVotedCount = 0;
                    // For each candidate every ballot is scanned; for example, 3 candidates and 10
                    // ballots make 30 id comparisons, and a ballot whose candidate id matches no
                    // listed candidate adds nothing to allVotedCount.
                    for (int i = 0; i < mCandidateList.size(); i++) {
                        mCandidateList.get(i).setTempVoted(false);
                        mCandidateList.get(i).setTempCount(0);
                        for (TbVotePerson person : tbVotePersons) {
                            if (mCandidateList.get(i).getCandidateId().equals(person.getiCandidateId())) {
                                int tempCount = mCandidateList.get(i).getTempCount() + 1;
                                mCandidateList.get(i).setTempCount(tempCount);
                                allVotedCount++;
                                // Ballots are tied to the current user by username, so tempVoted
                                // marks the candidates this user has already picked.
                                if (person.getUserName().equals(mUser.getUsername())) {
                                    mCandidateList.get(i).setTempVoted(true);
                                    curUserVotedCount++;
                                }
                            }
                        }
                    }
                    // Redraws rows so that counts, "voted" badges and bar widths use the new
                    // totals.
                    mAdapter.notifyDataSetChanged();
                    tvSumTicket.setText("共投 " + allVotedCount + " 票");
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(int i, String s) {
                showErrorLog(TAG, i, s);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initView() {
        TopBarWidget widget = (TopBarWidget) findViewById(R.id.tbw_vote_detail);
        widget.setBackButton(this);
        tvUserName = (TextView) findViewById(R.id.tv_name_vote_detail);
        tvAnonymity = (TextView) findViewById(R.id.tv_anonymity_vote_detail);
        tvStatus = (TextView) findViewById(R.id.tv_status_vote_detail);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time_vote_detail);
        tvTitle = (TextView) findViewById(R.id.tv_title_vote_detail);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time_vote_detail);
        tvType = (TextView) findViewById(R.id.tv_type_vote_detail);
        tvSumTicket = (TextView) findViewById(R.id.tv_sum_ticket_vote_detail);
        lvCandidate = (ListView) findViewById(R.id.lv_vote_detail);
        initListView();
    }

    private void initListView() {
        // Each row shows the candidate name, its tally, a badge when the current user voted for
        // it, and a bar sized by its share of all votes.
        mAdapter = new CommonAdapter<TbVoteCandidate>(mContext, mCandidateList, R.layout.lv_item_vote_detail) {
            @Override
            public void convert(ViewHolder helper, TbVoteCandidate item) {
                helper.setText(R.id.tv_candidate_lv_item_vote_detail, item.getCandidate());

                TextView tvTicket = helper.getView(R.id.tv_ticket_lv_item_vote_detail);
                tvTicket.setText(item.getTempCount() + " 票");

                TextView tvVoted = helper.getView(R.id.tv_voted_lv_item_vote_detail);
                if (item.isTempVoted()) {
                    tvVoted.setVisibility(View.VISIBLE);
                } else {
                    tvVoted.setVisibility(View.GONE);
                }
                ImageView iBtnProgress = helper.getView(R.id.iv_bg_lv_item_vote_detail);
                // Skipping when the total is zero avoids dividing by zero; the bars then keep
                // their layout width.
                if (allVotedCount != 0) {
                    // Width is the screen width scaled by the candidate's share: 3 of 12 votes
                    // gives 0.25, so on a 1080-pixel-wide screen the bar is 270 pixels.
                    double ratio = ((double) item.getTempCount()) / allVotedCount;
                    ViewGroup.LayoutParams para = iBtnProgress.getLayoutParams();
                    para.width = (int) (SystemUtil.getScreenWidth(mContext) * ratio);
                    iBtnProgress.setLayoutParams(para);
                }
            }
        };
        lvCandidate.setAdapter(mAdapter);
        lvCandidate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TbVoteCandidate candidate = mCandidateList.get(position);
                // Anonymous votes take the toast-guarded path; any other anonymity value takes the
                // real-name path, which can open the voter list.
                if ("匿名制".equals(tbVote.getAnonymity())) {
                    anonymityVote(candidate, position);
                } else {
                    notAnonymityVote(candidate, position);
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_vote_detail);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first removes stale rows while the reload runs; initData then refetches
                // the candidates and the tallies.
                mCandidateList.clear();
                mAdapter.notifyDataSetChanged();
                initData();
            }
        });
    }

    private void notAnonymityVote(TbVoteCandidate candidate, int position) {
        // Votes only if the user has votes left, has not already picked this candidate and the
        // vote isn't marked ended; otherwise it shows who voted for this candidate.
        if (curUserVotedCount < tbVote.getMaxCount() && !candidate.isTempVoted()
                && !tbVote.getStatus().equals("已结束")) {
            vote(candidate, position);
        } else {
            Intent intent = new Intent(mContext, VotePersonActivity.class);
            // The candidate carries its tempCount, which VotePersonActivity shows as the tally.
            intent.putExtra(TAG, candidate);
            startActivity(intent);
        }
    }

    /**
     * 投票操作
     */
    private void vote(final TbVoteCandidate candidate, final int position) {
        mLoadDialog.show("投票中...");
        // Time is taken from the server rather than the device, so the end-time check doesn't
        // depend on the phone's clock.
        Bmob.getServerTime(mContext, new GetServerTimeListener() {
            @Override
            public void onSuccess(long l) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The server value is in seconds, hence the factor of 1000; minute precision
                // matches the format it is compared with.
                String serverTime = formatter.format(new Date(l * 1000L));
                // When TimeUtil.isLeftBig reports the server time past the end time, the vote is
                // closed both locally and on the server, and no ballot is saved.
                if (TimeUtil.isLeftBig(serverTime, tbVote.getEndTime())) {
                    mLoadDialog.dismiss("投票已结束");
                    tvStatus.setText("已结束");
                    tvStatus.setBackgroundColor(Color.RED);
                    tbVote.setStatus("已结束");

                    // A fresh object holding only the status is used, so the update changes just
                    // that field on the row with tbVote's object id.
                    TbVote vote = new TbVote();
                    vote.setStatus("已结束");
                    vote.update(mContext, tbVote.getObjectId(), null);

                    // Tells the calling screen that the vote's status changed.
                    setResult(RESULT_OK);
                } else {
                    // The ballot links a generated id, the candidate, the vote and the user's real
                    // and user names; refreshTicket and VotePersonActivity read these fields back.
                    TbVotePerson person = new TbVotePerson();
                    person.setPersonId(SystemUtil.getIdByUUID());
                    person.setiCandidateId(candidate.getCandidateId());
                    person.setiVoteId(candidate.getiVoteId());
                    person.setRealName(mUser.getRealName());
                    person.setUserName(mUser.getUsername());
                    person.save(mContext, new SaveListener() {
                        @Override
                        public void onSuccess() {
                            // Counters are updated locally after a successful save instead of
                            // re-querying, so the screen matches the server without another round
                            // trip.
                            int tempCount = mCandidateList.get(position).getTempCount() + 1;
                            mCandidateList.get(position).setTempCount(tempCount);
                            mCandidateList.get(position).setTempVoted(true);
                            mAdapter.notifyDataSetChanged();
                            curUserVotedCount++;
                            allVotedCount++;
                            tvSumTicket.setText("共投 " + allVotedCount + " 票");
                            mLoadDialog.dismiss();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            showErrorLog(TAG, i, s);
                            mLoadDialog.dismiss("投票失败");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, String s) {
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss("投票失败");
            }
        });
    }

    /**
     * Anonymous mode explains each refusal with a toast, checked in order: vote ended, votes used
     * up, candidate already picked.
     */
    private void anonymityVote(TbVoteCandidate candidate, int position) {
        if (tbVote.getStatus().equals("已结束")) {
            ToastUtil.showShort(mContext, "投票已结束");
        } else if (curUserVotedCount >= tbVote.getMaxCount()) {
            ToastUtil.showShort(mContext, "投票次数已用尽");
        } else if (candidate.isTempVoted()) {
            ToastUtil.showShort(mContext, "已投");
        } else {
            vote(candidate, position);
        }
    }

    private void fillData() {
        // append keeps the layout's label text in front of the value.
        tvUserName.append(tbVote.getCreater());
        // Only real-name mode changes the text; other modes keep the layout's default.
        if (tbVote.getAnonymity().equals("实名制")) {
            tvAnonymity.setText("实名制");
        }
        if ("已结束".equals(tbVote.getStatus())) {
            tvStatus.setText(tbVote.getStatus());
            tvStatus.setBackgroundColor(Color.RED);
        }
        // Characters 5 to 15 keep month through minutes when the string is laid out as
        // year-month-day hours:minutes:seconds, so the year is dropped.
        tvCreateTime.append(tbVote.getCreatedAt().substring(5, 16));
        tvEndTime.append(tbVote.getEndTime().substring(5, 16));
        tvTitle.append(tbVote.getTitle());
        tvType.setText("每人可投 " + tbVote.getMaxCount() + " 票");
    }

}
