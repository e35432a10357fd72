package com.dranetor.client.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A query against the InfoStore, held in its four parts: the properties to select, the table, the where clause and the
 * order clause. An Index keeps its Query, so it is serializable.
 */
public class Query implements Serializable
{
    private String m_selectProps;
    private String m_table;
    private String m_whereClause;
    private String m_orderClause;
    private String m_indexOrderClause;
    private OrderByInfo[] m_orderByInfos;

    /**
     * Creates a query.
     * @param selectProps The properties to select, such as "*" or "SI_ID, SI_NAME".
     * @param table The table to query, such as "CI_INFOOBJECTS".
     * @param whereClause The condition, without WHERE; "" for none.
     * @param orderClause The order, without ORDER BY, such as "SI_NAME DESC"; "" for none.
     */
    public Query(String selectProps, String table, String whereClause, String orderClause)
    {
        m_selectProps = selectProps;
        m_table = table;
        m_whereClause = whereClause;
        m_orderClause = orderClause;

        // One entry per property of the order clause. SI_ID is added last when missing, so that
        // the last entry is always numeric and unique.
        List infos = new ArrayList();
        boolean hasID = false;
        StringTokenizer st = new StringTokenizer(orderClause, ",");
        while (st.hasMoreTokens())
        {
            StringTokenizer words = new StringTokenizer(st.nextToken());
            if (!words.hasMoreTokens())
                continue;
            String propertyName = words.nextToken();
            boolean descending = words.hasMoreTokens() && words.nextToken().equalsIgnoreCase("DESC");
            hasID = hasID || propertyName.equalsIgnoreCase("SI_ID");
            infos.add(new OrderByInfo(propertyName, descending ? "<" : ">"));
        }
        m_indexOrderClause = orderClause;
        if (!hasID)
        {
            infos.add(new OrderByInfo("SI_ID", ">"));
            m_indexOrderClause = orderClause.trim().equals("") ? "SI_ID" : orderClause + ", SI_ID";
        }
        m_orderByInfos = (OrderByInfo[]) infos.toArray(new OrderByInfo[infos.size()]);
    }

    /** Gets the properties to select. */
    public String getSelectProps()
    {
        return m_selectProps;
    }

    /** Gets the table to query. */
    public String getTable()
    {
        return m_table;
    }

    /** Gets the where clause, without WHERE. */
    public String getWhereClause()
    {
        return m_whereClause;
    }

    /** Gets the order clause, without ORDER BY. */
    public String getOrderClause()
    {
        return m_orderClause;
    }

    /**
     * Gets the order clause used by an Index: the order clause with SI_ID added last when it lacks it.
     */
    public String getIndexOrderClause()
    {
        return m_indexOrderClause;
    }

    /**
     * Gets one OrderByInfo per property of the order clause, in order, ending with SI_ID.
     */
    public OrderByInfo[] getOrderByInfos()
    {
        return m_orderByInfos;
    }

    /**
     * A property of the order clause and the comparison that selects the objects after a given one: "&gt;" for
     * ascending and "&lt;" for descending order.
     */
    public static class OrderByInfo implements Serializable
    {
        private String m_propertyName;
        private String m_compOp;

        OrderByInfo(String propertyName, String compOp)
        {
            m_propertyName = propertyName;
            m_compOp = compOp;
        }

        /** Gets the name of the property. */
        public String getPropertyName()
        {
            return m_propertyName;
        }

        /** Gets the comparison operator, "&gt;" or "&lt;". */
        public String getCompOp()
        {
            return m_compOp;
        }
    }
}
