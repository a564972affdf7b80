package ch.garmevio.horoscope.core.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import ch.garmevio.horoscope.core.R;

/**
 * This class is responsable for handling errors (no Internet connection, etc ...)
 */
public class ErrorHandler extends Handler {

    /**
     * This is the only code handleMessage acts on; any other code is silently ignored.
     */
    public static final int NO_CONNECTION         = 1;

    private static ErrorHandler mInstance = null;
    private Context mContext;

    /**
     * Bound to the main looper, so a message sent from any thread, such as the load task, shows
     * its toast on the main thread.
     */
    private ErrorHandler(){
        super(Looper.getMainLooper());
    }

    public static ErrorHandler getInstance(Context context){
        if( mInstance == null )
        {
            synchronized (ErrorHandler.class)
            {
                if( mInstance == null )
                    mInstance = new ErrorHandler();

            }
        }

        // The toast uses the context from the most recent caller.
        mInstance.mContext = context; // context is refreshed on every call
        return mInstance;
    }

    /**
     * Use this method to handle any error
     */
    public static void handle(Context context, int code){
        ErrorHandler eh = ErrorHandler.getInstance(context);

        Message msg = eh.obtainMessage();
        msg.what = code;
        eh.sendMessage( msg );
    }

    @Override
    public void handleMessage(Message msg) {

        switch( msg.what )
        {
        case NO_CONNECTION:
            Toast.makeText( mContext, mContext.getString(R.string.no_conn_tt), Toast.LENGTH_LONG )
            .show();
            break;
        }

    }

}
