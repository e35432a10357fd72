/*
 * Builds objects in a Server for the tests and reads them back with queries. add sets a title, a
 * parent and optional localization properties, then commits, so each object is stored before the
 * test goes on; load, value and titlesUnder query the store afresh rather than reuse the instances
 * add returned.
 */
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.server.Server;

import java.util.ArrayList;
import java.util.List;

/** Puts objects in the stand-in's store and reads them back, for the tests. */
final class TestObjects {
    private TestObjects() {
    }

    /**
     * A plain object: no original locale, not a localized child, no names bag.
     */
    static IInfoObject add(Server store, String kind, int parentID, String title) throws SDKException {
        return add(store, kind, parentID, title, null, false);
    }

    /** Adds an object; a locale makes it localized, with names given as locale, name, locale, name... */
    static IInfoObject add(Server store, String kind, int parentID, String title, String originalLocale, boolean localizedChild,
            String... localeNames) throws SDKException {
        IInfoObjects objs = store.newInfoObjectCollection();
        // The kind is looked up by PROGID_PREFIX plus the short name, for example "Folder" or
        // "Report".
        IInfoObject obj = objs.add(store.getPluginMgr().getPluginInfo(Server.PROGID_PREFIX + kind));
        obj.setTitle(title);
        obj.setParentID(parentID);
        // SI_LOC_LOCALE is set only when a locale is given; LanguageUtils reads its absence as
        // "not localized".
        if (originalLocale != null)
            obj.properties().setProperty(LanguageUtils.SI_LOC_LOCALE, originalLocale);
        if (localizedChild)
            obj.properties().setProperty(LanguageUtils.SI_LOC_CHILD, Boolean.TRUE);
        // A names bag is attached only when names are given, so a localized child made without
        // names has none.
        if (localeNames.length > 0) {
            IProperties names = store.newPropertyCollection();
            // Arguments are read two at a time, as locale then name; an odd count throws
            // ArrayIndexOutOfBoundsException on the last pair.
            for (int i = 0; i < localeNames.length; i += 2)
                names.setProperty(localeNames[i], localeNames[i + 1]);
            obj.properties().setProperty(LanguageUtils.SI_LOC_NAMES, names);
        }
        // The commit stores the object, so it can be found by queries; the instance returned is
        // the one that was committed.
        store.commit(objs);
        return obj;
    }

    /** The stored object with all its properties, or null. */
    static IInfoObject load(Server store, int id) throws SDKException {
        // SELECT * loads every property; an ID with no object gives an empty result and so null.
        IInfoObjects objs = store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID = " + id);
        return objs.isEmpty() ? null : objs.get(0);
    }

    static Object value(Server store, int id, String property) throws SDKException {
        // The object must exist and hold the property; otherwise a NullPointerException is thrown.
        return load(store, id).properties().getProperty(property).getValue();
    }

    /** The titles of a folder's objects, sorted. */
    static List<String> titlesUnder(Server store, int parentID) throws SDKException {
        List<String> titles = new ArrayList<>();
        // Only SI_NAME is selected and the sorting is left to the store's ORDER BY.
        for (IInfoObject obj : store.query("SELECT SI_NAME FROM CI_INFOOBJECTS WHERE SI_PARENTID = " + parentID + " ORDER BY SI_NAME"))
            titles.add(obj.getTitle());
        return titles;
    }
}
