package maptasks;

import app.camera.CategoryCache;
import app.routing.AppUtils;
import de.calrenix.poibase.app.PoibaseApp;

/**
 * Stores the map's category selection in the file "ovFilter", from which PoibaseApp reads it at
 * the next start.
 */
public final class SelectionSaver implements Runnable {
    public final CategoryCache selections;

    public SelectionSaver(CategoryCache selections) {
        this.selections = selections;
    }

    @Override
    public void run() {
        AppUtils.writeObjectToFile(PoibaseApp.getInstance(), selections, "ovFilter");
    }
}
