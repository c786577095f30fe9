/* Stand-in for the host CAD tool's enum-to-value table: only the members the generator calls. */
package com.torrazo.qsys.ipxact.jaxb;

import java.util.EnumMap;
import java.util.Map;

public class MappedEnum<E extends Enum<E>, V> implements TypeMapper.MappedType<E, V> {

    private final Map<E, V> values;

    public MappedEnum(Class<E> enumClass, TypeMapper.MappedType<E, V> mapper) {
        values = new EnumMap<E, V>(enumClass);
        for (E constant : enumClass.getEnumConstants()) {
            values.put(constant, mapper.getValue(constant));
        }
    }

    @Override
    public V getValue(E input) {
        if (input == null) {
            return null;
        }
        return values.get(input);
    }
}
