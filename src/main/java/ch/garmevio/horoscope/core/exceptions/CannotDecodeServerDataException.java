/*
 * Thrown by decodeServerString when the reply lacks OK or twelve signs; it is a
 * ServerSideErrorException subtype.
 */
package ch.garmevio.horoscope.core.exceptions;

public class CannotDecodeServerDataException extends ServerSideErrorException
{
	private static final long serialVersionUID = 100L;
}
