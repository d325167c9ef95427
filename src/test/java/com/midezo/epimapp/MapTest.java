/*
 * Tests the map screen through Robolectric in three ways: opened from a chat's location plugin to
 * send the device fix, opened with a location message to show a given point, and opened bare and
 * then panned so the address follows the camera. Each test reads the screen through shown() and
 * polls with waitFor, because the fix and the address text appear some time after launch. The
 * first test also checks the latitude saved in PreferenceStore and the message the other peer
 * fetches from the server.
 */
package com.midezo.epimapp;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.midezo.epimapp.data.PreferenceStore;
import com.midezo.epimapp.page.conversation.ConversationActivity;
import com.midezo.epimapp.page.conversation.location.BasicMapActivity;
import com.midezo.flsdk.core.ComponentEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import io.rong.message.LocationMessage;

import static com.midezo.epimapp.ConversationTest.chatWith;
import static com.midezo.epimapp.ConversationTest.fetch;
import static com.midezo.epimapp.ConversationTest.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Map / location (jobs.md §10): the AMap stand-ins give the device fix and the address of stubs.properties.
 */
public class MapTest extends AppTestCase {

    /** What the map shows: the camera's point and zoom, then the titles of open markers. */
    private static String shown(BasicMapActivity map) {
        // Casts the map view's first child to TextView, so every assertion here depends on that
        // child holding the text: it starts with "lat, lng" and its last line, after a newline, is
        // the address.
        return ((TextView) ((ViewGroup) map.findViewById(R.id.map)).getChildAt(0)).getText().toString();
    }

    @Test
    public void sendMyLocationFromTheChat() throws Exception {
        // Peer a sends from the chat and b only receives, so the sent message is later fetched as
        // b.
        Peer a = newPeer("13500000401", "王芳");
        final Peer b = newPeer("13500000402", "李四");
        ConversationActivity conv = chatWith(a, b, "你在哪");
        plugin(conv, "位置");
        Intent next = nextStarted(conv);
        assertEquals(BasicMapActivity.class.getName(), next.getComponent().getClassName());
        // Without a "location" extra the screen centres on the device fix, as the wait below
        // shows; viewALocationKeepsToItsPoint passes the extra instead.
        assertFalse(next.hasExtra("location"));
        final BasicMapActivity map = launch(next);
        // The address shows up only once the lookup finishes, so the coordinate prefix is checked
        // after this wait.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(map).contains("上海市黄浦区人民大道200号");
            }
        });
        assertTrue(shown(map), shown(map).startsWith("31.2304, 121.4737"));
        // The fix is also kept: PreferenceStore holds the latitude under "lat" as the string
        // "31.2304".
        assertEquals("31.2304", ComponentEngine.getInstance(PreferenceStore.class).getString("lat"));
        // btn_ok sends the location and closes the screen; the message goes through the server, so
        // it is polled for below.
        click(map, R.id.btn_ok);
        assertTrue(map.isFinishing());

        // A one-element array lets the anonymous Callable pass the first fetched message back out,
        // because locals it captures must be final.
        final JSONObject[] got = new JSONObject[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray list = fetch(b);
                if (!list.isEmpty()) {
                    got[0] = list.getJSONObject(0);
                }
                return got[0] != null;
            }
        });
        assertEquals("RC:LBSMsg", got[0].getString("object_name"));
        // The content field is itself a JSON string, so it is parsed again before its fields are
        // read.
        JSONObject content = JSON.parseObject(got[0].getString("content"));
        // A 1e-9 tolerance means the exact fix is sent, not a rounded one.
        assertEquals(31.2304, content.getDoubleValue("latitude"), 1e-9);
        assertEquals(121.4737, content.getDoubleValue("longitude"), 1e-9);
        assertEquals("上海市黄浦区人民大道200号", content.getString("poi"));
        assertEquals("王芳", content.getJSONObject("user").getString("name"));
    }

    @Test
    public void viewALocationKeepsToItsPoint() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicMapActivity.class);
        // The point differs from the device fix, so the asserts below prove the screen keeps to
        // the given point and not to the device.
        intent.putExtra("location", LocationMessage.obtain(39.9087, 116.3975, "北京市东城区天安门", null));
        BasicMapActivity map = launch(intent);
        // Five seconds of main-looper time let any pending fix or lookup run; the asserts then
        // show that neither moved the camera nor replaced the address.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shown(map), shown(map).startsWith("39.9087, 116.3975"));
        assertTrue(shown(map), shown(map).endsWith("\n北京市东城区天安门"));
    }

    @Test
    public void draggingTheMapNamesTheNearestPlace() throws Exception {
        // Launched with no extras, so it starts on the device fix, like the chat case.
        final BasicMapActivity map = launch(new Intent(RuntimeEnvironment.getApplication(), BasicMapActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(map).contains("上海市黄浦区人民大道200号");
            }
        });
        ((MapView) map.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(31.2398, 121.4996)).build(), 0));
        // After the camera moves to 31.2398, 121.4996, the last line must change to the place
        // nearest the new centre; endsWith checks only that line.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(map).endsWith("\n上海市浦东新区世纪大道1号");
            }
        });
    }
}
