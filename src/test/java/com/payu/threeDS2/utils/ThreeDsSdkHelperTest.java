/*
 * Checks the ThreeDsSdkHelper singleton. Set-up is refused on every attempt and leaves no SDK
 * instance, and device data from an installed instance come from a new transaction and key on each
 * call while the app id stays the same. The @After reset clears the shared instance, so neither
 * test sees the other's.
 */
package com.payu.threeDS2.utils;

import static org.junit.Assert.*;

import android.app.Activity;

import com.payu.threeDS2.config.SdkConfig;
import com.payu.threedsbase.data.CardDetails;
import com.payu.threedsbase.data.DeviceData;
import com.payu.threedsbase.data.ThreeDsResult;
import com.payu.threedsbase.enums.CardScheme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ThreeDsSdkHelperTest {
    @After
    public void reset() {
        ThreeDsSdkHelper.INSTANCE.setSdkInstance(null);
    }

    @Test
    public void licenceIsRefusedOnEverySetUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkConfig config = new SdkConfig("primary", "secondary", "https://3ds.example/", 30, false);
        // Two attempts show that a refused set-up leaves nothing behind that would change the next
        // one.
        for (int attempt = 0; attempt < 2; attempt++) {
            ThreeDsResult result = ThreeDsSdkHelper.INSTANCE.initialise(activity, config);
            assertEquals(1, result.code);
            assertEquals("Licence expired on 2021-09-07", result.message);
            assertNull(ThreeDsSdkHelper.INSTANCE.getSdkInstance());
        }
    }

    /** Begins behind the licence check: the SDK instance is put in place as a set-up would. */
    @Test
    public void deviceDataComeFromAFreshTransaction() {
        ThreeDsSdkHelper.INSTANCE.setSdkInstance(new com.wibmo.threeds2.sdk.impl.a());
        DeviceData first = (DeviceData) ThreeDsSdkHelper.INSTANCE.generateDeviceData(new CardDetails(CardScheme.VISA, "2.2.0")).result;
        DeviceData second = (DeviceData) ThreeDsSdkHelper.INSTANCE.generateDeviceData(new CardDetails(CardScheme.MASTERCARD, "2.1.0")).result;
        // The public key is an EC P-256 point: x and y each decode from base64url to 32 bytes, the
        // coordinate size of that curve.
        assertEquals("P-256", first.crv);
        assertEquals("EC", first.kty);
        assertEquals(32, Base64.getUrlDecoder().decode(first.x).length);
        assertEquals(32, Base64.getUrlDecoder().decode(first.y).length);
        // Each call gets its own transaction id and key, while the app id is the same for both.
        assertNotEquals(first.sdkTransID, second.sdkTransID);
        assertNotEquals(first.x, second.x);
        assertEquals(first.sdkAppID, second.sdkAppID);

        // A null ThreeDS version is refused with code 1 and a message naming both required fields.
        ThreeDsResult missing = ThreeDsSdkHelper.INSTANCE.generateDeviceData(new CardDetails(CardScheme.VISA, null));
        assertEquals(1, missing.code);
        assertEquals("Card scheme or ThreeDS version cannot be null", missing.message);
    }
}
