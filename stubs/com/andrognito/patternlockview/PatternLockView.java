// Stand-in for the PatternLockView library (com.andrognito.patternlockview.PatternLockView), which no registry
// serves. Written from the app's callers (PatternLock, PaternLockTest) with only the members they use: a 3x3 grid
// of dots on which the user draws a pattern with a finger (real touch events: down, move, up over the dots),
// reported through PatternLockViewListener; the drawn dots can be shown in a "correct" or a "wrong" colour.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {

    /** How the drawn pattern is shown. */
    public enum PatternViewMode {
        CORRECT,
        WRONG
    }

    /** One dot of the grid, by row and column (0-based, row 0 at the top). */
    public static class Dot {
        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(Row = " + row + ", Col = " + column + ")";
        }
    }

    /**
     * The grid is fixed at three by three here, so getDotCount always returns 3; the library view
     * takes its dot count from its dotCount XML attribute, with 3 as the default.
     */
    private static final int DOT_COUNT = 3;

    private final Dot[][] dots = new Dot[DOT_COUNT][DOT_COUNT];
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PatternViewMode viewMode = PatternViewMode.CORRECT;
    /**
     * The colour of unselected dots is fixed at gray here and has no setter, unlike the library
     * view, which lets it be set from XML or through setNormalStateColor.
     */
    private final int normalStateColor = Color.GRAY;
    private int correctStateColor = Color.BLACK;
    private int wrongStateColor = Color.RED;
    private boolean drawing = false;
    private float fingerX, fingerY;

    public PatternLockView(Context context) {
        super(context);
        init();
    }

    /**
     * Only the base View receives attrs; none of the library's own XML attributes, such as the
     * state colours, dot count or path width, is read here, so styling in layout files has no
     * effect on this stub.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                dots[r][c] = new Dot(r, c);
            }
        }
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener patternListener) {
        listeners.add(patternListener);
    }

    public void setViewMode(PatternViewMode patternViewMode) {
        viewMode = patternViewMode;
        invalidate();
    }

    public void setCorrectStateColor(int correctStateColor) {
        this.correctStateColor = correctStateColor;
        invalidate();
    }

    public void setWrongStateColor(int wrongStateColor) {
        this.wrongStateColor = wrongStateColor;
        invalidate();
    }

    /** Number of dots per row and per column. */
    public int getDotCount() {
        return DOT_COUNT;
    }

    // ---- geometry ----

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private float hitRadius() {
        return Math.min(cellWidth(), cellHeight()) * 0.35f;
    }

    /**
     * Adds, in the order the finger passes them, every dot not yet in the pattern whose centre lies within the
     * hit radius of the finger's path from (x0, y0) to (x1, y1).
     */
    private void addDotsAlong(float x0, float y0, float x1, float y1) {
        float radius = hitRadius();
        if (radius <= 0) {
            return;
        }
        float dx = x1 - x0, dy = y1 - y0;
        float lengthSq = dx * dx + dy * dy;
        while (true) {
            Dot next = null;
            float nextT = Float.MAX_VALUE;
            for (int r = 0; r < DOT_COUNT; r++) {
                for (int c = 0; c < DOT_COUNT; c++) {
                    if (selected[r][c]) {
                        continue;
                    }
                    float px = centerX(c), py = centerY(r);
                    float t = lengthSq == 0 ? 0 : ((px - x0) * dx + (py - y0) * dy) / lengthSq;
                    t = Math.max(0, Math.min(1, t));
                    float qx = x0 + t * dx - px, qy = y0 + t * dy - py;
                    if (qx * qx + qy * qy <= radius * radius && t < nextT) {
                        nextT = t;
                        next = dots[r][c];
                    }
                }
            }
            if (next == null) {
                return;
            }
            addDot(next);
        }
    }

    private void addDot(Dot dot) {
        selected[dot.getRow()][dot.getColumn()] = true;
        pattern.add(dot);
        if (pattern.size() == 1) {
            drawing = true;
            for (PatternLockViewListener listener : listeners) {
                listener.onStarted();
            }
        }
        for (PatternLockViewListener listener : listeners) {
            listener.onProgress(new ArrayList<>(pattern));
        }
    }

    private void clearPattern() {
        boolean hadPattern = !pattern.isEmpty();
        pattern.clear();
        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                selected[r][c] = false;
            }
        }
        drawing = false;
        viewMode = PatternViewMode.CORRECT;
        if (hadPattern) {
            for (PatternLockViewListener listener : listeners) {
                listener.onCleared();
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                clearPattern();
                addDotsAlong(x, y, x, y);
                fingerX = x;
                fingerY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                for (int h = 0; h < event.getHistorySize(); h++) {
                    float hx = event.getHistoricalX(h), hy = event.getHistoricalY(h);
                    addDotsAlong(fingerX, fingerY, hx, hy);
                    fingerX = hx;
                    fingerY = hy;
                }
                addDotsAlong(fingerX, fingerY, x, y);
                fingerX = x;
                fingerY = y;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !pattern.isEmpty()) {
                    drawing = false;
                    List<Dot> drawn = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) {
                        listener.onComplete(drawn);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                invalidate();
                return true;
            default:
                return false;
        }
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(cellWidth(), cellHeight());
        if (size <= 0) {
            return;
        }
        int stateColor = viewMode == PatternViewMode.WRONG ? wrongStateColor : correctStateColor;

        pathPaint.setColor(stateColor);
        pathPaint.setStrokeWidth(size * 0.05f);
        for (int i = 1; i < pattern.size(); i++) {
            Dot a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                    centerX(b.getColumn()), centerY(b.getRow()), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), fingerX, fingerY, pathPaint);
        }

        for (int r = 0; r < DOT_COUNT; r++) {
            for (int c = 0; c < DOT_COUNT; c++) {
                dotPaint.setColor(selected[r][c] ? stateColor : normalStateColor);
                canvas.drawCircle(centerX(c), centerY(r), size * (selected[r][c] ? 0.12f : 0.08f), dotPaint);
            }
        }
    }
}
