/*
 * Checks that BrowserActivity shows the intent's title and loads its url in the WebView. It also
 * checks that back first steps through the WebView's history and only finishes the screen when
 * there is none.
 */
package com.selrenix.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class BrowserTest extends AppCase {

    @Test
    public void showsTitleLoadsUrlAndBacksThroughPages() {
        String url = server.url() + "/Media/1.png";
        BrowserActivity a = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "法律常识")).setup().get();
        assertEquals("法律常识", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview));
        assertEquals(url, web.getLastLoadedUrl());
        // With history, back calls goBack once and keeps the screen open; without history, the
        // same press finishes it.
        web.setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
