/*
 * Builds an Android Path from SVG-style path data. Each letter's position marks a command, and the
 * text up to the next letter is split into numbers. Each recognized command then adds a segment,
 * and the current point is tracked for the commands that start from it. Lowercase commands take
 * the same branch as uppercase, so every coordinate is read as absolute. Any letter marks a
 * command, including an exponent "e" inside a number, and letters outside the handled set, such as
 * arcs, add nothing.
 */
package com.belribex.magical;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SvgPathParser {
    private static final String TAG = SvgPathParser.class.getSimpleName();

    public static Path parsePath(String dString) {
        Path path = new Path();
        // WINDING fill means overlapping subpaths fill together regardless of direction.
        path.setFillType(Path.FillType.WINDING);
        PointF currentPoint = new PointF();
        List<Integer> indexList = findCommandIndices(dString);
        for (int i = 0; i < indexList.size(); i++) {
            String[] pointString = null;
            int currentIndex = indexList.get(i);
            try {
                int endIndex = i + 1 < indexList.size() ? indexList.get(i + 1) : dString.length();
                // Commas are removed and spaces become separators: "10 20" yields ["10", "20"],
                // but "10,20" yields ["1020"]. Runs of spaces yield empty tokens, and
                // Float.parseFloat rejects these below with a NumberFormatException outside the
                // try.
                String cmdRange = dString.substring(indexList.get(i) + 1, endIndex).trim();
                cmdRange = cmdRange.replace(",", "");
                cmdRange = cmdRange.replace(" ", ",");
                String[] pointList = cmdRange.split(",");
                new StringBuilder("pointString.split:").append(Arrays.toString(pointList));
                pointString = cmdRange.split(",");
            } catch (Exception e) {
                // 解析失败时跳过该命令
            }
            // A bare Z still passes, because splitting an empty string gives one empty token.
            if (pointString != null && pointString.length > 0) {
                char cmdType = dString.charAt(currentIndex);
                switch (cmdType) {
                    case 'M':
                    case 'm':
                        // Each branch reads a fixed count of numbers; fewer throw
                        // ArrayIndexOutOfBoundsException, and any extra numbers after them are
                        // ignored.
                        currentPoint.set(Float.parseFloat(pointString[0]), Float.parseFloat(String.valueOf(pointString[1])));
                        path.moveTo(currentPoint.x, currentPoint.y);
                        break;
                    case 'L':
                    case 'l':
                        currentPoint.set(Float.parseFloat(pointString[0]), Float.parseFloat(String.valueOf(pointString[1])));
                        path.lineTo(currentPoint.x, currentPoint.y);
                        break;
                    case 'H':
                    case 'h':
                        // H keeps the current y and V keeps the current x.
                        currentPoint.set(Float.parseFloat(String.valueOf(pointString[0])), currentPoint.y);
                        path.lineTo(currentPoint.x, currentPoint.y);
                        break;
                    case 'V':
                    case 'v':
                        currentPoint.set(currentPoint.x, Float.parseFloat(String.valueOf(pointString[0])));
                        path.lineTo(currentPoint.x, currentPoint.y);
                        break;
                    case 'C':
                    case 'c':
                        // C reads three pairs, the two control points and the end, and the end
                        // becomes the current point.
                        currentPoint.set(Float.parseFloat(pointString[4]), Float.parseFloat(String.valueOf(pointString[5])));
                        path.cubicTo(
                                Float.parseFloat(String.valueOf(pointString[0])),
                                Float.parseFloat(String.valueOf(pointString[1])),
                                Float.parseFloat(String.valueOf(pointString[2])),
                                Float.parseFloat(String.valueOf(pointString[3])),
                                Float.parseFloat(String.valueOf(pointString[4])),
                                Float.parseFloat(String.valueOf(pointString[5]))
                        );
                        break;
                    case 'S':
                    case 's':
                        // S uses the current point as its first control point and the two given
                        // pairs as second control point and end.
                        path.cubicTo(
                                currentPoint.x,
                                currentPoint.y,
                                Float.parseFloat(String.valueOf(pointString[0])),
                                Float.parseFloat(String.valueOf(pointString[1])),
                                Float.parseFloat(String.valueOf(pointString[2])),
                                Float.parseFloat(String.valueOf(pointString[3]))
                        );
                        currentPoint.set(Float.parseFloat(String.valueOf(pointString[2])), Float.parseFloat(String.valueOf(pointString[3])));
                        break;
                    case 'Q':
                    case 'q':
                        // Q reads one control pair and one end pair; T uses the current point as
                        // the control point and reads only the end.
                        currentPoint.set(Float.parseFloat(String.valueOf(pointString[2])), Float.parseFloat(String.valueOf(pointString[3])));
                        path.quadTo(Float.parseFloat(String.valueOf(pointString[0])), Float.parseFloat(String.valueOf(pointString[1])), Float.parseFloat(String.valueOf(pointString[2])), Float.parseFloat(String.valueOf(pointString[3])));
                        break;
                    case 'T':
                    case 't':
                        path.quadTo(
                                currentPoint.x,
                                currentPoint.y,
                                Float.parseFloat(String.valueOf(pointString[0])),
                                Float.parseFloat(String.valueOf(pointString[1]))
                        );
                        currentPoint.set(Float.parseFloat(String.valueOf(pointString[0])), Float.parseFloat(String.valueOf(pointString[1])));
                        break;
                    case 'Z':
                    case 'z':
                        // Close does not update currentPoint, so a following command starts from
                        // the last point set.
                        path.close();
                        break;
                }
            }
        }
        return path;
    }

    /**
     * Returns the index of every ASCII letter in order; e.g. "M0 0L5 5Z" gives [0, 4, 8].
     */
    private static List<Integer> findCommandIndices(String pathData) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < pathData.length(); i++) {
            char character = pathData.charAt(i);
            if ('A' <= character && character <= 'Z') {
                list.add(i);
            } else if ('a' <= character && character <= 'z') {
                list.add(i);
            }
        }
        return list;
    }
}
