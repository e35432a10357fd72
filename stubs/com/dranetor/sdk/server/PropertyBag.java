// Stand-in for the reporting server's SDK (not the real SDK): written for this library from its calls.
package com.dranetor.sdk.server;

import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/** The stand-in's property bag. */
public class PropertyBag extends LinkedHashMap<Integer, IProperty> implements IProperties {
    private static Integer id(Object idOrName) {
        return idOrName instanceof Integer ? (Integer) idOrName : CePropertyID.nameToID(String.valueOf(idOrName));
    }

    public IProperty getProperty(Object idOrName) {
        return get(id(idOrName));
    }

    public void setProperty(Object idOrName, Object value) {
        IProperty property = getProperty(idOrName);
        if (property != null) {
            property.setValue(value);
        } else {
            Integer id = id(idOrName);
            put(id, new Property(id, value));
        }
    }

    public IProperty remove(Object idOrName) {
        return super.remove(id(idOrName));
    }

    /** The value of a property, or null when absent. */
    Object value(Object idOrName) {
        IProperty property = getProperty(idOrName);
        return property == null ? null : property.getValue();
    }

    /** A deep copy: nested bags and sets are copied too. */
    PropertyBag copy() {
        PropertyBag copy = new PropertyBag();
        for (IProperty property : values())
            copy.setProperty(property.getID(), copyValue(property.getValue()));
        return copy;
    }

    static Object copyValue(Object value) {
        if (value instanceof PropertyBag)
            return ((PropertyBag) value).copy();
        if (value instanceof Set)
            return new LinkedHashSet<Object>((Set<?>) value);
        return value;
    }

    private static class Property implements IProperty {
        private final Integer id;
        private Object value;

        Property(Integer id, Object value) {
            this.id = id;
            this.value = value;
        }

        public Integer getID() {
            return id;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }
}
