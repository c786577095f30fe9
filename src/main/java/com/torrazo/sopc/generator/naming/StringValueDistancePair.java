/*
 * Holds a string distance and a numeric value distance as an immutable pair, and orders pairs by
 * string distance first, falling back to value distance only on a tie. equals and hashCode use the
 * same two fields, so compareTo returns 0 exactly when equals is true.
 */
package com.torrazo.sopc.generator.naming;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This pair-class implements the ordering of two elements where the String's distance has precedence. Only if both
 * Strings have the same distance, the numeric difference will be compared.
 *
 */
public final class StringValueDistancePair implements Comparable<StringValueDistancePair>
{
    private final Integer           stringDistance;

    private final Double            valueDistance;

    protected final Integer getStringDistance()
    {
        return this.stringDistance;
    }

    protected final Double getValueDistance()
    {
        return this.valueDistance;
    }

    /**
     * Both arguments must be non-null, because compareTo, equals and hashCode dereference both
     * fields without checks.
     */
    protected StringValueDistancePair(Integer stringDistance, Double valueDistance)
    {
        this.stringDistance = stringDistance;
        this.valueDistance = valueDistance;
    }

    @Override
    public int compareTo(StringValueDistancePair o)
    {
        // On a string tie, the value decides, e.g. (2, 0.5) versus (2, 1.5) gives -1; without a
        // tie it does not, e.g. (1, 9.0) versus (2, 0.1) still gives -1.
        if (getStringDistance().equals(o.getStringDistance()))
        {
            if (getValueDistance().equals(o.getValueDistance()))
            {
                return 0;
            }

            if (getValueDistance() < o.getValueDistance())
            {
                return -1;
            }
            return 1;
        }

        // The Integers are already known to differ here, so the unboxed comparison never sees
        // equal values and 1 covers the greater case.
        if (getStringDistance().intValue() < o.getStringDistance().intValue())
        {
            return -1;
        }

        return 1;
    }

    @Override
    public boolean equals(Object compareTo)
    {
        if (!(compareTo instanceof StringValueDistancePair))
        {
            return false;
        }

        StringValueDistancePair o = (StringValueDistancePair) compareTo;

        if (getStringDistance().equals(o.getStringDistance()))
        {
            if (getValueDistance().equals(o.getValueDistance()))
            {
                return true;
            }

            return false;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Hashing the same fields equals compares keeps equal pairs in the same hash bucket.
        return new HashCodeBuilder().append(getStringDistance()).append(getValueDistance()).toHashCode();
    }
}
