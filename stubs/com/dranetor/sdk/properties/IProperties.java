// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.properties;

import java.util.Map;

/** A bag of properties, keyed by their Integer IDs in insertion order; names are turned into IDs. */
public interface IProperties extends Map<Integer, IProperty> {
    /** The property with the given ID or name, or null when absent. */
    IProperty getProperty(Object idOrName);

    void setProperty(Object idOrName, Object value);

    IProperty remove(Object idOrName);
}
