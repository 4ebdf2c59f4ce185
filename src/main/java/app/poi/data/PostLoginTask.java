/*
 * Runnable that calls CategoryDatabase.downloadCategories with a null argument when run.
 */
package app.poi.data;

public final class PostLoginTask implements Runnable {
    @Override
    public final void run() {
        CategoryDatabase.downloadCategories(null);
    }
}
