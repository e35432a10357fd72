// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.occa.infostore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Property IDs: every property name, locale names included, gets one Integer ID from its first use. */
public class CePropertyID {
    private static final Map<String, Integer> IDS = new HashMap<>();
    private static final List<String> NAMES = new ArrayList<>();

    public static final Integer SI_PARENTID = nameToID("SI_PARENTID");
    public static final Integer SI_PARENT_FOLDER = nameToID("SI_PARENT_FOLDER");
    public static final Integer SI_PROGID = nameToID("SI_PROGID");
    public static final Integer SI_CAN_CREATE_USERS = nameToID("SI_CAN_CREATE_USERS");
    public static final Integer SI_CAN_CREATE_NEWUSERS = nameToID("SI_CAN_CREATE_NEWUSERS");
    public static final Integer SI_CAN_SCHEDULE_TO_DEST = nameToID("SI_CAN_SCHEDULE_TO_DEST");
    public static final Integer SI_CAN_PRINT_REPORTS = nameToID("SI_CAN_PRINT_REPORTS");

    /** The ID of a property name, given to it on its first use. */
    public static synchronized Integer nameToID(String name) {
        Integer id = IDS.get(name);
        if (id == null) {
            NAMES.add(name);
            id = NAMES.size();
            IDS.put(name, id);
        }
        return id;
    }

    /** The name of a property ID. */
    public static synchronized String idToName(Integer id) {
        return NAMES.get(id - 1);
    }
}
