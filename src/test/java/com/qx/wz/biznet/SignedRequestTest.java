/*
 * These tests make real SDK HTTP calls through a CloudServer stub, which is used as proxy and
 * registered with one app key and secret. Each test instance builds a fresh server in its field
 * initialiser, and tearDown closes it. The answer helper turns the asynchronous GsonCallBack into
 * a blocking value, so a test can assert on either a Feed or a QxException. The first test chains
 * server-time sync, URL signing and two posts, because the signature's timestamp is read from
 * ServerTimeUtil.
 */
package com.qx.wz.biznet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qx.wz.biznet.callback.GsonCallBack;
import com.qx.wz.biznet.exception.QxException;
import com.qx.wz.biznet.request.RequestCall;
import com.qx.wz.biznet.util.HttpUtil;
import com.qx.wz.biznet.util.ServerTimeUtil;
import com.qx.wz.sign.SignOptions;
import com.qx.wz.sign.SignUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.CloudServer;

/** Signed URLs the cloud accepts, server time; and the HTTP layer's error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * newServer wraps the checked exception in an AssertionError so the server can be built in a
     * field initialiser.
     */
    private final CloudServer server = newServer();

    private static CloudServer newServer() {
        try {
            return new CloudServer().addApp("ak-sign", "secret-sign").useAsProxy();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Feed on success, the QxException on error. */
    static Object answer(RequestCall call) throws InterruptedException {
        // The queue holds one item because a call is expected to report once; a second callback
        // would make add throw on the callback's thread.
        BlockingQueue<Object> answers = new ArrayBlockingQueue<>(1);
        call.execute(new GsonCallBack<Feed>() {
            @Override
            public void onSuccess(Feed result) {
                answers.add(result);
            }

            @Override
            public void onError(QxException e) {
                answers.add(e);
            }
        });
        // Waits at most ten seconds. A null here means neither callback came, and the assertion
        // below fails the test.
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @Test
    public void signedUrlIsAcceptedAndTimeFollowsTheServer() throws Exception {
        long before = System.currentTimeMillis();
        assertTrue(ServerTimeUtil.init(context, "ak-sign"));
        long serverTime = ServerTimeUtil.getTime();
        assertTrue(serverTime >= before && serverTime <= System.currentTimeMillis());
        // Only the shadowed clock moves here, and the next assertion expects getTime to grow by
        // exactly 10 000 ms, not by wall time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        assertEquals(serverTime + 10_000, ServerTimeUtil.getTime());

        Map<String, String> params = Map.of("track", "{\"tid\":1}");
        SignOptions options = new SignOptions.Builder().api("sdk.track.createTrack").appKey("ak-sign")
                .appSecret("secret-sign").params(params).build();
        String url = HttpUtil.getUrl(options);
        assertTrue(url, url.startsWith("https://api.provider.example:8000/rest/sdk.track.createTrack/ak/ak-sign?_sign="));
        // Signing stamps the options with the current server time. Exact equality holds because
        // the shadowed clock stays still between the two reads.
        assertEquals(String.valueOf(ServerTimeUtil.getTime()), options.getTimestamp());
        // The request posts exactly the params that were signed, so the stub answers with code 0.
        Object ok = answer(QxHttp.SERVICE.post().url(url).params(params).build());
        assertEquals(0, ((Feed) ok).getCode());

        // The same URL with other params than the signed ones: refused.
        Object refused = answer(QxHttp.SERVICE.post().url(url).addParams("track", "{\"tid\":2}").build());
        // The second request keeps the old signature but changes a param, so the stub refuses it
        // with 401.
        assertEquals(401, ((QxException) refused).getCode());
        // Both posts reached the stub, so the 401 comes from the server and not from a local
        // check.
        assertEquals(2, server.received("sdk.track.createTrack").size());
    }

    @Test
    public void httpErrorStatusBecomesQxExceptionCode() throws Exception {
        // The stub has no route at this path, and the HTTP status itself becomes the exception
        // code.
        Object answer = answer(QxHttp.SERVICE.get().url("https://api.provider.example/rest/none").build());
        assertEquals(404, ((QxException) answer).getCode());
    }

    @Test
    public void blankArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> ServerTimeUtil.init(context, " "));
        // The key and timestamp are set and only the secret is empty, so the refusal comes from
        // the blank secret alone.
        SignOptions noSecret = new SignOptions.Builder().appKey("ak-sign").appSecret("").timestamp("1").build();
        assertThrows(IllegalArgumentException.class, () -> SignUtil.buildSignature(noSecret));
    }
}
