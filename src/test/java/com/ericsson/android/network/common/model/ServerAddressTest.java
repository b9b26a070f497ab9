/*
 * Checks two things about ServerAddress. First, that it survives a round trip through its toString
 * form. Second, that resolveUrl replaces the IP in its URL with the host name stored for that IP
 * under the dns_servers preference, prefixed with https.
 */
package com.ericsson.android.network.common.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {

    @Test
    public void readsBackTheStoredSelectionAndResolvesItsIpToTheServerUrl() {
        Context context = RuntimeEnvironment.getApplication();
        // The stored value is JSON whose value field is itself a JSON string, hence the doubled
        // escaping. Its one entry maps the listed IP to a host name.
        context.getSharedPreferences("settingPrefs", 0).edit().putString("dns_servers",
                "{\"value\":\"{\\\"us2\\\":{\\\"ip\\\":\\\"203.0.113.10\\\",\\\"url\\\":\\\"aws4.speedhost.example\\\"}}\"}").apply();
        ServerAddress listed = new ServerAddress();
        listed.setUrl("ftp://203.0.113.10");
        // Port and path hold directory strings here; the round trip only needs them to come back
        // equal.
        listed.setPort("/home/ftpuser/download/");
        listed.setPath("/home/ftpuser/upload/");

        // The settings screens store toString() as the selection and parse it back.
        ServerAddress selected = new ServerAddress(listed.toString());
        assertEquals(listed, selected);

        selected.resolveUrl(context);
        assertEquals("https://aws4.speedhost.example", selected.getUrl());
    }
}
