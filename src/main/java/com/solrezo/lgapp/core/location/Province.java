package com.solrezo.lgapp.core.location;

/**
 * The constructor takes the id before the name. Neither is checked, so nulls are kept and returned as
 * given.
 */
public final class Province
{

    /**
     * No setters, so id and name keep the constructor's values.
     */
    private String id;

    private String name;


    /**
     * Constructs an id/name pair with the specified parameters.
     *
     * @param id
     *            The id.
     * @param name
     *            The name.
     */
    public Province(String id, String name)
    {
        // The order of these assignments has no effect.
        this.name = name;
        this.id = id;
    }


    /**
     * Returns the id.
     *
     * @return The id.
     */
    public final String getId()
    {
        return id;
    }


    /**
     * Returns the name.
     *
     * @return The name.
     */
    public final String getName()
    {
        return name;
    }
}
