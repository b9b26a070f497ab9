/*
 * Checks that the IMSI NetworkUtils reads depends on the SIM state, and that activation is refused
 * without a SIM. setUp gives every test the phone-state permission and one subscriber id. Each
 * test then sets only the SIM state, so that state alone decides the outcome.
 */
package net.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ericsson.mbbmeasurement.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activation.ActivationException;
import app.activation.ActivationNetwork;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private Application app;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The same id is expected back only when the SIM is ready.
        shadowOf(telephony).setSubscriberId("240011234567890");
    }

    @Test
    public void imsiComesFromTheSim() {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("240011234567890", NetworkUtils.getImsi(app));
    }

    @Test
    public void withoutASimThereIsNoImsiAndActivationIsRefused() {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent, the subscriber id set in setUp is not returned.
        assertNull(NetworkUtils.getImsi(app));
        try {
            ActivationNetwork.activate("1234", app);
            fail("activated without a SIM");
        } catch (ActivationException e) {
            // The refusal carries the app's sim_required text as its message.
            assertEquals(app.getString(R.string.sim_required), e.getMessage());
        }
    }
}
