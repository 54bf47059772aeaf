/*
 * Plain data holder for one map setting button: label, background image, text colour, pictures for
 * its on and off states, whether it shows an accessory, and which MapSettingType it carries.
 */
package ch.belletro.estavayer.viewsetting;

import android.graphics.Color;

import ch.belletro.estavayer.R;

public class MapSettingButton {

    // Différents attributs de la classe

    public String dataType = "";
    public String labelText = "";
    public int backgroundImage = R.drawable.placeholder;
    public int argbTextColor = Color.argb(255, 255, 255, 255);
    public int mapPictureON = R.drawable.placeholder;
    public int mapPictureOFF = R.drawable.placeholder;
    public Boolean hasAccessory = false;
    public MapSettingType mapSettingType = MapSettingType.mapSettingNone;

    public enum MapSettingType {
        mapSettingInterestPoint,
        mapSettingMobility,
        mapSettingPartner,
        mapSettingNone
    }
}
