/*
 * Holds four parallel arrays of three key names each: the same index pairs a phone or e-mail value
 * key with its matching type key.
 */
package com.garbedex.joikushare;

public final class ContactFields {
	public static final String[] phoneNumbers = new String[] { "phone", "secondary_phone", "tertiary_phone" };
	public static final String[] phoneTypes = new String[] { "phone_type", "secondary_phone_type", "tertiary_phone_type" };
	public static final String[] emailAddresses = new String[] { "email", "secondary_email", "tertiary_email" };
	public static final String[] emailTypes = new String[] { "email_type", "secondary_email_type", "tertiary_email_type" };	
}
