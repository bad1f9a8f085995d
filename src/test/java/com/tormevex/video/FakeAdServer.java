package com.tormevex.video;

import static org.junit.Assert.assertTrue;

import com.tormevex.example.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** A local server playing the ad server; the SDK reaches it through the tormevex.server setting. */
class FakeAdServer extends Dispatcher {

    final MockWebServer server = new MockWebServer();
    /** answer of /Api/AdTrack/index by ad_type */
    final Map<Integer, String> ads = new HashMap<Integer, String>();
    /** answers of other paths (without query); any other path gets an empty 200 */
    final Map<String, MockResponse> files = new HashMap<String, MockResponse>();
    volatile String config = "{}";
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();

    FakeAdServer start() throws Exception {
        server.setDispatcher(this);
        server.start();
        System.setProperty("tormevex.server", "http://127.0.0.1:" + server.getPort());
        return this;
    }

    void stop() throws Exception {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/Api/AdTrack/index")) {
            String ad = ads.get(adType(request));
            return new MockResponse().setBody(ad != null ? ad : "{\"code\":1,\"msg\":\"no ad\"}");
        }
        if (path.equals("/conf")) {
            return new MockResponse().setBody(config);
        }
        MockResponse file = files.get(path);
        return file != null ? file : new MockResponse();
    }

    static int adType(RecordedRequest request) {
        Matcher m = Pattern.compile("\"ad_type\":(\\d+)").matcher(request.getBody().clone().readUtf8());
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** the paths with query that were requested, in order */
    List<String> paths() {
        List<String> paths = new ArrayList<String>();
        for (RecordedRequest request : requests) {
            paths.add(request.getPath());
        }
        return paths;
    }

    /** runs the host until each of the paths was requested */
    void waitForPaths(final String... paths) {
        boolean arrived = Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return paths().containsAll(Arrays.asList(paths));
            }
        });
        assertTrue(Arrays.asList(paths) + " in " + paths(), arrived);
    }

    int adRequests(int adType) {
        int count = 0;
        for (RecordedRequest request : requests) {
            if (request.getPath().equals("/Api/AdTrack/index") && adType(request) == adType) {
                count++;
            }
        }
        return count;
    }

    static MockResponse bytes(byte[] data) {
        return new MockResponse().setBody(new Buffer().write(data));
    }

    /** an ad answer: adtype and landing page, html, and lists of ping paths on this server */
    static String ad(int adtype, String lpg, String deepLink, String pkg) {
        return "{\"code\":0,\"msg\":\"ok\",\"ad\":{\"adtype\":" + adtype + ",\"lpg\":\"" + lpg + "\",\"deep_link\":\"" + deepLink
                + "\",\"html\":\"<html><body>ad</body></html>\",\"imp\":[\"http://ads.example/imp\"],\"click\":[\"http://ads.example/click\"]},"
                + "\"adext\":{\"package\":\"" + pkg + "\",\"app_name\":\"Game\",\"down_start\":[\"http://ads.example/down_start\"],"
                + "\"down_succ\":[\"http://ads.example/down_succ\"],\"install_start\":[\"http://ads.example/install_start\"],"
                + "\"install_succ\":[\"http://ads.example/install_succ\"],\"active\":[\"http://ads.example/active\"]}}";
    }
}
