package com.torrazo.sopc.generator.systemview;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Calculates a set of results containing differences between two elements.
 * <p>
 * This creates a mapped set of elements indicating the set of differences between two elements as specified by the
 * type parameters. Either element may be null. Each child of one element is diffed against the child with the same
 * key in the other element; results computed from the new element's children are flipped so that they read from old
 * to new. Finally, a result is discarded if its change type is {@code UNCHANGED}.
 * 
 * <p>Note: Constructor will populate {@link #gatherResults()} element with all results immediately. This means objects
 * are eagerly mapped to their corresponding element.
 *
 * @param <X> parent type containing {@link #collectionAccessor}
 * @param <Y> Iterated element type for collection
 * @param <Z> Result type for difference of two {@code X} elements
 */
public class DiffMapTool<X, Y extends IDiffableValue<Y, Z>, Z extends BaseChange<Z>>
{
    private Map<String, Y> oldNameToValue = Maps.newHashMap();
    private Map<String, Y> newNameToValue = Maps.newHashMap();

    private Function<X, Collection<Y>> collectionAccessor;
    private Function<Y, String> keyGenerator;
    private Function<Z, String> keyGeneratorZ;

    private Map<String, Z> resultMap = Maps.newHashMap();

    public DiffMapTool(X oldElement, X newElement, Function<X, Collection<Y>> collectionAccessor, Function<Y, String> keyGenerator, Function<Z, String> keyGeneratorZ)
    {
        this.collectionAccessor = collectionAccessor;
        this.keyGenerator = keyGenerator;
        this.keyGeneratorZ = keyGeneratorZ;
        initializeMaps(oldElement, newElement);
        createChangeElements(newElement, oldNameToValue, true);
        createChangeElements(oldElement, newNameToValue, false);
    }

    private void initializeMaps(X oldElement, X newElement)
    {
        if (newElement != null)
        {
            newNameToValue = collectionAccessor.apply(newElement).stream().collect(Collectors.toMap(x -> keyGenerator.apply(x), Function.identity()));
        }
        if (oldElement != null)
        {
            oldNameToValue = collectionAccessor.apply(oldElement).stream().collect(Collectors.toMap(x -> keyGenerator.apply(x), Function.identity()));
        }
    }

    private void createChangeElements(X element, Map<String, Y> otherNameToValue, boolean isFlipped)
    {
        if (element != null)
        {
            Stream<Y> collectionStream = collectionAccessor.apply(element).stream();
            Map<String, Z> newValues = collectionStream.map(y -> y.diff(otherNameToValue.get(keyGenerator.apply(y)))).map(isFlipped ? (z -> z.flip()) : Function.identity()).filter(z -> z.changeType != IDiffValue.ChangeType.UNCHANGED).collect(Collectors.toMap(z -> keyGeneratorZ.apply(z), Function.identity()));
            resultMap.putAll(newValues);
        }
    }

    public Map<String, Z> gatherResults()
    {
        return resultMap;
    }
}
