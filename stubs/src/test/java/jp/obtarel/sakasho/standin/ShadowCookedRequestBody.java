package jp.obtarel.sakasho.standin;

import jp.obtarel.sakasho.core.http.CookedRequestBody;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native body encoding: the body goes out as it is. */
@Implements(CookedRequestBody.class)
public class ShadowCookedRequestBody {
    @Implementation
    protected byte[] cookRequest(byte[] rawData) {
        return rawData;
    }
}
