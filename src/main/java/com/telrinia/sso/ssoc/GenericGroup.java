/*
 * Group of generic type that ignores advertiser and role additions, so those sets stay empty.
 */
package com.telrinia.sso.ssoc;

public class GenericGroup extends GroupImpl 
{

    @Override
    public Type getType() {
        return Type.genericGroup;
    }

	@Override
	public void addAdvertiser(String adv) 
	{
	}

	@Override
	public void addRole(String role) 
	{
	}
    
}
