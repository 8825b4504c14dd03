/*
 * Describes one accepted command-line option: its alias spellings, whether it must appear, whether
 * it may appear only once, how many values follow it, and the callback that receives those values.
 * CommandLineOptions compares each incoming argument with the aliases, sets the found flag,
 * gathers the values and hands them to the callback. The found flag is the only state that changes
 * after construction.
 */
package com.melrotia.polydsl.util.args;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

public class CommandLineOption {
    /**
     * Callback for a matched option and for the validation and initialisation steps; it rejects
     * input by throwing. CommandLineOptions passes a null array when an option takes zero values,
     * and a single null element for validation and initialisation steps.
     */
    public interface Action {
        public abstract void invoke(String... args)
                throws CommandLineArgumentException;
    }

    private final List<String> options = Lists.newArrayList();
    private final boolean singleton;
    private final boolean required;
    private final int argCount;
    private final Action action;

    /**
     * Set by CommandLineOptions when a matching argument is seen; read by the required check and
     * by the check that refuses a second occurrence of a singleton option.
     */
    private boolean foundOption = false;

    public CommandLineOption(final String option,
                             final boolean required,
                             final int argCount,
                             final boolean singleton,
                             final Action action) {
        // Convenience form for an option with a single alias.
        this(new String[]{option}, required, argCount, singleton, action);
    }

    public CommandLineOption(final String[] options,
                             final boolean required,
                             final int argCount,
                             final boolean singleton,
                             final Action action) {
        this.required = required;
        this.singleton = singleton;
        this.argCount = argCount;
        this.action = action;

        // Each alias is trimmed before it is stored. An alias that is null, empty, or lacks a
        // leading dash after trimming aborts construction with an unchecked exception, so "   "
        // fails the dash check.
        for (final String option : options) {
            if (Strings.isNullOrEmpty(option))
                throw new RuntimeException(
                        "Null or zero-length command line options not allowed");

            if (!option.trim().startsWith("-"))
                throw new RuntimeException(
                        "Command line options requires a - or -- prefix");

            this.getOptions().add(option.trim());
        }
    }

    public List<String> getOptions() {
        return this.options;
    }

    public boolean isSingleton() {
        return this.singleton;
    }

    public boolean isRequired() {
        return this.required;
    }

    public int getArgCount() {
        return this.argCount;
    }

    public Action getAction() {
        return this.action;
    }

    public boolean isFoundOption() {
        return this.foundOption;
    }

    public void setFoundOption(final boolean foundOption) {
        this.foundOption = foundOption;
    }

    /**
     * The first alias in constructor order, used as the option's name in error messages.
     */
    public String getDesc() {
        return this.getOptions().get(0);
    }

    /**
     * Compares with every alias, ignoring case, so "--PROP" matches "--prop"; the incoming
     * argument itself is not trimmed.
     */
    public boolean matches(final String optionName) {
        for (final String option : this.getOptions()) {
            if (optionName.equalsIgnoreCase(option))
                return true;
        }
        return false;
    }
}
