package com.dranetor.client.logic;

import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * The Index object provides functionality for paging through very large data-sets in an efficient manner. The object itself
 * contains a query returning the objects that index refers to. A variety of methods are provided to assist in traversing to
 * the correct page in the result set, and the Index is rebuilt after a page query no longer matches it.
 */
public class Index implements Serializable {
    private static final Logger LOG = Logger.getLogger("com.dranetor.client.logic.Index");

    private static final int MAX_INDEX_REBUILD = 2;

    private Query m_query = null;
    private List m_pages = null; // a page is an object of type Page in the List
    private int m_objsPerPage;
    private int m_pagesPerIndex;

    /*
     * boolean flag indicating whether there next/previous Index
     */
    private boolean m_hasNext = false;

    private boolean m_hasPrev = false;

    /*
     * The predecessor and successor indexes.
     */
    private Index m_nextIndex = null;
    private Index m_prevIndex = null;

    private int m_indexNum;

    Index(Query query, int objectsPerPage, int pagesPerIndex, List pages) {
        m_query = query;
        m_objsPerPage = objectsPerPage;
        m_pagesPerIndex = pagesPerIndex;
        m_pages = pages;
    }

    public static Index parseSerialized(byte[] barr) throws SDKException {
        if (barr == null)
            return null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(barr);
            ZipInputStream zis = new ZipInputStream(bais);
            zis.getNextEntry();

            ObjectInputStream ois = new ObjectInputStream(zis) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isIndexStateClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "Unexpected class in serialized index");
                    return super.resolveClass(desc);
                }
            };
            return (Index) ois.readObject();
        } catch (Exception ex) {
            throw new SDKException.Unexpected(ex);
        }
    }

    /**
     * Returns true if the named class may appear in the serialized state of an index.
     */
    private static boolean isIndexStateClass(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[')
            dims++;
        if (dims > 0) {
            String elem = name.substring(dims);
            if (elem.length() == 1)
                return true; // array of a primitive type
            if (!elem.startsWith("L") || !elem.endsWith(";"))
                return false;
            name = elem.substring(1, elem.length() - 1);
        }
        int dot = name.lastIndexOf('.');
        String pkg = dot < 0 ? "" : name.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("com.dranetor.client.logic")
                || pkg.startsWith("com.dranetor.client.logic.");
    }

    /**
     * The purpose of this method is to rebuild the index when a failure occurs attempting to get a page of objects.
     * 
     * @param ds the IInfoStore to run the query on.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    protected void rebuildIndex(IInfoStore ds) throws SDKException {
        Index firstIdx, rqIdx;

        firstIdx = this;
        while ((firstIdx.getPrev(ds)) != null) {
            firstIdx = firstIdx.getPrev(ds);
        }

        rqIdx = TraversalLogic.getInstance().getQueryIndex(ds, firstIdx.getQuery(), getObjectsPerPage(), getPagesPerIndex());

        while (rqIdx.getIndexNum() != m_indexNum && rqIdx.getNext(ds) != null) {
            rqIdx = rqIdx.getNext(ds);
        }
        m_prevIndex = rqIdx.getPrev(ds);
        m_nextIndex = null;
        m_hasPrev = rqIdx.getHasPrev();
        m_hasNext = rqIdx.getHasNext();
        m_objsPerPage = rqIdx.getObjectsPerPage();
        m_pagesPerIndex = rqIdx.getPagesPerIndex();
        m_query = rqIdx.getQuery();
        m_pages = rqIdx.getPages();
        m_indexNum = rqIdx.getIndexNum();

        if (m_prevIndex != null) {
            m_prevIndex.setNextIndex(this);
        }

        if (m_nextIndex != null) {
            m_nextIndex.setPrevIndex(this);
        }
    }

    /**
     * Compares the first and last IInfoObject in this IInfoObjects with the firstID and lastID of the relevant Page to determine
     * whether they could represent the same page of the same query.
     * 
     * @param iObjs The IInfoObjects to validate
     */
    protected boolean isIndexValid(IInfoObjects iObjs, int pageKey) {
        if (pageKey >= m_pages.size())
            return false; // that page does not exist anymore

        Page page = (Page) m_pages.get(pageKey);
        if (page != null && iObjs.size() > 0) {
            IInfoObject startObj = (IInfoObject) iObjs.get(0), endObj = (IInfoObject) iObjs.get(iObjs.size() - 1);

            if (page.getStartId() != startObj.getID() || page.getEndId() != endObj.getID())
                return false;
        } else
            return false;

        return true;
    }

    void setNextIndex(Index nIdx) {
        m_nextIndex = nIdx;
    }

    void setPrevIndex(Index nIdx) {
        m_prevIndex = nIdx;
    }

    void setHasNext(boolean b) {
        m_hasNext = b;
    }

    void setHasPrev(boolean b) {
        m_hasPrev = b;
    }

    void setIndexNum(int indexNum) {
        m_indexNum = indexNum;
    }

    public Query getQuery() {
        return m_query;
    }

    public List getPages() {
        return m_pages;
    }

    public int getIndexNum() {
        return m_indexNum;
    }

    public boolean getHasNext() {
        return m_hasNext;
    }

    public boolean getHasPrev() {
        return m_hasPrev;
    }

    public int getObjectsPerPage() {
        return m_objsPerPage;
    }

    public int getPagesPerIndex() {
        return m_pagesPerIndex;
    }

    public int getSize() {
        int size = 0;
        if (m_pages != null)
            size = m_pages.size();

        return size;
    }

    /**
     * If m_nextIndex is null and m_hasNext is true, it runs a new Query to fill that index. The new Query starts after the
     * order-by values of the last object of the last page in this index.
     * 
     * @param ds The IInfoStore to run the query on
     * @return the Index pointed to on completion.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public Index getNext(IInfoStore ds) throws SDKException {
        if (m_nextIndex == null && m_hasNext) {
            // build the secondary part of the where clause and append it to the existing one.
            String newWhereClause = "( ", closingBrackets = " )";
            Page lastPage = (Page) m_pages.get(m_pages.size() - 1);

            for (int l = 0; l < m_query.getOrderByInfos().length; l++) {
                if (l == m_query.getOrderByInfos().length - 1) {
                    // the last order-by property is compared against the last object's value
                    if (l != 0)
                        newWhereClause += " AND ";
                    newWhereClause += m_query.getOrderByInfos()[l].getPropertyName() + " " + m_query.getOrderByInfos()[l].getCompOp() + " "
                            + lastPage.getLastObjOrderByValues()[l];
                } else {
                    if (l != 0) {
                        newWhereClause += " AND ( ";
                        closingBrackets += " )";
                    }
                    newWhereClause += m_query.getOrderByInfos()[l].getPropertyName() + " " + m_query.getOrderByInfos()[l].getCompOp() + " '"
                            + LogicUtils.QuoteObjectProp(lastPage.getLastObjOrderByValues()[l]) + "' OR ( ";

                    closingBrackets = " )" + closingBrackets;

                    newWhereClause += m_query.getOrderByInfos()[l].getPropertyName() + " = " + "'"
                            + LogicUtils.QuoteObjectProp(lastPage.getLastObjOrderByValues()[l]) + "'";
                }
            }
            newWhereClause += closingBrackets;

            // append the new subsequeue where clause to the existing main clause
            if (!m_query.getWhereClause().trim().equals(""))
                newWhereClause = m_query.getWhereClause() + " AND " + newWhereClause;

            m_nextIndex = ((TraversalLogic) TraversalLogic.getInstance()).getQueryIndex(ds, new Query(m_query.getSelectProps(),
                    m_query.getTable(), newWhereClause, m_query.getOrderClause()), m_indexNum + 1, m_objsPerPage,
                    m_pagesPerIndex);

            // the new Index has this one as its previous index
            m_nextIndex.setHasPrev(true);
            m_nextIndex.setPrevIndex(this);
            m_nextIndex.setIndexNum(m_indexNum + 1);
        }

        return m_nextIndex;
    }

    /**
     * Returns the previous index.
     */
    public Index getPrev(IInfoStore ds) {
        return m_prevIndex;
    }

    /**
     * When supplied with a page number, this method sets up the relevant key parameter and forwards the call to the
     * getObjectsByKey method.
     * 
     * @param ds The IInfoStore to run the query on
     * @param pageNum 1-based page number of the page to get. used to compute the index key
     * @param newPageNum holder on which the page number actually returned is set.
     * @return the IInfoObjects for this page.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public IInfoObjects getObjectsByPage(IInfoStore ds, int pageNum, IntHolder newPageNum) throws SDKException {
        // convert pagenum to a key used to index into the m_pages List
        int key = pageNum - (m_pagesPerIndex * (m_indexNum - 1)) - 1;

        if (key < 0 || key >= m_pages.size())
            return null;
        return getObjectsByKey(ds, key, newPageNum);
    }

    /**
     * Executes a query returning objectsPerPage objects beginning at the page with the given key. If the result no longer
     * matches the page, the index is rebuilt and the query retried.
     * 
     * @param ds The IInfoStore to run the query on
     * @param indexKey indexKey of the page to get (indexed into the m_pages List).
     * @param newPageNum holder on which the page number actually returned is set.
     * @return the IInfoObjects for this page.
     * @throws SDKException if a problem is encountered while executing this query.
     */
    public IInfoObjects getObjectsByKey(IInfoStore ds, int indexKey, IntHolder newPageNum) throws SDKException {
        if (m_pages.size() <= 0 || indexKey >= m_pages.size()) {
            return null;
        }

        String qryStr = "", newWhereClause = "";
        boolean doRetry = true;
        Page currentPage = (Page) m_pages.get(indexKey);
        if (currentPage == null)
            return null;

        int maxRetry = MAX_INDEX_REBUILD, oldIndexNum = m_indexNum;
        IInfoObjects results = null;

        for (int j = 0; j < maxRetry && doRetry; j++) {
            doRetry = false;
            qryStr = "SELECT TOP " + m_objsPerPage + " " + m_query.getSelectProps() + " FROM " + m_query.getTable();

            newWhereClause = "";
            // pages after the first need a where clause starting at the page's order-by values
            if (currentPage.getPageNum() != 1) {
                newWhereClause = "( ";

                String closingBrackets = " )";
                Query.OrderByInfo[] orderByObjs = m_query.getOrderByInfos();

                for (int i = 0; i < orderByObjs.length; i++) {
                    if (i == m_query.getOrderByInfos().length - 1) {
                        // the last order-by property is compared inclusively against the page's start value

                        if (i != 0)
                            newWhereClause += " AND ";
                        newWhereClause += m_query.getOrderByInfos()[i].getPropertyName() + " " + m_query.getOrderByInfos()[i].getCompOp()
                                + "= " + currentPage.getOrderByValues()[i];
                    } else {
                        if (i != 0) {
                            newWhereClause += " AND ( ";
                            closingBrackets += " )";
                        }
                        newWhereClause += m_query.getOrderByInfos()[i].getPropertyName() + " " + m_query.getOrderByInfos()[i].getCompOp()
                                + " '" + LogicUtils.QuoteObjectProp(currentPage.getOrderByValues()[i]) + "' OR ( ";

                        closingBrackets = " )" + closingBrackets;

                        newWhereClause += m_query.getOrderByInfos()[i].getPropertyName() + " = " + "'"
                                + LogicUtils.QuoteObjectProp(currentPage.getOrderByValues()[i]) + "'";
                    }
                }
                newWhereClause += closingBrackets;
                if (!m_query.getWhereClause().trim().equals(""))
                    newWhereClause = m_query.getWhereClause() + " AND " + newWhereClause;
                qryStr += " WHERE " + newWhereClause + " order by " + m_query.getIndexOrderClause();
            } else // for the first page of the index
            {
                if (!m_query.getWhereClause().trim().equals(""))
                    qryStr += " WHERE " + m_query.getWhereClause();
                qryStr += " order by " + m_query.getIndexOrderClause();
            }

            results = ds.query(qryStr);

            // the result no longer matches the page, so rebuild the index and retry
            if (!isIndexValid(results, indexKey)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Rebuilding index");
                }
                rebuildIndex(ds);

                // m_indexNum is invalidated by an index rebuild. if the current
                // index number is smaller than the old index number, then we
                // need to get the last page
                if (m_indexNum < oldIndexNum) {
                    indexKey = m_pages.size() - 1;
                }
                /*
                 * if the current and old index numbers are the same, then the
                 * index rebuild must have rebuilt the exact same one as before.
                 * in this case, we must get the old index' page number
                 */
                else {
                    LOG.assertLog((oldIndexNum == m_indexNum), "Failed to find original index.");

                    // if old page was greater than the amount of pages in the
                    // current index, we must get the last page.
                    if (indexKey >= m_pages.size()) {
                        indexKey = m_pages.size() - 1;
                    }
                }

                // no pages left in the index
                if (indexKey < 0) {
                    return null;
                }

                // find the new currentPage and retry that. depending on
                // whether m_indexNum changed or not, indexKey should be pointing
                // to the old page or the last page
                currentPage = (Page) m_pages.get(indexKey);

                // try again after the index rebuild
                doRetry = true;
            }

            // tell the caller which page was returned
            if ((newPageNum != null) && (currentPage != null)) {
                newPageNum.set(currentPage.getPageNum());
            }
        }
        return results;
    }

    /**
     * Serializes this index into a zip-compressed byte array.
     * 
     * @return Serialized byte array containing this object
     */
    public byte[] getSerialized() throws SDKException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("index"));

            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            oos.flush();
            zos.closeEntry();
            zos.finish();

            return baos.toByteArray();
        } catch (Exception ex) {
            throw new SDKException.Unexpected(ex);
        }
    }
}
