/*
 * JAXB adapter that stores an IVersion as text: unmarshal parses it through Version.create, and
 * marshal writes toString.
 */
package com.torrazo.sopc.generator.naming;

import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class IVersionTypeAdapter extends XmlAdapter<String, IVersion>
{

   @Override
   public IVersion unmarshal(final String v) throws Exception
   {
      return Version.create(v);
   }

   @Override
   public String marshal(final IVersion v) throws Exception
   {
      return v.toString();
   }

}
