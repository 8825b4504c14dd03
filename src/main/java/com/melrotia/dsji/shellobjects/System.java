/*
 * Exposes clock and sleep helpers to shell scripts. Because the class itself is named System, the
 * JDK clock is reached as java.lang.System. The sleep methods delegate to Utils, and the random
 * variants return the value Utils gives back.
 */
package com.melrotia.dsji.shellobjects;

import com.melrotia.doclets.Hidden;
import com.melrotia.doclets.IncludeInDocs;
import com.melrotia.util.Utils;

import java.util.Date;

@IncludeInDocs
public class System {

    @Hidden
    public System() {}

    public Date now() {return new Date(java.lang.System.currentTimeMillis());}

    public Long currentTimeMillis() {return java.lang.System.currentTimeMillis();}

    public void sleepSecs(final int secs) {Utils.secondsOfSleep(secs);}

    public long randomSleepSecs(final int maxSecs) {return Utils.secondsOfSleep(true, maxSecs);}

    public void sleepMillis(final long millis) {Utils.millisOfSleep(millis);}

    public long randomSleepMillis(final long maxMillis) {return Utils.millisOfSleep(true, maxMillis);}

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
