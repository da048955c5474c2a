/*
 * Group implementation that adds nothing to GroupImpl except reporting the mediaPartner type.
 */
package com.telrinia.sso.ssoc;

public class Portal extends GroupImpl
{
    @Override
    public Type getType() {
        return Type.mediaPartner;
    }
}
