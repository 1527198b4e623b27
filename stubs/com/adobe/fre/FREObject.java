package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREObject, holding one ActionScript value (a String, int or
 * double here); the getters convert it as AIR does for those primitive types.
 */
public class FREObject {
	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() {
		return value == null ? null : value.toString();
	}

	public int getAsInt() {
		return (int) getAsDouble();
	}

	/**
	 * Parses a String; AIR throws a type mismatch instead.
	 */
	public double getAsDouble() {
		return Double.parseDouble(getAsString());
	}
}
