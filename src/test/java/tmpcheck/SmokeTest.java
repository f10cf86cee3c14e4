package tmpcheck;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment; import org.robolectric.annotation.Config;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class) @Config(application = android.app.Application.class)
public class SmokeTest { @Test public void t() { assertEquals("앱스토어", RuntimeEnvironment.getApplication().getString(com.nhn.android.appstore.R.string.app_name)); } }
