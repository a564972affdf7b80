package ch.garmevio.horoscope.core.exceptions;

/**
 * Base class for whole hierarchy of exceptions related to server-side error responses.
 *
 * Serves as a marker class to differentiate standard and server-side errors when
 * processing exceptions.
 */
public class ServerSideErrorException extends Exception
{
	/**
	 * Catching this type also catches CannotDecodeServerDataException and
	 * MissingDataOnServerException.
	 */
	private static final long serialVersionUID = 100L;
}
