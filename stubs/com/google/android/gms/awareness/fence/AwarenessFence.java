// Stand-in for com.google.android.gms.awareness.fence.AwarenessFence (Google Awareness API, not
// served by any registry): a condition over the detected activity, combinable with and/or/not.
package com.google.android.gms.awareness.fence;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the real Awareness API, where fences are evaluated by Google Play services and not in the
 * app, this stub evaluates every fence locally through evaluate, and and/or stop at the first
 * fence that decides the result.
 */
public abstract class AwarenessFence {

    /**
     * Whether the fence holds, given the most probable activity now, the one before it (-1 if
     * none) and all activity types detected now.
     */
    public abstract boolean evaluate(int activity, int previousActivity, List<Integer> detected);

    public static AwarenessFence and(AwarenessFence... fences) {
        return and(Arrays.asList(fences));
    }

    public static AwarenessFence and(final Collection<AwarenessFence> fences) {
        checkNotEmpty(fences);
        return new AwarenessFence() {
            @Override
            public boolean evaluate(int activity, int previousActivity, List<Integer> detected) {
                for (AwarenessFence fence : fences) {
                    if (!fence.evaluate(activity, previousActivity, detected)) return false;
                }
                return true;
            }
        };
    }

    public static AwarenessFence or(AwarenessFence... fences) {
        return or(Arrays.asList(fences));
    }

    public static AwarenessFence or(final Collection<AwarenessFence> fences) {
        checkNotEmpty(fences);
        return new AwarenessFence() {
            @Override
            public boolean evaluate(int activity, int previousActivity, List<Integer> detected) {
                for (AwarenessFence fence : fences) {
                    if (fence.evaluate(activity, previousActivity, detected)) return true;
                }
                return false;
            }
        };
    }

    public static AwarenessFence not(final AwarenessFence fence) {
        return new AwarenessFence() {
            @Override
            public boolean evaluate(int activity, int previousActivity, List<Integer> detected) {
                return !fence.evaluate(activity, previousActivity, detected);
            }
        };
    }

    private static void checkNotEmpty(Collection<AwarenessFence> fences) {
        if (fences == null || fences.isEmpty()) throw new IllegalArgumentException("no fences");
    }
}
