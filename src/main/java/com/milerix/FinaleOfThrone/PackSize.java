package com.milerix.FinaleOfThrone;

public class PackSize {
	
	/**
	 * The fixed estimate, in bytes, of the data that Unpacker copies to storage.
	 */
	public static final int SIZE=60000000;
}
