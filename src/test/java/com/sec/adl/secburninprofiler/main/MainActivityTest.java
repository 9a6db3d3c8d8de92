package com.sec.adl.secburninprofiler.main;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.widget.TextView;

import com.sec.adl.secburninprofiler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsDisconnectedStatus() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "SM-S906N");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(activity.getString(R.string.IDS_BURNIN_STATUS_DISCONNECT),
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }
}
