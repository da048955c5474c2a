/*
 * Group implementation that adds nothing to GroupImpl except reporting the agency type.
 */
package com.telrinia.sso.ssoc;

public class Agency extends GroupImpl
{
    @Override
    public Type getType() {
        return Type.agency;
    }
}
