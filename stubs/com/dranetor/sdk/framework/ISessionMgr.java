// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

/** Lists the installed authentication plug-ins. */
public interface ISessionMgr {
    String[] getInstalledAuthIDs();

    /** The display name of an installed authentication plug-in; SDKException for an unknown one. */
    String nameFromProgID(String progID) throws SDKException;
}
