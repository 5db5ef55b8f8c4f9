package com.prilafen.doubleclicktranslator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilafen.translateit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @Config(qualifiers = "fr")
    public void launcherStartShowsSettingsWithDeviceLanguage() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TextView from = activity.findViewById(R.id.from_language);
        assertEquals("French", from.getText().toString());
        assertEquals("English", ((TextView) activity.findViewById(R.id.to_language)).getText().toString());
        assertEquals(R.drawable.flag_france, shadowOf(((ImageView) activity.findViewById(R.id.from_flag)).getDrawable()).getCreatedFromResId());
    }
}
