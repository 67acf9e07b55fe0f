/*
 * Helpers for a schedule screen: dimming and restoring an activity's window, naming weekdays, and
 * reading or replacing one day's slot list in the static CameraTime held by OperationActivity. All
 * of the day-number methods use 1 for Monday through 7 for Sunday. setWeekdayTimes and
 * getWeekdayTimes both go through that one shared CameraTime for a given number.
 */
package com.nordevan.dean.service;

import android.app.Activity;
import android.view.WindowManager;

import com.nordevan.dean.Activity.OperationActivity;
import com.nordevan.dean.Bean.Times;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedule Helper
 */
public class ScheduleUtil {

    /**
     * Only a holder for the attributes being edited; each call refetches them from the given
     * activity, so nothing carries over between activities.
     */
    private static WindowManager.LayoutParams windowParams;

    /**
     * 对话框背景
     */
    public static void dimWindow(Activity activity) {
        // Alpha applies to the whole window, so 0.5 leaves the activity half transparent behind a
        // dialog until resetWindow sets 1.0 again; setAttributes is needed for the change to take
        // effect.
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.5f;
        activity.getWindow().setAttributes(windowParams);
    }

    /**
     * 恢复背景
     */
    public static void resetWindow(Activity activity) {
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 1.0f;
        activity.getWindow().setAttributes(windowParams);
    }

    /**
     * 当前星期
     */
    public static String weekdayName(int num) {
        // 1 gives 星期一 and 7 gives 星期日; any other number, such as 0 or 8, also gives 星期一.
        String dayOfWeek = "";
        switch (num) {
            case 1:
                dayOfWeek = "星期一";
                break;
            case 2:
                dayOfWeek = "星期二";
                break;
            case 3:
                dayOfWeek = "星期三";
                break;
            case 4:
                dayOfWeek = "星期四";
                break;
            case 5:
                dayOfWeek = "星期五";
                break;
            case 6:
                dayOfWeek = "星期六";
                break;
            case 7:
                dayOfWeek = "星期日";
                break;
            default:
                dayOfWeek = "星期一";
                break;
        }
        return dayOfWeek;
    }

    /**
     * Same 1-7 numbering; other numbers change nothing. OperationActivity.cameraTime must be
     * non-null, as there is no check here.
     */
    public static void setWeekdayTimes(int dayNum, List<Times> times) {
        switch (dayNum) {
            case 1:
                OperationActivity.cameraTime.setMonday(times);
                break;
            case 2:
                OperationActivity.cameraTime.setTuesday(times);
                break;
            case 3:
                OperationActivity.cameraTime.setWednesday(times);
                break;
            case 4:
                OperationActivity.cameraTime.setThursday(times);
                break;
            case 5:
                OperationActivity.cameraTime.setFriday(times);
                break;
            case 6:
                OperationActivity.cameraTime.setSaturday(times);
                break;
            case 7:
                OperationActivity.cameraTime.setSunday(times);
                break;
            default:
                break;
        }
    }

    //某一天的拍照时间表
    public static List<Times> getWeekdayTimes(int dayNum) {
        // Unlike setWeekdayTimes, an unknown number falls back to Monday's list, so 0 or 8 reads
        // Monday.
        List<Times> times = null;
        if (OperationActivity.cameraTime != null) {
            switch (dayNum) {
                case 1:
                    times = OperationActivity.cameraTime.getMonday();
                    break;
                case 2:
                    times = OperationActivity.cameraTime.getTuesday();
                    break;
                case 3:
                    times = OperationActivity.cameraTime.getWednesday();
                    break;
                case 4:
                    times = OperationActivity.cameraTime.getThursday();
                    break;
                case 5:
                    times = OperationActivity.cameraTime.getFriday();
                    break;
                case 6:
                    times = OperationActivity.cameraTime.getSaturday();
                    break;
                case 7:
                    times = OperationActivity.cameraTime.getSunday();
                    break;
                default:
                    times = OperationActivity.cameraTime.getMonday();
                    break;
            }
        } else
            times = new ArrayList<>();

        return times;
    }
}
