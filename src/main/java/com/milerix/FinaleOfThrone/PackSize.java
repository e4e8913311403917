package com.milerix.FinaleOfThrone;

public class PackSize {
	
	/**
	 * 60,000,000, a fixed size constant; this class holds nothing else.
	 */
	public static final int SIZE=60000000;
}
