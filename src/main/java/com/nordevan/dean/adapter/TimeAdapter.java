/*
 * Lists editable time slots whose start and end texts open a time picker when tapped. Tapping a
 * start chains two pickers: the chosen start is written into the slot at once, then the end picker
 * opens and its result goes to applyEndTime, which keeps the range or restores the saved originals
 * and reports a message through TimeListener. Tapping an end runs only that second step, and only
 * once the slot has a real start. The picked and original times live in fields shared by every row
 * and are reset from the tapped slot on each tap.
 */
package com.nordevan.dean.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevan.dean.Bean.Times;
import com.nordevan.dean.Caller.TimeListener;
import com.nordevan.dean.Caller.TimePickerListener;
import com.nordevan.dean.R;
import com.nordevan.dean.util.TimePickerHelper;
import com.nordevan.dean.util.TimeUtils;

import java.util.List;

public class TimeAdapter extends BaseAdapter {
    private Context context;
    private List<Times> times;
    private TimeListener listener;
    /**
     * Holds the holder of the most recently bound row; getView reassigns it on every call, and the
     * click listeners do not read it.
     */
    private TimeViewHolder holder;
    /**
     * Hour and minute the next picker opens at, taken from the slot's time or from a default hour.
     */
    private int pickerHour;
    private int pickerMinute;
    /**
     * Working copies for one edit: selected* hold the picked times, original* the slot's times
     * when the tap began, used by applyEndTime and onCancel to undo a rejected edit.
     */
    private String selectedStart;
    private String selectedEnd;
    private String originalStart;
    private String originalEnd;

    /**
     * Stores the caller's list itself; the pickers and applyEndTime edit its Times objects in
     * place, so getTimes returns them with the accepted edits.
     */
    public void setTimes(List<Times> times) {
        this.times = times;
    }

    public List<Times> getTimes() {
        return times;
    }

    public TimeAdapter(Context context, TimeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.times.size();
    }

    @Override
    public Object getItem(int position) {
        return this.times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new TimeViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.time_item, null);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
            holder.stopTimeView = (TextView) convertView.findViewById(R.id.item_stop_time);
            holder.stopLayout = (RelativeLayout) convertView.findViewById(R.id.time_item_stop);
            holder.startLayout = (RelativeLayout) convertView.findViewById(R.id.time_item_start);
            convertView.setTag(holder);
        } else {
            holder = (TimeViewHolder) convertView.getTag();
        }
        holder.startTimeView.setText(this.times.get(position).getStart_time());
        holder.stopTimeView.setText(this.times.get(position).getEnd_time());
        // The listener captures this bind's position, and all four working fields are reset from
        // that slot before any picker opens.
        holder.startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalEnd = TimeAdapter.this.times.get(position).getEnd_time();
                originalStart = TimeAdapter.this.times.get(position).getStart_time();
                selectedEnd = TimeAdapter.this.times.get(position).getEnd_time();
                selectedStart = TimeAdapter.this.times.get(position).getStart_time();
                // The start picker opens at the slot's start, or 7:00 when the start is still the
                // placeholder 请选择.
                TimeValue timeValue = new TimeValue().setHour(7).setTime(TimeAdapter.this.selectedStart);
                pickerHour = timeValue.getHour();
                pickerMinute = timeValue.getMinute();
                Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
                TimePickerHelper.getInstance().setListener(new TimePickerListener() {
                    @Override
                    public void onConfirm(String time, int hour, int minute) {
                        // The end picker opens at the slot's end, or 18:00 when the end is still
                        // the placeholder.
                        TimeValue endValue = new TimeValue().setHour(18).setTime(TimeAdapter.this.selectedEnd);
                        int endHour = endValue.getHour();
                        int endMinute = endValue.getMinute();
                        selectedStart = time;
                        // The new start is written and shown before the end is picked;
                        // applyEndTime restores originalStart if the range is rejected, and a
                        // cancelled end picker restores it too.
                        TimeAdapter.this.times.get(position).setStart_time(time);
                        notifyDataSetChanged();
                        Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
                        TimePickerHelper.getInstance().setListener(new TimePickerListener() {
                            @Override
                            public void onConfirm(String time, int hour, int minute) {
                                selectedEnd = time;
                                applyEndTime(position);
                            }

                            @Override
                            public void onCancel() {
                                // No end picked: the new start is dropped.
                                TimeAdapter.this.times.get(position).setStart_time(originalStart);
                                notifyDataSetChanged();
                            }
                        }).show(context, endHour, endMinute);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the start picker only logs, since nothing has been written to
                        // the slot yet.
                        Log.e("BaseAdapter", "开始时间取消");
                    }
                }).show(context, pickerHour, pickerMinute);

            }
        });
        holder.stopTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalEnd = TimeAdapter.this.times.get(position).getEnd_time();
                originalStart = TimeAdapter.this.times.get(position).getStart_time();
                selectedEnd = TimeAdapter.this.times.get(position).getEnd_time();
                selectedStart = TimeAdapter.this.times.get(position).getStart_time();
                TimeValue timeValue = new TimeValue().setHour(18).setTime(TimeAdapter.this.selectedEnd);
                pickerHour = timeValue.getHour();
                pickerMinute = timeValue.getMinute();

                // A null start or the placeholder sends a message instead of opening the picker,
                // so an end is never picked without a start.
                if (selectedStart == null || "请选择".equals(selectedStart)) {
                    listener.onResult("请先选择开始时间");
                } else {
                    TimePickerHelper.getInstance().setListener(new TimePickerListener() {
                        @Override
                        public void onConfirm(String time, int hour, int minute) {
                            selectedEnd = time;
                            applyEndTime(position);
                        }

                        // Cancelling here leaves the slot as it was, since this path writes
                        // nothing before applyEndTime.
                        @Override
                        public void onCancel() {
                        }
                    }).show(context, pickerHour, pickerMinute);
                }

            }
        });
        return convertView;
    }

    class TimeViewHolder {
        TextView startTimeView;
        TextView stopTimeView;
        RelativeLayout stopLayout;
        RelativeLayout startLayout;
    }

    // Validates the picked range and restores the original times when it is rejected
    private void applyEndTime(int position) {
        // Only a positive compareTime(end, start) result lets the range go on to the conflict
        // check; any other result restores the start and leaves the end unwritten.
        if (TimeUtils.getInstance().compareTime(selectedEnd,selectedStart) > 0 ) {
            // The end is written before checkConflict runs, so the check sees this slot with its
            // new end; both rejecting branches put the originals back.
            this.times.get(position).setEnd_time(selectedEnd);
            // 1: accepted, -2: overlaps another slot, otherwise outside the allowed hours
            int result = TimeUtils.getInstance().checkConflict(selectedStart, selectedEnd, TimeAdapter.this.times, position);
            if (result == 1) {
                this.times.get(position).setEnd_time(selectedEnd);
            } else if (result == -2) {
                this.times.get(position).setStart_time(originalStart);
                this.times.get(position).setEnd_time(originalEnd);
                listener.onResult("不能在其他时间段内");
            } else {
                this.times.get(position).setStart_time(originalStart);
                this.times.get(position).setEnd_time(originalEnd);
                listener.onResult("请选择7:00-18:00之间");
            }

        } else {
            // The end was never written on this path, so only the start, which the start picker
            // may have changed, needs restoring.
            this.times.get(position).setStart_time(originalStart);
            listener.onResult("结束时间不能小于开始时间");
        }
        // Redraws in every outcome so the row shows the kept or restored times.
        notifyDataSetChanged();
    }


    /**
     * setHour sets the default, then setTime overrides hour and minute unless the text is the
     * placeholder; minute stays 0 for a placeholder.
     */
    private class TimeValue {
        private int hour;
        private int minute = 0;

        public int getHour() {
            return this.hour;
        }
        public int getMinute() {
            return this.minute;
        }
        public TimeValue setHour(int hour) {
            this.hour = hour;
            return this;
        }

        // Parses "HH:mm"; the placeholder text keeps the default hour
        public TimeValue setTime(String time) {
            if (!"请选择".equals(time)) {
                // Splits on the colon, so "08:30" gives hour 8 and minute 30; a null time, a text
                // without a colon or non-digit parts throw.
                this.hour = Integer.parseInt(time.split(":")[0]);
                this.minute = Integer.parseInt(time.split(":")[1]);
            }
            return this;
        }
    }
}
