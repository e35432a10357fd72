// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.infostore;

/** One right of a principal on an object. */
public interface ISecurityRight {
    boolean isGranted();
}
