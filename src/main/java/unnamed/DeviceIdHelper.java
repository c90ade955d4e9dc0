/*
 * Starts the OAID SDK with this object as its listener; the SDK answers through OnSupport, which
 * stores the three ids and passes them to the optional Listener. getOaid starts a lookup only
 * while the stored OAID is empty, then returns the stored value as it stands once InitSdk returns.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the device's OAID service for its advertising ids and keeps them.
 */
public class DeviceIdHelper implements IIdentifierListener {

    public interface Listener {
        void onIds(String oaid, String vaid, String aaid);
    }

    /**
     * The ids are static, so every instance and getOaid share the last ids received. Each is ""
     * until a supporting device answers.
     */
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";

    public Listener listener;

    public DeviceIdHelper(Listener listener) {
        this.listener = listener;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, false, this);
        Log.d("DeviceIdHelper", "InitSdk: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // On a device without support, the ids keep their earlier values and the listener is still
        // called with them.
        if (isSupport && supplier != null) {
            oaid = DeviceInfo.read(supplier::getOAID);
            vaid = DeviceInfo.read(supplier::getVAID);
            aaid = DeviceInfo.read(supplier::getAAID);
        }
        if (listener != null)
            listener.onIds(oaid, vaid, aaid);
    }

    public static String getOaid(Context context) {
        if (oaid.isEmpty())
            new DeviceIdHelper(null).getDeviceIds(context);
        return oaid;
    }
}
