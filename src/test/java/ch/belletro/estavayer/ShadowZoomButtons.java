/*
 * Turns the zoom-buttons controller into no-ops. Enabling and showing calls are dropped and
 * isVisible always reports false, so map code that drives its zoom buttons runs under Robolectric
 * without any views behind them.
 */
package ch.belletro.estavayer;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * The map's zoom buttons, which Robolectric builds without their views: hidden, doing nothing.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }

    @Implementation
    protected boolean isVisible() {
        return false;
    }
}
