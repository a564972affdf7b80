package ch.garmevio.common.iab;

/**
 * In-app billing details of apps that sell in the app; billing is off in this app.
 */
public class IabDetails {
}
