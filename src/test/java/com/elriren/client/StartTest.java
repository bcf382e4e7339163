package com.elriren.client;

import static org.junit.Assert.assertNotNull;

import com.elriren.client.guide.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void guideStarts() {
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNotNull(App.self);
    }
}
