package com.dranetor.client.logic;

import java.io.Serializable;

/**
 * This class holds details of a page of objects: its number, the IDs
 * of its first and last objects and the order by values.
 */
public class Page implements Serializable
{
    private int m_pageNum;
    private int m_startId;
    private int m_endId;
    private String[] m_orderByValues = null;
    private String[] m_lastObjOrderByValues = null;

    /**
     * Creates an instance of a page
     */
    Page(int pageNum, int startId, int endId, String[] orderByValues, String[] lastObjOrderByValues)
    {
        // The constructor is package-private, so pages are created only by classes in this
        // package. The arrays are kept by reference, not copied.
        m_pageNum = pageNum;
        m_startId = startId;
        m_endId = endId;
        m_orderByValues = orderByValues;
        m_lastObjOrderByValues = lastObjOrderByValues;
    }

    /**
     * Gets the number of the page
     */
    public int getPageNum()
    {
        return m_pageNum;
    }

    /**
     * Gets the starting objID of the page
     */
    public int getStartId()
    {
        return m_startId;
    }

    /**
     * Gets the ending objID of the page
     */
    public int getEndId()
    {
        return m_endId;
    }

    /**
     * Get the order by values
     * @return order by values
     */
    public String[] getOrderByValues()
    {
        // Returns the stored array itself, so changes made by a caller show in this page.
        return m_orderByValues;
    }

    /**
     * Get the order by values of the last object of the page
     * @return order by values of the last object
     */
    public String[] getLastObjOrderByValues()
    {
        return m_lastObjOrderByValues;
    }
}
