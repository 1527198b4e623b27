/*
 * AIR native extension entry point: each createContext call returns a new UMengContext regardless
 * of id, and initialize and dispose do nothing.
 */
package com.norlerio.ane.umeng;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class UMengExtension implements FREExtension
{

	@Override
	public FREContext createContext(String id)
	{
		return new UMengContext();
	}

	@Override
	public void dispose()
	{
	}

	@Override
	public void initialize()
	{
	}

}
