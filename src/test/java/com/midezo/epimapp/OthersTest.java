package com.midezo.epimapp;

import com.midezo.epimapp.app.EpimApp;
import com.midezo.epimapp.page.conversation.CloudEvent;
import com.midezo.epimapp.page.conversation.location.EpiMappContext;
import com.midezo.flsdk.android.BaseActivity;
import com.midezo.flsdk.core.ComponentEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** jobs.md §14 Others: the app's start in its main process. */
public class OthersTest extends AppTestCase {

    @Test
    public void appInitInMainProcess() {
        EpimApp app = (EpimApp) RuntimeEnvironment.getApplication();
        assertEquals("com.midezo.epimapp", EpimApp.getProcessName(app));
        // The component engine reads the app's config, and the app is the starting context.
        assertEquals("http://127.0.0.1:18080/openapi", ComponentEngine.getConfig("http.openapi_base_url"));
        assertSame(app, BaseActivity.context);
        // IM and its chat plug-ins are set up; the location picker is the one set last.
        assertNotNull(RongIM.getInstance());
        assertNotNull(CloudEvent.getInstance());
        assertSame(app, EpiMappContext.getInstance().mContext);
        assertTrue(RongIM.getLocationProvider().getClass().getName(),
                RongIM.getLocationProvider().getClass().getName().startsWith(EpiMappContext.class.getName() + "$"));
    }
}
