// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.plugin.desktop.user;

import com.dranetor.sdk.occa.infostore.IInfoObject;

/** A user account. */
public interface IUser extends IInfoObject {
    void setFullName(String fullName);

    void setNewPassword(String password);

    void setPasswordToChangeAtNextLogon(boolean mustChange);
}
