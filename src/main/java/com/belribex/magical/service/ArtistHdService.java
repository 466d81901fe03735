/*
 * Runs an HD image save on the IntentService worker thread and reports the written file's path
 * back to the caller through a Messenger. startActionHd packs the reply Messenger, source path and
 * save flag into an intent with the HD action, and onHandleIntent unpacks them under the same
 * keys. A non-empty source is saved to a new timestamped .jpg in the app files directory, and the
 * HdImageSaver callback sends a what-0 message whose "path" entry is that file. An empty source
 * gets an immediate reply with an empty path. bindActionHd binds to the service, whose binder
 * comes from the Messenger built in the constructor.
 */
package com.belribex.magical.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.magical.AppFilesDir;
import com.belribex.magical.HdImageSaver;

public class ArtistHdService extends IntentService {
    /**
     * Bound clients receive this Messenger's binder from onBind; its Handler is created on the
     * thread that constructs the service.
     */
    private final Messenger serviceMessenger;

    public ArtistHdService() {
        super("ArtistHdService");
        this.serviceMessenger = new Messenger(new Handler());
    }

    /**
     * The extra keys and action string here must match those read in onHandleIntent, or the
     * request is ignored or read with defaults.
     */
    public static void startActionHd(Context context, Messenger messenger, String filePath, boolean saveHd) {
        Intent intent = new Intent(context, ArtistHdService.class);
        intent.setAction("com.artist.action.HD");
        intent.putExtra("com.artist.extra.messenger", messenger);
        intent.putExtra("com.artist.extra.filePath", filePath);
        intent.putExtra("com.artist.extra.fileSaveHd", saveHd);
        Log.e("onHandleIntent", "ArtistHdService startActionArtistHdService");
        context.startService(intent);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the connection then receives the
     * binder returned by onBind.
     */
    public static void bindActionHd(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, ArtistHdService.class);
        Log.e("bindActionHd", "ArtistHdService bindActionHd1");
        context.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.serviceMessenger.getBinder();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // Intents without the HD action are dropped with no reply to any messenger.
            if ((!TextUtils.isEmpty(action)) && ("com.artist.action.HD".equals(action))) {
                Log.e("onHandleIntent", "ArtistHdService onHandleIntent");
                final Messenger messenger = (Messenger) intent.getParcelableExtra("com.artist.extra.messenger");
                final String filePath = intent.getStringExtra("com.artist.extra.filePath");
                // A missing flag reads as false and is handed straight to HdImageSaver.
                boolean fileSaveHd = intent.getBooleanExtra("com.artist.extra.fileSaveHd", false);
                // A null or empty source still gets a reply, with "path" set to "", so the caller
                // is not left waiting.
                if (TextUtils.isEmpty(filePath)) {
                    Message message = Message.obtain(null, 0);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", "");
                    message.setData(bundle);
                    try {
                        messenger.send(message);
                    } catch (RemoteException e) {
                    }
                } else {
                    // The file name is the current time in milliseconds, e.g. 123456789 gives
                    // <files dir>/123456789.jpg.
                    final String path = AppFilesDir.getDirPath(this) + "/" + System.currentTimeMillis() + ".jpg";
                    HdImageSaver saver = new HdImageSaver(this, filePath, path, fileSaveHd);
                    Log.e("handleActionHd", "ArtistHdService handleActionHd");
                    // The reply has the same shape as the empty-source case, what 0 with a "path"
                    // entry, but carries the new file's path.
                    saver.callback = new HdImageSaver.SaveCallback() {
                        @Override
                        public final void onComplete() {
                            Message message = Message.obtain(null, 0);
                            Bundle bundle = new Bundle();
                            bundle.putString("path", path);
                            message.setData(bundle);
                            try {
                                messenger.send(message);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The callback is assigned before saveImage runs, so a save that finishes
                    // inside this call still reaches the messenger.
                    saver.saveImage();
                }
            }
        }
    }
}
