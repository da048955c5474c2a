/*
 * Group implementation that adds nothing to GroupImpl except reporting the telriniaGroup type.
 */
package com.telrinia.sso.ssoc;

public class Corp extends GroupImpl
{

    @Override
    public Type getType() {
        return Type.telriniaGroup;
    }

}
