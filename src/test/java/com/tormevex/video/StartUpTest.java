package com.tormevex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.tormevex.example.Host;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startUpFillsAppAndDeviceAndRunsTheDownloadPassOnWifi() throws Exception {
        FakeAdServer server = new FakeAdServer().start();
        server.config = "{\"status\":true}";
        Host.setUpDevice(ConnectivityManager.TYPE_WIFI, "WIFI");
        TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(12, 345);
        shadowOf(phone).setCellLocation(cell);
        AdManager.getInstance().initAdManager(Host.app(), "startkey");

        assertTrue(new File(DownloadService.DL_PATH).isDirectory());
        assertEquals("com.tormevex.video", App.app.getString("package"));
        assertEquals(1, App.app.getInt("app_vc"));
        assertEquals("1.0", App.app.getString("app_vn"));
        assertEquals(Host.app().getApplicationInfo().dataDir, App.packageDataDir);
        JSONObject device = Device.device;
        assertEquals("default", device.getString("imei"));
        assertEquals(1, device.getInt("net_type"));
        assertTrue(device.has("model") && device.has("ua") && device.has("device_width"));
        assertEquals("345", device.getString("cid"));
        assertEquals("12", device.getString("lac"));
        String sn = device.getString("device_sn");
        assertEquals(32, sn.length());
        Device.initDeviceInfo(Host.app());
        assertEquals(sn, Device.device.getString("device_sn"));

        assertTrue(Host.pump(5000, 0, new Host.Condition() {
            public boolean done() {
                return ConfigureModule.getConfigureData("startkey", "status") != null;
            }
        }));
        assertEquals("e", Host.startedServices.get(0).getAction());
        server.stop();
    }

    static Record record(String url, String pkg, int day, String owner) {
        Record record = new Record();
        record.setUrl(url);
        record.setPkgName(pkg);
        record.setDownsucc("http://a/1@@http://a/2");
        record.setDayofyear(day);
        record.setOwner(owner);
        return record;
    }

    @Test
    public void recordsAreKeyedByPackageElseUrl() {
        String owner = Host.app().getPackageName();
        int today = Device.getToday();
        long first = DatabaseUtils.insertRecord(Host.app(), record("http://x/a.apk", "com.a", today, owner));
        long again = DatabaseUtils.insertRecord(Host.app(), record("http://x/a2.apk", "com.a", today, owner));
        assertEquals(first, again);
        assertEquals("http://x/a2.apk", DatabaseUtils.getRecord(Host.app(), "", "com.a").getUrl());

        long byUrl = DatabaseUtils.insertRecord(Host.app(), record("http://x/b.apk", null, today, owner));
        assertEquals(byUrl, DatabaseUtils.insertRecord(Host.app(), record("http://x/b.apk", null, today, owner)));
        assertTrue(byUrl != first);
        Record found = DatabaseUtils.getRecord(Host.app(), "http://x/b.apk", null);
        assertNull(found.getPkgName());
        assertEquals("http://a/1@@http://a/2", found.getDownsucc());
        assertNull(DatabaseUtils.getRecord(Host.app(), "http://x/none.apk", null));

        DatabaseUtils.insertRecord(Host.app(), record("http://x/old.apk", "com.old", today - 1, owner));
        DatabaseUtils.insertRecord(Host.app(), record("http://x/other.apk", "com.other", today, "other.app"));
        ArrayList<String> todays = new ArrayList<String>();
        for (Record record : DatabaseUtils.getTodayRecords(Host.app())) {
            todays.add(record.getUrl());
        }
        assertEquals("[http://x/a2.apk, http://x/b.apk]", todays.toString());

        Record update = record("http://x/a2.apk", "com.a", today, owner);
        update.setFilePath("/files/a.apk");
        DatabaseUtils.updateRecord(Host.app(), update, "com.a");
        assertEquals("/files/a.apk", DatabaseUtils.getRecord(Host.app(), "", "com.a").getFilePath());
    }
}
