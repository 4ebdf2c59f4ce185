// Stand-in for the HERE SDK's DiscoveryRequest (not served): a request answered with a page of place links.
package com.here.android.mpa.search;

public abstract class DiscoveryRequest extends Request<DiscoveryResultPage> {
    private int collectionSize = 20;

    public DiscoveryRequest setCollectionSize(int size) {
        collectionSize = size;
        return this;
    }

    public int getCollectionSize() {
        return collectionSize;
    }
}
