package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREExtension (the runtime is not served): AIR creates the
 * extension, calls initialize, then createContext for each context the ActionScript side asks for.
 */
public interface FREExtension {
	FREContext createContext(String contextType);

	void dispose();

	void initialize();
}
