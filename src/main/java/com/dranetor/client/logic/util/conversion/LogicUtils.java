package com.dranetor.client.logic.util.conversion;

/**
 * Conversions of values for use in the text of InfoStore queries.
 */
public class LogicUtils
{
    private LogicUtils() {}

    /**
     * Makes a value fit to stand between single quotes in a query: each quote is doubled.
     * @param value The value to quote.
     * @return The value with each ' written as ''.
     */
    public static String QuoteObjectProp(String value)
    {
        return value.replace("'", "''");
    }

    /**
     * Makes a value match itself literally in a LIKE pattern between '%...%': each wildcard character (%, _ and [) is
     * wrapped in brackets, and quotes are doubled as QuoteObjectProp does.
     * @param value The value to wrap.
     * @return The value ready for a LIKE pattern.
     */
    public static String WrapWildCardCharsFromString(String value)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '%' || c == '_' || c == '[')
            {
                result.append('[').append(c).append(']');
            }
            else
            {
                result.append(c);
            }
        }
        return QuoteObjectProp(result.toString());
    }
}
