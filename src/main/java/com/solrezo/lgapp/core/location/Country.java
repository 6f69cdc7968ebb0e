package com.solrezo.lgapp.core.location;

/**
 * first is public and can be reassigned directly. second has no setter, so it is fixed after
 * construction. Null names are stored as given.
 */
public final class Country
{

    /**
     * getId returns this field, so assigning it changes the id as well.
     */
    public String first;

    /**
     * getName returns this field.
     */
    private String second;


    /**
     * Constructs a NamePair object with the specified first and second
     * name.
     *
     * @param firstName
     *            The first name.
     * @param secondName
     *            The second name.
     */
    public Country(String firstName, String secondName)
    {
        this.first = firstName;
        this.second = secondName;
    }


    /**
     * Returns the first name.
     *
     * @return The first name.
     */
    public final String getId()
    {
        return first;
    }


    /**
     * Returns the second name.
     *
     * @return The second name.
     */
    public final String getName()
    {
        return second;
    }
}
