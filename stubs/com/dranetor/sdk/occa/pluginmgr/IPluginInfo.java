// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.pluginmgr;

/** A kind of object. */
public interface IPluginInfo {
    String getProgID();
}
