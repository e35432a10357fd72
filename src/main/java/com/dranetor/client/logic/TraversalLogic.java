package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperty;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The implementation of ITraversalLogic.
 */
public class TraversalLogic implements ITraversalLogic
{
	/** The page size of the forms that take none. */
	public static final int DEFAULT_OBJECTS_PER_PAGE = 10;

	/** The number of pages per index of the forms that take none. */
	public static final int DEFAULT_PAGES_PER_INDEX = 10;

	private static ITraversalLogic instance = null;

	/**
	 * Returns the singleton TraversalLogic class.
	 * @return  The singleton TraversalLogic class.
	 */
	public synchronized static ITraversalLogic getInstance()
	{
		if(instance == null)
		{
			instance = new TraversalLogic();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private TraversalLogic() {}

	public Index getQueryIndex(IInfoStore ds, Query q) throws SDKException
	{
		return getQueryIndex(ds, q, DEFAULT_OBJECTS_PER_PAGE, DEFAULT_PAGES_PER_INDEX);
	}

	public Index getQueryIndex(IInfoStore ds, Query q, int objsPerPage, int pagesPerIndex) throws SDKException
	{
		return getQueryIndex(ds, q, 1, objsPerPage, pagesPerIndex);
	}

	/**
	 * Builds the index with the given number: one query for the IDs and order-by values of the objects its pages hold,
	 * in the index order. Its pages are numbered on from the pages of the indexes before it.
	 *
	 * @param indexNum The 1-based number of the index.
	 * @throws SDKException if a problem is encountered while executing this query.
	 */
	public Index getQueryIndex(IInfoStore ds, Query q, int indexNum, int objsPerPage, int pagesPerIndex) throws SDKException
	{
		Query.OrderByInfo[] orderByInfos = q.getOrderByInfos();
		StringBuffer selectProps = new StringBuffer().append("SI_ID");
		for (int i = 0; i < orderByInfos.length; i++)
		{
			selectProps.append(", ").append(orderByInfos[i].getPropertyName());
		}
		int capacity = objsPerPage * pagesPerIndex;
		// TOP goes in front of the select list, so the query reads SELECT TOP n SI_ID, ... FROM ...
		IInfoObjects objs = getInfoObjects(ds, new Query(new StringBuffer().append("TOP ").append(capacity + 1).append(" ")
			.append(selectProps).toString(), q.getTable(), q.getWhereClause(), q.getIndexOrderClause()));

		int count = Math.min(objs.size(), capacity);
		List pages = new ArrayList();
		for (int start = 0; start < count; start += objsPerPage)
		{
			IInfoObject first = (IInfoObject)objs.get(start);
			IInfoObject last = (IInfoObject)objs.get(Math.min(start + objsPerPage, count) - 1);
			pages.add(new Page((indexNum - 1) * pagesPerIndex + pages.size() + 1, first.getID(), last.getID(),
				getOrderByValues(first, orderByInfos), getOrderByValues(last, orderByInfos)));
		}

		Index index = new Index(q, objsPerPage, pagesPerIndex, pages);
		index.setIndexNum(indexNum);
		index.setHasPrev(indexNum > 1);
		// More objects matched than the pages hold, so another index follows.
		index.setHasNext(objs.getResultSize() > count);
		return index;
	}

	/**
	 * Gets the values of the order-by properties of the object, as Strings; "" where a property is absent.
	 */
	private static String[] getOrderByValues(IInfoObject obj, Query.OrderByInfo[] orderByInfos)
	{
		String[] values = new String[orderByInfos.length];
		for (int i = 0; i < orderByInfos.length; i++)
		{
			IProperty prop = obj.properties().getProperty(orderByInfos[i].getPropertyName());
			values[i] = (prop == null) ? "" : String.valueOf(prop.getValue());
		}
		return values;
	}

	public IInfoObjects getInfoObjects(IInfoStore ds, Query q) throws SDKException
	{
		StringBuffer query = new StringBuffer().append("SELECT ").append(q.getSelectProps()).append(" FROM ").append(q.getTable());
		if (!q.getWhereClause().trim().equals(""))
		{
			query.append(" WHERE ").append(q.getWhereClause());
		}
		if (!q.getOrderClause().trim().equals(""))
		{
			query.append(" ORDER BY ").append(q.getOrderClause());
		}
		return ds.query(query.toString());
	}

	/**
	 * Returns the objects with the given ids.
	 *
	 * @param intIDs The list of object ids to get.
	 * @param selectProps The properties to load, such as "SI_ID, SI_PROGID" or "*".
	 */
	public IInfoObjects getInfoObjects(IInfoStore ds, int[] intIDs, String selectProps) throws SDKException
	{
		if (intIDs.length == 0)
		{
			return ds.newInfoObjectCollection();
		}
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < intIDs.length; i++)
		{
			if (i != 0)
			{
				ids.append(", ");
			}
			ids.append(intIDs[i]);
		}
		return getInfoObjects(ds, new Query(selectProps, "CI_INFOOBJECTS", new StringBuffer().append("SI_ID IN (").append(ids).append(")").toString(), ""));
	}

	public IInfoObjects getObjectsByParentId(IInfoStore ds, int parentID, String orderby) throws SDKException
	{
		return getInfoObjects(ds, new Query("*", "CI_INFOOBJECTS", new StringBuffer().append("SI_PARENTID = ").append(parentID).toString(), orderby));
	}

	public Index getObjectsIndexByParentId(IInfoStore ds, int parentID, String orderBy) throws SDKException
	{
		return getObjectsIndexByParentId(ds, parentID, orderBy, DEFAULT_OBJECTS_PER_PAGE, DEFAULT_PAGES_PER_INDEX);
	}

	public Index getObjectsIndexByParentId(IInfoStore ds, int parentID, String orderBy, int objectsPerPage, int pagesPerIndex)
			throws SDKException
	{
		return getQueryIndex(ds, new Query("*", "CI_INFOOBJECTS", new StringBuffer().append("SI_PARENTID = ").append(parentID).toString(), orderBy),
			objectsPerPage, pagesPerIndex);
	}

	/**
	 * Given a valid ID for an object, returns the IInfoObject specified by that ID, or null when there is none.
	 *
	 * @param selectProps The properties to load, such as "*" or "SI_NAME".
	 */
	public IInfoObject getInfoObject(IInfoStore ds, int id, String selectProps) throws SDKException
	{
		IInfoObjects objs = getInfoObjects(ds, new int[] {id}, selectProps);
		return (objs.size() == 0) ? null : (IInfoObject)objs.get(0);
	}

	/**
	 * Gets the path from the top folder down to the folder specified: [0] holds the IDs (Integer), [1] the titles.
	 */
	public List[] getFolderPath(IInfoStore ds, IInfoObject startFolder) throws SDKException
	{
		LinkedList ids = new LinkedList();
		LinkedList titles = new LinkedList();
		IInfoObject folder = startFolder;
		while (folder != null)
		{
			ids.addFirst(Integer.valueOf(folder.getID()));
			titles.addFirst(folder.getTitle());
			folder = getInfoObject(ds, folder.getParentID(), "SI_ID, SI_NAME, SI_PARENTID");
		}
		return new List[] {ids, titles};
	}

	public boolean isFavoritesFolder(IInfoStore ds, int userID, int folderID) throws SDKException
	{
		IInfoObjects objs = getInfoObjects(ds, new Query("SI_ID", "CI_INFOOBJECTS", new StringBuffer().append("SI_ID = ").append(folderID)
			.append(" AND SI_PROGID = 'CrystalEnterprise.FavoritesFolder' AND SI_OWNERID = ").append(userID).toString(), ""));
		return objs.size() > 0;
	}
}
