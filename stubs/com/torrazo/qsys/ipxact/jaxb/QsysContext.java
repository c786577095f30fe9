/* Stand-in for the host CAD tool's JAXB context for IP-XACT: only the members the generator calls. */
package com.torrazo.qsys.ipxact.jaxb;

import com.torrazo.qsys.ipxact.model.ObjectFactory;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class QsysContext {

    private JAXBContext context;

    public Marshaller createMarshaller() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(ObjectFactory.class);
        }
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        return marshaller;
    }
}
