/*
 * Shows a month calendar in which days that have notes are marked, either for App.self.user or for
 * the user whose id came in the intent. onMonthChanged fetches a month's marked days in the
 * background, at most once per month, and selects them in the calendar. onCreate calls it once for
 * the current month. Tapping a day that is not in the future hides the calendar and adds a
 * NotesFragment for that user and date over it. The add-note button is shown only when no uid was
 * passed.
 */
package com.elriren.client.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.flynn.async.AsyncDialog;
import cn.flynn.async.CallBack;
import cn.flynn.async.Result;

import com.elriren.client.App;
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

public class MyNoteListActivity extends BaseActivity implements View.OnClickListener, OnMonthChangedListener, OnDateSelectedListener {

    /**
     * Intent extra key under which toMyNoteListActivity passes the user id; an empty or missing
     * value means the own-notes view.
     */
    private static final String UID = "uid";
    public static final int REQUEST_CODE_DATE=100;
    /**
     * Month keys already requested or still loading. A key is removed again when its request fails
     * or returns no days, so that month is fetched again the next time it is shown.
     */
    ArrayList<String> requestedMonths = new ArrayList<>();
    MaterialCalendarView calendarView;
    /**
     * Parses the yyyy-MM-dd day strings returned by the month query.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);
        // Whether uid is empty decides the title and whether the add-note button appears.
        uid = getIntent().getStringExtra(UID);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(TextUtils.isEmpty(uid) ? R.string.my_notes : R.string.note);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        findViewById(R.id.submit).setVisibility(View.GONE);
        calendarView.setOnMonthChangedListener(this);
        calendarView.setOnDateChangedListener(this);
        findViewById(R.id.submit).setVisibility(View.GONE);

        // Loads the marks for the month shown at start-up. The day is set to 1 but the time of day
        // stays as now, and it is part of the key.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DATE, 1);
        onMonthChanged(calendarView, CalendarDay.from(calendar));
        // Only the own-notes view gets the add-note action.
        if (TextUtils.isEmpty(uid)){
            TextView txt_right = (TextView) findViewById(R.id.comm_txt_btn_right);
            txt_right.setText(R.string.add_note);
            txt_right.setVisibility(View.VISIBLE);
            txt_right.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The submit case does the same as onDateSelected for the first selected day, but refuses
        // a future date with a toast instead of ignoring it.
        switch (view.getId()) {
            case R.id.comm_btn_left:
                finish();
                break;
            case R.id.submit:
                List<CalendarDay> days = calendarView.getSelectedDates();
                if (days.size() > 0) {
                    Date date = days.get(0).getDate();
                    if (System.currentTimeMillis() < date.getTime()) {
                        Toast.makeText(act, R.string.date_err, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    findViewById(R.id.ca_container).setVisibility(View.GONE);
                    findViewById(R.id.bottom).setVisibility(View.GONE);
                    // Falls back to App.self.user.id only when uid is null. The date goes to the
                    // fragment as a yyyy-MM-dd HH:mm:ss string.
                    android.support.v4.app.Fragment fragment = NotesFragment.newInstance(uid == null ? App.self.user.id : uid, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.common_fragment_container, fragment);
                    transaction.commit();
                }
                break;
            case R.id.comm_txt_btn_right:
                turnToActivity(AddNoteActivity.class,false);
                break;
        }
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // The formatted date is both the duplicate-request key and the month value sent to the
        // server.
        String month = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getDate());
        if (requestedMonths.contains(month)) {
            return;
        }
        requestedMonths.add(month);
        // The query runs in the background through AsyncDialog, and the callback marks the
        // returned days in the calendar.
        new AsyncDialog<Result<List<String>>>(act)
                .runAsync(new Callable<Result<List<String>>>() {
                              @Override
                              public Result<List<String>> call() throws Exception {
                                  return NotesData.getHasJournalByMonth(month,uid);
                              }
                          },
                        new CallBack<Result<List<String>>>() {
                            @Override
                            public void run(Result<List<String>> result) {
                                // An empty or missing day list is handled like a failure, so the
                                // month can be requested again. isFinishing keeps the callback
                                // from touching a screen that is closing.
                                if (result != null && result.isOk() && !isFinishing() && null != calendarView && null != result.data && result.data.size() > 0) {
                                    ArrayList<CalendarDay> selectedDates =new ArrayList<>();
                                    // Strings that fail to parse are skipped silently, and the
                                    // rest become CalendarDay values.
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
                                            // Each parsed day is added to the selection; marks
                                            // from months loaded earlier stay.
                                            for (CalendarDay day : selectedDates) calendarView.setDateSelected(day, true);
                                        }
                                    }
                                }else {
                                    // allow this month to be requested again
                                    requestedMonths.remove(month);
                                }
                            }
                        }
                        , 0);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Days after the current moment are ignored.
        if (System.currentTimeMillis() < date.getDate().getTime()) {
            return;
        }
        // Hides the calendar and bottom bar and stacks a NotesFragment in the container. The
        // fragment gets the same user fallback and date format as the submit case.
        findViewById(R.id.ca_container).setVisibility(View.GONE);
        findViewById(R.id.bottom).setVisibility(View.GONE);
        android.support.v4.app.Fragment fragment = NotesFragment.newInstance(uid == null ? App.self.user.id : uid, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date.getDate()));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.common_fragment_container, fragment);
        transaction.commit();
    }

    /**
     * Starts this screen for the given user; null shows the own notes with the add-note button.
     */
    public static void toMyNoteListActivity(Activity activity, String uid) {
        Intent intent=new Intent(activity, MyNoteListActivity.class);
        intent.putExtra(UID,uid);
        activity.startActivity(intent);
    }
}
