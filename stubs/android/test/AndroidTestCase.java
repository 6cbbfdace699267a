// Plain stand-in for the platform's android.test library (AndroidTestCase), which no registry serves as
// working code: the first commit's JUnit 3 tests extend it. It only holds the test's context.
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
