/*
 * Checks WebActivity in two cases. Opened from home tile 9, it loads kUrlVirtualCity with no
 * alert, and partner links that the page loads open DetailActivity once per page load. Opened on
 * an https address, it loads that address unchanged. Page loads are replayed by calling the web
 * view's client directly, onPageStarted before each batch of onLoadResource calls.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.belletro.estavayer.object.Generic;
import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void virtualCityLoadsAndItsPartnerLinkOpensThePartnerOnce() throws Exception {
        StubServer.buildData();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The first launch's walkthrough
        shadowOf(home).getNextStartedActivity();
        WebActivity web = Screens.open(Screens.tapTile(home, 9));
        WebView webView = (WebView) web.findViewById(R.id.webView);
        assertEquals(Constants.kUrlVirtualCity, shadowOf(webView).getLastLoadedUrl());
        // No dialog was shown, unlike the offline case.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // What the web view reports while it loads the page
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, Constants.kUrlVirtualCity, null);
        // Trace: id 102 is the partner "Hôtel du Château", so this first load starts its
        // DetailActivity.
        client.onLoadResource(webView, "http://panorama.tours.example/partnerbox?id=102&lang=fr");
        client.onLoadResource(webView, "http://panorama.tours.example/partnerbox?id=102&lang=fr");
        Intent detail = shadowOf(web).getNextStartedActivity();
        assertEquals("ch.belletro.estavayer.view.DetailActivity", detail.getAction());
        assertEquals("Hôtel du Château", ((Generic) detail.getParcelableExtra("generic")).name1);
        // The second identical load in the same page started nothing, so a partner opens only once
        // per page load.
        assertNull(shadowOf(web).getNextStartedActivity());

        // A link with no language, then one to a partner the guide does not hold
        client.onPageStarted(webView, Constants.kUrlVirtualCity, null);
        // After a new onPageStarted, the same id opens the partner again, even without the lang
        // parameter.
        client.onLoadResource(webView, "http://panorama.tours.example/partnerbox?id=102");
        assertEquals("Hôtel du Château", ((Generic) shadowOf(web).getNextStartedActivity().getParcelableExtra("generic")).name1);
        client.onPageStarted(webView, Constants.kUrlVirtualCity, null);
        client.onLoadResource(webView, "http://panorama.tours.example/partnerbox?id=999&lang=fr");
        // Since the page was restarted just before, this null shows that an id the guide does not
        // hold is ignored, not that it was already opened.
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void secureAddressLoadsAsItIs() throws Exception {
        StubServer.buildData();
        WebActivity web = Screens.open(new Intent("ch.belletro.estavayer.view.WebActivity").putExtra("url", "https://www.tourism.example/bateau"));
        assertEquals("https://www.tourism.example/bateau", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
