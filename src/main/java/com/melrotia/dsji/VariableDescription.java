/*
 * Immutable description of a variable: its name, expected value type and the ValueSource that
 * supplies its value, plus a sudoCommand flag that defaults to false.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.grammar.expr.ValueSource;

public class VariableDescription {
  private final String name;
  private final boolean sudoCommand;
  private final Class<?> valueType;
  private final ValueSource<?> valueSource;

  /**
   * Shorthand for the full constructor with sudoCommand set to false, so callers only pass the
   * flag when it must be true.
   */
  public VariableDescription(final String name,
                             final Class<?> valueType,
                             final ValueSource<?> valueSource) {
    this(name, false, valueType, valueSource);
  }

  public VariableDescription(final String name,
                             final boolean sudoCommand,
                             final Class<?> valueType,
                             final ValueSource<?> valueSource) {
    this.name = name;
    this.sudoCommand = sudoCommand;
    this.valueType = valueType;
    this.valueSource = valueSource;
  }

  public boolean isSudoCommand() { return sudoCommand; }

  public String getName() { return this.name; }

  public Class<?> getValueType() { return valueType; }

  public ValueSource<?> getValueSource() { return valueSource; }
}
