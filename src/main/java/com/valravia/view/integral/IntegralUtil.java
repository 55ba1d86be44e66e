/*
 * Orders TbIntegral records by sumPoint or by time, chosen by the tag passed to the constructor.
 * compare dispatches on mSortTag, and both time orders fall back to descending sumPoint when the
 * times are equal. The static helpers sort the given list in place with Collections.sort and a
 * matching comparator.
 */
package com.valravia.view.integral;

import com.valravia.domain.TbIntegral;
import com.valravia.utils.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用于排序
 */

public class IntegralUtil implements Comparator<TbIntegral>{
    private static final int SORT_POINT = 0; // 按积分总额排序
    private static final int SORT_EVENT_TIME = 1; // 按记录时间排序
    private static final int SORT_CREATE_TIME = 2; // 按创建时间排序
    private static final int SORT_POINT_UP = 4; // 按总额升序排列

    /**
     * Any tag outside the four constants makes compare return 0, so Collections.sort, being
     * stable, keeps the input order.
     */
    private final int mSortTag;

    public IntegralUtil(int sortTag) {
        this.mSortTag = sortTag;
    }

    @Override
    public int compare(TbIntegral t1, TbIntegral t2) {
        int result = 0;
        String timeL;
        String timeR;
        switch (mSortTag) {
            case SORT_POINT:
                result = sortPoint(t1, t2);
                break;
            case SORT_EVENT_TIME:
                timeL = t1.getEventTime();
                timeR = t2.getEventTime();
                // Returns 1, placing t1 after t2, when TimeUtil.isLeftBig(timeR, timeL) holds;
                // equal strings go to the point order, and any other case returns -1.
                if(TimeUtil.isLeftBig(timeR, timeL)) {
                    result = 1;
                } else if (timeL.equals(timeR)) {
                    result = sortPoint(t1, t2);
                } else {
                    result = -1;
                }
                break;
            case SORT_CREATE_TIME:
                // Only the first ten characters of each createdAt string are compared, so two
                // records with the same prefix are ordered by points.
                timeL = t1.getCreatedAt().substring(0, 10);
                timeR = t2.getCreatedAt().substring(0, 10);
                if(TimeUtil.isLeftBig(timeR, timeL)) {
                    result = 1;
                } else if (timeL.equals(timeR)) {
                    result = sortPoint(t1, t2);
                } else {
                    result = -1;
                }
                break;
            case SORT_POINT_UP:
                result = sortPointUp(t1, t2);
                break;
        }
        return result;
    }

    private int sortPoint(TbIntegral t1, TbIntegral t2) {
        int pointL = t1.getSumPoint();
        int pointR = t2.getSumPoint();
        int result = 0;
        // Descending: sums of 5 and 8 give 1, so the record with 8 comes first.
        if(pointL < pointR) {
            result = 1;
        } else if (pointL == pointR) {
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }

    private int sortPointUp(TbIntegral t1, TbIntegral t2) {
        int pointL = t1.getSumPoint();
        int pointR = t2.getSumPoint();
        int result = 0;
        // Ascending, the reverse of sortPoint: sums of 5 and 8 give -1, so 5 comes first.
        if(pointL > pointR) {
            result = 1;
        } else if (pointL == pointR) {
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * sort by point
     * @param mDatas data
     */
    public static void sortPoint(List<TbIntegral> mDatas) {
        Collections.sort(mDatas, new IntegralUtil(IntegralUtil.SORT_POINT));
    }

    /**
     * sort by point ascending
     * @param mDatas data
     */
    public static void sortPointUp(List<TbIntegral> mDatas) {
        Collections.sort(mDatas, new IntegralUtil(IntegralUtil.SORT_POINT_UP));
    }

    /**
     * sort by the record time
     * @param mDatas data
     */
    public static void sortEventTime(List<TbIntegral> mDatas) {
        Collections.sort(mDatas, new IntegralUtil(IntegralUtil.SORT_EVENT_TIME));
    }

    /**
     * 按创建时间排序
     * @param mDatas 数据源
     */
    public static void sortCreateTime(List<TbIntegral> mDatas) {
        Collections.sort(mDatas, new IntegralUtil(IntegralUtil.SORT_CREATE_TIME));
    }
}
