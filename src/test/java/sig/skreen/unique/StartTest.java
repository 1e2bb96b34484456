package sig.skreen.unique;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sig.skreen.unique.activities.MainActivity;
import sig.skreen.unique.utils.PhotoDatabase;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {
    @Test
    public void firstLaunchWaitsForSync() throws Exception {
        MainActivity main = startApp();
        assertEquals(7, PhotoDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllPhotos().size());
    }
}
