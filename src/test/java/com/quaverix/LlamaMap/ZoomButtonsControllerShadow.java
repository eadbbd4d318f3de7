package com.quaverix.LlamaMap;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own shadow skips ZoomButtonsController's constructor, so setVisible(true) would
 * fail; this empty shadow, named in robolectric.properties, lets Android's real code run.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsControllerShadow {
}
