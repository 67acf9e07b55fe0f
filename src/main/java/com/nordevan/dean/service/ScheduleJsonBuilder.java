/*
 * Turns a weekly photo schedule into a JSON string whose keys are the seven lowercase weekday
 * names, each mapping to an array of {start_time, end_time} objects. toJson copies a CameraTime
 * day by day, using the same loop for each day. defaultTimesJson gives every day a single 07:00 to
 * 18:00 slot. Both return the string form, or an empty string if building it throws.
 */
package com.nordevan.dean.service;

import com.nordevan.dean.Bean.CameraTime;
import com.nordevan.dean.Bean.Times;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拍照时间表转Json
 */
public class ScheduleJsonBuilder {

    /**
     * Each day's list becomes an array in list order. For example, a Monday list holding one slot
     * from 08:00 to 09:00 yields "monday":[{"start_time":"08:00","end_time":"09:00"}], and an
     * empty list yields an empty array. A day getter returning null throws inside the try, so the
     * whole result is then the empty string, not a partial object.
     */
    public static String toJson(CameraTime schedule) {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();
            JSONArray mondayJsonArray = new JSONArray();
            for (int i = 0; i < schedule.getMonday().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("start_time", schedule.getMonday().get(i).getStart_time());
                object.put("end_time", schedule.getMonday().get(i).getEnd_time());
                mondayJsonArray.put(object);
            }
            // Keys are lowercase English day names; any reader of this JSON must use the same
            // spelling, and defaultTimesJson writes the same seven keys.
            json.put("monday", mondayJsonArray);

            JSONArray sundayJsonArray = new JSONArray();
            for (int i = 0; i < schedule.getSunday().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("start_time", schedule.getSunday().get(i).getStart_time());
                object.put("end_time", schedule.getSunday().get(i).getEnd_time());
                sundayJsonArray.put(object);
            }
            json.put("sunday", sundayJsonArray);

            JSONArray wednesdayJsonArray = new JSONArray();
            for (int i = 0; i < schedule.getWednesday().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("start_time", schedule.getWednesday().get(i).getStart_time());
                object.put("end_time", schedule.getWednesday().get(i).getEnd_time());
                wednesdayJsonArray.put(object);
            }
            json.put("wednesday", wednesdayJsonArray);

            JSONArray thursdayJsonArray = new JSONArray();
            for (int i = 0; i < schedule.getThursday().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("start_time", schedule.getThursday().get(i).getStart_time());
                object.put("end_time", schedule.getThursday().get(i).getEnd_time());
                thursdayJsonArray.put(object);
            }
            json.put("thursday", thursdayJsonArray);

            JSONArray fridayJsonArray = new JSONArray();
            for (int i = 0; i < schedule.getFriday().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("start_time", schedule.getFriday().get(i).getStart_time());
                object.put("end_time", schedule.getFriday().get(i).getEnd_time());
                fridayJsonArray.put(object);
            }
            json.put("friday", fridayJsonArray);

            JSONArray saturdayJsonArray = new JSONArray();
            for (int i = 0; i < schedule.getSaturday().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("start_time", schedule.getSaturday().get(i).getStart_time());
                object.put("end_time", schedule.getSaturday().get(i).getEnd_time());
                saturdayJsonArray.put(object);
            }
            json.put("saturday", saturdayJsonArray);

            JSONArray tuesdayJsonArray = new JSONArray();
            for (int i = 0; i < schedule.getTuesday().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("start_time", schedule.getTuesday().get(i).getStart_time());
                object.put("end_time", schedule.getTuesday().get(i).getEnd_time());
                tuesdayJsonArray.put(object);
            }
            json.put("tuesday", tuesdayJsonArray);

            // Reached only once all seven days are written, so a partial object is never returned.
            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


    //默认拍照时间
    public static String defaultTimesJson() {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();
            // One array object is put under all seven keys; serializing writes its contents once
            // per key, so each day gets its own copy of the slot in the output.
            JSONArray timesJsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            // Times here are plain strings in hour:minute form, one slot per day.
            object.put("start_time", "07:00");
            object.put("end_time", "18:00");
            timesJsonArray.put(object);
            json.put("monday", timesJsonArray);
            json.put("sunday", timesJsonArray);
            json.put("wednesday", timesJsonArray);
            json.put("thursday", timesJsonArray);
            json.put("friday", timesJsonArray);
            json.put("saturday", timesJsonArray);
            json.put("tuesday", timesJsonArray);
            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
