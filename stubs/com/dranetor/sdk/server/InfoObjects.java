// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.server;

import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** The stand-in's collection of objects. */
public class InfoObjects extends ArrayList<IInfoObject> implements IInfoObjects {
    private final Server server;
    private final int resultSize;
    final Set<IInfoObject> deleted = Collections.newSetFromMap(new IdentityHashMap<>());

    InfoObjects(Server server, int resultSize) {
        this.server = server;
        this.resultSize = resultSize;
    }

    public IInfoObject add(IPluginInfo plugin) {
        InfoObject object = server.newObject(plugin.getProgID());
        add(object);
        return object;
    }

    /**
     * The flags argument is ignored in this stub, unlike the SDK, where it selects the copy mode.
     */
    public IInfoObject copy(IInfoObject source, int flags) {
        InfoObject copy = server.copyOf((InfoObject) source);
        add(copy);
        return copy;
    }

    public void delete(IInfoObject object) {
        deleted.add(object);
    }

    public int getResultSize() {
        return resultSize;
    }
}
