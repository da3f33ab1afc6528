/*
 * Robolectric tests for the About screen and the Base64 utility. The first test stores a logged-in
 * user and keeps a second activity open. It then checks the version label and the two links to
 * ProtocolActivity, and checks that logout clears the stored user, starts LoginActivity and
 * finishes both activities. The second test compares Base64 with java.util.Base64 and checks the
 * inputs it must reject.
 */
package com.drasalin.safetyme;

import static com.drasalin.safetyme.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drasalin.safetyme.about.AboutActivity;
import com.drasalin.safetyme.login.LoginActivity;
import com.drasalin.safetyme.login.ProtocolActivity;
import com.drasalin.safetyme.util.Base64;
import com.drasalin.safetyme.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppHarness {

    @Test
    public void aboutShowsVersionLinksAndLogsOut() {
        UserPrefs prefs = UserPrefs.getInstance(app());
        prefs.putUserid("1001");
        prefs.putPhoneNum("13500000001");
        // This screen is opened only so that the check at the end can see logout finish an
        // activity other than About.
        ProtocolActivity other = open(ProtocolActivity.class, new Intent().putExtra("tag", "0"));
        AboutActivity about = open(AboutActivity.class, new Intent());
        assertEquals("版本号：2.5", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());

        about.findViewById(R.id.protocol_tv).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // click is checked before the next one is made.
        assertEquals("0", shadowOf(about).getNextStartedActivity().getStringExtra("tag"));
        about.findViewById(R.id.secret_tv).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("1", privacy.getStringExtra("tag"));

        about.findViewById(R.id.logout_btn).performClick();
        // After logout, the user id and phone number read back as empty strings, not null.
        assertEquals("", prefs.getUserid());
        assertEquals("", prefs.getPhoneNum());
        assertEquals(LoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
        // The open ProtocolActivity must be finishing too, not just the About screen that was
        // clicked.
        assertTrue(other.isFinishing());

        // The stored user is now empty, so a newly opened About screen hides the logout button.
        AboutActivity noUser = open(AboutActivity.class, new Intent());
        assertEquals(View.GONE, noUser.findViewById(R.id.logout_btn).getVisibility());
    }

    @Test
    public void base64AgreesWithTheStandardAlphabet() {
        // Inputs of zero, one, two and three bytes cover every padding case ("", "==", "=" and
        // none). The last input adds multi-byte UTF-8 characters and bytes above 0x7f.
        for (String text : new String[]{"", "a", "ab", "abc", "安全考试通 \u00ff\u0080"}) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            String encoded = java.util.Base64.getEncoder().encodeToString(bytes);
            assertEquals(encoded, Base64.encode(bytes));
            assertArrayEquals(bytes, Base64.decode(encoded));
        }
        // This checks that '+' and '/' decode as in the standard alphabet.
        assertArrayEquals(new byte[]{-5, -1}, Base64.decode("+/8="));
        // Decoding must reject input whose length is not a multiple of four, input with a
        // character outside the alphabet, input with three padding characters, and "QR==", whose
        // second character leaves non-zero bits in the unused part.
        assertNull(Base64.decode("abc"));
        assertNull(Base64.decode("ab!d"));
        assertNull(Base64.decode("a==="));
        assertNull(Base64.decode("QR=="));
    }
}
