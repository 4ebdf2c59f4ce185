/*
 * Handles the confirm button of the map folder list. It reads the chosen entry and cuts out its
 * folder path. When that path differs from the current cache path, it shows a warning whose
 * CacheResetConfirmListener carries the folder forward.
 */
package de.calrenix.poibase.gui;

import android.content.DialogInterface;

import app.routing.ConfirmDialog;
import de.calrenix.poibase.R;
import de.calrenix.poibase.services.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class MapFolderChoiceListener implements DialogInterface.OnClickListener {
    final OptionsItemClickListener2 parent;
    private final ArrayList items;
    private final AtomicInteger selectedIndex;

    MapFolderChoiceListener(OptionsItemClickListener2 parent, ArrayList items, AtomicInteger selectedIndex) {
        this.parent = parent;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is read at click time from the shared AtomicInteger, not from which, since
        // which identifies the pressed button.
        final int chCnt = selectedIndex.get();
        String folder = (String)items.get(chCnt);
        // Each entry must contain " (". For "maps (1.2 GB)", pos is 4 and the folder becomes
        // "maps"; without it, pos is -1 and substring throws.
        int pos = folder.indexOf(" (");
        folder = folder.substring(0,pos);
        // Choosing the folder that is already in use shows nothing.
        if (AppSettings.mapOfflineCachePath.compareTo(folder)!=0) {
            final ConfirmDialog dlg = new ConfirmDialog(
                    parent.fragment.getActivity(),
                    parent.fragment.getString(R.string.warning_reset_mapfolder),
                    2);
            dlg.listener = new CacheResetConfirmListener(MapFolderChoiceListener.this, folder);
            dlg.show();
        }
    }
}
