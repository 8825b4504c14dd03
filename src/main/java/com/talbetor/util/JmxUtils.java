/*
 * Finds local JVMs through the Attach API and builds JMX service URLs. Each
 * VirtualMachineDescriptor becomes a text of the form "name (pid N)", for example "Foo (pid
 * 1234)". That text is used both for display and for wildcard matching, and asDescription wraps it
 * together with the descriptor in a VirtualMachineDescription. A JVM can be looked up by exact
 * pid, or by a wildcard query that must match exactly one JVM. The list methods return a single
 * placeholder entry when the attach classes cannot be loaded.
 */
package com.talbetor.util;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.melrotia.polydsl.grammar.StatementException;
import com.melrotia.util.Utils;
import com.sun.tools.attach.VirtualMachine;
import com.sun.tools.attach.VirtualMachineDescriptor;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

import javax.management.remote.JMXServiceURL;

public class JmxUtils {

    public static JMXServiceURL newJmxServiceUrl(final String url) throws StatementException {
        try {
            return new JMXServiceURL(url);
        }
        catch (MalformedURLException e) {
            // MalformedURLException is rethrown as StatementException, with the bad URL in the
            // message.
            throw new StatementException("Invalid JMX service url: %s", url);
        }
    }

    /**
     * Keeps the display name up to its first space, so "org.example.Main arg1" gives
     * "org.example.Main"; a name that Utils.isValidString rejects gives "<Unknown Application>".
     */
    private static String getProcessName(final VirtualMachineDescriptor vmd) {
        final String displayName = vmd.displayName();
        if (Utils.isValidString(displayName))
            return displayName.contains(" ") ? displayName.split(" ")[0] : displayName;
        else
            return "<Unknown Application>";
    }

    private static String getVMDescription(final VirtualMachineDescriptor vmd) {
        final String processName = getProcessName(vmd);
        final String pid = vmd.id();
        return String.format("%s (pid %s)", processName, pid);
    }

    private static VirtualMachineDescription asDescription(final VirtualMachineDescriptor vmd) {
        return asDescription(vmd, getVMDescription(vmd));
    }

    private static VirtualMachineDescription asDescription(final VirtualMachineDescriptor vmd, final String desc) {
        return new VirtualMachineDescription() {
            @Override
            public int getPid() {
                // Parses the descriptor id as the pid, so a non-numeric id throws
                // NumberFormatException; the placeholder built with a null descriptor reports -1.
                return vmd != null ? Integer.valueOf(vmd.id()) : -1;
            }

            @Override
            public String getDescription() {
                return desc;
            }

            @Override
            public VirtualMachineDescriptor getDescriptor() {
                return vmd;
            }
        };
    }

    public static VirtualMachineDescription getVirtualMachineDescription(final int pid) throws StatementException {
        for (final VirtualMachineDescriptor vmd : VirtualMachine.list()) {
            // Each id is parsed before it is compared, and the first descriptor whose id equals
            // pid wins; if none match, the loop ends and the error below is thrown.
            if (pid == Integer.valueOf(vmd.id()))
                return asDescription(vmd);
        }

        throw new StatementException("No matches for PID: %d", pid);
    }


    public static VirtualMachineDescription getVirtualMachineDescription(final String query) throws StatementException {

        // A null or blank query is rejected before it is turned into a regex.
        if (query == null || query.trim().length() == 0)
            throw new StatementException("Invalid process name regex");

        final String regex = Utils.getWildcardAsRegex(query);

        final List<VirtualMachineDescription> vmdList = Lists.newArrayList();

        final List<VirtualMachineDescriptor> vmds = VirtualMachine.list();
        for (final VirtualMachineDescriptor vmd : vmds) {
            final String desc = getVMDescription(vmd);
            // String.matches needs the regex to match the whole description, including the " (pid
            // N)" suffix, not just part of it.
            if (desc.matches(regex))
                vmdList.add(asDescription(vmd, desc));
        }

        // No match and more than one match are both errors, so success means exactly one JVM was
        // found.
        if (vmdList.size() == 0)
            throw new StatementException("No matches for regex %s", Utils.quote(query));
        else if (vmdList.size() > 1)
            throw new StatementException("More than one match for regex %s", Utils.quote(query));
        else
            return vmdList.get(0);
    }

    public static List<String> getJavaPidDescList() {
        try {
            final List<String> valList = Lists.newArrayList(Iterables.transform(VirtualMachine.list(),
                                                                                new Function<VirtualMachineDescriptor, String>() {
                                                                                    @Override
                                                                                    public String apply(final VirtualMachineDescriptor vmd) {
                                                                                        return getVMDescription(vmd);
                                                                                    }
                                                                                }));
            // Sorted as plain text, so entries are ordered by process name and then by the pid
            // compared as a string.
            Collections.sort(valList);
            return valList;
        }
        catch (NoClassDefFoundError e) {
            return Lists.newArrayList("<Request not supported on this VM>");
        }
    }

    public static List<VirtualMachineDescription> getVMDescList() {
        try {
            return Lists.newArrayList(Iterables.transform(VirtualMachine.list(),
                                                          new Function<VirtualMachineDescriptor, VirtualMachineDescription>() {
                                                              @Override
                                                              public VirtualMachineDescription apply(final VirtualMachineDescriptor vmd) {
                                                                  return asDescription(vmd);
                                                              }
                                                          }));
        }
        catch (NoClassDefFoundError e) {
            // The placeholder has a null descriptor, so its getPid returns -1 and getDescriptor
            // returns null.
            return Lists.newArrayList(asDescription(null, "<Request not supported on this VM>"));
        }
    }
}
