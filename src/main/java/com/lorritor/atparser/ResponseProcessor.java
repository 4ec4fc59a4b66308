package com.lorritor.atparser;

import java.util.ArrayList;

/**
 * Response processing class for AT events parsing
 *
 * Loads parser dynamically, then passes all work to loaded parser
 */
public class ResponseProcessor {
    private BaseParser processor;

    /**
     *
     * @param processorName Parser name without prefix
     */
    public ResponseProcessor(String processorName) {
        processor = null;

        if (null == processorName) {
            return;
        }

        try {
            // Same naming as ParserLoader: "Foo" loads com.lorritor.atparser.CFoo, which must
            // extend BaseParser. Any failure leaves processor null.
            String processorClassName = "C" + processorName;
            processor = (BaseParser) Class.forName("com.lorritor.atparser." + processorClassName).getConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public ArrayList getResults() {
        // Reads straight from the loaded processor, so this needs one that loaded successfully.
        return processor.items;
    }

    /**
     * Parse string buffer content and replace it with the parser output
     *
     * @param strvalue StringBuffer String buffer which content is input for "parsing"
     * @return boolean Result is true if parsing was successful or false otherwise
     */
    public boolean process(StringBuffer strvalue) {
        boolean bSuccess = false;
        String parsedString;
        String oldText = strvalue.toString(); // Keep a copy before the buffer is cleared


        // With no processor the buffer is left unchanged and false is returned.
        if (null != processor) {
            parsedString = processor.parse(oldText);
            strvalue.delete(0, strvalue.length());
            strvalue.append(parsedString);
            if (parsedString != null) {
                bSuccess = true;
            }
        }
        return bSuccess;
    }
}
