/*
 * A deletable tree file wrapping one Timer with its VariableInfo. Deleting it passes the wrapped
 * timer to the TimerAdmin from the server resource.
 */
package com.talbetor.mbeanshell.tree.files;

import com.talbetor.mbeanshell.tree.DeletableFile;
import com.talbetor.mbeanshell.tree.GenericFile;
import com.talbetor.mbeanshell.tree.GenericFolder;
import com.talbetor.mbeanshell.tree.GenericNode;
import com.talbetor.mbeanshell.tree.path.ServerResource;
import com.talbetor.shellobjects.Timer;
import com.talbetor.shellobjects.TimerAdmin;
import com.melrotia.dsji.VariableInfo;

public class TimerFile extends GenericFile<Timer> implements DeletableFile
{
    private static final long serialVersionUID = 3467210940895884028L;

    public TimerFile(final String timerName, final GenericFolder parent, final VariableInfo varInfo, final Timer timer)
    {
        super(timerName, parent, varInfo, timer);
    }

    @Override
    public void deleteFile(final ServerResource resource, final GenericNode node)
    {
        // Acts on the node argument rather than on this; any node that is not a TimerFile fails
        // the cast.
        final TimerFile element = (TimerFile)node;
        final TimerAdmin admin = resource.getTimerAdmin();
        admin.deleteTimer(element.getElement());
    }
}
