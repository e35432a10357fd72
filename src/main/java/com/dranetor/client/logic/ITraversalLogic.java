package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.List;

/**
 * Interface used to perform traversals of the InfoStore.
 */
public interface ITraversalLogic {
    /**
     * Executes the Query wrapped by q against ds and returns an Index which can be used later to quickly return any page of
     * objects from this Query.
     * 
     * @throws SDKException if any error is encountered.
     */
    public Index getQueryIndex(IInfoStore ds, Query q) throws SDKException;

    /**
     * Executes the Query wrapped by q against ds and returns an Index which can be used later to quickly return any page of
     * objects from this Query.
     * 
     * @param objsPerPage The page size to be used in constructing the index.
     * @throws SDKException if any error is encountered.
     */
    public Index getQueryIndex(IInfoStore ds, Query q, int objsPerPage, int pagesPerIndex) throws SDKException;

    /**
     * Executes the given query against ds and returns the objects returned.
     * 
     * @param q The query to execute.
     * @return An IInfoObjects containing the objects returned by this query.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public IInfoObjects getInfoObjects(IInfoStore ds, Query q) throws SDKException;

    /**
     * Returns the objects with the given ids.
     * 
     * @param intIDs The list of object ids to get.
     * @param selectProps The properties to load, such as "SI_ID, SI_PROGID" or "*".
     * @return An IInfoObjects containing the objects with these ids.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public IInfoObjects getInfoObjects(IInfoStore ds, int[] intIDs, String selectProps) throws SDKException;

    /**
     * Gets the objects in the given folder.
     * 
     * @param ds The IInfoStore to run the query on.
     * @param parentID The ID of the folder to get objects for.
     * @param orderby The clause(s) to order the objects rows by.
     * @return An IInfoObjects containing the objects in that folder.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public IInfoObjects getObjectsByParentId(IInfoStore ds, int parentID, String orderby) throws SDKException;

    /**
     * Retrieves an index for the contents of the given folder.
     * 
     * @param ds The IInfoStore to run the query against.
     * @param parentID The ID of the paret folder for which the index is needed.
     * @param orderBy The order by clause for the query.
     * @return an Index containing the paging indexes for this folder.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public Index getObjectsIndexByParentId(IInfoStore ds, int parentID, String orderBy) throws SDKException;

    /**
     * Retrieves an index for the contents of the given folder.
     * 
     * @param ds The IInfoStore to run the query against.
     * @param parentID The ID of the paret folder for which the index is needed.
     * @param orderBy The order by clause for the query.
     * @param objectsPerPage How many objects to get per page.
     * @param pagesPerIndex How many pages to get per index.
     * @return an Index containing the paging indexes for this folder.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public Index getObjectsIndexByParentId(IInfoStore ds, int parentID, String orderBy, int objectsPerPage, int pagesPerIndex)
            throws SDKException;

    /**
     * Given a valid ID for an object, returns the IInfoObject specified by that ID.
     * 
     * @param id The ID of the IInfoObject to be obtained.
     * @return An IInfoObject corresponding to 'id'.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public IInfoObject getInfoObject(IInfoStore ds, int id, String selectProps) throws SDKException;

    /**
     * Gets the path from the root folder to the folder specified.
     * 
     * @param ds The IInfoStore to run the query on.
     * @param startFolder The folder to get the path of.
     * @return Lists describing the path to the folder.
     */
    public List[] getFolderPath(IInfoStore ds, IInfoObject startFolder) throws SDKException;

    /**
     * Returns true if the given folder is a Favorites folder.
     * 
     * @param ds The IInfoStore to run the query on.
     * @param userID The current user's ID.
     * @param folderID ID of the folder to be checked.
     * @return true if this folder is a Favorites folder.
     */
    public boolean isFavoritesFolder(IInfoStore ds, int userID, int folderID) throws SDKException;
}
