package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tormevex.example.Host;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    FakeAdServer server;
    final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        server = new FakeAdServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    TaskEntity.OnResultListener recorder() {
        return new TaskEntity.OnResultListener() {
            public void onResult(Object result) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                results.add(result);
            }

            public void onError(Object error) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                results.add(error);
            }
        };
    }

    void waitForResults(final int count) {
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return results.size() >= count;
            }
        }));
    }

    @Test
    public void parsesAFullAnswerAndAnError() {
        String json = "{\"code\":0,\"msg\":\"ok\",\"ad\":{\"adtype\":1,\"lpg\":\"L\",\"deep_link\":\"D\",\"html\":\"H\","
                + "\"imp\":[\"i1\",\"i2\"],\"click\":[\"c\"]},"
                + "\"video\":{\"video_url\":\"V\",\"duration\":15,\"html\":\"VH\",\"video_hurl\":\"VU\",\"video_start\":[\"vs\"],"
                + "\"video_imp\":[\"vi\"],\"video_click\":[\"vc\"],\"hide_logo\":1,\"is_touch\":1,\"notify\":1},"
                + "\"adext\":{\"package\":\"P\",\"app_name\":\"N\",\"down_start\":[\"ds\"],\"down_succ\":[\"dd\"],"
                + "\"install_start\":[\"is\"],\"install_succ\":[\"id\"],\"active\":[\"a\"]}}";
        Ad ad = (Ad) new AdParser().parseInBackgroud(json);
        assertEquals(0, ad.code);
        assertEquals("ok L D H 1", ad.msg + " " + ad.lpg + " " + ad.deep_link + " " + ad.html + " " + ad.adtype);
        assertEquals("V 15 VH VU 1 1 1", ad.video_url + " " + ad.duration + " " + ad.video_html + " " + ad.video_hurl
                + " " + ad.hide_logo + " " + ad.is_touch + " " + ad.notify);
        assertEquals("P N", ad.pkg + " " + ad.app_name);
        assertEquals("[i1, i2][c][vs][vi][vc][ds][dd][is][id][a]", "" + ad.imp + ad.click + ad.video_start + ad.video_imp
                + ad.video_click + ad.down_start + ad.down_succ + ad.install_start + ad.install_succ + ad.active);

        Ad none = (Ad) new AdParser().parseInBackgroud("{\"code\":1,\"msg\":\"no ad\"}");
        assertEquals(1, none.code);
        assertEquals("no ad", none.msg);
    }

    @Test
    public void postsTheBodyAndHandsTheParsedAnswerToTheMainThread() throws Exception {
        server.files.put("/answer", new MockResponse().setBody("hello"));
        HttpUtil.AddTaskToQueueHead("https://api.example/answer?x=1", new StringEntity("{\"a\":1}", "utf-8"), null, 7,
                new TrackParser(), recorder());
        waitForResults(1);
        TaskEntity task = (TaskEntity) results.get(0);
        assertEquals(7, task.taskId);
        assertEquals("hello", task.outObject);
        RecordedRequest request = server.requests.get(0);
        assertEquals("POST /answer?x=1", request.getMethod() + " " + request.getPath());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
    }

    @Test
    public void aFailingAnswerReachesOnError() {
        server.files.put("/broken", new MockResponse().setResponseCode(500));
        HttpUtil.AddTaskToQueueHead("https://api.example/broken", null, 9, new TrackParser(), recorder());
        waitForResults(1);
        TaskEntity task = (TaskEntity) results.get(0);
        assertEquals(9, task.taskId);
        assertTrue(task.errorMsg.errorMessage, task.errorMsg.errorMessage.contains("500"));
    }

    @Test
    public void headTasksRunBeforeTailTasks() throws Exception {
        final CountDownLatch arrived = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        server.server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().equals("/slow")) {
                    arrived.countDown();
                    release.await(5, TimeUnit.SECONDS);
                }
                return server.dispatch(request);
            }
        });
        // the worker is busy with /slow while the next two are queued
        HttpUtil.AddTaskToQueueTail("https://api.example/slow", 1, null, new TrackParser(), recorder());
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        HttpUtil.AddTaskToQueueTail("https://api.example/tail", 2, null, new TrackParser(), recorder());
        HttpUtil.AddTaskToQueueHead("https://api.example/head", null, 3, new TrackParser(), recorder());
        release.countDown();
        waitForResults(3);
        assertEquals("[/slow, /head, /tail]", server.paths().toString());
    }

    @Test
    public void configIsFetchedOnceADayAndReadBack() {
        Host.setUpDevice(android.net.ConnectivityManager.TYPE_MOBILE, "MOBILE");
        server.config = "{\"status\":false,\"frequency\":5,\"interval\":45,\"video_skip\":true}";
        AdManager.getInstance().initAdManager(Host.app(), "confkey");
        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return ConfigureModule.getConfigureData("confkey", "interval") != null;
            }
        }));
        assertEquals(false, ConfigureModule.getConfigureData("confkey", "status"));
        assertEquals(5, ConfigureModule.getConfigureData("confkey", "frequency"));
        assertEquals(45, ConfigureModule.getConfigureData("confkey", "interval"));
        assertEquals(true, ConfigureModule.getConfigureData("confkey", "video_skip"));
        assertEquals(Device.getToday(), PreferencesHelper.getInstance(Host.app()).getConfigTime("confkey"));

        ConfigureModule.initConfigModule(Host.app(), "confkey");
        Host.pump(300, 0, new Host.Condition() {
            public boolean done() {
                return false;
            }
        });
        assertEquals("[/conf?magic_key=confkey]", server.paths().toString());
    }
}
