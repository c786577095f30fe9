/*
 * Turns a map into a list of key/value entry objects that JAXB can write, and turns such a list
 * back into a HashMap. Each key and value passes through an optional element adapter, which
 * subclasses supply by assigning keyTransform and valueTransform, as the hash-code map adapter
 * does. When an adapter is null the element is cast unchanged, so source and target types must
 * then match at runtime.
 */
package com.torrazo.qsys.filecache;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Generic map XML adapter for XML marshalling.
 *
 */
public class MapXMLAdapter< KTarget, VTarget, K, V >
        extends XmlAdapter< MapXMLAdapter.MapType< KTarget, VTarget >, Map< K, V > >
{
    /**
     * Null means keys are written as they are; subclass constructors assign it before any
     * marshalling happens.
     */
    protected XmlAdapter< KTarget, K > keyTransform;
    protected XmlAdapter< VTarget, V > valueTransform;

    @Override
    public MapType< KTarget, VTarget > marshal( Map< K, V > map ) throws Exception
    {
        MapType< KTarget, VTarget > out = new MapType<>();
        // Entries are written in the map's iteration order, so a map without a fixed order can
        // produce differently ordered files for the same contents.
        for ( Map.Entry< K, V > ve : map.entrySet() )
        {
            MapEntryType< KTarget, VTarget > me = new MapEntryType<>();
            me.setKey( getKey( ve ) );
            me.setValue( getValue( ve ) );
            out.entries.add( me );
        }
        return out;
    }

    private VTarget getValue( Map.Entry< K, V > ve ) throws Exception
    {
        V value = ve.getValue();
        if ( valueTransform != null )
        {
            return valueTransform.marshal( value );
        }
        // Unchecked cast: with erased generics it does nothing here, so a mismatched type only
        // shows up later as a ClassCastException where the value is used.
        return (VTarget) value;
    }

    private KTarget getKey( Map.Entry< K, V > ve ) throws Exception
    {
        K key = ve.getKey();
        if ( keyTransform != null )
        {
            return keyTransform.marshal( key );
        }
        return (KTarget) key;
    }

    @Override
    public Map< K, V > unmarshal( MapType< KTarget, VTarget > mapType ) throws Exception
    {
        // The result is always a new HashMap, whatever map type was marshalled; an empty entries
        // list yields an empty map.
        HashMap< K, V > out = Maps.newHashMap();
        for ( MapEntryType< KTarget, VTarget > ve : mapType.entries )
        {
            // put overwrites, so when two entries unmarshal to equal keys, the later one in the
            // file wins.
            out.put( getKeyUnMarshal( ve ), getValueUnMarshal( ve ) );
        }
        return out;
    }

    private V getValueUnMarshal( MapEntryType< KTarget, VTarget > ve ) throws Exception
    {
        VTarget value = ve.getValue();
        if ( valueTransform != null )
        {
            return valueTransform.unmarshal( value );
        }
        return (V) value;
    }

    private K getKeyUnMarshal( MapEntryType< KTarget, VTarget > ve ) throws Exception
    {
        KTarget key = ve.getKey();
        if ( keyTransform != null )
        {
            return keyTransform.unmarshal( key );
        }
        return (K) key;
    }

    public static class MapType< KT, VT >
    {

        /**
         * Under the default access type, JAXB maps this public field as repeated entries elements.
         */
        public List< MapEntryType< KT, VT >> entries = new ArrayList<>();
    }

    /**
     * With property access, JAXB reads and writes key and value through the annotated getters and
     * their matching setters, not through the private fields.
     */
    @XmlAccessorType(XmlAccessType.PROPERTY)
    public static class MapEntryType< KT, VT >
    {

        private KT key;
        private VT value;

        public MapEntryType()
        {
        }

        public MapEntryType( Map.Entry< KT, VT > e )
        {
            this.key = e.getKey();
            this.value = e.getValue();
        }

        @XmlElement
        public KT getKey()
        {
            return key;
        }

        public void setKey( KT key )
        {
            this.key = key;
        }

        @XmlElement
        public VT getValue()
        {
            return value;
        }

        public void setValue( VT value )
        {
            this.value = value;
        }
    }
}
