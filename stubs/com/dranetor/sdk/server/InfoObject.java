// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.server;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICategoryContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.plugin.desktop.hyperlink.IHyperlink;
import com.dranetor.sdk.plugin.desktop.report.IReport;
import com.dranetor.sdk.plugin.desktop.shortcut.IShortcut;
import com.dranetor.sdk.plugin.desktop.user.IUser;
import com.dranetor.sdk.properties.IProperties;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The stand-in's object: a bag of properties; its subclasses add the views of their kinds. */
public class InfoObject implements IInfoObject {
    Server server;
    String progID;
    String table;
    PropertyBag props;
    final List<String> files = new ArrayList<>();

    InfoObject init(Server server, String progID, String table, PropertyBag props) {
        this.server = server;
        this.progID = progID;
        this.table = table;
        this.props = props;
        return this;
    }

    public int getID() {
        return (Integer) props.value("SI_ID");
    }

    public String getCUID() {
        return (String) props.value("SI_CUID");
    }

    public String getTitle() {
        return text("SI_NAME");
    }

    public void setTitle(String title) {
        props.setProperty("SI_NAME", title);
    }

    public String getDescription() {
        return text("SI_DESCRIPTION");
    }

    public void setDescription(String description) {
        props.setProperty("SI_DESCRIPTION", description);
    }

    public void setKeyword(String keywords) {
        props.setProperty("SI_KEYWORD", keywords);
    }

    public int getParentID() {
        Object parentID = props.value(CePropertyID.SI_PARENTID);
        return parentID == null ? 0 : (Integer) parentID;
    }

    public void setParentID(int parentID) {
        props.setProperty(CePropertyID.SI_PARENTID, parentID);
    }

    public String getProgID() throws SDKException {
        Object value = props.value(CePropertyID.SI_PROGID);
        if (value == null)
            throw new SDKException("SI_PROGID was not loaded for object " + getID());
        return (String) value;
    }

    public IProperties properties() {
        return props;
    }

    public ISchedulingInfo getSchedulingInfo() {
        return flags -> bag("SI_SCHEDULEINFO").setProperty("SI_SCHEDULE_FLAGS", flags);
    }

    public ISecurityInfo getSecurityInfo() {
        return principalID -> () -> rightID -> () -> server.isGranted(getID(), principalID, rightID);
    }

    public IFiles getFiles() {
        return files::add;
    }

    private String text(String name) {
        Object value = props.value(name);
        return value == null ? "" : (String) value;
    }

    private PropertyBag bag(String name) {
        if (props.value(name) == null)
            props.setProperty(name, new PropertyBag());
        return (PropertyBag) props.value(name);
    }

    @SuppressWarnings("unchecked")
    Set<Object> set(String name) {
        if (props.value(name) == null)
            props.setProperty(name, new LinkedHashSet<Object>());
        return (Set<Object>) props.value(name);
    }

    static class User extends InfoObject implements IUser {
        public void setFullName(String fullName) {
            props.setProperty("SI_USERFULLNAME", fullName);
        }

        public void setNewPassword(String password) {
            props.setProperty("SI_NEW_PASSWORD", password);
        }

        public void setPasswordToChangeAtNextLogon(boolean mustChange) {
            props.setProperty("SI_FORCE_PASSWORD_CHANGE", mustChange);
        }
    }

    static class Shortcut extends InfoObject implements IShortcut {
        public int getTargetID() {
            return (Integer) props.value("SI_ALIAS_TARGETID");
        }

        public void setTargetID(int targetID) {
            props.setProperty("SI_ALIAS_TARGETID", targetID);
        }
    }

    /** Hyperlinks, reports and documents: objects that categories can hold. */
    static class Content extends InfoObject implements ICategoryContent {
        public Set getCorporateCategories() {
            return set("SI_CORPORATE_CATEGORIES");
        }

        public Set getPersonalCategories() {
            return set("SI_PERSONAL_CATEGORIES");
        }
    }

    static class Hyperlink extends Content implements IHyperlink {
        public void setHyperlink(String url) {
            props.setProperty("SI_URL", url);
        }
    }

    static class Report extends Content implements IReport {
        public void refreshProperties() throws SDKException {
            props.setProperty("SI_SIZE", Server.size(files));
        }
    }
}
