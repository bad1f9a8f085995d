package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tormevex.example.Host;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.MD5;
import com.tormevex.video.utils.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    FakeAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new FakeAdServer().start();
        Host.startedActivities.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static void insert(String url, String pkg) {
        Record record = new Record();
        record.setUrl(url);
        record.setPkgName(pkg);
        record.setOwner(Host.app().getPackageName());
        record.setDayofyear(Device.getToday());
        record.setDownstart("http://ads.example/down_start?p=" + pkg);
        record.setDownsucc("http://ads.example/down_succ?p=" + pkg);
        record.setInstallstart("http://ads.example/install_start?p=" + pkg);
        record.setInstallsucc("http://ads.example/install_succ?p=" + pkg + "@@http://ads.example/install_succ2?p=" + pkg);
        record.setAppactive("http://ads.example/active?p=" + pkg);
        DatabaseUtils.insertRecord(Host.app(), record);
    }

    static void download(String url, String pkg) {
        Bundle extras = new Bundle();
        extras.putString(ParserTags.lpg, url);
        extras.putString(ParserTags.pkg, pkg);
        DownloadService.actionDownloadService(Host.app(), "b", extras);
    }

    @Test
    public void downloadsTheApkAndOpensTheInstaller() {
        server.files.put("/game.apk", FakeAdServer.bytes(new byte[] { 'P', 'K', 3, 4 }));
        insert("http://ads.example/game.apk", "com.game");
        download("http://ads.example/game.apk", "com.game");
        server.waitForPaths("/down_start?p=com.game", "/game.apk", "/down_succ?p=com.game", "/install_start?p=com.game");

        File apk = new File(DownloadService.DL_PATH + MD5.getMD5("http://ads.example/game.apk"));
        assertEquals(4, apk.length());
        assertEquals(apk.getPath(), DatabaseUtils.getRecord(Host.app(), "", "com.game").getFilePath());
        assertTrue(Host.pump(2000, 0, new Host.Condition() {
            public boolean done() {
                return !Host.startedActivities.isEmpty();
            }
        }));
        Intent installer = Host.startedActivities.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());
    }

    @Test
    public void aFailedDownloadSendsNoSuccessAndOpensNothing() {
        server.files.put("/gone.apk", new MockResponse().setResponseCode(404));
        insert("http://ads.example/gone.apk", "com.gone");
        download("http://ads.example/gone.apk", "com.gone");
        server.waitForPaths("/gone.apk");
        Host.pump(500, 0, new Host.Condition() {
            public boolean done() {
                return false;
            }
        });
        assertFalse(server.paths().contains("/down_succ?p=com.gone"));
        assertFalse(new File(DownloadService.DL_PATH + MD5.getMD5("http://ads.example/gone.apk")).exists());
        assertTrue(Host.startedActivities.isEmpty());
    }

    /** runs the start-up pass until it opens the installer on the kept app's file, its install_start sent keptInstalls times in all */
    void startUpPass(final int keptInstalls, final File kept) {
        Host.startedActivities.clear();
        DownloadService.actionDownloadService(Host.app(), "e", null);
        boolean opened = Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                boolean installer = false;
                for (Intent intent : Host.startedActivities) {
                    installer |= intent.getData().getPath().equals(kept.getPath());
                }
                return installer && Collections.frequency(server.paths(), "/install_start?p=com.kept") == keptInstalls;
            }
        });
        assertTrue(server.paths().toString(), opened);
    }

    @Test
    public void theStartUpPassReportsInstalledAppsAndInstallsTheOthers() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        shadowOf(Host.app().getPackageManager()).installPackage(installed);
        insert("http://ads.example/installed.apk", "com.installed");
        insert("http://ads.example/kept.apk", "com.kept");
        server.files.put("/kept.apk", FakeAdServer.bytes("apk12".getBytes("UTF-8")));
        download("http://ads.example/kept.apk", "com.kept");
        server.waitForPaths("/install_start?p=com.kept");
        File kept = new File(DownloadService.DL_PATH + MD5.getMD5("http://ads.example/kept.apk"));
        // its MD5 begins with a zero digit
        assertEquals(MD5.getMD5("apk12"), AppUtils.getFileMD5(kept));

        startUpPass(2, kept);
        server.waitForPaths("/install_succ?p=com.installed", "/install_succ2?p=com.installed", "/active?p=com.installed");
        assertFalse(server.paths().contains("/installed.apk"));
        assertEquals(1, Collections.frequency(server.paths(), "/kept.apk"));
        assertFalse(server.paths().contains("/install_succ?p=com.kept"));

        // a file replaced since its download is downloaded again before the installer opens it
        FileOutputStream other = new FileOutputStream(kept);
        other.write(new byte[] { 'P', 'K', 0 });
        other.close();
        startUpPass(3, kept);
        assertEquals(2, Collections.frequency(server.paths(), "/kept.apk"));
        assertEquals(MD5.getMD5("apk12"), AppUtils.getFileMD5(kept));
    }
}
