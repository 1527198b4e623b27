package com.adobe.fre;

/** Stand-in for the AIR runtime's FREFunction: AIR calls it with the ActionScript arguments. */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
