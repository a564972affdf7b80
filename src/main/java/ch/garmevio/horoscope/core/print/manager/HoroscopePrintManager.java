/*
 * Single enum instance that turns the app's own document adapter, not the Android class of the
 * same name, into a HoroscopePrintJob and starts it. configurePrintJob copies the activity,
 * encoding and MIME type. printHoroscope then adds the name and the generated content and calls
 * doPrint.
 */
package ch.garmevio.horoscope.core.print.manager;

import ch.garmevio.horoscope.core.print.adapter.PrintDocumentAdapter;
import ch.garmevio.horoscope.core.print.job.HoroscopePrintJob;

public enum HoroscopePrintManager {

    INSTANCE;

    private HoroscopePrintJob configurePrintJob(PrintDocumentAdapter printDocumentAdapter) {
        HoroscopePrintJob horoscopePrintJob = new HoroscopePrintJob();
        horoscopePrintJob.setActivity(printDocumentAdapter.getActivity());
        horoscopePrintJob.setDocumentEncoding(printDocumentAdapter.getDocumentEncoding());
        horoscopePrintJob.setDocumentMimeType(printDocumentAdapter.getDocumentMimeType());
        return horoscopePrintJob;
    }

    public void printHoroscope(PrintDocumentAdapter printDocumentAdapter) {
        HoroscopePrintJob horoscopePrintJob = configurePrintJob(printDocumentAdapter);
        horoscopePrintJob.setDocumentName(printDocumentAdapter.getDocumentName());
        // The template is generated at the moment of printing, so it reflects the adapter's state
        // at that time.
        horoscopePrintJob.setStream(printDocumentAdapter.generateTemplate());
        horoscopePrintJob.doPrint();
    }

}
