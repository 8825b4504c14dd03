/*
 * Presence modes that shell scripts can name, each tied to the matching Smack Presence.Mode.
 * Lookup goes by exact constant name, getStringValues lists the names in declaration order, and
 * the ReportOutput method prints values through toString.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.dsji.ReportOutput;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

@IncludeInDocs
public enum Mode
    implements ReportOutput {
    chat(Presence.Mode.chat), available(Presence.Mode.available), away(Presence.Mode.away),
    dnd(Presence.Mode.dnd), xa(Presence.Mode.xa);

    private final Presence.Mode presenceMode;

    private Mode(final Presence.Mode presenceMode) {
        this.presenceMode = presenceMode;
    }

    public Presence.Mode getPresenceMode() {
        return presenceMode;
    }

    /**
     * Enum.valueOf is case-sensitive: "away" returns away, while "Away" throws
     * IllegalArgumentException and null throws NullPointerException.
     */
    public static Mode getMode(final String modeName) {
        return Mode.valueOf(modeName);
    }

    /**
     * Returns chat, available, away, dnd, xa in declaration order; Collections2.transform gives a
     * lazy view, and toArray copies it into a plain array.
     */
    public static String[] getStringValues() {
        final Collection<String> values = Collections2.transform(Lists.newArrayList(Mode.values()),
                                                                 new Function<Mode, String>() {
                                                                     @Override
                                                                     public String apply(
                                                                         final Mode mode) {
                                                                         return mode.name();
                                                                     }
                                                                 });

        return values.toArray(new String[values.size()]);
    }

    @Override
    @Hidden
    public String getReportOutput(final Object val) {
        return val.toString();
    }

    @Override
    public String toString() {
        return name();
    }
}
