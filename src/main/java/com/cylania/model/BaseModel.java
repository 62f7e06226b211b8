/*
 * Adds an int id to RequestState, so a loaded model carries both its request state and its server
 * id. The id is 0 until it is set.
 */
package com.cylania.model;

import com.cylania.util.RequestState;

/**
 * A model loaded from the server that carries the numeric id the server gave it.
 */
public class BaseModel extends RequestState
{
    private int id;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }
}
