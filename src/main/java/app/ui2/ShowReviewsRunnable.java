/*
 * Posted to the UI thread by ReviewLoader: renders the fragment's reviews into the loader's view,
 * then sets reviewsShown for views created later.
 */
package app.ui2;

public final class ShowReviewsRunnable implements Runnable {
    public final ReviewLoader loader;

    public ShowReviewsRunnable(ReviewLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        this.loader.fragment.populateReviews(this.loader.view);
        this.loader.fragment.reviewsShown = true;
    }
}
