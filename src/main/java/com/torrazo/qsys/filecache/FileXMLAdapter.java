package com.torrazo.qsys.filecache;

import java.io.File;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XML adapter for storing files in XML file, as their path.
 */
public class FileXMLAdapter extends XmlAdapter< String, File > {

	@Override
	public File unmarshal( String path ) throws Exception
	{
		if ( path == null )
		{
			return null;
		}
		return new File( path );
	}

	@Override
	public String marshal( File file ) throws Exception
	{
		if ( file == null )
		{
			return null;
		}
		return file.getPath();
	}

}
