/*
 * Android test case for the lantern power-system database. setUp installs a MockContext as the
 * test's context before each test. A private helper looks up ServiceTestCase.getTestContext by
 * reflection. If that lookup or call throws, the helper prints the stack trace and returns null.
 */
package test.java.com.calnotro.lantern;

import android.content.Context;
import android.test.AndroidTestCase;
import android.test.ServiceTestCase;
import android.test.mock.MockContext;

import java.lang.reflect.Method;

public class LanternPowerSystemDatabaseTest extends AndroidTestCase {

    Context context;

	@Override
	public void setUp() throws Exception{
		super.setUp();
		// setContext makes the mock the context that getContext hands to the test methods, so no
		// test here touches a real device context.
		context = new MockContext();
		setContext(context);
        assertNotNull(context);
	}

	/*
	 * Looks up ServiceTestCase.getTestContext by reflection; returns null if the call fails.
	 */
	private Context getTestContext() {
		Context testContext = null;
		try {
			Method getContextMethod = ServiceTestCase.class.getMethod("getTestContext");
			testContext = (Context) getContextMethod.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return testContext;
	}

    public void testGetPowerSystemDetails() throws Exception {
    }
}
