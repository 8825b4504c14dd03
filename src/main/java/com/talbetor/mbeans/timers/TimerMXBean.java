/*
 * Declares the per-timer JMX interface. Name, JSON, description, output and paused state are
 * read-only attributes, while OutputSize, Action and IntervalSecs are read/write because each has
 * a getter and a setter. The remaining methods are operations to pause, resume, fire, update,
 * clear output and delete.
 */
package com.talbetor.mbeans.timers;

import com.talbetor.jmx.ParamDesc;
import com.talbetor.jmx.ReturnToParentParent;
import com.melrotia.doclets.IncludeInDocs;

import javax.management.MXBean;
import javax.management.OperationsException;

@IncludeInDocs
@MXBean
public interface TimerMXBean
{
    String getName();

    String asJson();

    String getDescription();

    @ReturnToParentParent
    String deleteTimer(@ParamDesc(value = "confirmation",
                                  description = "Type \"yes\" to confirm action.") final String confirmation)
          throws OperationsException;

    /**
     * Returns a confirmation message rather than void, so JMX consoles show a result after the
     * operation.
     */
    String clearOutput();

    int getOutputSize();

    void setOutputSize(final int size)
          throws OperationsException;

    String[] getOutputAsText();

    String getOutput();

    String getAction();

    void setAction(final String action)
          throws OperationsException;

    int getIntervalSecs();

    void setIntervalSecs(final int secs)
          throws OperationsException;

    boolean isPaused();

    String pause()
          throws OperationsException;

    String resume()
          throws OperationsException;

    String fire()
          throws OperationsException;

    String updateTimer(final boolean paused,
                       final int secs,
                       final String action)
          throws OperationsException;
}
