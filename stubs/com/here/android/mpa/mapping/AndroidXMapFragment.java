// Stand-in for the HERE SDK's AndroidXMapFragment (not served): a Fragment with a plain view; init starts the engine and, on success,
// makes its Map (sized to the view) before the listener hears the result. Draws nothing.
package com.here.android.mpa.mapping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;

public class AndroidXMapFragment extends Fragment {
    private final PositionIndicator positionIndicator = new PositionIndicator();
    private final MapGesture mapGesture = new MapGesture();
    private Map map;

    public AndroidXMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the SDK's fragment, which renders the map into its view, this stub returns an
        // empty layout and uses it only to pass its size to the Map.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Map m = map;
                if (m != null) {
                    m.setViewSize(right - left, bottom - top);
                }
            }
        });
        return view;
    }

    public void init(ApplicationContext applicationContext, final OnEngineInitListener listener) {
        MapEngine.getInstance().init(applicationContext, new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error error) {
                if (error == Error.NONE && map == null) {
                    Map m = new Map(positionIndicator);
                    View view = getView();
                    if (view != null && view.getWidth() > 0) {
                        m.setViewSize(view.getWidth(), view.getHeight());
                    }
                    mapGesture.setMap(m);
                    map = m;
                }
                if (listener != null) {
                    listener.onEngineInitializationCompleted(error);
                }
            }
        });
    }

    /** The map, or null before init has succeeded. */
    public Map getMap() {
        return map;
    }

    public MapGesture getMapGesture() {
        return mapGesture;
    }

    public PositionIndicator getPositionIndicator() {
        return positionIndicator;
    }
}
