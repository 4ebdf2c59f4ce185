// Stand-in for the HERE SDK's AndroidXCompositeFragment (not served): a Fragment with a plain view, a Map and an ARController; init
// starts the engine and reports its result. Draws nothing.
package com.here.android.mpa.ar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.mapping.Map;
import com.nokia.maps.MapsEngine;

public class AndroidXCompositeFragment extends Fragment {
    private final ARController arController = new ARController();
    private Map map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void init(final OnEngineInitListener listener) {
        Context context = getActivity() != null ? getActivity() : MapsEngine.getAppContext();
        MapEngine.getInstance().init(new ApplicationContext(context), new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error error) {
                if (error == Error.NONE && map == null) {
                    map = new Map();
                    View view = getView();
                    if (view != null && view.getWidth() > 0) {
                        map.setViewSize(view.getWidth(), view.getHeight());
                    }
                }
                listener.onEngineInitializationCompleted(error);
            }
        });
    }

    /** The map, or null before init has succeeded. */
    public Map getMap() {
        return map;
    }

    public ARController getARController() {
        return arController;
    }
}
