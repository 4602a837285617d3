package com.welrovik.ultralabtools.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class BaseAbstractService extends Service {
    protected String TAG = getClass().getSimpleName();
    private final IBinder binder = new ServiceBinder();

    public interface Requester<T extends BaseAbstractService> {
        void requestService(T service);
    }

    /**
     * getService returns the running service itself. Callers cast it to their subclass.
     */
    public class ServiceBinder extends Binder {
        public BaseAbstractService getService() {
            return BaseAbstractService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
