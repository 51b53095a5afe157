/*
 * Fetches the advertising id and the limit-ad-tracking flag by binding to the Play services
 * identifier service. The calling thread waits up to ten seconds for the binder, makes two raw
 * Binder transactions through call, and unbinds whatever the outcome. Because the binder arrives
 * through a ServiceConnection callback, a caller on the main thread would block that callback and
 * always time out.
 */
package adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from Google Play services' identifier service. Throws when the
 * Play Store or the service is missing, or the service does not answer in time.
 */
public final class AdvertisingIdClient {
    /**
     * Interface descriptor written at the start of every request, which the remote side checks
     * before reading arguments.
     */
    private static final String SERVICE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class Info {
        public final String id;
        public final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        // Throws NameNotFoundException when the Play Store package is absent, before any bind is
        // attempted.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        // Capacity one: it hands the single binder from the connection callback to the thread
        // waiting below.
        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // offer rather than put, so a repeat connection with the queue already full is
                // dropped instead of blocking the callback.
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        // A false result throws before the try block, so unbindService is not reached on this
        // path.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services not available");
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            // Transaction 1 replies with the id string; transaction 2, sent with an extra int,
            // replies with an int where any non-zero value means tracking is limited.
            Parcel reply = call(binder, 1, false);
            String id = reply.readString();
            reply.recycle();
            reply = call(binder, 2, true);
            boolean limited = reply.readInt() != 0;
            reply.recycle();
            return new Info(id, limited);
        } finally {
            // Runs after success, timeout and transaction failure alike.
            context.unbindService(connection);
        }
    }

    /**
     * Returns the reply parcel unrecycled for the caller to read and recycle; the request parcel
     * is recycled here in every case, and on failure the reply is recycled too before the
     * exception is rethrown.
     */
    private static Parcel call(IBinder binder, int code, boolean withFlag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_TOKEN);
            if (withFlag) {
                data.writeInt(1);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote service wrote into the reply, so a service-side
            // failure surfaces to getAdvertisingIdInfo.
            reply.readException();
            return reply;
        } catch (Exception e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private AdvertisingIdClient() {
    }
}
