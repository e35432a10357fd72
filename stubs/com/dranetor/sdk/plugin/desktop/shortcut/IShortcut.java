// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.plugin.desktop.shortcut;

import com.dranetor.sdk.occa.infostore.IInfoObject;

/** A shortcut; its target is kept in SI_ALIAS_TARGETID. */
public interface IShortcut extends IInfoObject {
    int getTargetID();

    void setTargetID(int targetID);
}
