/*
 * Describes something that supplies a Path and Paint to draw, can rebuild its path from a
 * thickness level and line style, and returns a path for a given point.
 */
package app.graphics.path;

import android.graphics.Paint;
import android.graphics.Path;

public interface PathPainter {
    boolean isActive();

    Path getPath();

    Paint getPaint();

    void updatePath(int lineThicknessLevel, int lineStyle);

    Path getPathAt(int x, int y);
}
