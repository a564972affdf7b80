package ch.garmevio.horoscope.core.exceptions;

/**Special case of {@link ServerSideErrorException}.*/
public class MissingDataOnServerException extends ServerSideErrorException
{
	/**
	 * This matches the value used by the other exceptions here. Changing it breaks reading
	 * previously serialized instances.
	 */
	private static final long serialVersionUID = 100L;
}
