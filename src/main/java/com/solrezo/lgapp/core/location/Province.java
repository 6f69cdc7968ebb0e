package com.solrezo.lgapp.core.location;

/**
 * The constructor takes value before key. Neither is checked, so nulls are kept and returned as
 * given.
 */
public final class Province
{

    private String value;

    private String key;


    /**
     * Constructs a value/key pair with the specified parameters.
     *
     * @param value
     *            The value.
     * @param key
     *            The key.
     */
    public Province(String value, String key)
    {
        this.key = key;
        this.value = value;
    }


    /**
     * Returns the value portion.
     *
     * @return The value portion.
     */
    public final String getId()
    {
        return value;
    }


    /**
     * Returns the key portion.
     *
     * @return The key portion.
     */
    public final String getName()
    {
        return key;
    }
}
