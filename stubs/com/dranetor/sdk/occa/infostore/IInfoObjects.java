// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.util.List;

/** A collection of objects: a query's result, or the objects to commit. */
public interface IInfoObjects extends List<IInfoObject> {
    /** Adds a new object of the plug-in's kind, which has its new ID at once. */
    IInfoObject add(IPluginInfo plugin);

    /** Adds a copy of the object, with a new ID and CUID. */
    IInfoObject copy(IInfoObject source, int flags);

    /** Marks the object for deletion at commit; it stays in the collection. */
    void delete(IInfoObject object);

    /** The number of objects the query matched in all, beyond those returned. */
    int getResultSize();
}
