// Plain stand-in for the platform's android.test.mock.MockContext (not served as working code): a
// context with nothing behind it, as the first commit's tests use it.
package android.test.mock;

import android.content.ContextWrapper;

public class MockContext extends ContextWrapper {
    public MockContext() {
        super(null);
    }
}
