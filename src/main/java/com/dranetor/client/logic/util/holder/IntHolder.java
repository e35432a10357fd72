package com.dranetor.client.logic.util.holder;

/**
 * Holds an int that a called method sets for its caller.
 */
public class IntHolder
{
    private int m_value;

    /** Sets the value. */
    public void set(int value)
    {
        m_value = value;
    }

    /** Gets the value. */
    public int get()
    {
        return m_value;
    }
}
