/*
 * Group implementation that adds nothing to GroupImpl except reporting the advertiser type.
 */
package com.telrinia.sso.ssoc;

public class Advertiser extends GroupImpl
{
    @Override
    public Type getType() {
        return Type.advertiser;
    }
}
