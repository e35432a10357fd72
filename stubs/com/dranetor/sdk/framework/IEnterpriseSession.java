// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;

/** A user's session on the server. */
public interface IEnterpriseSession {
    /** The server's system settings: Boolean values under CePropertyID IDs. */
    IProperties getSystemInfoProperties();

    /** The logged-on user; SDKException when that user no longer exists. */
    IUserInfo getUserInfo() throws SDKException;
}
