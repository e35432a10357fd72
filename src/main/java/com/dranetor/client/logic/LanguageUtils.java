package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>
 * The following class performs common business logic tasks for
 * getting title and description language translation against
 * a localized object. This class does not perform any caching of
 * data.
 * </p>
 */
public class LanguageUtils
{
    /**
     * The PropertyID that stores the localized names inside the IInfoObject.
     */
    public static final String SI_LOC_NAMES              = "SI_LOC_NAMES";
    /**
     * The PropertyID that stores the localized descriptions inside the IInfoObject.
     */
    public static final String SI_LOC_DESCRIPTIONS       = "SI_LOC_DESCRIPTIONS";

    /**
     * The PropertyID to check for the existance of the SI_LOC_CHILD property
     * inside the IInfoObject, which will stored the boolean flag which indicates
     * if the currently iterated object is a localized child.
     */
    public static final String SI_LOC_CHILD              = "SI_LOC_CHILD";

    /**
     * The PropertyID for the SI_LOC_LOCALE which stores the original
     * locale of the object.
     */
    public static final String SI_LOC_LOCALE             = "SI_LOC_ORIGINAL_LOCALE";

    /**
     *  The Relationship type to navigate from the parent to the children
     *  to the grandchildren.
     */
    public static String MULTILANG_RELATION       = "CrystalReport-CrystalReport(Loc)";

    /**
     * Gets a property of the given IInfoObject as a property bag.
     *
     * @param objInfo   The IInfoObject to check for the localized property bag.
     * @param propName  The property name to check for as a string.
     *
     * @return If the property exists, the value of the property -cast- as a proeprty
     *         bag which it should be; otherwise null if the object wasn't localized
     *         and thus the property doesn't exist, or there wasn't a valid InfoObject.
     * <p>
     * The returned IProperties may be empty if no properties actually existed
     * </p>
     */
    private static IProperties getProperties(IInfoObject objInfo, String propName)
    {
        // Either argument may be null; both cases give null, the same answer as a missing
        // property.
        if( objInfo == null || propName == null)
            return null;
        // The getProperty will return null immediately if the name does not exist
        // in the object bag, which is exactly what we want.
        IProperty prop = objInfo.properties().getProperty(propName);
        if( prop == null)
            return null;

        // The value is cast without a check, so a property under this name that holds anything but
        // a property bag throws ClassCastException. An existing but empty bag is returned as is,
        // not as null.
        return (IProperties)prop.getValue();
    }

    /**
     * Core helper function that takes in a given property bags that consists
     * of the localized titles or descriptions and get you the closest match.
     *
     * @param propColl  The input property bag.
     * @param currentLocale  The target desired, current language code
     * @param originalLocale  The InfoObject original (submitter) language code
     * @return
     * The IProperty (as part of the property bag caled getProperties()
     * or getDescription), if any were matched. Returned value may be null
     *
     */
    private static IProperty getPropertyFromLanguageCode(
                IProperties propColl,
                Locale currentLocale,
                String originalLocale)
    {

        // The lookup runs in four steps, each only when the one before found nothing: the exact
        // locale name, its two-letter base, any key with the same base, then the original locale.
        // currentLocale must not be null whenever propColl is non-null.
        IProperty retProp = null;
        if (propColl != null)
        {

            // attempt to first use the given locale to
            // get the correct locale name
            String userLocale = currentLocale.toString();
            // Locale.toString() joins language and country with an underscore, so this exact
            // lookup finds keys written like "en_US".
            retProp = propColl.getProperty(userLocale);

            // attempt to get a match of the first locale
            if (retProp == null)
            {
                // the given locale has two letters, so allow a
                // 'shortened match' to pull out a potential match
                // eg. "EN_US" -> "EN"
                if (userLocale != null && userLocale.length() > 2)
                {
                    // Example: "fr_CA" becomes "fr". The shortened userLocale is kept and used by
                    // the key scan below.
                    userLocale = userLocale.substring(0, 2);
                }
                // this gets a match now of only the first part of the locale
                retProp = propColl.getProperty(userLocale);
            }

            if (retProp == null)
            {
                // as another fallback, parse through all properties
                // in the property bag and compare their locales at
                // the base "en" range.
                for (Iterator it = propColl.keySet().iterator(); it.hasNext();)
                {
                    // Keys are treated as Integer property IDs. idToName turns each one back into
                    // its locale name so that names of any length can be compared by base.
                    Object key = it.next();
                    String localeString = CePropertyID.idToName((Integer)key);

                    // if it's too long then we need to reduce to base like "EN_US" -> "EN"
                    if (localeString.length() > 2)
                    {
                        // Example: with userLocale "fr_CA" and only a "fr_FR" key, both reduce to
                        // "fr" and the French entry is taken.
                        localeString = localeString.substring(0, 2);
                    }

                    // do the ignore case comparison
                    if (localeString.equalsIgnoreCase(userLocale))
                    {
                        // and when we do get a match, take the matching property
                        retProp = propColl.getProperty(key);
                        // The first matching key wins, so with several entries of the same base
                        // the result follows the bag's iteration order.
                        break;
                    }
                }
            }

            // at this comparison point, if we still don't have a match
            // and we do have a valid locale code from the original
            // infoobject, attempt to get the property property as a last fallback.
            if (retProp == null)
            {
                // The original locale is looked up as an exact key, without the two-letter
                // reduction.
                if (originalLocale != null)
                {
                    retProp = propColl.getProperty(originalLocale);
                }
            }
        }

        // Null when the bag is null or no step matched; callers then fall back to the object's own
        // title or description.
        return retProp;
    }

    /**
     * Internal helper method to get the value of the SI_LOC_CHILD property
     * contained within the InfoObject. If the object is not localized, then
     * not necessarily this property might be listed.
     *
     * @param objInfo The infoobject to get the value from.
     * @return If the value exists, boolean value of it otherwise false.
     */
    private static boolean getIsLocChild(IInfoObject objInfo)
    {
        if( objInfo == null )
            return false;

        // The getProperty will return null immediately if the name does not exist
        // in the object bag, which is exactly what we want.
        IProperty prop = objInfo.properties().getProperty(SI_LOC_CHILD);
        // An absent flag reads as "not a child"; a present one must hold a Boolean.
        if( prop == null )
            return false;
        else
            return ((Boolean)prop.getValue()).booleanValue();
    }

    /**
     * Internal helper method to store a changed localized child object, which
     * is loaded apart from the object the caller commits.
     *
     * @param childObj The changed localized child.
     * @param infoStore The infostore the child was loaded from.
     */
    private static void commitLocalizedChild(IInfoObject childObj, IInfoStore infoStore)
    {
        IInfoObjects childObjs = infoStore.newInfoObjectCollection();
        childObjs.add(childObj);
        try
        {
            infoStore.commit(childObjs);
        }
        // As with a failed fetch of the child, a failed commit leaves the stored child as it was.
        catch(SDKException sdkEx){}
    }

    /**
     * Internal function to determie if a given PropertyBag
     * is already -converted- to be the upper level
     * object IDs instead of default CUIDs.
     *
     * @param  in_languagePropertyBag
     *         A given Localized Property bag before conversion
     *         to any validity.
     *
     * @return boolean value indicating
     *         true - all values of the property bag are already IDs
     *         false - property bag is NULL or empty, or has CUID that needs to be converted
     */
    private static boolean isAlreadyConvertedToID(IProperties in_languagePropertyBag)
    {
        // we're supposed to check for non-null property bags
        if( in_languagePropertyBag != null && in_languagePropertyBag.size() > 0)
        {
            // A single non-Integer value is enough to mean the bag still needs conversion.
            for (Iterator it = in_languagePropertyBag.keySet().iterator(); it.hasNext();)
            {
                Object l_key = it.next();
                // if the value is an int, then it will be the ID, otherwise it's the long string CUID
                if (!(in_languagePropertyBag.getProperty(l_key).getValue() instanceof Integer))
                    return false;
            }
        }
        else
        {
            // Null and empty bags count as unconverted.
            return false;
        }
        // True only for a non-empty bag whose every value is an Integer.
        return true;
    }

    /**
     * Helper method to go into the property bag and convert
     * it so that the value is the ID instead of the CUID/
     *
     * @param  in_languagePropertyBag
     *         A given Localized Property bag before conversion
     *         to any validity.
     *
     * @param  in_infoStore
     *         The infostore required to catalog and query for
     *         Upper level objects against.
     *
     * @return
     *         The Property Bag returned may be unchanged
     *         with CUIDS, or it may hold the updated property
     *         values that contain only IDs
     */
    private static IProperties convertCUIDsToIDs(IProperties in_languagePropertyBag, IInfoStore in_infoStore)
    {
        // don't accept empty or null object bags
        if( in_languagePropertyBag == null || in_languagePropertyBag.size() < 1 || isAlreadyConvertedToID(in_languagePropertyBag))
        {
            // The same bag instance is returned in every case; the conversion below changes it in
            // place.
            return in_languagePropertyBag;
        }

        // make the query to get all IDs
        String l_sQuery = "SELECT SI_CUID, SI_ID FROM CI_INFOOBJECTS WHERE SI_CUID IN (";
        // the requirement here is that all CUIDs from the child bag get quoted as strings
        // internal comma delimitis needed for 2+ entries
        for (Iterator it = in_languagePropertyBag.keySet().iterator(); it.hasNext();)
        {
            Object l_key = it.next();

            // Each CUID value is quoted, and the separator goes only between entries. Example: two
            // CUIDs a and b give "... WHERE SI_CUID IN ('a', 'b')".
            l_sQuery += "'" + (String)in_languagePropertyBag.getProperty(l_key).getValue() + "'";
            if( it.hasNext())
                l_sQuery += ", ";
        }
        // cap off the query
        l_sQuery += ")";


        // execute the query and parse out result
        try
        {
            // If the query throws, the bag comes back with its CUIDs untouched. If something fails
            // later in the loop, the values already replaced stay replaced.
            IInfoObjects l_objs = in_infoStore.query(l_sQuery);

            // Each returned object is checked against every bag value, so several keys holding the
            // same CUID all receive its ID.
            for( int i = 0; i< l_objs.size(); i++)
            {
                Iterator it_bag = in_languagePropertyBag.keySet().iterator();
                Integer ID = new Integer(((IInfoObject)l_objs.get(i)).getID());
                String CUID = ((IInfoObject)l_objs.get(i)).getCUID();

                while( it_bag.hasNext())
                {
                    // replace every bag value that holds this object's CUID with its ID
                    Object key = it_bag.next();

                    Object bag_value = in_languagePropertyBag.getProperty(key).getValue();

                    if( bag_value instanceof String)
                    {
                        if( CUID.equals(bag_value))
                        {
                            // setProperty replaces the value under the existing key, so the
                            // caller's bag changes. CUIDs the query did not return keep their
                            // String value.
                            in_languagePropertyBag.setProperty(key, ID);
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            // do nothing, client will get back the CUID as per usual on the exception
            // and do their own querying if desired
        }

        return in_languagePropertyBag;
    }


    /**
     * To be called by any party desiring to extract given
     * language names propertiesas an associative collection,
     * for an IInfoObject.
     *
     * @param objInfo a given IInfoObject instance not null
     *
     * @return
     * the collection of language/translation values for
     * a given object type. Names translated properties. Note that these
     * may either be in CUID or ID notation.
     */
    public static IProperties getLocalizedTitles(IInfoObject objInfo)
    {
        // Null when the object is null or has no SI_LOC_NAMES property; an empty bag is returned
        // as is.
        return getProperties(objInfo, SI_LOC_NAMES);
    }


    /**
     * To be called by any party desiring to extract given
     * language descriptions as an associative collection,
     * for a particular object that's localized.
     *
     * @param objInfo a given IInfoObject instance not null
     *
     * @return
     * the collection of language/translation values for
     * a given object type. Descriptions translated properties. Note that these
     * may either be in CUID or ID notation.
     */
    public static IProperties getLocalizedDescriptions(IInfoObject objInfo)
    {
        // Null when the object is null or has no SI_LOC_DESCRIPTIONS property.
        return getProperties(objInfo, SI_LOC_DESCRIPTIONS);
    }

    /**
     * To be called by any party desiring to extract the valid language
     * codes inside of an object set, for a given object ID.
     *
     * @param objID A given objective ID which may or may not be a localized object.
     * @param infoStore the InfoStore to query
     *
     * @return IInfoObjects list of the object IDs and their associated
     * language codes, for a given parent object ID, or null on failure.
     *
     */
    public static IInfoObjects getLanguageCodes(int objID, IInfoStore infoStore)
    {
        try
        {
            // Null stands for both a missing store and a failed query. An empty collection means
            // the query ran but found nothing.
            if (infoStore == null)
                return null;

            // query the object itself together with its localized children
            String query = "SELECT SI_ID, SI_LOC_ORIGINAL_LOCALE FROM CI_INFOOBJECTS " +
                "WHERE CHILDREN(\"SI_NAME='" + MULTILANG_RELATION + "'\", \"SI_ID=" + objID + "\") " +
                "or SI_ID=" + objID;

            // do the query to get all the objects

            IInfoObjects allRelationChildObjects = infoStore.query(query);

            // The result holds the object itself as well as its children across
            // MULTILANG_RELATION, in the order the store returns them.
            return allRelationChildObjects;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Returns an the object ID for the full locale-based
     * object which includes the parent and descendents
     *
     * @param objID A given objective ID
     * @param infoStore The local client infostore
     * @param currentLocale
     *
     * @return the 'drill-down' translated matched object ID, or
     *         the given objID if locale matching failed
     */
    public static int getLocalizedObjectID(int objID, IInfoStore infoStore, Locale currentLocale)
    {
        // Without a store or a locale no matching is possible, so the given ID comes back
        // unchanged.
        if(infoStore == null || currentLocale == null)
        {
            return objID;
        }


        IInfoObjects allObjects = LanguageUtils.getLanguageCodes(objID, infoStore);
        if( allObjects != null && allObjects.size() > 0)
        {
            for( Iterator it = allObjects.iterator(); it.hasNext(); )
            {
                IInfoObject obj = (IInfoObject)it.next();

                // The object's original locale goes first and the current locale second. Example:
                // a child with "fr" matches the current locale "fr_FR". Objects without
                // SI_LOC_ORIGINAL_LOCALE never match. The first match in query order wins, and it
                // may be the given object itself.
                if( isMatch(getLanguageCode(obj), currentLocale.toString()) )
                {
                    return obj.getID();
                }
            }
        }
        else
        {
            // there was no localized object to examine
            return objID;
        }

        // No object's locale matched in scope.
        return objID;
    }

    /**
     * Gets just the title of a localized object, from a
     * locale collection of titles. Will default to the
     * Title of the object passed in, if the current
     * locale didn't actually exist.
     *
     * @param objInfo a given IInfoObject to parse
     * @param currentLocale  The target desired, current language code
     * @return the value of the locde-appropriate title property of the
     * given object, or the infoobject default title
     */
    public static String getLocalizedTitle(IInfoObject objInfo, Locale  currentLocale)
    {
        if( objInfo == null)
            return null;

        // May be null for objects without SI_LOC_ORIGINAL_LOCALE; the last lookup step is then
        // skipped.
        String originalLocale = getLanguageCode(objInfo);

        // get the conditional name properties inside the object
        IProperty possLabelProp = getPropertyFromLanguageCode(
            LanguageUtils.getLocalizedTitles(objInfo),
            currentLocale,
            originalLocale);

        if( possLabelProp == null)
        {
            // Covers non-localized objects and locales that have no entry at any lookup step.
            return objInfo.getTitle();
        }
        else
        {
            // Localized name values are expected to be Strings.
            return (String)possLabelProp.getValue();
        }

    }

    /**
     *  Overload of getLocalizedTitle(IInfoObject, Locale)
     *  This overload allows using a given Object ID as lookup
     *
     * @param objID An infostore  number ID
     * @param currentLocale  The target desired, current language code
     * @param infoStore The local client infostore
     *
     * @return
     * the value of the locde-appropriate title property of the
     * given object, or the default localized property from its base name.
     * An empty string is returned if no object could be found.
     *
     * @see com.dranetor.client.logic.LanguageUtils#getLocalizedTitle(IInfoObject,Locale)
     */
    public static String getLocalizedTitle(int objID, Locale currentLocale, IInfoStore infoStore)
    {
        // Stays empty when the store is null, the query fails, or no object has this ID.
        String theTitle = "";

        // check for valid input parameters
        if( infoStore != null)
        {
            // Only the properties that getLocalizedTitle(IInfoObject, Locale) reads are selected.
            String query =  "SELECT SI_ID, SI_NAME, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE FROM CI_INFOOBJECTS WHERE SI_ID=" + objID;

            // query to fetch the object that contains the default localized data if available
            IInfoObjects allLabelObjects = null;
            try
            {
                allLabelObjects = infoStore.query(query);
            }
            catch (SDKException e) { /* a failed query leaves the title empty */}

            if( allLabelObjects!=null && allLabelObjects.size()>0)
            {
                // call the cover-overloaded method to gather the data correctly for a single case
                IInfoObject objInfo = (IInfoObject)allLabelObjects.get(0);
                // Only the first result is used. currentLocale must not be null when that object
                // carries localized names.
                theTitle = getLocalizedTitle(objInfo, currentLocale);

            }

            // we simply return an empty string if the object wasn't found
        }

        return theTitle;
    }



    /**
     * Gets a localized description of a localized object, from a
     * locale collection of descriptions. Will default to the
     * description of the object passed in, if the current
     * locale didn't actually exist.
     *
     * @param objInfo a given IInfoObject to parse
     * @param currentLocale  The target desired, current language code
     *
     * @return the value of the locde-appropriate description property of the
     * given object, or the infoobject default description; null if
     * no object was given.
     *
     */
    public static String getLocalizedDescription(IInfoObject objInfo, Locale  currentLocale)
    {
        if( objInfo == null)
        {
            return null;
        }

        // May be null; the original-locale fallback is then skipped.
        String originalLocale = getLanguageCode(objInfo);

        IProperty possLabelProp = getPropertyFromLanguageCode(LanguageUtils.getLocalizedDescriptions(objInfo), currentLocale, originalLocale);

        if( possLabelProp == null)
        {
            // Falls back to the object's own description when no localized entry matched.
            return objInfo.getDescription();
        }
        // return the value correct for the given locale
        else
        {
            return (String)possLabelProp.getValue();
        }

    }

    /**
     * Finds the parent localized object inside a collection of objects.
     *
     * @param objects A input IInfoObjects collection
     * @return
     * The parent localized object if it existed, otherwise null.
     * If there are no objects at all, the function returns null too.
     */
    public static IInfoObject getParentLocalizedObject(IInfoObjects objects)
    {
        IInfoObject localizedObject = null;

        if (objects != null)
        {

            // iterate through all the objects for titles, descriptions, if one of them
            // qualifies, we'll accept it and send back the localized object in question
            Iterator it=objects.iterator();
            while(it.hasNext())
            {
                IInfoObject objInfo=(IInfoObject)it.next();

                // An object counts as a parent as soon as it carries a names or descriptions bag,
                // even an empty one. The first such object in iteration order is returned.
                if(isLocalizedParentObject(objInfo))
                {
                    localizedObject = objInfo;

                    // break out of the while loop
                    break;
                }
            }
        }
        // return whatever value the localized parent variable had
        return localizedObject;
    }

    /**
     * Convenience method to convert any localized object's name
     * to a local language, and return the new collection.
     * @param objects
     * @return
     * the IInfoObjects collection with all non-localized objects bypassed
     */
    public static IInfoObjects translateTitles(IInfoObjects objects, Locale current)
    {
        if (objects != null)
        {
            for( Iterator it = objects.iterator(); it.hasNext(); )
            {
                IInfoObject info = ((IInfoObject)it.next());
                // Titles are overwritten in place on the given objects. An object with no matching
                // translation gets its own title set back, so it stays the same. The same
                // collection is returned.
                info.setTitle(LanguageUtils.getLocalizedTitle(info, current));
            }
        }

        return objects;
    }


    /**
     * Checks whether the object is part of a localized collection.
     *
     * @param objInfo a given IInfoObject instance not null
     *
     * @return boolean indicating if the object is either
     * -itself- a localized parent, or a localized child
     */
    public static boolean isLocalizedObject(IInfoObject objInfo)
    {
        // The child flag is checked first; an object qualifies with either the flag or a localized
        // bag.
        return (    isLocalizedChildObject(objInfo) || isLocalizedParentObject(objInfo) );

    }

    /**
     * Checks the SI_LOC_CHILD flag of the object.
     *
     * @param objInfo a given IInfoObject instance not null
     *
     * @return boolean indicating if the object is a localized child
     */
    public static boolean isLocalizedChildObject(IInfoObject objInfo)
    {
        return getIsLocChild(objInfo);
    }

    /**
     * Checks whether the object holds localized titles or descriptions.
     *
     * @param objInfo a given IInfoObject instance not null
     *
     * @return boolean indicating if this object is the parent of a localized
     * collection
     */
    public static boolean isLocalizedParentObject(IInfoObject objInfo)
    {
        // Presence of the property is enough; an empty bag still makes a parent.
        return (getLocalizedTitles(objInfo) != null || getLocalizedDescriptions(objInfo) != null) ? true : false;
    }

    /**
     * Compares the two string languages as being compatible
     * in scope with each other, eg EN will match "en", "en-us", etc.
     *
     * @param  languageCode1   A string to be search for a match
     * @param  languageCode2   A string randomly selected to match
     *
     * @return
     * as TRUE if the codes have matched up in scope, or FALSE if no
     * match was found properly
     */
    public static boolean isMatch(String languageCode1, String languageCode2)
    {
        // null's don't match
        if( languageCode1== null || languageCode2 == null)
        {
            return false;
        }

        // both strings are identical
        if( languageCode1.equalsIgnoreCase(languageCode2))
        {
            return true;
        }
        // otherwise look for just the first two letters of each
        // to compare as-is
        else
        {
            // The comparison is not symmetric: languageCode1 may be a bare base that is matched
            // against the start of languageCode2. isMatch("en", "EN_US") is true, while
            // isMatch("EN_US", "en") is false.
            if (languageCode2.length() > 2)
            {
                String shortenedString = languageCode2.substring(0, 2);
                if (shortenedString.equalsIgnoreCase(languageCode1))
                {
                    return true;
                }
            }
            // however if after both chopped off parts, they still match, it's a match
            if( languageCode1.length() > 2 && languageCode2.length() > 2)
            {
                // catch the case where both are full codes of the same
                // base language, eg. en-us and en_uk
                String shortString1 = languageCode2.substring(0, 2);
                // Both are full codes here, so only their first two letters count, whatever the
                // separator. Example: "en-us" and "EN_GB" match.
                String shortString2 = languageCode1.substring(0, 2);
                if( shortString1.equalsIgnoreCase(shortString2))
                {
                    return true;
                }
            }
        }

        // When languageCode2 has two letters or fewer, only an exact, case-insensitive match
        // succeeds.
        return false;
    }

    /**
     * Gets just the language code of an infoobject if any,
     *
     * @param objInfo a given IInfoObject
     *
     * @return the language code, such as "EN_US" as a string or null
     *         if the infoobject did not have any localization data
     */
    public static String getLanguageCode(IInfoObject objInfo)
    {
        // see if the object contains the original language from the submittor
        String originalLocale = null;
        // objInfo must not be null; unlike the other getters this method dereferences it without a
        // check.
        IProperty possOriginalLocaleProp = objInfo.properties().getProperty(LanguageUtils.SI_LOC_LOCALE);
        if( possOriginalLocaleProp != null)
        {
            // The stored value is expected to be a String.
            originalLocale = (String)possOriginalLocaleProp.getValue();
        }

        return originalLocale;
    }

    /**
     * Method which if it will take in the language, will set
     * the data for the new language/locale saved just for that title
     * of the object
     *
     * @param objInfo the infoobject that contains the title of the objec
     *                to change in a given locale.
     * @param newTitle the new string to set.
     * @param infoStore the infostore used to possibly load up
     *                  'drill-down' localized objects.
     * @param currentLocale locale to use for matching.
     *
     * @return boolean on if the setting was possible or not
     */
    public static boolean setLocalizedTitle(IInfoObject objInfo,
                                            String newTitle,
                                            IInfoStore infoStore,
                                            Locale currentLocale)
    {
        // null's are in no way shape or form passed around
        if( objInfo == null || newTitle == null)
        {
            // Nothing is changed when either argument is null.
            return false;
        }
        // now that we're pretty sure a -valid- object is present,
        // test to see if it indeed has a localized property bag
        if( isLocalizedObject(objInfo) == true)
        {
            String originalLocale = getLanguageCode(objInfo);

            // compare the localized object now with the string value from this given locale
            IProperty objName = getPropertyFromLanguageCode(getLocalizedTitles(objInfo), currentLocale, originalLocale);

            // no localized title matched, so nothing can be set
            if( objName == null)
            {
                // A localized child without its own names bag also ends here, because the lookup
                // on a null bag yields null.
                return false;
            }

            // Obtain the name of the current object, that's part of the localized property names.
            String currentLocalName = (String)objName.getValue();

            // only objects without a progID or with the matching progID
            // get their localized child object updated
            boolean hasValidProgID = true;
            String progID = null;
            // get the progid if it exists
            try
            {
                // A failing getProgID leaves progID null, which counts as valid below.
                progID = objInfo.getProgID();
            }
            catch (SDKException e){}

            // Child objects are looked up only when progID is null or is the report's, the kind
            // that MULTILANG_RELATION links to its localized versions.
            if( ( progID == null ) || (progID != null && progID.equals("CrystalEnterprise.Report")))
            {
                // the localized child object may be updated below
            }
            else
            {
                hasValidProgID = false;
            }

            // if current string == original string, set both
            // remember that this is for the -current-displayed language property value
            if( objInfo.getTitle().equals(currentLocalName))
            {
                // The object's own title follows only if it currently shows the matched localized
                // text; a title in another language is left alone.
                objInfo.setTitle(newTitle);
            }

            if(hasValidProgID == true)
            {
                // the matched title is not the one of the original language, so the
                // localized child object of this locale may carry the same title
                if( !isMatch(CePropertyID.idToName(objName.getID()), getLanguageCode(objInfo)) && infoStore != null)
                {
                    int localObjectID = getLocalizedObjectID(objInfo.getID(), infoStore, currentLocale);
                    // getLocalizedObjectID returns the given ID when no child matched, so equal
                    // IDs mean there is no separate child to update.
                    if( localObjectID != objInfo.getID())
                    {
                        // the IDs in question are the child objects
                        // not the parents, therefore we set ourselves on
                        // the childobjects
                        ITraversalLogic traversalLogic = TraversalLogic.getInstance();
                        IInfoObject locUniqueObj = null;
                        try
                        {
                            // Only SI_NAME is loaded on the child, which is all the comparison
                            // below needs. A failed fetch leaves it null.
                            locUniqueObj = traversalLogic.getInfoObject(infoStore, localObjectID, "SI_NAME");
                        } catch(SDKException sdkEx){/* null object is returned*/}

                        if( locUniqueObj != null)
                        {
                            if( locUniqueObj.getTitle().equals(currentLocalName))
                            {
                                // The same rule as for the parent applies: the child's title
                                // changes only when it equals the old localized text.
                                locUniqueObj.setTitle(newTitle);
                                commitLocalizedChild(locUniqueObj, infoStore);
                            }
                        }
                    }
                }
            }

            // store the new title for the matched locale
            objName.setValue(newTitle);
            // True once the matched entry holds the new text, whether or not any title changed.
            return true;
        }
        else
        {
            // For objects outside a localized collection only the plain title is set.
            if( objInfo.getTitle().equals(newTitle) == false)
            {
                objInfo.setTitle(newTitle);
                return true;
            }
        }

        // Reached when the title already equals newTitle, so nothing changed.
        return false;
    }

    /**
     * Method which if it will take in the language, will set
     * the data for the new language/locale saved just for that desc
     * of the object
     *
     * @param objInfo the infoobject that contains the desc of the objec
     *                to change in a given locale.
     * @param newDesc the new string to set.
     * @param infoStore the infostore used to possibly load up
     *                  'drill-down' localized objects.
     * @param currentLocale locale to use for matching.
     *
     * @return boolean if it was pretty successful or not
     */
    public static boolean setLocalizedDescription(IInfoObject objInfo,
                                            String newDesc,
                                            IInfoStore infoStore,
                                            Locale currentLocale)
    {
        if( objInfo == null || newDesc == null)
        {
            // Nothing is changed when either argument is null.
            return false;
        }

        // we also need to treat localized objects differently for the first time
        if( LanguageUtils.isLocalizedObject(objInfo) == true)
        {
            // A localized object may still lack descriptions. A bag is then built from the names
            // bag so that the lookup below has an entry to find.
            IProperties descs = LanguageUtils.getLocalizedDescriptions(objInfo);

            // if we have no descs, create them
            // and fill in all the values with empty descriptions for starters
            if( descs == null)
            {
                // Without names, a store, or any name entries, no bag is built and the lookup
                // below returns null.
                IProperties names = LanguageUtils.getLocalizedTitles(objInfo);
                // the descriptions are built from the languages of the localized names
                if( names != null && names.size() > 0 && infoStore != null)
                {
                    // create it as a property collection corresponding to the infostore
                    descs = infoStore.newPropertyCollection();

                    for (Iterator it = names.keySet().iterator(); it.hasNext();)
                    {
                        Object key = it.next();


                        // idToName will give us this value to lookup
                        IProperty lang = names.getProperty(key);
                        // Descriptions are keyed by locale name, so the name entry's property ID
                        // is turned back into that name. Example: names en_US and fr_FR give
                        // descriptions {en_US: "", fr_FR: ""}.
                        String langName = CePropertyID.idToName(lang.getID());
                        descs.setProperty(langName, "");
                    }

                    // only if there's something in the new collection, will we set it.
                    if (descs.size() > 0)
                    {
                        // The bag is attached only when filled; the lookup below reads it back
                        // from the object.
                        objInfo.properties().setProperty(LanguageUtils.SI_LOC_DESCRIPTIONS, descs);
                    }
                }
            }


            // This lookup must run after the bag is attached so that a first description can be
            // set. Newly built entries hold "", so the object's own description follows only when
            // it is empty too. Example: with an object description of "Hello", setting the fr_FR
            // text changes only the fr_FR entry.
            String originalLocale = getLanguageCode(objInfo);
            // getting the description property matching the given locale,
            // or the one of the original language
            IProperty objDesc = getPropertyFromLanguageCode(getLocalizedDescriptions(objInfo), currentLocale, originalLocale);

            if( objDesc == null)
            {
                // no localized description matched, so nothing can be set
                return false;
            }
            else
            {
                // Obtain the description of the current object, that's part of the localized property names.
                String currentLocalDesc = (String)objDesc.getValue();


                // only objects without a progID or with the matching progID
                // get their localized child object updated
                boolean hasValidProgID = true;
                String progID = null;
                // get the progid if it exists
                try
                {
                    // A failing getProgID leaves progID null, which counts as valid below.
                    progID = objInfo.getProgID();
                }
                catch (SDKException e){}
                if( progID == null ||
                    (progID != null && progID.equals("CrystalEnterprise.Report")))
                {
                    // the localized child object may be updated below
                }
                else
                {
                    hasValidProgID = false;
                }


                // if current string == original string, set both
                if( objInfo.getDescription().equals(currentLocalDesc))
                {
                    // The own description follows only if it currently shows the matched localized
                    // text.
                    objInfo.setDescription(newDesc);
                }

                if(hasValidProgID == true)
                {
                    // the matched description is not the one of the original language, so the
                    // localized child object of this locale may carry the same description
                    if( !isMatch(CePropertyID.idToName(objDesc.getID()), getLanguageCode(objInfo)) && infoStore != null)
                    {
                        // As for titles, this runs only when the matched locale differs in scope
                        // from the original one.
                        int localObjectID = getLocalizedObjectID(objInfo.getID(), infoStore, currentLocale);
                        if( localObjectID != objInfo.getID())
                        {
                            ITraversalLogic traversalLogic = TraversalLogic.getInstance();
                            IInfoObject locUniqueObj = null;
                            try
                            {
                                // Only SI_DESCRIPTION is loaded on the child for the comparison
                                // below.
                                locUniqueObj = traversalLogic.getInfoObject(infoStore, localObjectID, "SI_DESCRIPTION");
                            } catch(SDKException sdkEx){/* null object is returned*/}

                            if( locUniqueObj != null)
                            {
                                if( locUniqueObj.getDescription().equals(currentLocalDesc))
                                {
                                    locUniqueObj.setDescription(newDesc);
                                    commitLocalizedChild(locUniqueObj, infoStore);
                                }
                            }
                        }
                    }
                }

                // store the new description for the matched locale
                objDesc.setValue(newDesc);
                // True once the matched entry holds the new text, whether or not any description
                // changed.
                return true;
            }
        }
        // the object should be a normal infoobject
        else
        {
            // For objects outside a localized collection only the plain description is set; an
            // unchanged one returns false.
            if( objInfo.getDescription().equals(newDesc) == false)
            {
                objInfo.setDescription(newDesc);
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the IDs of the given object and its localized children
     * as a comma separated string.
     *
     * @return the comma separated IDs, or an empty string if none were found
     */
    public static String getLocalizedObjectsIDStringList(int objID, IInfoStore infoStore)
    {
        String innerObjIDs = "";

        try
        {
            if( infoStore != null)
            {
                // query the object itself together with its localized children
                String query = "SELECT SI_ID FROM CI_INFOOBJECTS " +
                                "WHERE CHILDREN(\"SI_NAME='" + MULTILANG_RELATION + "'\", \"SI_ID=" + objID + "\") " +
                                "or SI_ID=" + objID;

                // do the query to get all the objects
                IInfoObjects allRelationChildObjects = infoStore.query(query);

                if( allRelationChildObjects.size() > 0)
                {
                    for (Iterator it=allRelationChildObjects.iterator();it.hasNext(); )
                    {
                        IInfoObject obj = (IInfoObject) it.next();
                        // The separator goes only between IDs, in query order. Example: three
                        // objects give "12, 57, 58".
                        if(innerObjIDs.length() != 0)
                        {
                            innerObjIDs = innerObjIDs + ", ";
                        }

                        innerObjIDs = innerObjIDs + obj.getID();
                    }
                }
            }

        }
        catch (Exception e) { }

        // Empty when the store is null, nothing matched, or the query failed.
        return innerObjIDs;
    }

    /**
     * Method which simply takes a language code and returns the description
     * in the given locale.
     *
     * @param languageCode  The language code, such as "EN_US"
     * @param locale        The Java locale object
     *
     * @return The translated language code
     */
    public static String getLanguageDescription(String languageCode, Locale locale)
    {
        // Unknown codes and codes shorter than two characters come back unchanged. The bundle is
        // loaded before the length check, so a missing bundle throws MissingResourceException even
        // for a null code.
        String retStr = languageCode;

        // the language names come from the logic resource bundle
        ResourceBundle rscBundle = ResourceBundle.getBundle("com.dranetor.client.logic.LogicResources", locale);

        // check for valid language code
        if (languageCode == null || languageCode.length() < 2)
        {
            return retStr;
        }

        // the chinese variants are checked first
        if (languageCode.toUpperCase().equals("ZH_CN") || languageCode.toUpperCase().equals("ZH-CN"))
        {
            // The Chinese regional codes are tested before the generic "ZH" prefix below, which
            // would otherwise take them. Both '_' and '-' separators are accepted here.
            retStr = rscBundle.getString("language.chinese.simplified");
        }
        else if (languageCode.toUpperCase().equals("ZH_TW") || languageCode.toUpperCase().equals("ZH-TW"))
        {
            retStr = rscBundle.getString("language.chinese.traditional");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("EN"))
        {
            // From here on only the first two letters count, so "en_GB", "EN-US" and "en" all give
            // the English name.
            retStr = rscBundle.getString("language.english");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("FR"))
        {
            retStr = rscBundle.getString("language.french");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("DE"))
        {
            retStr = rscBundle.getString("language.german");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("JA"))
        {
            retStr = rscBundle.getString("language.japanese");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("IT"))
        {
            retStr = rscBundle.getString("language.italian");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("KO"))
        {
            retStr = rscBundle.getString("language.korean");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("ZH"))
        {
            // Any other Chinese code, such as "zh_HK", gets the generic name.
            retStr = rscBundle.getString("language.chinese");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("ES"))
        {
            retStr = rscBundle.getString("language.spanish");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("PT"))
        {
            retStr = rscBundle.getString("language.portuguese");
        }
        else if (languageCode.substring(0,2).toUpperCase().equals("NL"))
        {
            retStr = rscBundle.getString("language.dutch");
        }
        else
        {
            retStr = languageCode;
        }

        return retStr;
    }

}
