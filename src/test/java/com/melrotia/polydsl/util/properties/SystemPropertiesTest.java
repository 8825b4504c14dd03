package com.melrotia.polydsl.util.properties;

import static org.junit.Assert.assertEquals;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;

import org.junit.Test;

public class SystemPropertiesTest {

    @Test
    public void commandLineValuesOverrideFileValuesPastComSunKeys() throws Exception {
        final File file = File.createTempFile("talbetor-props", ".properties");
        file.deleteOnExit();
        final StringBuilder text = new StringBuilder();
        // A com.sun. key sits among the system properties while init runs, and the override must
        // still hold.
        System.setProperty("com.sun.talbetor.test", "x");
        // Each of the 20 keys is given one value on the command line and another in the file.
        for (int i = 0; i < 20; i++) {
            System.setProperty("proptest.key" + i, "command line");
            text.append("proptest.key").append(i).append("=file\n");
        }
        Files.write(text, file, Charsets.UTF_8);

        SystemProperties.init(file.getPath());

        for (int i = 0; i < 20; i++)
            assertEquals("command line", System.clearProperty("proptest.key" + i));
        System.clearProperty("com.sun.talbetor.test");
    }
}
