/*
 * Converts Guava HashCode values to and from raw bytes for JAXB, and supplies a map adapter whose
 * File keys go through FileXMLAdapter and whose HashCode values go through this adapter.
 */
package com.torrazo.qsys.filecache;

import com.google.common.hash.HashCode;

import java.io.File;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XML adapter for HashCode values; the nested adapter handles maps from
 * files to hash codes.
 *
 */
public class HashCodeXMLAdapter extends XmlAdapter< byte[], HashCode >
{

    @Override
    public byte[] marshal( HashCode hash ) throws Exception
    {
        // The byte array holds exactly the hash bits, so HashCode.fromBytes in unmarshal rebuilds
        // an equal HashCode.
        return hash.asBytes();
    }

    @Override
    public HashCode unmarshal( byte[] bytes ) throws Exception
    {
        return HashCode.fromBytes( bytes );
    }

    public static class HashCodeMapXMLAdapter extends MapXMLAdapter< String, byte[], File, HashCode >
    {

        /**
         * The parent leaves both transforms null; setting them here is what makes entries marshal
         * as strings and bytes instead of being passed through by a cast.
         */
        HashCodeMapXMLAdapter()
        {
            this.keyTransform = new FileXMLAdapter();
            this.valueTransform = new HashCodeXMLAdapter();
        }
    }

}
