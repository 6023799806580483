/*
 * Plain holder of mutable drawing state: a path and paint, a transform with its inverse, lists of
 * drawn and removed segments, scale, stroke width, a dirty flag, bounds and a start point.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

class DrawState {
    public Path drawPath;
    public Paint paint;
    public Matrix matrix;
    public Matrix inverseMatrix;
    public List<PathSegment> shapes = new LinkedList<PathSegment>();
    public List<PathSegment> removedShapes = new LinkedList<PathSegment>();
    public float scale;
    public int strokeWidth;
    public boolean dirty = false;
    public RectF bounds = new RectF();
    public float startX;
    public float startY;
}
