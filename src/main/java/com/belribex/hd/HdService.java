/*
 * Runs photo-processing requests on the IntentService worker thread and answers each one through a
 * Messenger supplied by the caller. startHdService packs the Messenger, canvas, filter data, a
 * null adjustment and the filter tag into an ACTION_HD intent. onHandleIntent unpacks them, hands
 * them to an HdProcessor, and sends a what-0 message whose "path" entry holds the canvas output
 * path once the processor finishes. bindHdService and onBind give bound clients this service's own
 * Messenger binder, which is separate from the per-request reply Messenger.
 */
package com.belribex.hd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;
import com.belribex.magical.HdProcessor;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class HdService extends IntentService {
    /**
     * Only intents carrying this exact action are processed; any other non-empty action is ignored
     * without a reply.
     */
    private static final String ACTION_HD = "com.belribex.action.HD";

    private static final String EXTRA_MESSENGER = "com.belribex.extra.messenger";
    private static final String EXTRA_HDCANVAS = "com.belribex.extra.hdcanvas";
    private static final String EXTRA_FILTER = "com.belribex.extra.filter";
    private static final String EXTRA_ADJUSTMENT = "com.belribex.extra.adjustment";
    private static final String EXTRA_FILTERTAG = "com.belribex.extra.filtertag";


    /**
     * 回复的Messenger
     */
    private final Messenger replyMessenger = new Messenger(new Handler());

    /**
     * The name passed to super names the IntentService worker thread that runs onHandleIntent, one
     * queued intent at a time.
     */
    public HdService() {
        super("HdService");
        new StringBuilder("maxMemory: ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024);
        new StringBuilder("totalMemory: ").append(Runtime.getRuntime().totalMemory() / 1024 / 1024);
        new StringBuilder("freeMemory: ").append(Runtime.getRuntime().freeMemory() / 1024 / 1024);
    }

    /**
     * The reply Messenger must be non-null, because both branches of onHandleIntent send to it
     * without a null check.
     */
    public static void startHdService(Context context, Messenger replyMessenger, HdCanvas hdCanvas, FilterData filterData, String filterTag) {
        Intent intent = new Intent(context, HdService.class);
        intent.setAction(HdService.ACTION_HD);
        intent.putExtra(HdService.EXTRA_MESSENGER, replyMessenger);
        intent.putExtra(HdService.EXTRA_HDCANVAS, hdCanvas);
        intent.putExtra(HdService.EXTRA_FILTER, (Parcelable) filterData);
        // The adjustment is always stored as null here, so requests started through this method
        // reach HdProcessor with null adjustment data.
        intent.putExtra(HdService.EXTRA_ADJUSTMENT, (Parcelable) null);
        intent.putExtra(HdService.EXTRA_FILTERTAG, filterTag);


        context.startService(intent);
    }

    public static void bindHdService(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, HdService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The Handler behind this Messenger was created in the constructor, so it is bound to the
        // looper of the thread that built the service.
        return replyMessenger.getBinder();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Intents arriving without an action, or with an empty one, end here with no reply.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (ACTION_HD.equals(action)) {
            final Messenger messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
            final HdCanvas canvas = intent.getParcelableExtra(EXTRA_HDCANVAS);
            final FilterData filterData = intent.getParcelableExtra(EXTRA_FILTER);
            final AdjustmentData adjustmentData = intent.getParcelableExtra(EXTRA_ADJUSTMENT);
            final String filterTag = intent.getStringExtra(EXTRA_FILTERTAG);
            // Without a canvas there is no output path to report, but the caller still gets
            // exactly one what-0 message, with an empty "path".
            if (canvas == null) {
                Message message = Message.obtain(null, 0);
                Bundle bundle = new Bundle();
                bundle.putString("path", "");
                message.setData(bundle);
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                }
            } else {
                HdProcessor processor = new HdProcessor(this, canvas, filterData, adjustmentData, filterTag);
                // The listener is attached before process() so that a synchronous completion
                // inside process() still triggers the reply.
                processor.setOnFinishedListener(new HdProcessor.OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        Message message = Message.obtain(null, 0);
                        Bundle bundle = new Bundle();
                        // The output path is read when processing finishes, so the reply carries
                        // whatever path the canvas holds at that point.
                        bundle.putString("path", canvas.getOutputPath());
                        message.setData(bundle);
                        try {
                            messenger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
                processor.process();
            }
        }
    }
}
