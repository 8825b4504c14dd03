/*
 * Single-method contract that turns a value into report text.
 */
package com.melrotia.dsji;

public interface ReportOutput {
  String getReportOutput(final Object value);
}
