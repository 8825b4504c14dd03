/*
 * Describes the built-in shell lambdas, pairing each constant's name with the method text it
 * stands for, and exposes them as one list.
 */
package com.talbetor.conf;

import com.google.common.collect.Lists;
import com.melrotia.doclets.Hidden;
import com.melrotia.dsji.LambdaDescription;

import java.util.List;

public enum UserServerLambdas {

    PrintMethod("#out.println"),
    PrintfMethod("#out.printf"),
    SprintfMethod("#out.sprintf"),
    DescribeMethod("#out.describe"),
    EvalMethod("#out.evalLambda"),
    RefsMethod("#vars.getReferences"),
    AssignMethod("#vars.assign"),
    UnassignMethod("#vars.unassign"),
    SetPersistedMethod("#vars.setPersisted"),
    IsPersistedMethod("#vars.isPersisted"),
    ;

    private final transient LambdaDescription desc;
    private static final List<LambdaDescription> lambdaList = Lists.newArrayList();

    static {
        for (final UserServerLambdas var : UserServerLambdas.values()) {
            lambdaList.add(var.desc);
        }
    }

    @Hidden
    public static List<LambdaDescription> getLambdas() {
        // Returns the shared list itself, so changes made by one caller are seen by every later
        // caller.
        return lambdaList;
    }

    UserServerLambdas(final String lambdaText) {
        this.desc = new LambdaDescription(this.name(), lambdaText);
    }
}
