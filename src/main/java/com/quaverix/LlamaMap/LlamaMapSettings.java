/*
 * Holds the cached map-mode setting, default 0 (normal), and its two mode values.
 */
package com.quaverix.LlamaMap;

import com.quaverix.CachedIntSetting;

public class LlamaMapSettings {

	public static CachedIntSetting MapMode = new CachedIntSetting(null, "CachedIntSetting", 0);
	
	public static final int MAPMODE_NORMAL = 0;
	public static final int MAPMODE_SATELLITE = 1;

}
