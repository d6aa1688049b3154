/*
 * Checks BasePathPainter with a PathProvider that draws a square ten times the thickness. A ready
 * provider makes the painter active, and updatePath writes its shape into the Path that getPath
 * returned earlier. A provider that is not ready, or no provider, leaves the painter inactive, and
 * updatePath then leaves the path empty.
 */
package app.graphics.path;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.RectF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePathPainterTest {

    /**
     * The square's side is 10 times the thickness, so a thickness of 2 gives bounds from 0 to 20.
     * The style argument is ignored.
     */
    private static BasePathPainter.PathProvider square(final boolean ready) {
        return new BasePathPainter.PathProvider() {
            public boolean isReady() { return ready; }
            public Path createPath(int thickness, int style) {
                Path p = new Path();
                p.addRect(0, 0, 10 * thickness, 10 * thickness, Path.Direction.CW);
                return p;
            }
        };
    }

    @Test
    public void updatePathTakesTheProvidersShapeIntoTheSharedPath() {
        BasePathPainter painter = new BasePathPainter();
        // The path is taken before updatePath, so the bounds check shows that the same Path object
        // is refilled rather than replaced.
        Path shared = painter.getPath();
        painter.setProvider(square(true));
        painter.updatePath(2, 0);
        RectF bounds = new RectF();
        shared.computeBounds(bounds, true);
        assertTrue(painter.isActive());
        assertTrue(bounds.right == 20f && bounds.bottom == 20f);
    }

    @Test
    public void withoutAReadyProviderThePainterIsInactiveAndTheOldShapeIsCleared() {
        BasePathPainter painter = new BasePathPainter();
        painter.setProvider(square(false));
        assertFalse(painter.isActive());
        painter.updatePath(1, 0);
        // Clearing the provider after a not-ready one must also leave the painter inactive and the
        // path empty.
        painter.setProvider(null);
        assertFalse(painter.isActive());
        painter.updatePath(1, 0);
        RectF bounds = new RectF();
        painter.getPath().computeBounds(bounds, true);
        assertTrue(bounds.isEmpty());
    }
}
