// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.properties.IProperties;

/** The server's object store. */
public interface IInfoStore {
    /** Runs a query and returns copies of the matching objects holding the selected properties. */
    IInfoObjects query(String query) throws SDKException;

    /** Stores the new objects, writes back the loaded ones and deletes the marked ones. */
    void commit(IInfoObjects objects) throws SDKException;

    IPluginMgr getPluginMgr();

    IInfoObjects newInfoObjectCollection();

    IProperties newPropertyCollection();
}
