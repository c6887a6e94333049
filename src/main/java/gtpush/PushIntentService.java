/*
 * Relays the push SDK callbacks to MyApplication. Each Message is built with no target Handler, so
 * MyApplication.sendMessage decides where it goes. Payload bytes become a String using the
 * platform default charset.
 */
package gtpush;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.GTTransmitMessage;
import com.sytanix.changsha.MyApplication;

/** Hands the push client id (what 1) and each payload (what 0) to MyApplication. */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        MyApplication.sendMessage(Message.obtain(null, 1, clientid));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        MyApplication.sendMessage(Message.obtain(null, 0, new String(msg.getPayload())));
    }
}
