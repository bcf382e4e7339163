/*
 * Receives a serializable ArrayList<Pic> and a start index through toViewPagerActivity. It shows
 * one full-size SimpleDraweeView per photo in a ViewPager whose adapter creates each page when
 * needed and removes it when it is destroyed. A click on any page finishes the activity.
 */
package com.elriren.client.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elriren.client.BaseActivity;
import com.elriren.client.R;
import com.elriren.client.bean.Pic;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Full-screen photo pager; a tap on a photo closes it.
 */
public class ViewPagerActivity extends BaseActivity {

    private static final String PHOTOS = "photos";
    private static final String START = "start";

    /**
     * The list comes from the intent extra; the adapter below reads it on every count and page
     * request.
     */
    ArrayList<Pic> photos;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // This unchecked cast matches the ArrayList<Pic> that toViewPagerActivity puts. The extra
        // is serialized, so each Pic must be Serializable too.
        photos = (ArrayList<Pic>) getIntent().getSerializableExtra(PHOTOS);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its view, so comparing references is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView img = new SimpleDraweeView(ViewPagerActivity.this);
                img.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // relativePath is handed to the view directly as the image URI string.
                img.setImageURI(photos.get(position).relativePath);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return img;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Set after setAdapter so the pager has pages to move to; without the extra it opens on
        // the first photo.
        pager.setCurrentItem(getIntent().getIntExtra(START, 0));
    }

    public static void toViewPagerActivity(Activity act, Pic[] photos, int start) {
        // Copies the array into a real java.util.ArrayList, because Arrays.asList returns a
        // different list class that the other overload's signature does not accept.
        toViewPagerActivity(act, new ArrayList<>(Arrays.asList(photos)), start);
    }

    public static void toViewPagerActivity(Activity act, ArrayList<Pic> photos, int start) {
        Intent i = new Intent(act, ViewPagerActivity.class);
        i.putExtra(PHOTOS, photos);
        i.putExtra(START, start);
        act.startActivity(i);
    }
}
