package ch.garmevio.horoscope.core.print.adapter.impl;

import android.app.Activity;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.print.HoroscopePrintTemplate;
import ch.garmevio.horoscope.core.print.adapter.PrintDocumentAdapter;
import ch.garmevio.horoscope.core.tools.Dates;

import java.io.IOException;
import java.io.InputStream;

public class HoroscopePrintDocumentAdapter implements PrintDocumentAdapter	{
	private HoroscopePrintTemplate horoscopePrintTemplate;
	private Activity activity;

    /**
     * Each placeholder must appear literally in the template asset. Every occurrence is replaced,
     * and a misspelled placeholder stays in the output unchanged.
     */
    private static class MarkupPlaceHolders {
        private static final String SIGN_INDEX = "{signIndex}";
        private static final String SIGN_NAME = "{signName}";
        private static final String DAY_OF_MONTH = "{dayOfMonth}";
        private static final String MONTH_NAME = "{monthName}";
        private static final String HOROSCOPE_CONTENT = "{horoscope-content}";
    }
    

    /**
     * @param template		template of HTML, that will be filled with
     * 						help of this generator.
     * @param activity		context in which to get assets.
     */
    public HoroscopePrintDocumentAdapter(
    		HoroscopePrintTemplate template, 
    		Activity activity)
    {
        // Both references are stored without checks; the activity must be non-null before
        // generateTemplate is called.
        setHoroscopePrintTemplate(template);
        setActivity(activity);
    }

	/**
	 * The template asset is read again on every call.
	 */
	public String generateTemplate() {
		String result;
		InputStream htmlTemplateFileStream;
		try {
			htmlTemplateFileStream = getActivity().getAssets().open(this.horoscopePrintTemplate.getPath());
			String templateAsString = Tools.convertStreamToString(htmlTemplateFileStream);
			result = this.fillTemplate(templateAsString);
		} catch(IOException exception){
			// IOException is wrapped unchecked, so callers need no throws clause.
			throw new RuntimeException(exception);
		}
		return result;
	}
	

    /**
     * Fills an HTML template with the values of the placeholders in {@link MarkupPlaceHolders}
     * 
     * @param markupString HTML template with markups as a string format.
     * 
     * @return Valid HTML string from the passed HTML markup.
     */
    private String fillTemplate(String markupString) {
        // All five values must be non-null, because String.replace throws a NullPointerException
        // on a null replacement. Values are inserted in this order, so placeholder text inside an
        // earlier value is replaced by later steps. The content goes last, so its own text is
        // never scanned.
        markupString =  markupString
                            .replace(MarkupPlaceHolders.SIGN_INDEX,
                        		     this.horoscopePrintTemplate.getSignIndex());
        markupString = markupString.replace(MarkupPlaceHolders.SIGN_NAME, 
        									this.horoscopePrintTemplate.getSignName());
        markupString = markupString.replace(MarkupPlaceHolders.DAY_OF_MONTH, 
        									this.horoscopePrintTemplate.getDayOfMonth());
        markupString = markupString.replace(MarkupPlaceHolders.MONTH_NAME, 
        									this.horoscopePrintTemplate.getMonthName());
        markupString = markupString.replace(MarkupPlaceHolders.HOROSCOPE_CONTENT, 
        									this.horoscopePrintTemplate.getContent());
        return markupString;
    }
	
	/**
	 * Generates name for the printing document based on the sign name
	 * and today's date.
	 * 
	 * @return Name of the print document.
	 */
	private String generateDocumentName()
	{
		// The name uses today's date, not the horoscope's date: sign name, "_", then the date with
		// "_" separators. It is rebuilt on each call.
		String documentNameSuffix = Tools.formatDateYYYY_MM_DD(Dates.getToday(), "_");
		String documentName = this.horoscopePrintTemplate.getSignName() + "_" + documentNameSuffix;
		
		return documentName;
	}

	public HoroscopePrintTemplate getHoroscopePrintTemplate() {
		return horoscopePrintTemplate;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setHoroscopePrintTemplate(
			HoroscopePrintTemplate horoscopePrintTemplate) {
		this.horoscopePrintTemplate = horoscopePrintTemplate;
	}

	@Override
	public String getDocumentEncoding() {
		return getHoroscopePrintTemplate().getDocumentEncoding();
	}

	@Override
	public String getDocumentMimeType() {
		return getHoroscopePrintTemplate().getDocumentMimeType();
	}

	@Override
	public String getDocumentName() {
		return generateDocumentName();
	}
}
