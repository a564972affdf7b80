package ch.garmevio.horoscope.core.print.adapter;

import android.app.Activity;

public interface PrintDocumentAdapter	
{
	/**
	 * Returns the complete HTML to print. The implementation here loads a template and fills its
	 * placeholders.
	 */
	public String generateTemplate();
	
	/**    
	 * Gets the activity which the print job will be initiated from.
	 */
	public Activity getActivity();
	
    /** 
     * Obtains encoding of the document
     */
    public String getDocumentEncoding();
    
    /** 
     * Obtains mime type of the document
     */
    public String getDocumentMimeType();

    /** 
     * Obtains name of the document
     */
    public String getDocumentName();
}
