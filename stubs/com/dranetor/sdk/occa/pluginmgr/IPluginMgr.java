// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.pluginmgr;

import com.dranetor.sdk.exception.SDKException;

/** The kinds of objects the server knows. */
public interface IPluginMgr {
    /** The kind with the given ProgID; SDKException for an unknown one. */
    IPluginInfo getPluginInfo(String progID) throws SDKException;
}
