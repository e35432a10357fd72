package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.plugin.desktop.user.IUser;

import java.util.Locale;

/** Interface for administration logic */
public interface IAdministrationLogic {

    
    /** Pauses a scheduled object */
    void pauseScheduledObject(IInfoStore infoStore, int objectID) throws SDKException;

    
    /** Pauses scheduled objects */
    void pauseScheduledObjects(IInfoStore infoStore, int[] objectIDs) throws SDKException;

    /** Resumes paused object */
    void resumePausedObject(IInfoStore infoStore, int objectID) throws SDKException;

    /** Resumes paused objects */
    void resumePausedObjects(IInfoStore infoStore, int[] objectIDs) throws SDKException;

    /**
     * Returns true if this is crystal reports express version
     * otherwise false
     */
    boolean isExpressVersion(IEnterpriseSession session);

    /**
     * This is to ask the infostore object whether a system right ID is allowed
     * according to the settings (in infostore)
     */
    boolean IsAllowedBySystem(IEnterpriseSession session, Integer rightConst);

    /**
     * This is to ask the infostore object whether the user has the right to
     * create users or not
     */
    boolean canCreateUsersBySystem(IEnterpriseSession session);

    /**
     * This is to ask the infostore object whether the user has the right to
     * print the report or not
     */
    boolean canPrintReportssBySystem(IEnterpriseSession session);

    /**
     * This is to ask the infostore object whether the user has the right to
     * schedule instances To a specified destination.
     */
    boolean canScheduleToDestinationBySystem(IEnterpriseSession session);

    /**
     * This method allows the administrator to check if they are allowed to
     * create users
     */
    boolean canCreateUsersByAdmin(IInfoStore infoStore);

    /**
     * determines whether or not the admin can create users.
     */
    boolean canCreateUsers(IEnterpriseSession session, IInfoStore infoStore);

    /** create a new User in the Enterprise Store */
    IUser createUser(IInfoStore infoStore, String fullName, String userName, String password) throws SDKException;

    /** delete selected objects from the Enterprise store */
    void deleteInfoObjects(IInfoStore infoStore, int[] selectedObjectIDs) throws SDKException;

    /** delete a selected object from the Enterprise store */
    void deleteInfoObject(IInfoStore infoStore, int selectedObjectID) throws SDKException;

    /**
     * move the selected objects to the given parent
     * 
     * @param locale locale to be used to get names as specified by user in the
     * UI.
     */
    void moveInfoObjects(IInfoStore infoStore, int[] selectedObjectIDs, int newParentID, boolean useUniqueName, Locale locale)
            throws SDKException;

    /**
     * Create shortcuts for the selected objects in the given parent
     * 
     * @param locale locale to be used to get names as specified by user in the
     * UI.
     */
    void createShortcuts(IInfoStore infoStore, int[] selectedObjectIDs, int parentID, boolean useUniqueName, Locale locale)
            throws SDKException;

    /**
     * copy selected objects to the given parent
     * 
     * @param locale locale to be used to get names as specified by user in the
     * UI.
     */
    void copyInfoObjects(IInfoStore infoStore, int[] selectedObjectIDs, int parentID, boolean useUniqueName, Locale locale)
            throws SDKException;

    /**
     * Creates a new folder in the given folder.
     * 
     * @param title The name of the new folder to create.
     */
    IInfoObject newFolder(IInfoStore infoStore, String title, String descr, String keywords, int parentID)
            throws SDKException;

    /**
     * Creates a new folder in the given folder.
     * 
     * @param title The name of the new folder to create.
     */
    IInfoObject newFolder(IInfoStore infoStore, String title, int parentID) throws SDKException;

    /**
     * Creates a new Category in the given folder.
     * 
     * @param title The name of the new Category to create.
     */
    IInfoObject newCategory(IInfoStore infoStore, String title, String descr, String keywords, int parentID)
            throws SDKException;

    /**
     * Creates a new Personal Category in the given folder.
     * 
     * @param title The name of the new Category to create.
     */
    IInfoObject newPersonalCategory(IInfoStore infoStore, String title, String descr, String keywords,
            int parentID) throws SDKException;

    /** rename the selected object */
    void renameInfoObject(IInfoStore infoStore, int selectedObjectID, String newObjectName, Locale locale) throws SDKException;

    /**
     * create a new hyperlink for the specified url
     * 
     * @param keywords A comma separated list of keywords.
     * @return the created object(hyperlink)
     */
    public IInfoObject newHyperlink(IInfoStore infoStore, String title, String desc, String url, String keywords,
            int parentID, boolean assignCategories, String corpCatIds, String persCatIds) throws SDKException;

    /**
     * Create a new document for the upload operation
     * 
     * @param title name of new document
     * @param filename fully qualified path to a local file
     */
    public IInfoObject uploadDoc(IInfoStore infoStore, String progID, String title, String desc, String filename,
            String keywords, int parentID, boolean assignCategories, String corpCatIds, String persCatIds) throws SDKException;

    /**
     * Create a new report for the upload operation
     * 
     * @param title name of new report
     * @param filename fully qualified path to a local file
     * @param keywords A comma separated list of keywords.
     */
    public IInfoObject uploadReport(IInfoStore infoStore, String title, String desc, String filename, String keywords,
            int parentID, boolean assignCategories, String corpCatIds, String persCatIds) throws SDKException;

    /**
     * Creates names for the given files that do not clash with existing names
     * in the destination folder.
     */
    String[] createUniqueNames(IInfoStore infoStore, String[] oldNames, int parentID, String newNamePattern)
            throws SDKException;

}
