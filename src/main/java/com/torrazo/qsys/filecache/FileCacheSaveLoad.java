/*
 * Reads and writes FileCache objects as XML through JAXB. Each public static load or save builds a
 * short-lived instance bound to a logger, which hands a Reader or Writer to the private worker.
 * The File variants open and close the stream themselves, while the String and Writer variants
 * work on in-memory or caller-owned streams. JAXB errors are logged rather than thrown: loading
 * then returns an empty cache and saving returns false. FileCacheContext wraps a JAXBContext for
 * FileCache and adds namespace prefixes and indented output to every marshaller.
 */
package com.torrazo.qsys.filecache;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Class to load or save a file cache to disk.
 */
public class FileCacheSaveLoad
{
    /**
     * Passed to MessageUtils for error reports; callers in this package pass null.
     */
    private final IMessageLogger logger;

    private FileCacheSaveLoad( IMessageLogger logger )
    {
        this.logger = logger;
    }

    private FileCache loadFromFile( Reader cacheReader )
    {
        // Created before parsing so that a failed parse still returns an empty cache.
        FileCache myCache = new FileCache();
        FileCacheContext fContext = new FileCacheContext();
        try
        {
            Unmarshaller unMarshaller = fContext.createUnmarshaller();
            // Parse without DTDs or external entities
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
            inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
            // Unmarshalling through this stream reader, rather than the raw Reader, applies the
            // factory settings above.
            XMLStreamReader streamReader = inputFactory.createXMLStreamReader( cacheReader );
            // The cast requires the document's root to unmarshal as a FileCache.
            myCache = (FileCache) unMarshaller.unmarshal( streamReader );
        } catch ( JAXBException | XMLStreamException e )
        {
            // After logging, the method returns the empty cache created above.
            MessageUtils.errorF( logger, this, EMessageID.Other, "Error loading cache file" );
        }

        return myCache;
    }

    private boolean saveToFile( FileCache cache, Writer writer )
    {
        // Stays false when marshalling throws, which is how callers learn the save failed.
        boolean success = false;
        FileCacheContext fContext = new FileCacheContext();
        try
        {
            Marshaller marshaller = fContext.createMarshaller();
            marshaller.marshal( cache, writer );
            success = true;
        } catch ( JAXBException e )
        {
            MessageUtils.errorF( logger, this, EMessageID.Other, "Error saving cache file" );
        }

        return success;
    }

    public static FileCache load( IMessageLogger logger, File cacheFile ) throws
            IOException
    {
        FileCacheSaveLoad fcLoader = new FileCacheSaveLoad( logger );
        // A missing file is not an error; it yields an empty cache without logging, so first-time
        // callers start fresh.
        if ( !cacheFile.exists() )
        {
            return new FileCache();
        }
        // try-with-resources closes the reader even when parsing fails; only opening or closing
        // the file can throw IOException.
        try ( Reader r = new FileReader( cacheFile ) )
        {
            return fcLoader.loadFromFile( r );
        }
    }

    /**
     * Parses cache XML held in memory, so no IOException is declared.
     */
    public static FileCache load( IMessageLogger logger, String cacheContents ) 
    {
        FileCacheSaveLoad fcLoader = new FileCacheSaveLoad( logger );
        Reader r = new StringReader( cacheContents );
        return fcLoader.loadFromFile( r );
    }

    public static boolean save( IMessageLogger logger, File cacheFile, FileCache cache ) throws
            IOException
    {
        FileCacheSaveLoad fcLoader = new FileCacheSaveLoad( logger );
        // Opening a FileWriter truncates any existing cache file before marshalling starts.
        try ( Writer writer = new FileWriter( cacheFile ) )
        {
            return fcLoader.saveToFile( cache, writer );
        }
    }

    /**
     * The caller owns the writer, and it is left open.
     */
    public static boolean save( IMessageLogger logger, Writer writer, FileCache cache )
    {
        FileCacheSaveLoad fcLoader = new FileCacheSaveLoad( logger );
        return fcLoader.saveToFile( cache, writer );
    }

    /**
     * Maps the file cache namespace and the two XML Schema namespaces to fixed prefixes, and keeps
     * JAXB's suggested prefix for any other namespace.
     */
    private static class AlteraNamespacePrefix extends NamespacePrefixMapper
    {
        @Override
        public String getPreferredPrefix( String namespaceUri, String suggestion,
                boolean requirePrefixString )
        {
            if ( "http://www.vendor.example/XMLSchema/Qsys/FileCache".equals( namespaceUri ) )
            {
                return "vendor";
            }
            if ( "http://www.w3.org/2001/XMLSchema".equals( namespaceUri ) )
            {
                return "xs";
            }
            if ( "http://www.w3.org/2001/XMLSchema-instance".equals( namespaceUri ) )
            {
                return "xsi";
            }
            return suggestion;
        }

        @Override
        public String[] getPreDeclaredNamespaceUris()
        {
            // Declaring these on the root element means the prefixes are written once at the top
            // instead of on nested elements.
            return new String[]
            {
                "http://www.vendor.example/XMLSchema/Qsys/FileCache",
                "http://www.w3.org/2001/XMLSchema",
                "http://www.w3.org/2001/XMLSchema-instance"
            };
        }
    }

    /**
     * JAXB context for the file cache that sets the namespace prefix mapper
     * and formatted output on its marshallers.
     */
    public static class FileCacheContext extends JAXBContext
    {
        /**
         * Built fresh for each FileCacheContext, so every load and save creates a new JAXBContext.
         */
        private JAXBContext context;
        /**
         * Property name recognized by the JAXB reference implementation, which is also where
         * NamespacePrefixMapper comes from.
         */
        private static String prefixMapperProperty
                               = "com.sun.xml.bind.namespacePrefixMapper";
        /**
         * Shared by every marshaller; the mapper holds no state, so one instance serves all.
         */
        private static NamespacePrefixMapper prefixMapper = new AlteraNamespacePrefix();

        public FileCacheContext()
        {
            try
            {
                context = JAXBContext.newInstance( FileCache.class );
            } catch ( JAXBException e )
            {
                e.printStackTrace();
            }
        }

        @Override
        public Unmarshaller createUnmarshaller() throws JAXBException
        {
            return context.createUnmarshaller();
        }

        @Override
        public Marshaller createMarshaller() throws JAXBException
        {
            // Every marshaller gets the prefix mapper and indented output, so saved caches keep
            // stable prefixes and readable layout.
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty( prefixMapperProperty, prefixMapper );
            marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
            return marshaller;
        }

        /**
         * Validation and schema generation delegate unchanged to the wrapped context.
         */
        @Override
        public Validator createValidator() throws JAXBException
        {
            return context.createValidator();
        }

        @Override
        public void generateSchema( SchemaOutputResolver outputResolver ) throws IOException
        {
            context.generateSchema( outputResolver );
        }
    }

}
