/*
 * Builds a plain-text generation report by appending formatted lines to one shared StringBuffer.
 * For each generation info it writes the name and the files generated for that core alone. When
 * the entity instantiates others, it also writes the children's generated files and which instance
 * names map to each instantiated entity. Any messages follow at the end. getReport never clears
 * the buffer, so a second call on the same object returns the earlier text followed by the new
 * text.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;
import com.torrazo.utilities.AltString;

import java.util.List;
import java.util.Map;

public class DeploymentReportTxt extends DeploymentReportBase implements IGenerationReport {
   StringBuffer buffer = new StringBuffer();

   /**
    * Writes a line holding a single space rather than an empty line, because it passes " " as the
    * format.
    */
   private void addLn() {
      addLn(" ");
   }

   /**
    * Arguments go through String.format, so a literal percent sign in fmt must be written as %%.
    * Every line ends with CR ("\n") whatever the platform.
    */
   private void addLn(String fmt, Object... args) {
      String s = String.format(fmt, args);
      buffer.append(s);
      buffer.append(CR);
   }

   static final String CR = "\n";

   @Override
   public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger reportLogger) {

      
      for (IGenerationInfo egi : egis) {
         addLn("name: %s", egi.getName());
         List<EntityFileInfo> generatedFiles = egi.getGeneratedFiles(true, false);
         addLn("generated files (just this core):");
         for (EntityFileInfo f : generatedFiles) {
            String fName = f.getPath();
            int fLen = f.getLength();

            // %40s right-aligns the path in 40 characters and never truncates it, so path "a.v"
            // with length 120 becomes 37 spaces, then "a.v (120)".
            addLn("   %40s (%d)", fName, fLen);
         }
         
         Map<IGenerationInfo, List<String>> instantiations = egi.getInstantiations();
         // The child-file list and the instantiation list are written only when this entity
         // instantiates at least one other.
         if(instantiations.size()>0){
            List<EntityFileInfo> generatedFiles1 = egi.getGeneratedFiles(false, true);
            addLn("generated files (children of this core):");
            for (EntityFileInfo f : generatedFiles1) {
               String fName = f.getPath();
               int fLen = f.getLength();
               
               addLn("   %40s (%d)", fName, fLen);
            }
            
            addLn("Instantiates the following:");
            for (Map.Entry<IGenerationInfo, List<String>> e : instantiations.entrySet()) {
               IGenerationInfo instantiated = e.getKey();
               // Instance names are joined with ", ", so names ["u0","u1"] for entity "div" give "
               // u0, u1 : div".
               String insts = AltString.join(e.getValue(), ", ");
               addLn("   %s : %s", insts, instantiated.getName());
            }
         }
         
         addLn();
      }

      
      // Null or empty messages add nothing, not even the blank separator line.
      if(messages!=null && messages.size()>0){
         addLn();
         for (IMessage m : messages) {
            String mS = Message.messageToString(m);
            addLn(" %s", mS);
         }
         
      }
      
      
      return buffer.toString();
   }

}
