package gtpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push SDK's user service; it only has to exist. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
