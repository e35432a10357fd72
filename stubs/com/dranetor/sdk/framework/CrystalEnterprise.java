// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

import java.util.LinkedHashMap;
import java.util.Map;

/** Entry point of the SDK: the session manager and the installed authentication plug-ins (ID to display name). */
public class CrystalEnterprise {
    private static final Map<String, String> AUTHENTICATIONS = new LinkedHashMap<>(Map.of("secStandIn", "Stand-in"));

    /** Seeding: replaces the installed authentication plug-ins, in the map's order. */
    public static void setInstalledAuthentications(Map<String, String> idsToNames) {
        AUTHENTICATIONS.clear();
        AUTHENTICATIONS.putAll(idsToNames);
    }

    public static ISessionMgr getSessionMgr() {
        return new ISessionMgr() {
            public String[] getInstalledAuthIDs() {
                return AUTHENTICATIONS.keySet().toArray(new String[0]);
            }

            public String nameFromProgID(String progID) throws SDKException {
                String name = AUTHENTICATIONS.get(progID);
                if (name == null)
                    throw new SDKException("No authentication plug-in is installed as " + progID);
                return name;
            }
        };
    }
}
