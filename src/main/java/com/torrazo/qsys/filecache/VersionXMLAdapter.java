/*
 * Stores an IVersion as its toString text and reads it back with Version.create, so the round trip
 * depends on create accepting what toString produces.
 */
package com.torrazo.qsys.filecache;

import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * XML adapter for storing versions in XML file.
 */
public class VersionXMLAdapter extends XmlAdapter< String, IVersion > {

	@Override
	public IVersion unmarshal( String versionText ) throws Exception
	{
		return Version.create( versionText );
	}

	@Override
	public String marshal( IVersion version ) throws Exception
	{
		return version.toString();
	}

}
