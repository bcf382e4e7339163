/*
 * Shows a multi-select calendar in which days with notes are marked. Marks are loaded month by
 * month, with an empty uid passed to the query. Tapping a day that is not in the future opens
 * NoteListActivity for a marked day or AddNoteActivity for an unmarked one. Each gets the tapped
 * date joined with the current time of day; future days open nothing.
 */
package com.elriren.client.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;
import cn.flynn.widget.AlertDialog;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.data.NotesData;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class NoteCalenderActivity extends BaseActivity implements View.OnClickListener, OnMonthChangedListener, OnDateSelectedListener {

    /**
     * Month keys already requested. A failed or empty month is removed so it is fetched again when
     * shown next.
     */
    ArrayList<String> requestedMonths = new ArrayList<>();
    MaterialCalendarView calendarView;
    AlertDialog mAlertDialog;
    /**
     * Parses the yyyy-MM-dd day strings from the month query.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_note);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.add_note);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);

        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        // Multiple selection: the marks stay, and a tap toggles only the tapped day.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        calendarView.setOnMonthChangedListener(this);
        calendarView.setOnDateChangedListener(this);
        findViewById(R.id.submit).setVisibility(View.GONE);

        // Loads the marks for the current month when the screen opens. The day is set to 1 but the
        // current time of day stays in the key.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        onMonthChanged(calendarView, CalendarDay.from(calendar));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        String month = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getDate());
        if (requestedMonths.contains(month)) {
            return;
        }
        requestedMonths.add(month);
        new AsyncDialog<Result<List<String>>>(act)
                .runAsync(new Callable<Result<List<String>>>() {
                              @Override
                              public Result<List<String>> call() throws Exception {
                                  // An empty uid is sent here, unlike MyNoteListActivity, which
                                  // sends its intent uid.
                                  return NotesData.getHasJournalByMonth(month,"");
                              }
                          },
                        new CallBack<Result<List<String>>>() {
                            @Override
                            public void run(Result<List<String>> result) {
                                // Empty results count as failures so the month is retried. Parse
                                // failures are skipped and the remaining days are added to the
                                // selection.
                                if (result != null && result.isOk() && !isFinishing() && null != calendarView && null != result.data && result.data.size() > 0) {
                                    ArrayList<CalendarDay> selectedDates =new ArrayList<>();
                                    for (String s : result.data) {
                                        try {
                                            Date parse = sdf.parse(s);
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTime(parse);
                                            selectedDates.add(CalendarDay.from(calendar));
                                        }catch (Exception e){}
                                    }
                                    if (null != calendarView) {
                                        if(selectedDates.size()>0) {
                                            for (CalendarDay day : selectedDates) calendarView.setDateSelected(day, true);
                                        }
                                    }
                                }else {
                                    requestedMonths.remove(month);
                                }
                            }
                        }
                        , 0);
    }
    /**
     * Bundle key for the date string sent to NoteListActivity and AddNoteActivity.
     */
    public static final String DATA_TAG ="data";
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
       // For a future day the tap's change of selection is left in place and nothing opens.
       if (System.currentTimeMillis() < date.getDate().getTime()) {
            return;
        }
        // selected is the state after the tap: a marked day (with notes) is deselected and opens
        // NoteListActivity, an unmarked day is selected and opens AddNoteActivity. Both get the
        // same date string.
        if(!selected){
            // The day keeps its mark, so a later tap opens its list again.
            widget.setDateSelected(date, true);
            Intent intent = new Intent(NoteCalenderActivity.this, NoteListActivity.class);
            Bundle bundle = new Bundle();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // split[0] is the tapped day's yyyy-MM-dd part and split2[1] is the current HH:mm:ss.
            // A tap made at 14:07:09 therefore sends the tapped day's date followed by 14:07:09.
            String[] split = dateFormat.format(date.getDate()).split(" ");
            String d = dateFormat.format(new Date());
            String[] split2 = d.split(" ");
            bundle.putString(DATA_TAG, split[0] + " " + split2[1]);
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
         Intent intent = new Intent(NoteCalenderActivity.this, AddNoteActivity.class);
         Bundle bundle = new Bundle();
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         // Builds the same string as the other branch, so both screens get the tapped day at the
         // current time of day.
         String[] split = dateFormat.format(date.getDate()).split(" ");
            String d = dateFormat.format(new Date());
            String[] split2 = d.split(" ");
            bundle.putString(DATA_TAG, split[0] + " " + split2[1]);
        intent.putExtras(bundle);
       startActivity(intent);
        }
    }
}
