// Plain stand-in for the platform's android.test.ServiceTestCase (not served as working code): the
// first commit's tests look up its getTestContext() by reflection.
package android.test;

import android.app.Service;
import android.content.Context;

public abstract class ServiceTestCase<T extends Service> extends AndroidTestCase {
    public Context getTestContext() {
        return mContext;
    }
}
