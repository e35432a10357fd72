// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;

/** An object of the store: its properties and the views the library asks of it. */
public interface IInfoObject {
    int getID();

    String getCUID();

    /** SI_NAME, or "" where absent. */
    String getTitle();

    void setTitle(String title);

    /** SI_DESCRIPTION, or "" where absent. */
    String getDescription();

    void setDescription(String description);

    void setKeyword(String keywords);

    int getParentID();

    void setParentID(int parentID);

    /** SI_PROGID; SDKException when the query did not load it. */
    String getProgID() throws SDKException;

    IProperties properties();

    ISchedulingInfo getSchedulingInfo();

    ISecurityInfo getSecurityInfo();

    IFiles getFiles();

    /** The object's schedule, kept in SI_SCHEDULEINFO. */
    interface ISchedulingInfo {
        void setFlags(int flags);
    }

    /** The server's rights on the object. */
    interface ISecurityInfo {
        ISecurityPrincipal getAnyPrincipal(int principalID);
    }

    /** A principal's rights on the object. */
    interface ISecurityPrincipal {
        ISecurityRights getRights();
    }

    /** The files attached to the object, read at commit. */
    interface IFiles {
        void addFile(String fileName);
    }
}
