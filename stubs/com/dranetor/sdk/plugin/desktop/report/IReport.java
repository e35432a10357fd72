// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.plugin.desktop.report;

/** A report. */
public interface IReport extends IReportBase {
}
