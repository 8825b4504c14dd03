package com.melrotia.dsji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.Lists;

import org.junit.Test;

/**
 * Runs the DsjiCommandLine program with lines on standard input and reads its standard output.
 */
public class DsjiCommandLineTest {

    /**
     * Runs the program with the arguments, writes the input and returns the exit status and output
     * once the program has ended.
     */
    private static String[] run(final String input, final String... args) throws Exception {
        // The program runs in its own JVM with the test's java binary and class path, so end of
        // input and the exit status are real.
        final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final File outFile = File.createTempFile("dsji", ".out");
        outFile.deleteOnExit();
        final List<String> cmd = Lists.newArrayList(java, "-cp", System.getProperty("java.class.path"),
                                                    DsjiCommandLine.class.getName());
        cmd.addAll(Arrays.asList(args));
        // Standard error goes to the same file, so error messages show up in the returned output.
        final Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(outFile).start();
        // Closing standard input here is what lets the program reach end of input and exit.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // End of input ends the program.
        final boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        // Kills a program still running after 30 seconds; assertTrue then fails before exitValue
        // is read from a process that never ended.
        process.destroyForcibly();
        assertTrue(ended);
        return new String[] { String.valueOf(process.exitValue()), Files.readString(outFile.toPath()) };
    }

    @Test
    public void runsStatementsUntilEndOfInput() throws Exception {
        // x is 42, so this prints 40 and then f(42, 1) = 43; the unclosed "y = (2" shows that a
        // ';' is appended to each line before parsing.
        final String[] result = run("x = 6 * 7\nout.println(x - 2)\nvars.assign(\"v\", 5)\nout.println(vars)\n"
                                    + "f = #{ a, b -> return a + b; }\nout.println(f(x, 1))\ny = (2\n");
        assertEquals("0", result[0]);
        final String output = result[1];
        assertTrue(output, output.contains("\n40\n"));
        assertTrue(output, output.matches("(?s).*x +: Integer +42.*"));
        assertTrue(output, output.matches("(?s).*v +: Integer +5.*"));
        assertTrue(output, output.contains("\n43\n"));
        assertTrue(output, output.contains("y = (2;: Syntax error."));
    }

    @Test
    public void versionAndMultiLineOptions() throws Exception {
        // With -v only the version line is printed.
        assertEquals("Dsji version: 1.0\n", run("", "-v")[1]);

        // A statement typed across lines keeps the words at the line ends apart.
        final String propFile = new File(DsjiCommandLineTest.class.getResource("/talbetor.properties").toURI()).getPath();
        // With -ml a statement runs once its ';' is read, so f's body and the call both span two
        // lines; f(6, 1) prints 7.
        final String output = run("f = #{ a, b -> return\na + b; };\nout.println(f(6,\n1));\n", "-ml", "--prop", propFile)[1];
        assertTrue(output, output.contains("\n7\n"));
    }
}
