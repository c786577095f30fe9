/* Stand-in for the host CAD tool's IP-XACT type mapper: only the members the generator calls. */
package com.torrazo.qsys.ipxact.jaxb;

public final class TypeMapper {

    public interface MappedType<K, V> {
        V getValue(K input);
    }

    private TypeMapper() {
    }
}
