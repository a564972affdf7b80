/*
 * Prints a stored content string through the Android print framework. It loads the string into an
 * off-screen WebView and, once the page has finished loading, hands that WebView's print adapter
 * to the system print manager. Callers fill in the activity, document name, MIME type, encoding
 * and content through the setters before calling doPrint. doPrint reads the content, type and
 * encoding when it starts the load, and reads the activity and name again in the finish callback.
 * A static field keeps the WebView reachable from the start of the load until the print call.
 */
package ch.garmevio.horoscope.core.print.job;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.garmevio.horoscope.core.R;

public class HoroscopePrintJob {

    private Activity activity;
    private String documentName;
    private String documentEncoding;
    private String documentMimeType;
    private String stream;
    /**
     * The WebView whose page is loading, held until the page is handed to the print manager, so
     * that it is not collected before then.
     */
    private static WebView sLoadingWebView;

    /**
     * PrintManager and the no-argument createPrintDocumentAdapter are available from API 19, so
     * the method is marked for KitKat.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void doPrint() {
        WebView webView = new WebView(getActivity());
        sLoadingWebView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The callback runs after the asynchronous load, so the print dialog only opens
                // once the page is fully rendered.
                PrintManager printManager = (PrintManager) getActivity()
                        .getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
                // The app name and document name are joined with an underscore, so an app name
                // "Horoscope" and a document "Leo" would give "Horoscope_Leo".
                String jobName = getActivity().getString(R.string.app_name) + "_" + documentName;
                printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());
                sLoadingWebView = null;
            }
        });
        // With a null base URL and a null history URL, the content is loaded purely from the
        // string, using the MIME type and encoding set earlier.
        webView.loadDataWithBaseURL(null, getStream(),
                getDocumentMimeType(), getDocumentEncoding(), null);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentEncoding() {
        return documentEncoding;
    }

    public void setDocumentEncoding(String documentEncoding) {
        this.documentEncoding = documentEncoding;
    }

    public String getDocumentMimeType() {
        return documentMimeType;
    }

    public void setDocumentMimeType(String documentMimeType) {
        this.documentMimeType = documentMimeType;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

}
