// Stand-in for the HERE SDK's internal VoiceGuidanceConfig (not served): the voice prompt options of one FTCR navigation manager.
package com.nokia.maps;

import com.here.android.mpa.ftcr.FTCRVoiceGuidanceOptions;

public class VoiceGuidanceConfig {
    private final FTCRNavigationManagerImpl manager;
    private final FTCRVoiceGuidanceOptions options = new FTCRVoiceGuidanceOptions();

    public VoiceGuidanceConfig(FTCRNavigationManagerImpl manager) {
        this.manager = manager;
    }

    public static FTCRVoiceGuidanceOptions getOptions(VoiceGuidanceConfig config) {
        return config.options;
    }
}
