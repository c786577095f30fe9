/* Stand-in for the host CAD tool's collection mapping helpers: only the members the generator calls. */
package com.torrazo.qsys.ipxact.jaxb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionConversions {

    public static class ListMapper<K, V> implements TypeMapper.MappedType<Collection<? extends K>, List<V>> {

        public enum Options {
            CACHE,
            NO_DUPLICATE_ENTRY
        }

        private final TypeMapper.MappedType<K, V> mapper;
        private final Comparator<? super K> comparator;
        private final EnumSet<Options> options = EnumSet.noneOf(Options.class);
        private final Map<K, V> cache = new HashMap<K, V>();

        public ListMapper(TypeMapper.MappedType<K, V> mapper, Comparator<? super K> comparator, Options... options) {
            this.mapper = mapper;
            this.comparator = comparator;
            for (Options option : options) {
                this.options.add(option);
            }
        }

        @Override
        public List<V> getValue(Collection<? extends K> input) {
            List<V> result = new ArrayList<V>();
            if (input == null) {
                return result;
            }
            List<K> inputs = new ArrayList<K>(input);
            if (comparator != null) {
                inputs.sort(comparator);
            }
            Set<K> seen = new HashSet<K>();
            K previous = null;
            for (K item : inputs) {
                if (options.contains(Options.NO_DUPLICATE_ENTRY)) {
                    boolean duplicate = comparator != null
                            ? previous != null && comparator.compare(previous, item) == 0
                            : !seen.add(item);
                    previous = item;
                    if (duplicate) {
                        continue;
                    }
                }
                result.add(map(item));
            }
            return result;
        }

        private V map(K item) {
            if (!options.contains(Options.CACHE)) {
                return mapper.getValue(item);
            }
            if (cache.containsKey(item)) {
                return cache.get(item);
            }
            V value = mapper.getValue(item);
            cache.put(item, value);
            return value;
        }
    }

    private CollectionConversions() {
    }
}
