package com.talmeno.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.common.GlobalToolsType;
import com.talmeno.common.ToolsType;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoradConfig;
import com.talmeno.manage.WhiteBoradManager;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whiteboard. Drawing a document's pages is a renderer this build does not have: the board
 * shows its background colour, the file's name and the page ("3 / 12"), and over them the shapes
 * drawn on the page. Who may draw (the teacher, a student given the pen) draws with the tool chosen:
 * the pen's strokes, the shape tool's forms, text, and the eraser, which removes the shapes it touches.
 */
public class WBFragment extends Fragment {
    private static final int[] BACKGROUNDS = {Color.WHITE, Color.rgb(0x20, 0x20, 0x20), Color.rgb(0x1E, 0x4D, 0x2B),
            Color.rgb(0xF4, 0xF8, 0xFF), Color.rgb(0xFF, 0xFD, 0xF0), Color.rgb(0xF0, 0xFF, 0xF4)};
    private Board board;

    /** The board's plain view. */
    public static class Board extends View implements SharePadMgr.PadView {
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** The shape being drawn, until the finger lifts. */
        private JSONObject drawing;

        public Board(Context context) {
            super(context);
            text.setTextAlign(Paint.Align.CENTER);
            ink.setStrokeCap(Paint.Cap.ROUND);
            ink.setStrokeJoin(Paint.Join.ROUND);
        }

        /** The teacher, or a student while his pen (candraw) is on. */
        private static boolean mayDraw() {
            RoomUser me = TKRoomManager.getInstance().getMySelf();
            return me.getRole() == 0 || me.isCanDraw();
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            ToolsType tool = GlobalToolsType.global_type;
            if (tool == ToolsType.defaule || tool == ToolsType.finger || !mayDraw() || getWidth() == 0) {
                return false;
            }
            float x = e.getX() / getWidth(), y = e.getY() / getHeight();
            try {
                if (tool == ToolsType.eraser) {
                    if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        eraseAt(e.getX(), e.getY());
                    }
                    return true;
                }
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        drawing = newShape(tool).put("points", new JSONArray().put(x).put(y));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (drawing == null) break;
                        JSONArray points = drawing.getJSONArray("points");
                        if (!"fountainPen".equals(drawing.optString("kind")) && !"nitePen".equals(drawing.optString("kind"))) {
                            // a line, an arrow, a form or text: from where the finger went down to where it is
                            points = new JSONArray().put(points.get(0)).put(points.get(1));
                            drawing.put("points", points);
                        }
                        points.put(x).put(y);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (drawing == null) break;
                        JSONObject done = drawing;
                        drawing = null;
                        if (tool == ToolsType.font) {
                            askText(done);
                        } else if (done.getJSONArray("points").length() > 2) {
                            SharePadMgr.getInstance().draw(done);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
            invalidate();
            return true;
        }

        /** A shape of the tool chosen, in its colour and size. */
        private static JSONObject newShape(ToolsType tool) throws JSONException {
            JSONObject shape = new JSONObject().put("tool", tool.name());
            if (tool == ToolsType.pen) {
                return shape.put("kind", GlobalToolsType.global_pentype.name()).put("color", GlobalToolsType.global_pencolor)
                        .put("size", GlobalToolsType.global_pensize);
            } else if (tool == ToolsType.form) {
                return shape.put("kind", GlobalToolsType.global_formtype.name()).put("color", GlobalToolsType.global_formcolor)
                        .put("size", GlobalToolsType.global_formsize);
            }
            return shape.put("kind", "text").put("color", GlobalToolsType.global_fontcolor).put("size", GlobalToolsType.global_fontsize);
        }

        /** The font tool: the text typed is placed where the board was touched. */
        private void askText(final JSONObject shape) {
            final EditText input = new EditText(getContext());
            new AlertDialog.Builder(getContext()).setView(input).setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        if (input.getText().length() == 0) return;
                        try {
                            SharePadMgr.getInstance().draw(shape.put("text", input.getText().toString()));
                        } catch (JSONException ex) {
                            throw new IllegalStateException(ex);
                        }
                    }).show();
        }

        /** Removes, here and for the class, every shape of the page within the eraser's reach of (px, py). */
        private void eraseAt(float px, float py) {
            float reach = GlobalToolsType.global_erasersize * unit() / 2;
            for (JSONObject shape : SharePadMgr.getInstance().currentShapes()) {
                JSONArray p = shape.optJSONArray("points");
                boolean hit = false;
                if ("pen".equals(shape.optString("tool")) && p != null) {
                    for (int i = 0; i + 3 < p.length() && !hit; i += 2) {
                        hit = distanceToSegment(px, py, x(p, i), y(p, i + 1), x(p, i + 2), y(p, i + 3)) <= reach;
                    }
                    hit |= p.length() == 2 && Math.hypot(px - x(p, 0), py - y(p, 1)) <= reach;
                } else if (p != null) {
                    RectF box = bounds(shape);
                    box.inset(-reach, -reach);
                    hit = box.contains(px, py);
                }
                if (hit) SharePadMgr.getInstance().erase(shape.optString("id"));
            }
        }

        private static double distanceToSegment(float px, float py, float ax, float ay, float bx, float by) {
            float dx = bx - ax, dy = by - ay;
            float len = dx * dx + dy * dy;
            float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
            return Math.hypot(px - (ax + t * dx), py - (ay + t * dy));
        }

        /** The board's unit of size: a thousandth of its width. */
        private float unit() {
            return getWidth() / 1000f;
        }

        private float x(JSONArray p, int i) {
            return (float) p.optDouble(i) * getWidth();
        }

        private float y(JSONArray p, int i) {
            return (float) p.optDouble(i) * getHeight();
        }

        /** A form's or a text's box on the board: from its first point to its last (a text's, as wide as the text). */
        private RectF bounds(JSONObject shape) {
            JSONArray p = shape.optJSONArray("points");
            if ("text".equals(shape.optString("kind"))) {
                ink.setTextSize(shape.optInt("size") * unit() * 2);
                float w = ink.measureText(shape.optString("text"));
                return new RectF(x(p, 0), y(p, 1) - ink.getTextSize(), x(p, 0) + w, y(p, 1));
            }
            RectF box = new RectF(x(p, 0), y(p, 1), x(p, p.length() - 2), y(p, p.length() - 1));
            box.sort();
            return box;
        }

        private void drawShape(Canvas canvas, JSONObject shape) {
            JSONArray p = shape.optJSONArray("points");
            if (p == null || p.length() < 2) return;
            String kind = shape.optString("kind");
            ink.setColor(shape.optInt("color"));
            ink.setStrokeWidth(Math.max(1, shape.optInt("size") * unit()));
            ink.setStyle(kind.startsWith("solid") || "text".equals(kind) ? Paint.Style.FILL : Paint.Style.STROKE);
            if ("nitePen".equals(kind)) ink.setAlpha(0x80);
            float x0 = x(p, 0), y0 = y(p, 1), x1 = x(p, p.length() - 2), y1 = y(p, p.length() - 1);
            switch (kind) {
                case "fountainPen":
                case "nitePen":
                    Path path = new Path();
                    path.moveTo(x0, y0);
                    for (int i = 2; i + 1 < p.length(); i += 2) path.lineTo(x(p, i), y(p, i + 1));
                    if (p.length() == 2) path.lineTo(x0 + 0.1f, y0);
                    canvas.drawPath(path, ink);
                    break;
                case "line":
                case "arrows":
                    canvas.drawLine(x0, y0, x1, y1, ink);
                    if ("arrows".equals(kind)) {
                        double angle = Math.atan2(y1 - y0, x1 - x0), head = ink.getStrokeWidth() * 4;
                        for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                            canvas.drawLine(x1, y1, (float) (x1 + head * Math.cos(angle + side)), (float) (y1 + head * Math.sin(angle + side)), ink);
                        }
                    }
                    break;
                case "hollow_rectangle":
                case "solid_rectangle":
                    canvas.drawRect(bounds(shape), ink);
                    break;
                case "hollow_circle":
                case "solid_circle":
                    canvas.drawOval(bounds(shape), ink);
                    break;
                case "text":
                    if (shape.has("text")) {
                        ink.setTextSize(shape.optInt("size") * unit() * 2);
                        canvas.drawText(shape.optString("text"), x0, y0, ink);
                    }
                    break;
                default:
                    break;
            }
        }

        /** What it shows: the file and the page. */
        public String caption() {
            ShareDoc doc = WhiteBoradManager.getInstance().getCurrentFileDoc();
            ShowPageBean page = SharePadMgr.getInstance().mCurrentShareDoc;
            int current = page != null ? page.getFiledata().getCurrpage() : doc.getCurrentPage();
            int total = page != null ? page.getFiledata().getPagenum() : doc.getPagenum();
            return doc.getFilename() + "  " + current + " / " + total;
        }

        @Override
        public void onPadChanged() {
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int p = WhiteBoradConfig.getsInstance().getWhiteBoardPosition();
            int bg = BACKGROUNDS[p < 0 || p >= BACKGROUNDS.length ? 0 : p];
            canvas.drawColor(bg);
            text.setColor(p == 1 || p == 2 ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
            text.setTextSize(Math.max(16, getHeight() / 16f));
            canvas.drawText(caption(), getWidth() / 2f, getHeight() / 2f, text);
            for (JSONObject shape : SharePadMgr.getInstance().currentShapes()) drawShape(canvas, shape);
            if (drawing != null) drawShape(canvas, drawing);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        board = new Board(getContext());
        SharePadMgr.getInstance().addPadView(board);
        return board;
    }

    @Override
    public void onDestroyView() {
        SharePadMgr.getInstance().removePadView(board);
        super.onDestroyView();
    }

    public Board getBoard() {
        return board;
    }

    /** Back to the mouse tool (the tool bar chose it). */
    public void setDefaultTools() {
        WhiteBoradConfig.getsInstance().setToolsType(ToolsType.defaule);
    }
}
