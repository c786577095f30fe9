/* Stand-in for the host CAD tool's element parameters to IP-XACT name/value pairs mapper: only the members the generator calls. */
package com.torrazo.qsys.ipxact.mapper;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.qsys.ipxact.jaxb.TypeMapper;
import com.torrazo.qsys.ipxact.model.NameValuePairType;

import java.util.ArrayList;
import java.util.List;

public class IElementToNameValuePairTypeMapper implements TypeMapper.MappedType<IElement, List<NameValuePairType>> {

    @Override
    public List<NameValuePairType> getValue(IElement input) {
        List<NameValuePairType> result = new ArrayList<NameValuePairType>();
        for (IParameterDescriptor pd : input.getParameterDescriptors()) {
            NameValuePairType pair = new NameValuePairType();
            pair.setName(pd.getName());
            pair.setValue(input.getValueString(pd.getName()));
            result.add(pair);
        }
        return result;
    }
}
