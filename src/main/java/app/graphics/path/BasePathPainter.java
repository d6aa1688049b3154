/*
 * Owns one reusable Path and a black, anti-aliased fill Paint, and rebuilds the path on request
 * from a pluggable PathProvider. isActive is true only when a provider is set and reports ready.
 * updatePath clears the path, then copies in whatever the provider builds, so without a provider
 * the path stays empty. getPathAt ignores its coordinates and returns that same path.
 */
package app.graphics.path;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class BasePathPainter implements PathPainter {

    protected final Path path;
    private final Paint paint;
    private PathProvider provider;

    public BasePathPainter() {
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.provider = null;

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1f);
    }

    @Override
    public boolean isActive() {
        return provider != null && provider.isReady();
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void updatePath(int lineThicknessLevel, int lineStyle) {
        // The path is cleared first so that a null result from buildPath leaves it empty rather
        // than holding the previous shape.
        path.reset();

        final Path updatedPath = buildPath(lineThicknessLevel, lineStyle);

        if (updatedPath != null) {
            // Path.set copies the provider's geometry into the owned Path, so callers holding
            // getPath() see the update without receiving a new object.
            path.set(updatedPath);
        }
    }

    @Override
    public Path getPathAt(int x, int y) {
        return path;
    }

    // Returns null when no provider has been set.
    protected final Path buildPath(int lineThicknessLevel, int lineStyle) {
        return provider != null
                ? provider.createPath(lineThicknessLevel, lineStyle)
                : null;
    }

    public void setProvider(PathProvider provider) {
        this.provider = provider;
    }

    public interface PathProvider {
        boolean isReady();
        Path createPath(int lineThicknessLevel, int lineStyle);
    }
}
