package app.backup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeCalculatorTest {
    @Test
    public void placeholder() {
        assertEquals(1, 1);
    }
}
