/*
 * Indenting print stream that cuts any line printed through println to chopSize characters,
 * putting '>' in the last kept position.
 */
package com.ibm.team.filesystem.cli.core.util;

import java.io.OutputStream;

public class ChoppingIndentingPrintStream extends IndentingPrintStream {
        
        private int chopSize;
        
        public ChoppingIndentingPrintStream(OutputStream stream, int chopSize) {
                super(stream);
                this.chopSize = chopSize;
        }

        public ChoppingIndentingPrintStream(OutputStream stream, int indent, int chopSize) {
                super(stream, indent);
                this.chopSize = chopSize;
        }
                
        @Override
        protected StringBuffer createString(CharSequence toWrite) {
                StringBuffer buf = super.createString(toWrite);
                String bufStr = buf.toString();
                // The indent spaces count toward the limit: chopSize 10 with a 14-character
                // indented line keeps 9 characters plus '>', 10 in all.
                if (bufStr.length() > chopSize) {
                        // we break up the alignment here by brute-force
                        bufStr = bufStr.substring(0, chopSize-1).concat(">");
                        return new StringBuffer(bufStr);
                }
                return buf;
        }
       
        @Override
        public ChoppingIndentingPrintStream indent() {
                // Builds a new stream two spaces deeper on the same output, so nested output is
                // cut too.
                return new ChoppingIndentingPrintStream(stream, indent + 2, chopSize);
        }
        
}
