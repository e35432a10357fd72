// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.plugin.desktop.report;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;

/** A report's properties that come from its file. */
public interface IReportBase extends IInfoObject {
    /** Reads the attached file and records its size in SI_SIZE; SDKException when it can't be read. */
    void refreshProperties() throws SDKException;
}
