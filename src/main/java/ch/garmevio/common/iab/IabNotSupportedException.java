package ch.garmevio.common.iab;

/**
 * Thrown by the billing getters of apps without in-app billing.
 */
public class IabNotSupportedException extends RuntimeException {
	private static final long serialVersionUID = 100L;
}
