/*
 * Helpers that turn values into the text stored in QIP assignments. Booleans become the On/Off
 * enum names. Strings are trimmed, then Base64-encoded from their UTF-8 bytes. A parameter is
 * packed as three encoded fields joined by PARAM_DELIMITER; Base64 output never contains a colon,
 * so the delimiter cannot occur inside a field.
 */
package com.torrazo.sopc.generator.reports.helpers;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

public class QipReportUtils {
   private static BaseEncoding base64Encoder = BaseEncoding.base64();
   
   public static final String PARAM_DELIMITER = "::";

   public static enum EAcfAssignmentNames {
      IP_COMPONENT_NAME
      , IP_COMPONENT_DISPLAY_NAME
      , IP_COMPONENT_REPORT_HIERARCHY
      , IP_COMPONENT_INTERNAL
      , IP_COMPONENT_AUTHOR
      , IP_COMPONENT_VERSION
      , IP_COMPONENT_DESCRIPTION
      , IP_COMPONENT_GROUP
      , IP_COMPONENT_DOCUMENTATION_LINK
      , IP_COMPONENT_PARAMETER
   }

   public static enum EAcfAssignmentBoolValues {
      On
      , Off
   }

   /**
    * Returns the enum constant's name, so true gives "On" and false gives "Off".
    */
   public static String getQsfBoolString( boolean property ) {
      String val = EAcfAssignmentBoolValues.Off.toString();
      if( property ) {
         val = EAcfAssignmentBoolValues.On.toString();
      }
      return val;
   }

   /**
    * A null input is returned unchanged. Otherwise surrounding whitespace is removed before
    * encoding, so " a " and "a" both encode to "YQ==".
    */
   public static String encodeStringForQIP( String inString ) {
      if( inString != null ) {
         String ret = inString.trim();
         ret = base64Encoder.encode( ret.getBytes( StandardCharsets.UTF_8 ) );
         return ret;
      }

      return inString;
   }
   /**
    * Each argument is encoded separately. A null argument contributes the literal text "null" to
    * its slot through string concatenation.
    */
   public static String encodeIpParameter(String paramName, String paramValue, String paramDisplayName) {
      return encodeStringForQIP( paramName) + PARAM_DELIMITER
            + encodeStringForQIP( paramValue) + PARAM_DELIMITER
            + encodeStringForQIP( paramDisplayName);
   }
}
