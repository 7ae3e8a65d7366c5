/*
 * Checks that DataPointWrapper builds a DataPoint carrying the account, channel, SDK version and
 * hashed session of the registered business, together with the caller's attributes. It also checks
 * that the process-wide FIXED_PARAM map gets filled.
 */
package com.netease.epay.sdk.base.datacoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPointWrapperTest {

    @SuppressWarnings("deprecation")
    @Test
    public void buildsAPointWithTheFixedParams() {
        BaseData.appChannel = "game";
        BaseData.accountId = "acc1";
        BaseData.uuid_HABO = "udid-1";
        // The session "s1" is what the point reports as sessionid. The order id is null, and the
        // test expects no ordid attribute from it.
        BaseController controller = new BaseController(new CustomerDataBus("s1", "pf1", null), null);
        ControllerRouter.add("pay", controller);
        try {
            // An attribute appended with a null value is left out of the point, as the pfid
            // assertion shows.
            DataPoint point = new DataPointWrapper().eventId("open").category("pay").appendAttrs("k", "v")
                    .appendAttrs("pfid", null).build();
            assertEquals("open", point.eventId);
            assertEquals("acc1", point.userId);
            assertEquals("game", point.attributes.get("channel"));
            assertEquals("android7.6.1", point.attributes.get("epaySDKVersion"));
            // The raw session is not sent; the attribute holds its MD5 digest.
            assertEquals(DigestUtil.getMD5("s1"), point.attributes.get("sessionid"));
            assertEquals("v", point.attributes.get("k"));
            assertFalse(point.attributes.containsKey("pfid"));
            assertFalse(point.attributes.containsKey("ordid"));
            // filled once per process, by the first wrapper
            assertTrue(BaseDataPointWrapper.FIXED_PARAM.containsKey("deviceUdid"));
            assertEquals("android7.6.1", BaseDataPointWrapper.FIXED_PARAM.get("epaySDKVersion"));
        } finally {
            // ControllerRouter is process-wide, so the controller is removed even when an
            // assertion fails, keeping it out of later tests.
            ControllerRouter.remove(controller);
        }
    }
}
