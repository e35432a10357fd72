// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.properties;

/** A property: its ID and value. A value may itself be an IProperties bag. */
public interface IProperty {
    Integer getID();

    Object getValue();

    void setValue(Object value);
}
