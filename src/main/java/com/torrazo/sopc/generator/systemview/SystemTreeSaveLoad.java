/*
 * Writes ITreeNode trees to XML and reads them back through JAXB. The static save and load methods
 * each create an instance holding the logger and delegate to the private helpers, and each helper
 * call builds a fresh TreeContext. Marshalling and parsing failures are logged and reported as
 * false or null instead of being thrown; only IOException from opening or closing a file
 * propagates.
 */
package com.torrazo.sopc.generator.systemview;

import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.naming.ParameterDetective;
import com.torrazo.sopc.generator.tree.ITreeNode;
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

public class SystemTreeSaveLoad<KEYTYPE, DATATYPE>
{
	private IMessageLogger logger;

	public SystemTreeSaveLoad(IMessageLogger logger)
	{
		this.logger = logger;
	}

	/**
	 * Returns true only when marshal completes. JAXB failures are logged, and other exceptions are
	 * printed. The writer is not closed here.
	 */
	private boolean saveToFile( ITreeNode<KEYTYPE, DATATYPE> node, Writer writer )
	{
		boolean success = false;
		TreeContext fContext = new TreeContext();

		try
		{
			Marshaller marshaller = fContext.createMarshaller();
			marshaller.marshal( node, writer );
			success = true;
		}
		catch( JAXBException e )
		{
			MessageUtils.errorF( logger, this, EMessageID.Other, "Error saving cache file" );
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Returns null when JAXB or the stream reader fails, after logging. The cast to ITreeNode is
	 * unchecked, so a document with a different root type fails later at the caller.
	 */
	private ITreeNode<KEYTYPE, DATATYPE> loadFromFile( Reader cacheReader )
	{
		ITreeNode<KEYTYPE, DATATYPE> myCache = null;

		TreeContext fContext = new TreeContext();
		try
		{
			Unmarshaller unMarshaller = fContext.createUnmarshaller();
			// parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
			inputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
			XMLStreamReader streamReader = inputFactory.createXMLStreamReader( cacheReader );
			myCache = (ITreeNode<KEYTYPE, DATATYPE>) unMarshaller.unmarshal( streamReader );
		} catch( JAXBException | XMLStreamException e )
		{
			MessageUtils.errorF( logger, this, EMessageID.Other, "Error loading cache file" );
		}
		return myCache;
	}

	public static <KEYTYPE, DATATYPE> boolean save(
			IMessageLogger logger,
			Writer writer,
			ITreeNode<KEYTYPE, DATATYPE> root)
	{
		// The caller owns the writer and must close it.
		SystemTreeSaveLoad<KEYTYPE, DATATYPE> treeLoader = new SystemTreeSaveLoad<>(logger);
		return treeLoader.saveToFile( root, writer );
	}

	public static <KEYTYPE, DATATYPE> boolean save(
		IMessageLogger logger, File cacheFile,
		ITreeNode<KEYTYPE, DATATYPE> root) throws IOException
	{
		SystemTreeSaveLoad<KEYTYPE, DATATYPE> treeLoader = new SystemTreeSaveLoad<>(logger);
		// try-with-resources closes the file writer even when marshalling fails.
		try (Writer fileWriter = new FileWriter(cacheFile))
		{
			return treeLoader.saveToFile( root, fileWriter );
		}
	}

	public static <KEYTYPE, DATATYPE> ITreeNode<KEYTYPE, DATATYPE> load(
		IMessageLogger logger, File cacheFile )
		throws IOException
	{
		SystemTreeSaveLoad<KEYTYPE, DATATYPE> treeLoader = new SystemTreeSaveLoad<>(logger);
		// A missing file yields an empty TreeNode with null key and data rather than null, so a
		// first run starts from an empty tree.
		if (!cacheFile.exists()) {
			return new TreeNode<KEYTYPE, DATATYPE>(null, null);
		}
		try (Reader r = new FileReader(cacheFile))
		{
			return treeLoader.loadFromFile(r);
		}
	}

	public static <KEYTYPE, DATATYPE> ITreeNode<KEYTYPE, DATATYPE> load(
		IMessageLogger logger, String cacheContents )
	{
		SystemTreeSaveLoad<KEYTYPE, DATATYPE> treeLoader = new SystemTreeSaveLoad<>(logger);
		Reader r = new StringReader(cacheContents);
		return treeLoader.loadFromFile(r);
	}

	/**
	 * Maps the system tree namespace and the XML Schema and Schema-instance namespaces to fixed
	 * short prefixes; every other namespace keeps the prefix JAXB suggested. The three URIs are
	 * also pre-declared, so they appear on the root element.
	 */
	private static class AlteraNamespacePrefix extends NamespacePrefixMapper {

		@Override
		public String getPreferredPrefix(String namespaceUri, String suggestion,
				boolean requirePrefixString) {
			if ("http://www.torrazo.com/XMLSchema/Qsys/SystemTree".equals(namespaceUri))
			{
				return "altera";
			}
			else if ("http://www.w3.org/2001/XMLSchema".equals(namespaceUri))
			{
				return "xs";
			}
			else if ("http://www.w3.org/2001/XMLSchema-instance".equals(namespaceUri))
			{
				return "xsi";
			}

			return suggestion;
		}

		@Override
		public String[] getPreDeclaredNamespaceUris() {
			return new String[]{
					"http://www.torrazo.com/XMLSchema/Qsys/SystemTree",
					"http://www.w3.org/2001/XMLSchema",
					"http://www.w3.org/2001/XMLSchema-instance"
			};
		}
	}

	public static class TreeContext extends JAXBContext {

		private JAXBContext context;
		/**
		 * Property name understood by the JAXB reference implementation's marshaller. One mapper
		 * instance is shared by all contexts.
		 */
		private static String prefixMapperProperty = "com.sun.xml.bind.namespacePrefixMapper";
		private static NamespacePrefixMapper prefixMapper = new AlteraNamespacePrefix();

		public TreeContext() {
			try {
				// Wraps a real context for the tree and data classes and forwards each factory
				// call to it.
				context = JAXBContext.newInstance(InstanceTreeNodeType.class,
						TreeNode.class,
						InstanceData.class,
						InstanceData.class,
						ParameterDetective.class);
			} catch (JAXBException e) {
				e.printStackTrace();
			}
		}

		@Override
		public Unmarshaller createUnmarshaller() throws JAXBException {
			return context.createUnmarshaller();
		}

		@Override
		public Marshaller createMarshaller() throws JAXBException {
			// Every marshaller gets the prefix mapper and indented output.
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(prefixMapperProperty, prefixMapper);
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			return marshaller;
		}

		@Override
		public Validator createValidator() throws JAXBException {
			return context.createValidator();
		}

		@Override
		public void generateSchema(SchemaOutputResolver outputResolver)
				throws IOException {
			context.generateSchema(outputResolver);
		}
	}

}
