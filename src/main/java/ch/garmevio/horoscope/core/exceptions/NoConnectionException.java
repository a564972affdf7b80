/*
 * Checked exception extending Exception directly, so a handler for ServerSideErrorException does
 * not catch it.
 */
package ch.garmevio.horoscope.core.exceptions;

public class NoConnectionException extends Exception
{
	private static final long serialVersionUID = 100L;
}
