/*
 * Translates the file kind of a generated file into IP-XACT terms. One mapper returns whether the
 * file is an include file, and the other returns its IP-XACT file type. IPXactConverters wraps
 * both in MappedEnum lookups when it builds each file record.
 */
package com.torrazo.qsys.ipxact.report;

import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.qsys.ipxact.jaxb.TypeMapper;
import com.torrazo.qsys.ipxact.model.IPXactFile;

import java.util.EnumMap;
import java.util.Map;

public class IPXactTypeMappers{

  	/**
  	 * Only the four include kinds return true; every other kind returns false.
  	 */
  	public static class FileTypeIsIncludeMap implements TypeMapper.MappedType<EFileKind, Boolean> {

        @Override
        public Boolean getValue(EFileKind input) {
            // A null input throws NullPointerException at the switch, because Java switches on the
            // enum's ordinal.
            switch (input) {
                case SYSTEM_VERILOG_INCLUDE:
                case _INCLUDE_SYSTEM_VERILOG:
                case VERILOG_INCLUDE:
                case _INCLUDE_VERILOG:
                    return true;
            }
            return false;
        }
    }

    /**
     * The value type is Object because HDL and timing kinds map to IPXactFileType constants, while
     * data and library kinds map to their own enum name as a String.
     */
    public static class FileTypeMap implements TypeMapper.MappedType<EFileKind, Object> {
        /**
         * Static and filled once at class load, so all instances share one table.
         */
        private final static Map<EFileKind, Object> conversions = new EnumMap<EFileKind, Object>(EFileKind.class);

        static {
            conversions.put(EFileKind.SYSTEM_VERILOG, IPXactFile.IPXactFileType.SYSTEM_VERILOG_SOURCE);
            // Encrypted and include variants fold into the same source type as the plain language,
            // so SYSTEM_VERILOG_ENCRYPT and SYSTEM_VERILOG both give SYSTEM_VERILOG_SOURCE.
            conversions.put(EFileKind.SYSTEM_VERILOG_ENCRYPT, IPXactFile.IPXactFileType.SYSTEM_VERILOG_SOURCE);
            conversions.put(EFileKind.SYSTEM_VERILOG_INCLUDE, IPXactFile.IPXactFileType.SYSTEM_VERILOG_SOURCE);
            conversions.put(EFileKind._INCLUDE_SYSTEM_VERILOG, IPXactFile.IPXactFileType.SYSTEM_VERILOG_SOURCE);
            conversions.put(EFileKind.VERILOG, IPXactFile.IPXactFileType.VERILOG_SOURCE);
            conversions.put(EFileKind.VERILOG_ENCRYPT, IPXactFile.IPXactFileType.VERILOG_SOURCE);
            conversions.put(EFileKind.VERILOG_INCLUDE, IPXactFile.IPXactFileType.VERILOG_SOURCE);
            conversions.put(EFileKind._INCLUDE_VERILOG, IPXactFile.IPXactFileType.VERILOG_SOURCE);
            conversions.put(EFileKind.VHDL, IPXactFile.IPXactFileType.VHDL_SOURCE);
            conversions.put(EFileKind.VHDL_ENCRYPT, IPXactFile.IPXactFileType.VHDL_SOURCE);
            conversions.put(EFileKind.SDC, IPXactFile.IPXactFileType.SDC);
            conversions.put(EFileKind.OTHER, IPXactFile.IPXactFileType.UNKNOWN);
            // These kinds have no matching IPXactFileType, so the kind name itself is stored,
            // giving for example the string "HEX".
            conversions.put(EFileKind.HEX, EFileKind.HEX.name());
            conversions.put(EFileKind.MIF, EFileKind.MIF.name());
            conversions.put(EFileKind.DAT, EFileKind.DAT.name());
            conversions.put(EFileKind.FLI_LIBRARY, EFileKind.FLI_LIBRARY.name());
            conversions.put(EFileKind.HPS_ISW, EFileKind.HPS_ISW.name());
            conversions.put(EFileKind.PLI_LIBRARY, EFileKind.PLI_LIBRARY.name());
            conversions.put(EFileKind.VPI_LIBRARY, EFileKind.VPI_LIBRARY.name());
        }

        @Override
        public Object getValue(EFileKind input) {
            // EnumMap.get returns null for a null input and for any kind not put above.
            return conversions.get(input);
        }
    }
}
