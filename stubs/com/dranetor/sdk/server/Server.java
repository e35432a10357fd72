// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.server;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.IUserInfo;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * An in-memory server: its store, its kinds of objects, its rights, relations and system settings, and its sessions.
 * It starts as a fresh server: the guest user 11 and object 19 in CI_SYSTEMOBJECTS.
 */
public class Server implements IInfoStore, IPluginMgr {
    /** The prefix of the ProgIDs of all kinds. */
    public static final String PROGID_PREFIX = CrystalEnterprise.class.getSimpleName() + ".";

    private static final Map<String, Supplier<InfoObject>> KINDS = new HashMap<>();

    static {
        for (String kind : new String[] {"Folder", "FavoritesFolder", "Category", "PersonalCategory"})
            KINDS.put(PROGID_PREFIX + kind, InfoObject::new);
        for (String kind : new String[] {"Pdf", "Txt", "Word", "Excel"})
            KINDS.put(PROGID_PREFIX + kind, InfoObject.Content::new);
        KINDS.put(PROGID_PREFIX + "User", InfoObject.User::new);
        KINDS.put(PROGID_PREFIX + "Shortcut", InfoObject.Shortcut::new);
        KINDS.put(PROGID_PREFIX + "Hyperlink", InfoObject.Hyperlink::new);
        KINDS.put(PROGID_PREFIX + "Report", InfoObject.Report::new);
    }

    /** A named relation from a parent object to a child object. */
    record Relation(String name, int parentID, int childID) {
    }

    final Map<Integer, InfoObject> objects = new TreeMap<>();
    final List<Relation> relations = new ArrayList<>();
    private final Set<List<Integer>> grantedRights = new HashSet<>();
    private final PropertyBag systemSettings = new PropertyBag();
    int resultCap = 1000;
    private int nextID = 20;

    public Server() {
        store(11, "User", "Guest");
        store(19, "Folder", "Users");
    }

    private void store(int id, String kind, String title) {
        InfoObject object = make(PROGID_PREFIX + kind, "CI_SYSTEMOBJECTS", new PropertyBag());
        object.props.setProperty("SI_ID", id);
        object.props.setProperty(CePropertyID.SI_PROGID, object.progID);
        object.setTitle(title);
        objects.put(id, object);
    }

    /** Seeding: adds a relation of the given name from the parent to the child. */
    public void addRelation(String name, int parentID, int childID) {
        relations.add(new Relation(name, parentID, childID));
    }

    /** Seeding: grants or denies a right to a principal on an object. */
    public void setRight(int objectID, int principalID, int rightID, boolean granted) {
        if (granted)
            grantedRights.add(List.of(objectID, principalID, rightID));
        else
            grantedRights.remove(List.of(objectID, principalID, rightID));
    }

    /** Seeding: the most objects a query returns. */
    public void setResultCap(int resultCap) {
        this.resultCap = resultCap;
    }

    /** A session of the given user; its system settings are the server's, live. */
    public IEnterpriseSession logon(int userID) {
        return new IEnterpriseSession() {
            public IProperties getSystemInfoProperties() {
                return systemSettings;
            }

            public IUserInfo getUserInfo() throws SDKException {
                InfoObject user = objects.get(userID);
                if (user == null || !user.progID.equals(PROGID_PREFIX + "User"))
                    throw new SDKException("No user has the ID " + userID);
                return () -> userID;
            }
        };
    }

    boolean isGranted(int objectID, int principalID, int rightID) {
        return grantedRights.contains(List.of(objectID, principalID, rightID));
    }

    public IInfoObjects query(String query) throws SDKException {
        return new QueryEngine(this, query).run();
    }

    public void commit(IInfoObjects collection) throws SDKException {
        InfoObjects objs = (InfoObjects) collection;
        // Files are read first, so that an unreadable one leaves the store as it was.
        Map<IInfoObject, Long> sizes = new HashMap<>();
        for (IInfoObject obj : objs) {
            if (!((InfoObject) obj).files.isEmpty())
                sizes.put(obj, size(((InfoObject) obj).files));
        }
        for (IInfoObject item : objs) {
            InfoObject obj = (InfoObject) item;
            if (objs.deleted.contains(obj)) {
                delete(obj.getID());
                continue;
            }
            InfoObject stored = objects.get(obj.getID());
            if (stored == null) {
                stored = make(obj.progID, obj.table, new PropertyBag());
                objects.put(obj.getID(), stored);
            }
            for (IProperty property : obj.props.values())
                stored.props.setProperty(property.getID(), PropertyBag.copyValue(property.getValue()));
            if (sizes.containsKey(obj))
                stored.props.setProperty("SI_SIZE", sizes.get(obj));
            if (stored.props.value(CePropertyID.SI_PARENTID) != null)
                stored.props.setProperty(CePropertyID.SI_PARENT_FOLDER, stored.getParentID());
        }
    }

    /** Deletes the object and all that lies under it. */
    private void delete(int id) {
        if (objects.remove(id) == null)
            return;
        for (InfoObject child : new ArrayList<>(objects.values())) {
            if (child.getParentID() == id)
                delete(child.getID());
        }
    }

    /** Reads the files and gives their size in all. */
    static long size(List<String> files) throws SDKException {
        long size = 0;
        for (String file : files) {
            try {
                size += Files.readAllBytes(Paths.get(file)).length;
            } catch (IOException | InvalidPathException e) {
                throw new SDKException("Cannot read the file " + file, e);
            }
        }
        return size;
    }

    public IPluginMgr getPluginMgr() {
        return this;
    }

    public IPluginInfo getPluginInfo(String progID) throws SDKException {
        if (!KINDS.containsKey(progID))
            throw new SDKException("Unknown ProgID: " + progID);
        return () -> progID;
    }

    public IInfoObjects newInfoObjectCollection() {
        return new InfoObjects(this, 0);
    }

    public IProperties newPropertyCollection() {
        return new PropertyBag();
    }

    /** An object of the kind's class, holding the given properties. */
    InfoObject make(String progID, String table, PropertyBag props) {
        return KINDS.get(progID).get().init(this, progID, table, props);
    }

    /** A new object of the kind, with a new ID and CUID. Users go to CI_SYSTEMOBJECTS, all else to CI_INFOOBJECTS. */
    InfoObject newObject(String progID) {
        PropertyBag props = new PropertyBag();
        props.setProperty(CePropertyID.SI_PROGID, progID);
        String table = progID.equals(PROGID_PREFIX + "User") ? "CI_SYSTEMOBJECTS" : "CI_INFOOBJECTS";
        return withNewID(make(progID, table, props));
    }

    /** A copy of the object with its properties deep-copied, and a new ID and CUID. */
    InfoObject copyOf(InfoObject source) {
        return withNewID(make(source.progID, source.table, source.props.copy()));
    }

    private InfoObject withNewID(InfoObject object) {
        object.props.setProperty("SI_ID", nextID++);
        object.props.setProperty("SI_CUID", UUID.randomUUID().toString());
        return object;
    }
}
