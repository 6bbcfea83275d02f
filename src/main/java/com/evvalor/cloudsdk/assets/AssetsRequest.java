package com.evvalor.cloudsdk.assets;

import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.List;

/**
 * Fetches the assets the cloud holds for an app.
 */
public class AssetsRequest {
    /**
     * GET assets/{collection}: every asset of the collection, current or not.
     */
    public List<Asset> fetchCollection(String collection) {
        TSCServerInfo.ensureLoaded();
        GetRequest request = new GetRequest(TSCServerInfo.buildUrl("assets", collection));
        request.execute();
        return request.read(TypeFactory.defaultInstance().constructCollectionType(List.class, Asset.class));
    }
}
