/* Stand-in for the host CAD tool's librarian: the component kinds of a loaded design and the transform steps, each found by its name (a step's name is its @BeanElementAnnotation.Name). */
package com.torrazo.host;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.IModifiableLibrarian;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.GenerationViewTransform;
import com.torrazo.sopc.generator.WrappedModuleTransform;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;

import java.util.LinkedHashMap;
import java.util.Map;

public class HostLibrarian implements IModifiableLibrarian {

    private final Map<String, ICatalogCard> cards = new LinkedHashMap<String, ICatalogCard>();

    public HostLibrarian() {
        add(BeanElementClass.create(GenerationViewTransform.class));
        add(BeanElementClass.create(WrappedModuleTransform.class));
        add(BeanElementClass.create(TopLevelTransform.class));
    }

    public void add(ICatalogCard card) {
        cards.put(card.getName(), card);
    }

    @Override
    public ICatalogCard findCatalogCard(Class<?> type, Class<?> subtype, String name, IVersion version, IMessageLogger logger) {
        return cards.get(name);
    }
}
