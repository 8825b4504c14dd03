/*
 * Extends the argument parser with a required, repeatable properties-file option. Each file named
 * with "--prop" or "-pr" is collected in command-line order. A validation step insists that the
 * list is not empty, and an initialisation step passes the list to SystemProperties.init once
 * parsing succeeds.
 */
package com.melrotia.polydsl.util.args;

import com.google.common.collect.Lists;
import com.melrotia.polydsl.util.properties.SystemProperties;

import java.util.List;

public class CommandLineOptionsWithProperties
        extends CommandLineOptions {

    private final List<String> propFileList = Lists.newArrayList();

    public CommandLineOptionsWithProperties(final Class<?> shellClass,
                                            final String[] argv) {
        super(shellClass, argv);

        // The option is required, takes exactly one value and is not a singleton, so "--prop a
        // --pr b" collects both files in order. Its aliases are registered before any subclass or
        // caller adds its own, so later options cannot reuse them.
        this.addCommandLineOption(new CommandLineOption(new String[]{"--prop", "-pr"},
                true,
                1,
                false,
                new CommandLineOption.Action() {
                    @Override
                    public void invoke(final String... args) {
                        CommandLineOptionsWithProperties.this.getPropFileList().add(args[0]);
                    }
                }));

        // Rejects an empty file list when no "--prop" or "-pr" option has been parsed.
        this.addValidateAction(new CommandLineOption.Action() {
            @Override
            public void invoke(final String... arg)
                    throws CommandLineArgumentException {
                if (CommandLineOptionsWithProperties.this.getPropFileList().size() == 0) {
                    throw new CommandLineArgumentException("No properties file specified.");
                }
            }
        });

        // Runs after every validation step has passed; a file that cannot be found or read fails
        // here with InvalidPropertiesFile.
        this.addInitAction(new CommandLineOption.Action() {
            @Override
            public void invoke(final String... arg)
                    throws CommandLineArgumentException {
                SystemProperties.init(CommandLineOptionsWithProperties.this.getPropFileList());
            }
        });
    }

    public List<String> getPropFileList() {
        return this.propFileList;
    }
}
