/*
 * Plain data holder for one home-screen button: label, background and logo images, colours, and
 * what it opens through LaunchView, with a web URL or plain text for those cases. parent points to
 * the button whose sub-menu holds this one.
 */
package ch.belletro.estavayer.viewsetting;

import android.graphics.Color;

import ch.belletro.estavayer.R;

public class HomeButton {

    // Différents attributs de la classe

    public HomeButton parent = null;
    public String dataType = "";
    public String labelText = "";
    public int backgroundImage = R.drawable.placeholder;
    public int logoImage = 0;
    public int argbBackgroundColor = Color.argb(255, 255, 255, 255);
    public int argbTextColor = Color.argb(255, 255, 255, 255);
    public LaunchView launchView = LaunchView.launchViewNone;
    public String webUrl = "";
    public String simpleText = "";

    public enum LaunchView {
        launchViewlist,
        launchViewWeb,
        launchMap,
        launchAdDetail,
        launchSimpleText,
        launchPanorama,
        launchViewNone,
        openSubMenu
    }
}
