package com.callerix.cloudclassroom_gaojian;

import static org.junit.Assert.*;

import android.widget.EditText;
import com.callerix.cloudclassroom_gaojian.ui.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.et_name));
        assertTrue(a.findViewById(R.id.et_name) instanceof EditText);
    }
}
