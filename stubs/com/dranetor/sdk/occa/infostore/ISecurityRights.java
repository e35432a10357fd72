// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.infostore;

/** A principal's rights on an object. */
public interface ISecurityRights {
    ISecurityRight get(int rightID);
}
