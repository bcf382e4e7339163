/*
 * Runs the onboarding walkthrough: a ViewPager pages through five GuideInfo slides, and
 * ImagePagerAdapter creates a SampleSlide for each position. The page-change listener keeps the
 * indicator controller on the current slide and shows the done button only on the last one. The
 * skip and done buttons, and Enter or gamepad A on the last slide, all leave through onDonePressed
 * to MainActivity. slidesNumber and mController are shared between onCreate, initController and
 * the listener, which reads them each time a page is selected.
 */
package com.elriren.client.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.ui.MainActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager pager;
    private int slidesNumber;
    private IndicatorController mController;
    ArrayList<GuideInfo> infos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, so it comes first, ahead
        // of super.onCreate too.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setImmerseLayout();
        setContentView(R.layout.activity_guide);

        findViewById(R.id.skip).setOnClickListener(this);
        final TextView doneButton = (TextView) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        // List order is slide order; adding or removing an entry changes slidesNumber and
        // therefore which page shows the done button.
        infos.add(new GuideInfo(R.drawable.guide_0, R.color.gudide_color0, R.string.userguide1));
        infos.add(new GuideInfo(R.drawable.guide_1, R.color.gudide_color1, R.string.userguide2));
        infos.add(new GuideInfo(R.drawable.guide_2, R.color.gudide_color2, R.string.userguide3));
        infos.add(new GuideInfo(R.drawable.guide_3, R.color.gudide_color3, R.string.userguide4));
        infos.add(new GuideInfo(R.drawable.guide_4, R.color.gudide_color4, R.string.userguide5));

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), infos));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With a single slide no controller is created, so mController stays null and must
                // not be called.
                if (slidesNumber > 1) {
                    mController.selectPosition(position);
                }
                // With five slides only position 4 shows done; positions 0 to 3 hide it.
                if (position == slidesNumber - 1) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }
        });
        // Set after the listener is attached; the listener reads the field when called, so it sees
        // this value.
        slidesNumber = infos.size();
        if (slidesNumber == 1) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            initController();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                onDonePressed();
                break;
            case R.id.done:
                onDonePressed();
                break;
            default:
        }
    }

    /**
     * Keeps a controller that is already set, otherwise creates a DefaultIndicatorController. Its
     * view is attached to the indicator container before initialize receives the slide count.
     */
    private void initController() {
        if (mController == null) {
            mController = new DefaultIndicatorController();
        }
        FrameLayout indicatorContainer = (FrameLayout) findViewById(R.id.indicator_container);
        indicatorContainer.addView(mController.newInstance(this));
        mController.initialize(slidesNumber);
    }

    private void loadMainActivity() {
        turnToActivity(MainActivity.class, true);
    }

    public void onDonePressed() {
        loadMainActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter or gamepad A moves forward one page, or finishes the guide on the last one.
        // Returning false without calling super skips the base handling for these keys.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_ENTER: {
                ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                    onDonePressed();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * FragmentStatePagerAdapter saves state for pages that leave range instead of keeping their
     * fragments, and getItem builds a fresh SampleSlide from the GuideInfo at that index.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<GuideInfo> infos;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<GuideInfo> infos) {
            super(fm);
            this.infos = infos;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return SampleSlide.newInstance(infos.get(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
