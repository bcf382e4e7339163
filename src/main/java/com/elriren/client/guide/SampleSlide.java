/*
 * Shows one guide slide's image and text from a GuideInfo. newInstance stores the GuideInfo in the
 * fragment arguments as a Serializable, so onCreate gets it back even when the system recreates
 * the fragment.
 */
package com.elriren.client.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriren.client.BaseFragment;
import com.elriren.client.R;

public class SampleSlide extends BaseFragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private GuideInfo info;

    public static SampleSlide newInstance(GuideInfo info) {
        SampleSlide sampleSlide = new SampleSlide();

        Bundle args = new Bundle();
        args.putSerializable(ARG_LAYOUT_RES_ID, info);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the argument, info stays null; the lookups in onViewCreated then throw and are
        // swallowed, leaving the layout's own content.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            info = (GuideInfo) getArguments().getSerializable(ARG_LAYOUT_RES_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_slide, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Each view is set in its own try, so a failure on the image does not stop the text from
        // being set.
        try {
            ((ImageView) view.findViewById(R.id.iv_guide)).setImageResource(info.image);
        } catch (Exception e) {
        }
        try {
            ((TextView) view.findViewById(R.id.guide_tv)).setText(info.text);
        } catch (Exception e) {
        }
    }
}
