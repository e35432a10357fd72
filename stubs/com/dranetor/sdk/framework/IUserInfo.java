// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.framework;

/** The user of a session. */
public interface IUserInfo {
    int getUserID();
}
