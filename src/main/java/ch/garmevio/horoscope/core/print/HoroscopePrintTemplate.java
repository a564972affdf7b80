package ch.garmevio.horoscope.core.print;

/**
 * 
 *   Data used to fill the HTML print template of a horoscope.
 * 
 */
public class HoroscopePrintTemplate
{
    private final String UTF_ENCODING = "UTF-8";

	/** 
	 * The type of the document represents HTML file
	 */
    private final String HTML_MIME_TYPE = "text/html";

    /** 
	 * The path to the basic template of html document
	 */
	private final String PATH = "print/horoscope-print-template.html";

	/** object that represents markups for html template */
    private HtmlMarkup htmlMarkup = new HtmlMarkup();
    /** object that represents calendar day info for template */
    private CalendarDay calendarDay = new CalendarDay();

	/** sets content of the document*/
    public void setHtmlContent(String htmlContent){
    	// The content is inserted into the HTML as is, without escaping, so it must already be
    	// valid HTML.
    	this.htmlMarkup.content = htmlContent;
    }
    
	/** sets the name of the sign*/
    public void setSignName(String signName){
    	// The sign name also becomes the start of the print document name.
    	this.htmlMarkup.signName = signName;
    }
    
	/** sets index of the sign*/
    public void setSignIndex(Integer signIndex){
    	this.htmlMarkup.signIndex = signIndex;
    }
    
	/** sets day of month*/
    public void setDayOfMonth(String dayOfMonth){
    	this.calendarDay.dayOfMonth = dayOfMonth;
    }
    
	/** retrieves content of the document*/
    public String getContent(){
    	return this.htmlMarkup.getContent();
    }
    
	/** retrieves index of the sign*/
    public String getSignIndex(){
    	// setSignIndex must be called with a non-null value first; otherwise toString throws a
    	// NullPointerException.
    	return this.htmlMarkup.getSignIndex().toString();
    }
    
	/** retrieves the name of the sign*/
    public String getSignName(){
    	return this.htmlMarkup.getSignName();
    }
    
	/** retrieves day of month*/
    public String getDayOfMonth(){
    	return this.calendarDay.getDayOfMonth();
    }
    
	/** retrieves month*/
    public String getMonthName(){
    	return this.calendarDay.getMonth();
    }
    
	/** sets month*/
    public void setMonth(String month){
    	// This text replaces the {monthName} placeholder.
    	this.calendarDay.month = month;
    }
    
	/** retrieves encoding of the document*/
	public String getDocumentEncoding(){
		return this.UTF_ENCODING;
	}
	

	/** retrieves mime type of the document*/
	public String getDocumentMimeType(){
		return this.HTML_MIME_TYPE;
	}
    
	/** retrieves asset path of the html template*/
    public String getPath(){
        return this.PATH;
    }

	/** Represents object markups */
	private class HtmlMarkup 
	{
	    /** stores content of the document */
	    private String content;
	    /** stores signs name */
	    private String signName;
	    /** stores signs index */
	    private Integer signIndex;
	    
	    /** retrieves content of the document*/
		public String getContent(){
			return content;
		}
		
	    /** sets content of the document*/
		public void setContent(String content){
			this.content = content;
		}
		
	    /** retrieves signs name */
		public String getSignName(){
			return signName;
		}
		
	    /** retrieves signs index */
		public Integer getSignIndex(){
			return signIndex;
		}
	}
	
	/** Represents calendar day info */
	private class CalendarDay
	{
	    /** stores number of the day in month */
	    private String dayOfMonth;
	    /** stores month */
	    private String month;
	    
	    /** retrieves number of the day in month */
		public String getDayOfMonth(){
			return dayOfMonth;
		}
		
	    /** retrieves month */
		public String getMonth(){
			return month;
		}
	}
}
