/*
 * Exposes timer administration over JMX: creating, checking, deleting and listing the timers of a
 * TimerAdmin. Each operation calls the TimerAdmin and turns a StatementException into an
 * OperationsException that carries only the message. On success it returns a short confirmation
 * built from Timer's simple class name and the quoted timer name. Counts and listings come from
 * the shell admin reached through the inherited getShellAdmin. Two static transformers render each
 * timer there either as a Data row or as its toString text.
 */
package com.talbetor.mbeans.timers;

import com.google.common.base.Function;
import com.talbetor.conf.Notifications;
import com.talbetor.mbeans.common.AdminMBean;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerAdmin;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.melrotia.util.ValueTransformer;

import java.beans.ConstructorProperties;

import javax.management.MBeanNotificationInfo;
import javax.management.OperationsException;

public class TimerAdminMBean
      extends AdminMBean
      implements TimerAdminMXBean
{
    /**
     * Maps a timer to a Data row of its name and the name of its user group. The mapping function
     * holds no fields, so one static instance serves every bean.
     */
    private static final ValueTransformer<Timer, Data>   DataTransformer = ValueTransformer.newValueTransformer(new Function<Timer, Data>()
                                                                                                {
                                                                                                    @Override
                                                                                                    public Data apply(final Timer timer)
                                                                                                    {
                                                                                                        return new Data(timer.getName(),
                                                                                                                        timer.getUserGroup().getName());
                                                                                                    }
                                                                                                });
    /**
     * A timer's text form is exactly what Timer.toString returns; this class adds no formatting.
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
     * Kept with its own type so that newTimer, deleteTimer, hasTimer and getGroupSessionContext
     * need no cast; the same object is also handed to the superclass.
     */
    private final TimerAdmin timerAdmin;

    public TimerAdminMBean(final TimerAdmin timerAdmin)
    {
        super(timerAdmin);
        this.timerAdmin = timerAdmin;
    }

    private TimerAdmin getTimerAdmin()
    {
        return this.timerAdmin;
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Only the Timer notification kind is advertised for this bean.
        return Notifications.getMBeanNotificationInfo(Notifications.Timer);
    }

    @Override
    public int getTimerCount()
    {
        // Read from the inherited shell admin, not from the timerAdmin field, as are the listings
        // below.
        return getShellAdmin().getCount();
    }

    @Override
    public String deleteTimer(final String name)
          throws OperationsException
    {
        try
        {
            getTimerAdmin().deleteTimer(name);
            // The message is "Timer", then Utils.quote of the name, then " deleted.".
            return String.format("%s %s deleted.", Timer.class.getSimpleName(), Utils.quote(name));
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String deleteTimers(final String... names)
          throws OperationsException
    {
        try
        {
            // Names are deleted one by one in array order with nothing rolled back, so if the
            // third name fails the first two stay deleted and the caller sees only that
            // exception's message. A null array fails with NullPointerException before any
            // deletion.
            for(final String name : names)
            {
                getTimerAdmin().deleteTimer(name);
            }

            // For example, a single name gives "Timer" plus the quoted name plus " deleted.",
            // while three names give "3 Timers deleted.". An empty array deletes nothing and
            // reports "0 Timers deleted.".
            return (names.length == 1)
                   ? String.format("%s %s deleted.", Timer.class.getSimpleName(), Utils.quote(names[0]))
                   : String.format("%d %ss deleted.", names.length, Timer.class.getSimpleName());
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String newTimer(final String name)
          throws OperationsException
    {
        try
        {
            // This overload passes only the name and leaves every other setting to
            // TimerAdmin.newTimer.
            getTimerAdmin().newTimer(name);
            return String.format("%s %s created.", Timer.class.getSimpleName(), Utils.quote(name));
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public String newTimer(final String name,
                           final boolean paused,
                           final int intervalSecs,
                           final String action)
          throws OperationsException
    {
        try
        {
            // The action text is compiled into a LambdaExpr in the admin's group session context
            // before the timer is created. If this step throws a StatementException, newTimer is
            // never reached and no timer is made.
            final LambdaExpr lambdaExpr = getTimerAdmin().getGroupSessionContext().asLambdaExpr(action);
            getTimerAdmin().newTimer(name, paused, intervalSecs, lambdaExpr);
            return String.format("%s %s created.", Timer.class.getSimpleName(), Utils.quote(name));
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public boolean hasTimer(final String name)
          throws OperationsException
    {
        try
        {
            // A StatementException from the lookup surfaces as an OperationsException rather than
            // as a false result.
            return getTimerAdmin().hasTimer(name);
        }
        catch(StatementException e)
        {
            throw new OperationsException(e.getMessage());
        }
    }

    @Override
    public Data[] getTimers()
    {
        // Builds a fresh array from the current values of the shell admin's name map on each call.
        return DataTransformer.transform(getShellAdmin().getNameMapValues(), Data.class);
    }

    @Override
    public String[] getTimersAsText()
    {
        return TextTransformer.transform(getShellAdmin().getNameMapValues(), String.class);
    }

    public static class Data
    {
        private final String name;
        private final String groupName;

        @ConstructorProperties({ "name", "groupName" })
        public Data(final String name,
                    final String groupName)
        {
            this.name = name;
            this.groupName = groupName;
        }

        public String getName()
        {
            return this.name;
        }

        public String getGroupName()
        {
            return this.groupName;
        }
    }
}
