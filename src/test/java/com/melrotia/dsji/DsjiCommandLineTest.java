package com.melrotia.dsji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the DsjiCommandLine program with lines on standard input and reads its standard output.
 */
public class DsjiCommandLineTest {

    @Test
    public void runsStatementsUntilEndOfInput() throws Exception {
        final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final File outFile = File.createTempFile("dsji", ".out");
        outFile.deleteOnExit();
        final Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                                                   DsjiCommandLine.class.getName())
                .redirectErrorStream(true).redirectOutput(outFile).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(("x = 6 * 7\nout.println(x - 2)\nvars.assign(\"v\", 5)\nout.println(vars)\n"
                      + "f = #{ a, b -> return a + b; }\nout.println(f(x, 1))\ny = (2\n")
                             .getBytes(StandardCharsets.UTF_8));
        }
        // End of input ends the program.
        final boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, process.exitValue());
        final String output = Files.readString(outFile.toPath());
        assertTrue(output, output.contains("\n40\n"));
        assertTrue(output, output.matches("(?s).*x +: Integer +42.*"));
        assertTrue(output, output.matches("(?s).*v +: Integer +5.*"));
        assertTrue(output, output.contains("\n43\n"));
        assertTrue(output, output.contains("y = (2;: Syntax error."));
    }
}
