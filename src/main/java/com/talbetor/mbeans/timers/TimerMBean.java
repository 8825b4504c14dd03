/*
 * Wraps one Timer as a JMX bean whose type is "Timers" and whose name is the timer's name. Getters
 * read straight from the timer. Mutating operations call the timer and turn failures into
 * OperationsException carrying only the message, and the String-returning ones reply with a short
 * confirmation. Action text goes through the timer's group session context and is compiled to a
 * LambdaExpr before it reaches the timer. Deletion checks a confirmation string and then goes
 * through the timer's own admin.
 */
package com.talbetor.mbeans.timers;

import com.google.common.base.Function;
import com.talbetor.jmx.GroupSessionContext;
import com.talbetor.shellobjects.Timer;
import com.talbetor.util.MBeanUtils;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.util.GenericMBean;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;
import java.util.Date;

import javax.management.OperationsException;

import org.codehaus.jackson.annotate.JsonProperty;

public class TimerMBean
      extends GenericMBean
      implements TimerMXBean
{
    /**
     * Maps a timer to a Data row of its name, interval in seconds, paused and scheduled flags, and
     * action text.
     */
    private static final ValueTransformer<Timer, Data> DataTransformer = ValueTransformer.newValueTransformer(new Function<Timer, Data>()
                                                                                             {
                                                                                                 @Override
                                                                                                 public Data apply(final Timer timer)
                                                                                                 {
                                                                                                     return new Data(timer.getName(),
                                                                                                                     timer.getIntervalSecs(),
                                                                                                                     timer.isPaused(),
                                                                                                                     timer.isScheduled(),
                                                                                                                     timer.getAction());
                                                                                                 }
                                                                                             });
    /**
     * The text form of a timer is its toString result.
     */
    private static final ValueTransformer<Timer, String> TextTransformer = ValueTransformer.newValueTransformer(new Function<Timer, String>()
                                                                                               {
                                                                                                   @Override
                                                                                                   public String apply(final Timer timer)
                                                                                                   {
                                                                                                       return timer.toString();
                                                                                                   }
                                                                                               });

    /**
     * The single timer this bean fronts, fixed at construction; the constructor does not check it
     * for null.
     */
    private final Timer timer;

    public TimerMBean(final Timer timer)
    {
        this.timer = timer;
    }

    public Timer getTimer()
    {
        return this.timer;
    }

    @Override
    protected String getMBeanType()
    {
        // Every timer bean reports the same type, so beans of this class differ only by the timer
        // name that getMBeanName returns.
        return "Timers";
    }

    @Override
    public String getMBeanName()
    {
        return getName();
    }

    @Override
    public String getName()
    {
        return getTimer().getName();
    }

    @Override
    public String getDescription()
    {
        return getTimer().toString();
    }

    @Override
    public String asJson()
    {
        return getTimer().asJson();
    }

    @Override
    public String deleteTimer(final String confirmation)
          throws OperationsException
    {
        // The confirmation is checked before the admin is asked to delete anything; per
        // TimerMXBean the caller is asked to type "yes".
        MBeanUtils.verifyDeletion(confirmation);
        // Deletion is delegated to the owning admin and passes the Timer object itself rather than
        // its name.
        getTimer().getAdmin().deleteTimer(this.getTimer());
        // The name is read from the held Timer object after deletion, so the message needs no
        // lookup through the admin.
        return String.format("%s %s deleted.", Timer.class.getSimpleName(), Utils.quote(getTimer().getName()));
    }

    @Override
    public String clearOutput()
    {
        this.getTimer().getOutput().clear();
        // The reply is stamped with Date.toString of the current time; nothing else is reported
        // about what was cleared.
        return String.format("Output cleared at %s", new Date());
    }

    @Override
    public int getOutputSize()
    {
        return this.getTimer().getOutputSize();
    }

    @Override
    public void setOutputSize(final int size)
          throws OperationsException
    {
        try
        {
            // Only StatementException is converted here; any other exception from setOutputSize
            // passes through unchanged, unlike the catch-all handlers below.
            this.getTimer().setOutputSize(size);
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String[] getOutputAsText()
    {
        // The output buffer's array form becomes a String[] attribute, one element per entry.
        return this.getTimer().getOutput().toArray();
    }

    @Override
    public String getOutput()
    {
        return this.getTimer().getOutput().toString();
    }

    @Override
    public String getAction()
    {
        return this.getTimer().getAction();
    }

    @Override
    public String updateTimer(final boolean paused,
                              final int secs,
                              final String action)
          throws OperationsException
    {
        try
        {
            final GroupSessionContext groupContext = this.getTimer().getGroupSessionContext();
            // The action is compiled with the group context's grammar and evaluation context
            // before updateTimer is called, so a parse failure leaves the paused flag, the
            // interval and the action all as they were.
            final LambdaExpr lambda = groupContext.getDsjiGrammar()
                                                  .evaluateLambda(groupContext.getEvaluationContext(), action);
            this.getTimer().updateTimer(paused, secs, lambda);

            return String.format("%s %s updated.", Timer.class.getSimpleName(), Utils.quote(this.getTimer().getName()));
        }
        catch(Throwable e)
        {
            // Throwable is caught, so runtime exceptions and Errors alike reach the JMX client as
            // an OperationsException holding only the message. That message is null when the cause
            // had none.
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public void setAction(final String action)
          throws OperationsException
    {
        try
        {
            final GroupSessionContext groupContext = this.getTimer().getGroupSessionContext();
            // The same compilation path as updateTimer; the timer's action is replaced only if the
            // text compiles.
            final LambdaExpr lambda = groupContext.getDsjiGrammar()
                                                  .evaluateLambda(groupContext.getEvaluationContext(), action);
            this.getTimer().setAction(lambda);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public int getIntervalSecs()
    {
        return this.getTimer().getIntervalSecs();
    }

    @Override
    public void setIntervalSecs(final int secs)
          throws OperationsException
    {
        try
        {
            // Range checks on the interval, if any, belong to Timer; any throwable they raise is
            // converted the same way.
            this.getTimer().setIntervalSecs(secs);
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean isPaused()
    {
        return this.getTimer().isPaused();
    }

    @Override
    public String pause()
          throws OperationsException
    {
        try
        {
            // Whether pausing an already paused timer is an error is left to Timer.pause; the
            // confirmation is only built after it returns normally.
            this.getTimer().pause();
            return String.format("%s %s paused.", Timer.class.getSimpleName(), Utils.quote(this.getTimer().getName()));
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String resume()
          throws OperationsException
    {
        try
        {
            // Mirrors pause: the confirmation is only produced when Timer.resume returns without
            // throwing.
            this.getTimer().resume();
            return String.format("%s %s resumed.", Timer.class.getSimpleName(), Utils.quote(this.getTimer().getName()));
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String fire()
          throws OperationsException
    {
        try
        {
            // Fires the timer through Timer.fire; any failure there becomes an OperationsException
            // before the confirmation is built.
            this.getTimer().fire();
            return String.format("%s %s fired.", Timer.class.getSimpleName(), Utils.quote(this.getTimer().getName()));
        }
        catch(Throwable e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    public static class Data
    {
        private final String  name;
        private final int     intervalSecs;
        private final boolean paused;
        private final boolean scheduled;
        private final String  action;

        @ConstructorProperties({ "name", "intervalSecs", "paused", "scheduled", "action" })
        public Data(final String name,
                    final int intervalSecs,
                    final boolean paused,
                    final boolean scheduled,
                    final String action)
        {
            this.name = name;
            this.intervalSecs = intervalSecs;
            this.paused = paused;
            this.scheduled = scheduled;
            this.action = action;
        }

        @JsonProperty
        public String getName()
        {
            return this.name;
        }

        @JsonProperty
        public int getIntervalSecs()
        {
            return this.intervalSecs;
        }

        @JsonProperty
        public boolean isPaused()
        {
            return this.paused;
        }

        public boolean isScheduled()
        {
            return this.scheduled;
        }

        @JsonProperty
        public String getAction()
        {
            return this.action;
        }
    }
}
