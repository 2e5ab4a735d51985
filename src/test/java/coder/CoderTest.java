/*
 * Tests the Coder command-line tool by calling its main method with argument arrays, then checking
 * the captured standard output and the files involved. Each test creates its files in a JUnit
 * temporary folder. The run helper swaps System.out before each call and restores it afterwards.
 * The tests cover the info listing, usage text for wrong argument counts, conversion to a new file
 * or in place, and error output for unknown charsets or a missing file, which must leave existing
 * files unchanged.
 */
package coder;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Restoring the old stream in finally means an exception from main cannot leave later output
     * going into this buffer.
     */
    private String run(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Coder.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    /**
     * Writes the text as UTF-8 bytes, so tests that name UTF-8 as the source charset decode
     * exactly these bytes.
     */
    private File file(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private String read(File f, String charset) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), charset);
    }

    @Test
    public void infoListsVersionPlatformAndCharsets() {
        String out = run("InFo");
        assertTrue(out.contains("Java version: ") && out.contains("Platform: "));
        assertTrue(out.contains("\nUTF-8"));
    }

    @Test
    public void wrongArgumentCountPrintsUsage() {
        assertTrue(run().contains("usage:"));
        assertTrue(run("a", "b", "c", "d", "e").contains("usage:"));
    }

    @Test
    public void convertsIntoNewFile() throws Exception {
        // The é maps to one ISO-8859-1 byte, but the euro sign has no mapping there, so the
        // expected output has a '?' in its place.
        File in = file("a\u00e9\u20ac");
        File out = new File(tmp.getRoot(), "out.txt");
        run("UTF-8", "ISO-8859-1", in.getPath(), out.getPath());
        assertEquals("a\u00e9?", read(out, "ISO-8859-1"));
        assertEquals("a\u00e9\u20ac", read(in, "UTF-8"));
    }

    @Test
    public void convertsInPlace() throws Exception {
        // This surrogate pair is one code point outside the Basic Multilingual Plane, so the check
        // shows that the pair survives re-encoding.
        File in = file("x\uD83D\uDE00");
        run("UTF-8", "UTF-16LE", in.getPath());
        assertEquals("x\uD83D\uDE00", read(in, "UTF-16LE"));
        assertFalse(new File(in.getPath() + ".$$$").exists());
    }

    @Test
    public void errorsLeaveInputUntouched() throws Exception {
        File in = file("abc");
        assertTrue(run("NO-SUCH", "UTF-8", in.getPath()).contains("NO-SUCH"));
        assertTrue(run("UTF-8", "NO-SUCH", in.getPath()).contains("NO-SUCH"));
        assertEquals("abc", read(in, "UTF-8"));
        assertFalse(new File(in.getPath() + ".$$$").exists());
        File out = file("keep");
        // The existing output file holding "keep" must not be overwritten when the target charset
        // is unknown.
        run("UTF-8", "NO-SUCH", in.getPath(), out.getPath());
        assertEquals("keep", read(out, "UTF-8"));
        File missing = new File(tmp.getRoot(), "missing.txt");
        assertTrue(run("UTF-8", "UTF-16", missing.getPath()).contains("missing.txt ("));
    }
}
