/*
 * Turns a JSON array of tile cells into a linked graph and returns its level-0 cells. Each entry
 * is parsed into a TileGraphNode and stored by serial. A second pass then connects predecessors
 * and successors by serial, so a link may point to an entry that appears later in the array.
 */
package com.pelsaza.matching.overlay;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelLoader {
    /**
     * Reads the string fields under keys "0" to "4" as serial, level, x, y and order, dividing x
     * and y by 1000, so "1500" becomes 1.5; parse and JSON errors are rethrown unchanged.
     */
    static TileGraphNode parseCell(JSONObject val)
    {
        try {
            TileGraphNode cell = new TileGraphNode();
            cell.serial = Integer.parseInt(val.getString(Integer.toString(0)));
            cell.level = Integer.parseInt(val.getString(Integer.toString(1)));
            cell.x = Float.parseFloat(val.getString(Integer.toString(2)))/1000;
            cell.y = Float.parseFloat(val.getString(Integer.toString(3)))/1000;
            cell.order = Integer.parseInt(val.getString(Integer.toString(4)));
            return cell;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public static ArrayList<TileGraphNode> loadLevels(JSONArray data) {
        HashMap<Integer, TileGraphNode> cells = new HashMap<>();
        ArrayList<TileGraphNode> levels = new ArrayList<>();

        // A null array yields null; an empty one yields an empty list.
        if (data == null)
            return null;

        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject cell = data.getJSONObject(i);
                TileGraphNode cell_ = parseCell(cell);
                // A repeated serial replaces the earlier cell, and the links from both entries
                // then go to the surviving cell.
                cells.put(cell_.serial, cell_);
            }

            for (int i = 0; i < data.length(); i++) {
                JSONObject cell = data.getJSONObject(i);
                int index = Integer.parseInt(cell.getString("0"));
                // Links are serials joined by '|', so "3|7" links cells 3 and 7; pieces that are
                // not integers are skipped.
                String[] predecessors = cell.getString("p").split("[|]");
                for (int j = 0; j < predecessors.length; j++) {
                    try {
                        int pos = Integer.parseInt(predecessors[j]);
                        cells.get(index).predecessors.add(cells.get(pos));
                    } catch (Exception ignored) {
                    }
                }
                String[] successors = cell.getString("n").split("[|]");
                for (int j = 0; j < successors.length; j++) {
                    try {
                        int pos = Integer.parseInt(successors[j]);
                        cells.get(index).successors.add(cells.get(pos));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any other failure is only logged, and the cells parsed up to that point are still
            // returned.
            Log.e("engine", "exception: " + e.getMessage());
        }

        // Result order follows HashMap key iteration, not the array order.
        for (int i : cells.keySet()) {
            if (cells.get(i).level == 0)
                levels.add(cells.get(i));
        }

        return levels;
    }
}
