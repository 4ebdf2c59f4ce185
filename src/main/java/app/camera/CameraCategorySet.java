/*
 * Keeps three id sets: selected ids, flagged ids and category ids. Through clearCache and
 * addToCache it tells a subclass when its derived premium-id cache must change. Selecting an id
 * adds it to the cache, and deselecting removes it from the subclass's premiumIds under the
 * "catLock" lock. Any real change to the category set clears the whole cache. Every setter ignores
 * a null value, so null means "leave unchanged".
 */
package app.camera;

import java.io.Serializable;
import java.util.HashSet;

/***********************************
 * Holds selected, flagged and category ids.
 * The premium id cache lives in the subclass.
 */
public abstract class CameraCategorySet implements Serializable {

    /**
     * All three sets are final, so callers change them in place, and clearAll empties them without
     * replacing them.
     */
    public final HashSet<Integer> selectedIds, flaggedIds, categoryIds;

    public CameraCategorySet() {
        selectedIds = new HashSet<>(100); // unflattened selection
        flaggedIds = new HashSet<>(100); // flagged things
        categoryIds = new HashSet<>(100);
    }

    public final void clearAll() {
        categoryIds.clear();
        selectedIds.clear();
        flaggedIds.clear();
        clearCache();
    }

    public final void setFlag(int id, Boolean value1) {
        if (value1 == null) return;
        boolean value = value1;
        if (value) {
            if (!flaggedIds.contains(id)) {
                flaggedIds.add(id);
            }
        } else {
            flaggedIds.remove(id);
        }
    }

    public final void setSelected(int id, Boolean value1) {
        if (value1 == null) return;
        boolean value = value1;
        if (value) {
            if (!selectedIds.contains(id)) {
                selectedIds.add(id);
                // Only a newly added id reaches the cache, so selecting an id that is already
                // selected adds nothing.
                addToCache(id);
            }
        } else {
            selectedIds.remove(id);
            // Deselection reaches into the concrete CategoryCache and takes the same literal lock
            // as its cache methods, because string literals are interned into one shared object.
            CategoryCache cache = (CategoryCache) this;
            synchronized ("catLock") {
                HashSet<Integer> premiumIds = cache.premiumIds;
                if (premiumIds != null) {
                    premiumIds.remove(id);
                }
            }
        }
    }

    /**
     * Adds or removes a category; any change clears the cache.
     */
    public final void setCategory(int id, Boolean value1) {
        if (value1 == null) return;
        boolean value = value1;
        boolean contained = categoryIds.contains(id);
        if (value) {
            if (!contained) {
                clearCache();
                categoryIds.add(id);
            }
        } else if (contained) {
            clearCache();
            categoryIds.remove(id);
        }
    }

    public abstract void clearCache();

    public abstract void addToCache(int id);

    public final int size() {
        int i = categoryIds.size();
        return i + selectedIds.size();
    }

    public final boolean isEmpty() {
        return categoryIds.isEmpty() && selectedIds.isEmpty();
    }

    public final boolean containsCategory(int category) {
        return categoryIds.contains(category);
    }
}
