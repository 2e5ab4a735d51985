/*
 * Converts a text file from one charset to another by decoding it through a reader and re-encoding
 * each character through a writer. With the single argument "info" it instead prints Java and
 * platform details and every charset name the runtime offers. Without an output file, the result
 * goes to a ".$$$" sibling that replaces the input only after the whole copy succeeded.
 */
package coder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class Coder {
    
    public static void main(String[] args) {
        
        // The match ignores case, so "INFO" also works; any other single argument falls through to
        // the usage text.
        if (args.length == 1 && args[0].equalsIgnoreCase("info")) {
            System.out.println("Java version: ");
            System.out.println(System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
            System.out.println("Platform: ");
            System.out.println(System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version"));
            System.out.println("");
            System.out.println("Available charsets: ");
            Object[] charsetNames = Charset.availableCharsets().keySet().toArray();
            for (int i = 0; i < charsetNames.length; i++) {
                System.out.println((String) charsetNames[i]);
            }
            return;
        }
        
        if (args.length < 3 || args.length > 4) {
            System.out.println("coder");
            System.out.println("usage:");
            System.out.println("  coder in_charset out_charset file [out_file]");
            System.out.println("to list available charsets run:");
            System.out.println("  coder info");
            return;
        }
        
        String inCharsetName = args[0];
        String outCharsetName = args[1];
        String inFileName = args[2];
        boolean rewrite = args.length == 3;
        // Without an output file, convert into a temporary file and replace the input afterwards
        String outFileName = rewrite ? inFileName + ".$$$" : args[3];
        
        System.out.println("charset in: " + inCharsetName);
        System.out.println("charset out: " + outCharsetName);
        System.out.println("file in: " + inFileName);
        System.out.println("file out: " + outFileName);
        
        InputStreamReader in = null;
        OutputStreamWriter out = null;
        try {
            int ch; 
            // Both charsets are looked up before any file is opened, so an unknown name neither
            // creates nor empties the output file.
            Charset inCharset = Charset.forName(inCharsetName);
            Charset outCharset = Charset.forName(outCharsetName);
            in = new InputStreamReader(new FileInputStream(inFileName), inCharset);
            out = new OutputStreamWriter(new FileOutputStream(outFileName), outCharset);
            // Each read returns one UTF-16 char or -1 at end of input; a character beyond the
            // Basic Multilingual Plane arrives as two surrogate chars, which the writer re-encodes
            // together.
            while ((ch = in.read()) != -1) {
                out.write(ch);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
            return;
        } catch (IOException e) {
            System.out.println(e.getMessage());
            // Closes what the failed copy left open and drops the partial temporary file.
            try {
                if (out != null) out.close();
            } catch (IOException closeError) {
            }
            try {
                if (in != null) in.close();
            } catch (IOException closeError) {
            }
            // Only the temporary file is removed; an explicitly named output file keeps whatever
            // was written before the failure.
            if (rewrite) new File(outFileName).delete();
            return;
        }
        
        if (rewrite) {
            File f;
            f = new File(inFileName);
            // The input is deleted first because File.renameTo does not reliably replace an
            // existing target; if deletion fails, the converted copy is discarded and the original
            // stays.
            if (!f.delete()) {
                System.out.println("cannot delete " + inFileName);
                new File(outFileName).delete();
                return;
            }
            f = new File(outFileName);
            // After a failed rename the converted text survives only in the ".$$$" file, since the
            // input is already gone.
            if (!f.renameTo(new File(inFileName))) {
                System.out.println("cannot rename " + outFileName + " to " + inFileName);
            }
        }
    }
    
}
