package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void closeFailureIsThrownOrKeptAsSuppressed() {
        IOException closeFailure = new IOException("close");
        Closeable failing = () -> { throw closeFailure; };
        try {
            AppUtil.closeWithSuppressed(failing, null);
            fail();
        } catch (Throwable thrown) {
            assertSame(closeFailure, thrown);
        }
        Exception pending = new Exception("pending");
        AppUtil.closeWithSuppressed(failing, pending);
        assertArrayEquals(new Throwable[]{closeFailure}, pending.getSuppressed());
        AppUtil.closeWithSuppressed(() -> { throw closeFailure; }, closeFailure);
        assertEquals(0, closeFailure.getSuppressed().length);
    }

    @Test
    public void mapCapacityHoldsTheEntriesUnderThreeQuartersLoad() {
        assertEquals(17, AppUtil.mapCapacity(12));
        assertEquals(3, AppUtil.mapCapacity(2));
        assertEquals(-1, AppUtil.mapCapacity(-1));
        assertEquals(Integer.MAX_VALUE, AppUtil.mapCapacity(1 << 30));
    }
}
