/*
 * Creates a class on the Bmob backend from a form of two text fields and four choices that are
 * each picked in CreateClassChooseActivity and returned through onActivityResult. Submitting
 * validates the form, then runs a strict chain of asynchronous saves: class record, creator's user
 * record, ten default subjects, ten integral rules, seven posts and a notification. Each step
 * starts from the previous step's success callback and shares one generated class id. The loading
 * dialog stays open until the chain ends. A failure in the first two steps stays on this screen; a
 * later failure skips the remaining steps but still opens CreateSuccessActivity.
 */
package com.valravia.view.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.valravia.R;
import com.valravia.domain.TbClass;
import com.valravia.domain.TbIntegralRule;
import com.valravia.domain.TbNotify;
import com.valravia.domain.TbPost;
import com.valravia.domain.TbSubject;
import com.valravia.domain.TbUser;
import com.valravia.utils.SPUtil;
import com.valravia.utils.SystemUtil;
import com.valravia.utils.ToastUtil;
import com.valravia.view.BaseActivity;
import com.valravia.widget.ItemBarWidget;
import com.valravia.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建班级
 */
public class CreateClassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also used as the extra key for the JSON payload sent to the chooser.
     */
    public static final String     TAG               = "CreateClassActivity";
    /**
     * The four *_TAG strings match the placeholders passed in initView; a label still showing its
     * placeholder counts as "not chosen" in onClick and submitClick.
     */
    public static final String     PROVINCE_TAG      = "选择省份";
    public static final String     UNIVERSITY_TAG    = "选择学校";
    public static final String     ENTRY_YEAR_TAG    = "选择年份";
    public static final String     CRITERIA_TAG      = "选择条件";
    /**
     * Each request code is sent both as the startActivityForResult code and as the first element
     * of the chooser payload, so the chooser and onActivityResult can tell which list was used.
     */
    public static final int        REQUEST_CODE_PROVINCE   = 0;
    public static final int        REQUEST_CODE_UNIVERSITY = 1;
    public static final int        REQUEST_CODE_ENTRY_YEAR = 2;
    public static final int        REQUEST_CODE_CRITERIA   = 4;
    /**
     * Filled only when the chosen criterion is the question-and-answer one; saved with the class
     * as they stand.
     */
    private String question = "";
    private String answer = "";

    private TextView tvProvince, tvUniversity, tvEntryYear, tvCriteria;
    private EditText etName, etRealName;
    /**
     * Codes returned by the chooser: pCode from the province pick, used as the filter for the
     * university list; uId from the university pick, saved on the class.
     */
    private String   uId, pCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before fillData, which writes into etRealName.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);

        initView();
        fillData();
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.tbw_create_class);
        topBarWidget.setBackButton(this);
        ImageButton iBtnSubmit = topBarWidget.getRightButton(R.drawable.btn_ok);
        iBtnSubmit.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_name_create_class);
        etRealName = (EditText) findViewById(R.id.et_real_name_create_class);
        ItemBarWidget ibwEntryYear = (ItemBarWidget) findViewById(R.id.ibw_entry_year_create_class);
        ItemBarWidget ibwProvince = (ItemBarWidget) findViewById(R.id.ibw_province_create_class);
        ItemBarWidget ibwUniversity = (ItemBarWidget) findViewById(R.id.ibw_university_create_class);
        ItemBarWidget ibwCriteria = (ItemBarWidget) findViewById(R.id.ibw_condition_create_class);

        // The placeholder given here must stay equal to the matching *_TAG, or the unchosen checks
        // stop working.
        tvEntryYear = (TextView) ibwEntryYear.getViewByType(1, "入学年份", "选择年份");
        tvProvince = (TextView) ibwProvince.getViewByType(1, "省份", "选择省份");
        tvUniversity = (TextView) ibwUniversity.getViewByType(1, "学校", "选择学校");
        tvCriteria = (TextView) ibwCriteria.getViewByType(1, "加入条件", "选择条件");

        ibwEntryYear.setOnClickListener(this);
        ibwProvince.setOnClickListener(this);
        ibwUniversity.setOnClickListener(this);
        ibwCriteria.setOnClickListener(this);
    }

    /**
     * 填充数据
     */
    private void fillData() {
        /* 填充数据真实姓名 */
        String realName = mUser.getRealName();

        // A known real name is prefilled and made non-focusable so it can't be edited; an empty
        // one leaves the field open for input.
        if (!TextUtils.isEmpty(realName)) {
            etRealName.setText(realName);
            etRealName.setFocusable(false);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.ibw_entry_year_create_class:
            intent = new Intent(mContext, CreateClassChooseActivity.class);
            // Payload is a JSON array of {request code, "", ""}; the empty slots fill the
            // positions the university payload uses for the province code.
            String[] arrayYear = {String.valueOf(REQUEST_CODE_ENTRY_YEAR), "", ""};
            intent.putExtra(TAG, gson.toJson(arrayYear));
            startActivityForResult(intent, REQUEST_CODE_ENTRY_YEAR);
            break;
        case R.id.ibw_province_create_class:
            intent = new Intent(mContext, CreateClassChooseActivity.class);
            String[] arrayPro = {String.valueOf(REQUEST_CODE_PROVINCE), "", ""};
            intent.putExtra(TAG, gson.toJson(arrayPro));
            startActivityForResult(intent, REQUEST_CODE_PROVINCE);
            break;
        case R.id.ibw_university_create_class:
            // Universities are listed per province, so a province must be picked first; the check
            // reads the label, not pCode.
            if ("选择省份".equals(tvProvince.getText().toString())) {
                ToastUtil.showShort(mContext, "请先选择省份");
                return;
            }
            intent = new Intent(mContext, CreateClassChooseActivity.class);
            // Only two elements here: the request code and the province code from the last
            // province pick.
            String[] arrayUni = {String.valueOf(REQUEST_CODE_UNIVERSITY), pCode};
            intent.putExtra(TAG, gson.toJson(arrayUni));
            startActivityForResult(intent, REQUEST_CODE_UNIVERSITY);
            break;
        case R.id.ibw_condition_create_class:
            intent = new Intent(mContext, CreateClassChooseActivity.class);
            String[] arrayCondition = {String.valueOf(REQUEST_CODE_CRITERIA), "", ""};
            intent.putExtra(TAG, gson.toJson(arrayCondition));
            startActivityForResult(intent, REQUEST_CODE_CRITERIA);
            break;
        // The top bar's right button is the submit button added in initView.
        case R.id.ibtn_right_top_bar:
            submitClick();
            break;
        default:
            break;
        }
    }

    /**
     * 提交事件响应
     */
    private void submitClick() {
        /* 获取输入文本 */
        final String className = etName.getText().toString();
        final String realName = etRealName.getText().toString();
        String province = tvProvince.getText().toString();
        String university = tvUniversity.getText().toString();
        String entryYear = tvEntryYear.getText().toString();
        String criteria = tvCriteria.getText().toString();

        /* 填写信息校验 */
        if ("".equals(className.trim())) {
            ToastUtil.showShort(mContext, "班级名称不能为空");
            return;
        }
        if ("".equals(realName.trim())) {
            ToastUtil.showShort(mContext, "真实名称不能为空");
            return;
        }
        if ("选择省份".equals(province)) {
            ToastUtil.showShort(mContext, "请选择省份");
            return;
        }
        if (UNIVERSITY_TAG.equals(university)) {
            ToastUtil.showShort(mContext, "请选择学校");
            return;
        }
        if (ENTRY_YEAR_TAG.equals(entryYear)) {
            ToastUtil.showShort(mContext, "请选择入学年份");
            return;
        }
        if (CRITERIA_TAG.equals(criteria)) {
            ToastUtil.showShort(mContext, "请选择加入条件");
            return;
        }

        /* 提交保存 */
        mLoadDialog.show("正在创建中....");

        /* 班级Id */
        final String classId = SystemUtil.getIdByUUID();

        TbClass tbClass = new TbClass();
        tbClass.setClassId(classId);
        tbClass.setClassName(className);
        tbClass.setProvince(province);
        tbClass.setuId(uId);
        tbClass.setUniversity(university);
        tbClass.setCreaterId(mUser.getUsername());
        tbClass.setCreater(realName);
        tbClass.setEntryYear(tvEntryYear.getText().toString());
        tbClass.setCriteria(tvCriteria.getText().toString());
        tbClass.setQuestion(question);
        tbClass.setAnswer(answer);
        // The user update runs only after the class is stored, so the user never points at a class
        // that failed to save.
        tbClass.save(mContext, new SaveListener() {

            @Override
            public void onSuccess() {
                /* 更新个人信息 真实姓名 */
                TbUser user = new TbUser();
                user.setRealName(realName);
                user.setiClassId(classId);
                // The update is sent by objectId; the username is set to its current value so the
                // field goes along unchanged.
                user.setValue("username", mUser.getUsername());
                user.update(mContext, mUser.getObjectId(), new UpdateListener() {
                    @Override
                    public void onSuccess() {
                        /* 刷新当前用户信息 */
                        TbUser currentUser = TbUser.getCurrentUser(mContext, TbUser.class);
                        currentUser.setRealName(realName);
                        mUser.setRealName(realName);

                        Log.i(TAG, "---->>>创建班级---修改 真实名称 成功");

                        /* 保存用户类型 */
                        SPUtil.setInt(mContext, "sp_int_key_user_type", SPUtil.SP_VALUE_TYPE_CREATER);
                        SPUtil.setString(mContext, "sp_str_class_name", className);

                        /* 添加班级默认作业学科 */
                        insertSubject(classId);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        // Failure here leaves the class saved but the user not linked to it; the
                        // screen stays open for another try.
                        mLoadDialog.dismiss("创建失败");
                        showErrorLog(TAG, i, s);
                    }
                });

            }

            @Override
            public void onFailure(int i, String s) {
                mLoadDialog.dismiss("创建失败");
                showErrorLog(TAG, i, s);
            }
        });
    }

    /**
     * 添加班级rule
     *
     * @param classId
     */
    private void insertRule(final String classId) {

        // Four parallel arrays indexed together and sized by localRuleTitle, so all four must stay
        // the same length; index 3, for example, yields "国奖", 12 points, type "奖励".
        String[] localRuleTitle = {"校奖", "院奖", "省奖", "国奖", "班委", "总分第一", "单科第一", "普通违纪", "中等违纪", "重大违纪"};
        String[] localRuleContent = {"参加全校比赛，并获前三名", "参加院级比赛，并获前三名", "参加省级比赛，并获前三名",
                "参加全国比赛，并获得名次", "组织班级同学参加获得，工作辛苦", "期末考试总分全班第一", "期末考试成绩，单科分数第一", "上课迟到、睡觉", "旷课、毁坏公物、申请内容虚假",
                "打架、闹事"};
        int[] localRuleScore = {4, 2, 8, 12, 3, 5, 1, 2, 4, 8};
        String[] localRuleType = {"奖励", "奖励", "奖励", "奖励", "奖励", "奖励", "奖励", "惩罚", "惩罚", "惩罚"};

        List<BmobObject> integralRuleList = new ArrayList<>();
        for (int i = 0; i < localRuleTitle.length; i++) {
            TbIntegralRule tbIntegralRule = new TbIntegralRule();

            tbIntegralRule.setRuleId(SystemUtil.getIdByUUID());
            tbIntegralRule.setUploaderId("valraVia");
            tbIntegralRule.setUploader("艾班");
            tbIntegralRule.setiClassId(classId);
            tbIntegralRule.setTitle(localRuleTitle[i]);
            tbIntegralRule.setContent(localRuleContent[i]);
            tbIntegralRule.setRuleType(localRuleType[i]);
            tbIntegralRule.setPoint(localRuleScore[i]);

            integralRuleList.add(tbIntegralRule);
        }

        // All ten rules go in one batch request; its callback decides whether posts are added.
        new BmobObject().insertBatch(mContext, integralRuleList, new SaveListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "-------->>>添加积分规则成功");
                insertPost(classId);
            }

            @Override
            public void onFailure(int i, String s) {
                // A failed rule batch skips posts and the notification but still opens the success
                // screen.
                showErrorLog(TAG, i, s);
                mLoadDialog.dismiss();
                Log.i(TAG, "-------->>>添加积分规则失败");
                startActivity(new Intent(mContext, CreateSuccessActivity.class));
                finish();// 关闭父activity
            }
        });
    }

    // 班级添加默认职位
    private void insertPost(final String classId) {
        // 班委：包括班长 团支书 学习委员 体育委员 生活委员 心里委员 宣传委员
        String[] localPostName = {"班长", "团支书", "学习委员", "体育委员", "生活委员", "心里委员", "宣传委员"};
        // Parallel to localPostName and localPostPermission; all three must keep seven entries in
        // the same order.
        String[] localPostContent = {
                "1. 协助任课老师和班主任做好学校学院安排的各项工作；2. 做好班级建设的整体规划；3. 班级重大决策的审核者；4. 屏蔽不良信息，保护同学和班级的利益、关心同学；5. 出现问题及时向班主任反映。",
                "1. 忠实的共产主义者； 2. 协助班长做好班级建设的领导工作； 3. 及时传达党团的各项会议精神和思想指示；4. 及时深入了解同学思想动态，并定期对同学进行思想教育，保持班级和同学良好的思想动态。",
                "1. 将各项教学信息及时准确传递给同学； 2. 做好学风建设，创造良好的学习氛围； 3. 做好班级考勤工作，并及时向班长、班主任反映； 4. 为同学寻找、筛选学习资料。",
                "1. 配合体育老师做好体育教学工作； 2. 组织开展班级体育活动，丰富同学业余生活； 3. 责组织本班同学参加学校及学院的各项体育比赛；4. 管理好班级的体育器材。",
                "1. 及时、深入了解全班同学的情况； 2. 关心同学、了解他们的需要、做同学们的衣食住行； 3. 做好贫困生的认定工作及各项奖助学金的评定工作； 4. 做好班费的管理工作，对班费收支做好规划。",
                "1. 配合心理咨询室的老师做好心理健康教育工作；2. 及时了解本班同学的心理动态，特别是性格内向的及贫困生的心理健康问题，发现问题及时向心理咨询室的老师反映，及时解决，保障其他班级工作的顺利开展。",
                "1. 及时、准确的宣传上级传达的各项通知和内容及会议精神；2. 协助班长，团支书及其他班委做好各项活动、会议的组织宣传工作；3. 积极向学校学院和其他班委做好班级的宣传推广工作，扩大班级知名度。"};
        // Permission codes stored per post exactly as written; posts with "" carry no code.
        String[] localPostPermission = {"14", "14", "34", "", "2", "", ""};

        List<BmobObject> postList = new ArrayList<>();

        for (int i = 0; i < localPostName.length; i++) {
            TbPost tbPost = new TbPost();

            tbPost.setPostId(SystemUtil.getIdByUUID());
            tbPost.setiClassId(classId);
            tbPost.setPostName(localPostName[i]);
            // New posts have no holder or term yet, so these fields start as empty strings.
            tbPost.setRealName("");
            tbPost.setUserName("");
            tbPost.setStartTime("");
            tbPost.setEndTime("");
            tbPost.setPostContent(localPostContent[i]);
            tbPost.setPermission(localPostPermission[i]);

            postList.add(tbPost);
        }

        // Seven posts are saved in one batch; the creation notification is sent only if it
        // succeeds.
        new BmobObject().insertBatch(mContext, postList, new SaveListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "-------->>>添加职位成功");

                /* 添加创建班级成功消息通知 */
                TbNotify notify = new TbNotify();
                notify.setNotifyId(SystemUtil.getIdByUUID());
                // The name is read from the field at callback time; for a class named 三班 the
                // content is "【三班】创建成功".
                notify.setContent("【" + etName.getText().toString() + "】创建成功");
                notify.setType("系统通知");
                notify.setiClassId(classId);
                notify.setSender(mUser.getRealName());
                notify.setSenderId(mUser.getUsername());
                // The class id is the receiver, so the notice goes to the class as a whole.
                notify.setReceiverId(classId);

                notify.save(mContext, new SaveListener() {

                    @Override
                    public void onSuccess() {
                        // Last step of the chain; success and failure of the notification both
                        // close this screen and open the success screen.
                        mLoadDialog.dismiss();
                        startActivity(new Intent(mContext, CreateSuccessActivity.class));
                        finish();// 关闭父activity
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        showErrorLog(TAG, i, s);

                        mLoadDialog.dismiss();
                        startActivity(new Intent(mContext, CreateSuccessActivity.class));
                        finish();// 关闭父activity
                    }
                });

            }

            @Override
            public void onFailure(int i, String s) {
                // A failed post batch skips the notification but still opens the success screen.
                showErrorLog(TAG, i, s);
                Log.i(TAG, "-------->>>添加职位失败");
                mLoadDialog.dismiss();
                startActivity(new Intent(mContext, CreateSuccessActivity.class));
                finish();// 关闭父activity
            }
        });
    }

    /**
     * 默认添加作业学科
     *
     * @param classId
     */
    private void insertSubject(final String classId) {
        // Each name becomes one TbSubject with its own generated id and the new class id.
        String[] subjectName = {"数学", "语文", "英语", "政治", "历史", "地理", "生物", "物理", "化学", "体育"};

        List<BmobObject> subjectList = new ArrayList<>();
        for (String subjectNa : subjectName) {
            TbSubject subject = new TbSubject();

            subject.setSubjectId(SystemUtil.getIdByUUID());
            subject.setSubject(subjectNa);
            subject.setiClassId(classId);

            subjectList.add(subject);
        }

        new BmobObject().insertBatch(mContext, subjectList, new SaveListener() {
            @Override
            public void onSuccess() {
                // Rules are added only after the subjects are stored; the log line runs after
                // insertRule has started its own request.
                insertRule(classId);
                Log.i(TAG, "-------->>>添加作业学科成功");
            }

            @Override
            public void onFailure(int i, String s) {
                // A failed subject batch skips rules, posts and the notification, yet the class
                // already exists, so the success screen still opens.
                showErrorLog(TAG, i, s);

                mLoadDialog.dismiss();
                Log.i(TAG, "-------->>>添加作业学科失败");
                startActivity(new Intent(mContext, CreateSuccessActivity.class));
                finish();// 关闭父activity
            }
        });
    }

    /*-------------------------------------回调处理------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks leave the previous label and codes as they were.
        if (resultCode == RESULT_OK) {
            // Result array from the chooser: [0] is the label to show, [1] a code or the question,
            // [2] the answer for the criteria pick.
            String[] array = data.getStringArrayExtra("CreateClassChooseActivity");

            if (null != array) {
                switch (requestCode) {
                case REQUEST_CODE_ENTRY_YEAR:
                    tvEntryYear.setText(array[0]);
                    break;
                case REQUEST_CODE_PROVINCE:
                    tvProvince.setText(array[0]);
                    // Saved so the next university request can filter by this province.
                    pCode = array[1];
                    // A new province resets the university label to its placeholder, so submit
                    // demands a new university pick; uId keeps the old value until then.
                    tvUniversity.setText("选择学校");
                    break;
                case REQUEST_CODE_UNIVERSITY:
                    tvUniversity.setText(array[0]);
                    uId = array[1];
                    break;
                case REQUEST_CODE_CRITERIA:
                    tvCriteria.setText(array[0]);

                    // question and answer are "" unless this criterion is picked, and they are
                    // saved with the class as they stand.
                    if ("仅允许正确回答问题".equals(array[0])) {
                        // Here [1] and [2] carry the question and answer entered in the chooser.
                        question = array[1];
                        answer = array[2];
                    } else {
                        question = "";
                        answer = "";
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
