/*
 * Waits until Manager has weather HTML, then checks that HTML two ways. The home screen's meteo
 * tile must open a page titled METEO that loads exactly that HTML. The HTML itself must hold
 * today's date and four days of forecast in order, and it must end the document.
 */
package ch.belletro.estavayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import ch.belletro.estavayer.singelton.Manager;
import ch.belletro.estavayer.view.HomeActivity;
import ch.belletro.estavayer.view.SimpleTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Before
    public void fetchWeather() throws Exception {
        StubServer.buildData();
        // The condition holds once Manager's weatherText is no longer the empty string; both tests
        // then read that text.
        Screens.until(() -> !Manager.sharedInstance().weatherText.equals(""));
    }

    @Test
    public void meteoTileShowsTheWeatherPage() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        SimpleTextActivity weather = Screens.open(Screens.tapTile(home, 12));

        assertEquals(home.getString(R.string.METEO), ((TextView) weather.findViewById(R.id.titleTextView)).getText().toString());
        // The web view must receive the HTML as data with a base URL, not as an address to fetch.
        assertEquals(Manager.sharedInstance().weatherText, shadowOf((WebView) weather.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void pageHoldsTheFourDaysInOrder() {
        String html = Manager.sharedInstance().weatherText;
        // The parts are today's date in dd.MM.yyyy form, then, for each of four days, an icon
        // path, a temperature range and a description.
        String[] parts = {new SimpleDateFormat("dd.MM.yyyy").format(new Date()), "raw/code_1.png", "4 °C / 11 °C", "Ensoleillé",
                "raw/code_3.png", "5 °C / 9 °C", "Nuageux", "raw/code_6.png", "3 °C / 7 °C", "Pluie", "raw/code_2.png", "2 °C / 8 °C", "Éclaircies"};
        int from = 0;
        for (String part : parts) {
            // Each search starts where the previous part was found, so the parts must appear in
            // this order. For example, if "Nuageux" came before "Ensoleillé", indexOf would return
            // -1.
            from = html.indexOf(part, from);
            // The part itself is the failure message, which names what was missing or out of
            // order.
            assertTrue(part, from >= 0);
        }
        assertTrue(html.endsWith("</body></html>"));
    }
}
