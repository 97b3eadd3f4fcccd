/*
 * Builds every pack entry in memory and writes the pack file once, at the end: IMAGES rows go
 * through draw and png, the 21 tile faces are drawn from TILE_SHAPES and TILE_HUES instead of from
 * rows, and level turns each level number into JSON text. draw picks a branch by the row's name
 * and shape, takes outlines from symbol and leaf, fills and edges them through paint, and labels
 * the image with drawWord when the row has a word. All entries share one DataOutputStream, and the
 * header can only be written after them, since it holds their total length.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes <outDir>/raw/res, the resource pack that ResourceLoader.loadPackedResources reads:
 * int N = 0 (no byte offset, no skipped ints), int (4 + length of the entries), then entries of
 * (int name length, UTF-8 name, int data length, data), all big-endian.
 * Entries: a plain placeholder "<name>.png" for every image the code asks for, and level data
 * "1.txt".."104.txt". Usage: java tools/PackBuilder.java <outDir>
 */
public class PackBuilder {

    /** name, width, height, shape, fill colour, word drawn on it ("" for none). */
    static final Object[][] IMAGES = {
        // overlay/TileLeaves: full-screen background and the four corner leaves
        {"bg", 90, 160, "rect", 0x24463C, ""},
        {"leaf_t_l", 96, 96, "leaf_t_l", 0x4E9A3E, ""},
        {"leaf_t_r", 96, 96, "leaf_t_r", 0x4E9A3E, ""},
        {"leaf_b_l", 96, 96, "leaf_b_l", 0x3D7F31, ""},
        {"leaf_b_r", 96, 96, "leaf_b_r", 0x3D7F31, ""},
        // overlay/MenuOverlay, LevelBoard, FingerTutorial
        {"logo", 256, 256, "round", 0xE08A1E, "Tile Match"},
        {"tiles_bar", 256, 60, "round", 0x6B4A35, ""},
        {"finger_a_1", 128, 128, "finger", 0xFFE0C4, ""},
        {"finger_a_2", 128, 128, "finger", 0xE0A878, ""},
        // overlay/GameHud: buttons without a label of their own carry a word
        {"btn_settings", 96, 96, "circle", 0x546E7A, "Settings"},
        {"booster_0", 96, 96, "round", 0x8E24AA, "Out 3"},
        {"booster_1", 96, 96, "round", 0x1E88E5, "Undo"},
        {"booster_2", 96, 96, "round", 0xE65100, "Shuffle"},
        {"green_circle", 48, 48, "circle", 0x2E7D32, ""},
        {"gift_box", 96, 96, "round", 0xD81B60, "Gift"},
        {"no_ads", 96, 96, "circle", 0xB71C1C, "No Ads"},
        {"top_bar", 256, 68, "round", 0x3E2A22, ""},
        // popups: backgrounds, bars and buttons under white TextNode labels are mid/dark
        {"btn_green", 192, 64, "round", 0x2E8B3A, ""},
        {"btn_blue", 192, 64, "round", 0x2A5DB0, ""},
        {"btn_exit", 64, 64, "circle", 0xC62828, "Exit"},
        {"btn_music", 96, 96, "round", 0xF57C00, "Music"},
        {"btn_sound", 96, 96, "round", 0x00897B, "Sound"},
        {"popup", 200, 200, "round", 0x45367F, ""},
        {"popup_2", 200, 160, "round", 0x37474F, ""},
        {"boosters_popup", 200, 220, "round", 0x1A4F72, ""},
        {"outofmoves_popup", 200, 160, "round", 0x6D2C2C, ""},
        {"wheel_popup", 200, 250, "round", 0x4A235A, ""},
        {"coins_back", 192, 64, "round", 0x263238, ""},
        {"pink_stripe", 288, 32, "rect", 0xB0185A, ""},
        {"violet_rect", 144, 64, "round", 0x6A1B9A, ""},
        {"ui_square", 96, 96, "round", 0xA1887F, ""},
        {"chest_close", 96, 96, "rect", 0x5D3A1A, ""},
        {"chest_open", 96, 96, "rect", 0xFFC107, ""},
        {"ad", 48, 48, "round", 0xFFEB3B, "AD"},
        {"coin", 64, 64, "circle", 0xFFC107, ""},
        {"pile_1", 96, 96, "pile", 0xFFC107, ""},
        {"pile_2", 96, 96, "pile", 0xFFC107, ""},
        {"pile_3", 96, 96, "pile", 0xFFC107, ""},
        {"key", 64, 64, "key", 0xFFB300, ""},
        {"heart_broken", 128, 128, "heart", 0xC62828, ""},
        {"star", 128, 128, "star", 0xFFD600, ""},
        {"wheel_spin", 256, 256, "wheel", 0, ""},
        {"wheel_top", 256, 256, "ring", 0xFFD54F, ""},
    };

    /** The seven tile hues; tile_k uses hue (k-1) % 7 and shape (k-1) % 3, so neighbouring kinds differ in both. */
    static final int[] TILE_HUES = {0xD32F2F, 0xF57C00, 0xC9A400, 0x388E3C, 0x0097A7, 0x303F9F, 0x8E24AA};
    /**
     * This is read as (k - 1) % 3 alongside the hue's (k - 1) % 7. Because 3 and 7 share no
     * factor, the pair repeats only every 21 kinds, so all 21 tiles differ: tile_8 has tile_1's
     * hue but a diamond instead of a circle.
     */
    static final String[] TILE_SHAPES = {"circle", "diamond", "triangle"};

    /** LuckySpinPopup prizes per 45-degree sector: booster0, coins, booster2, booster1, ... */
    static final int[] WHEEL_COLOURS = {0x8E24AA, 0xFFC107, 0xE65100, 0x1E88E5, 0x8E24AA, 0xFFC107, 0xE65100, 0x1E88E5};

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Path out = Path.of(args[0]).resolve("raw");
        Files.createDirectories(out);

        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entries);
        for (Object[] row : IMAGES) {
            addEntry(e, row[0] + ".png", png(draw(row)));
        }
        for (int k = 1; k <= 21; k++) {
            String shape = TILE_SHAPES[(k - 1) % 3];
            addEntry(e, "tile_" + k + ".png", png(draw(new Object[] {"tile", 96, 96, shape, TILE_HUES[(k - 1) % 7], ""})));
        }
        for (int level = 1; level <= 104; level++) {
            addEntry(e, level + ".txt", level(level).getBytes(StandardCharsets.UTF_8));
        }

        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pack);
        p.writeInt(0);
        // The length counts its own four bytes: with 1000 bytes of entries it is 1004.
        p.writeInt(4 + entries.size());
        entries.writeTo(p);
        Files.write(out.resolve("res"), pack.toByteArray());
    }

    static void addEntry(DataOutputStream e, String name, byte[] data) throws IOException {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        e.writeInt(n.length);
        e.write(n);
        e.writeInt(data.length);
        e.write(data);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    static BufferedImage draw(Object[] row) {
        int w = (Integer) row[1], h = (Integer) row[2];
        String shape = (String) row[3];
        Color fill = new Color((Integer) row[4]);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The 2 px stroke in paint reaches 1 px past each shape's edge, so m keeps shapes 2 px in
        // from the border and the outline is not clipped. s, the shorter side, scales radii and
        // widths.
        double m = 2, s = Math.min(w, h);

        if (row[0].equals("tile")) {
            // a light tile face with the kind's symbol on it; blocked tiles are darkened in code
            paint(g, new RoundRectangle2D.Double(m, m, w - 2 * m, h - 2 * m, s * 0.25, s * 0.25), new Color(0xF5EBD7));
            paint(g, symbol(shape, w * 0.2, h * 0.2, w * 0.6, h * 0.6), fill);
        } else if (shape.equals("wheel")) {
            for (int i = 0; i < 8; i++) {
                // sector i lies 45*i..45*(i+1) degrees counter-clockwise from the top, where the
                // pointer reads it after a clockwise turn of 45*i..45*(i+1) degrees
                paint(g, new Arc2D.Double(m, m, w - 2 * m, h - 2 * m, 90 + 45 * i, 45, Arc2D.PIE), new Color(WHEEL_COLOURS[i]));
            }
        } else if (shape.equals("ring")) {
            // The outer edge starts s * 0.05 lower to leave room for the pointer. On the 256 px
            // wheel_top the ring is about 16 px wide at the sides, and the pointer tip, at about
            // 41 px, passes the hole's top at about 31 px and pokes into it.
            Area ring = new Area(new Ellipse2D.Double(m, m + s * 0.05, w - 2 * m, h - 2 * m - s * 0.05));
            ring.subtract(new Area(new Ellipse2D.Double(s * 0.07, s * 0.12, w - s * 0.14, h - s * 0.19)));
            Path2D.Double pointer = new Path2D.Double();
            pointer.moveTo(w * 0.42, 0);
            pointer.lineTo(w * 0.58, 0);
            pointer.lineTo(w * 0.5, s * 0.16);
            pointer.closePath();
            ring.add(new Area(pointer));
            paint(g, ring, fill);
        } else if (shape.equals("pile")) {
            // The coin count is the number after "pile_" plus one, so pile_1 has 2 coins and
            // pile_3 has 4. A pile row named any other way makes parseInt throw.
            int coins = Integer.parseInt(((String) row[0]).substring(5)) + 1;
            for (int i = 0; i < coins; i++) {
                // Each coin sits 0.1 w right of and 0.12 h above the one before, and is painted
                // over it. The last coin of pile_3 spans x 43.2 to 91.2 and starts at y 8.64,
                // inside the 96 px image.
                paint(g, new Ellipse2D.Double(w * 0.15 + i * w * 0.1, h * 0.45 - i * h * 0.12, w * 0.5, h * 0.4), fill);
            }
        } else {
            paint(g, symbol(shape, m, m, w - 2 * m, h - 2 * m), fill);
        }

        String word = (String) row[5];
        if (!word.isEmpty()) {
            drawWord(g, word, fill, w, h);
        }
        g.dispose();
        return img;
    }

    /** Fills the shape and draws a darker edge so neighbouring shapes stay apart. */
    static void paint(Graphics2D g, Shape shape, Color fill) {
        g.setColor(fill);
        g.fill(shape);
        // Color.darker scales each channel by 0.7, so two calls leave about half: the coin's red
        // goes from 255 to 178, then to 124.
        g.setColor(fill.darker().darker());
        g.setStroke(new BasicStroke(2f));
        g.draw(shape);
    }

    /**
     * Rect, round, circle and the Area shapes return at once. Diamond, triangle and star only
     * build p and break to the shared closePath at the end, which joins the last point back to the
     * first. An unknown shape name throws, stopping main before the pack file is written.
     */
    static Shape symbol(String shape, double x, double y, double w, double h) {
        Path2D.Double p = new Path2D.Double();
        switch (shape) {
            case "rect":
                return new Rectangle2D.Double(x, y, w, h);
            case "round":
                double r = Math.min(w, h) * 0.3;
                return new RoundRectangle2D.Double(x, y, w, h, r, r);
            case "circle":
                return new Ellipse2D.Double(x, y, w, h);
            case "diamond":
                p.moveTo(x + w / 2, y);
                p.lineTo(x + w, y + h / 2);
                p.lineTo(x + w / 2, y + h);
                p.lineTo(x, y + h / 2);
                break;
            case "triangle":
                p.moveTo(x + w / 2, y);
                p.lineTo(x + w, y + h);
                p.lineTo(x, y + h);
                break;
            case "star":
                // Ten points 36 degrees apart alternate between 0.5 and 0.2 of the size, measured
                // from a centre set at 0.52 h, starting straight up at -π/2. In star's 124 px box
                // the top tip lands at y 2 + 64.48 - 62 = 4.48.
                for (int i = 0; i < 10; i++) {
                    double a = -Math.PI / 2 + i * Math.PI / 5, rr = (i % 2 == 0) ? 0.5 : 0.2;
                    double px = x + w / 2 + Math.cos(a) * w * rr, py = y + h * 0.52 + Math.sin(a) * h * rr;
                    if (i == 0) p.moveTo(px, py); else p.lineTo(px, py);
                }
                break;
            case "heart":
                Area heart = new Area(new Ellipse2D.Double(x, y + h * 0.05, w * 0.55, h * 0.5));
                heart.add(new Area(new Ellipse2D.Double(x + w * 0.45, y + h * 0.05, w * 0.55, h * 0.5)));
                p.moveTo(x + w * 0.03, y + h * 0.4);
                p.lineTo(x + w * 0.97, y + h * 0.4);
                p.lineTo(x + w / 2, y + h * 0.95);
                p.closePath();
                heart.add(new Area(p));
                // the break: a zigzag cut down the middle
                Path2D.Double crack = new Path2D.Double();
                crack.moveTo(x + w * 0.5, y);
                crack.lineTo(x + w * 0.56, y + h * 0.3);
                crack.lineTo(x + w * 0.44, y + h * 0.5);
                crack.lineTo(x + w * 0.54, y + h);
                // The stroked crack is 0.04 w wide, about 5 px on the heart's 124 px box, and runs
                // the full height. Subtracting it therefore leaves two separate halves, each
                // outlined on its own.
                heart.subtract(new Area(new BasicStroke((float) (w * 0.04)).createStrokedShape(crack)));
                return heart;
            case "key":
                // The bow is a 0.4 w disc with a 0.16 w hole. The shaft starts at 0.38 w,
                // overlapping the bow's right edge at 0.4 w, so the union stays one piece.
                Area key = new Area(new Ellipse2D.Double(x, y + h * 0.3, w * 0.4, h * 0.4));
                key.subtract(new Area(new Ellipse2D.Double(x + w * 0.12, y + h * 0.42, w * 0.16, h * 0.16)));
                key.add(new Area(new Rectangle2D.Double(x + w * 0.38, y + h * 0.45, w * 0.6, h * 0.1)));
                key.add(new Area(new Rectangle2D.Double(x + w * 0.8, y + h * 0.55, w * 0.1, h * 0.15)));
                return key;
            case "finger":
                // the fingertip sits where FingerTutorial points: 0.3 across and near the top
                return new RoundRectangle2D.Double(x + w * 0.2, y + h * 0.1, w * 0.2, h * 0.85, w * 0.2, w * 0.2);
            case "leaf_t_l": return leaf(x, y, w, h, 0, 0);
            case "leaf_t_r": return leaf(x, y, w, h, 1, 0);
            case "leaf_b_l": return leaf(x, y, w, h, 0, 1);
            case "leaf_b_r": return leaf(x, y, w, h, 1, 1);
            default:
                throw new IllegalArgumentException(shape);
        }
        p.closePath();
        return p;
    }

    /** A quarter disc filling the corner (cx, cy) of the image, cx and cy being 0 or 1. */
    static Shape leaf(double x, double y, double w, double h, int cx, int cy) {
        // The 2w x 2h ellipse is centred on the chosen corner (x + cx * w, y + cy * h), and the
        // box clips it to a quarter. For leaf_t_l, which is 92 px inside the margin, this gives a
        // quarter disc of radius 92 about (2, 2).
        Area a = new Area(new Ellipse2D.Double(x + (cx - 1) * w, y + (cy - 1) * h, 2 * w, 2 * h));
        a.intersect(new Area(new Rectangle2D.Double(x, y, w, h)));
        return a;
    }

    /** The word, centred and shrunk to fit: dark on a light fill, else white outlined in black. */
    static void drawWord(Graphics2D g, String word, Color fill, int w, int h) {
        // The font starts at a third of the height and shrinks one point per pass until the word
        // fits in 78% of the width. Because size-- runs after the font is made, the smallest size
        // used is 7, and it is used even if the word is still too wide.
        int size = h / 3;
        Font font;
        FontMetrics fm;
        do {
            font = new Font(Font.SANS_SERIF, Font.BOLD, size--);
            fm = g.getFontMetrics(font);
        } while (size > 6 && fm.stringWidth(word) > w * 0.78);
        g.setFont(font);
        int tx = (w - fm.stringWidth(word)) / 2, ty = (h - fm.getHeight()) / 2 + fm.getAscent();
        // Brightness 0.3 R + 0.59 G + 0.11 B above 170 counts as light. The "AD" fill 0xFFEB3B
        // gives about 221.6 and gets black text, while btn_exit's 0xC62828 gives about 87.4 and
        // gets white text on a black rim.
        boolean light = fill.getRed() * 0.3 + fill.getGreen() * 0.59 + fill.getBlue() * 0.11 > 170;
        if (!light) {
            g.setColor(Color.BLACK);
            for (int[] d : new int[][] {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) {
                g.drawString(word, tx + d[0], ty + d[1]);
            }
        }
        g.setColor(light ? Color.BLACK : Color.WHITE);
        g.drawString(word, tx, ty);
    }

    /**
     * Level data in LevelLoader's form; units are scene units times 1000 (LevelBoard centres the
     * board, puts the 7.1 x 1.2 tray under it and shrinks the whole to fit). Tiles are 1.05 wide
     * and overlap when their centres are under 0.945 apart (Tile.overlaps). Layer 0 is a grid of
     * cols x rows tiles 1.1 apart; each layer above has one column fewer, so it sits half a step
     * (0.55) across on the tiles below, and one row fewer on odd levels (a pyramid: all of the
     * layer below is covered) or two fewer on even levels (rows aligned: the outer rows below
     * stay free). "1" is the layer, "p" the tiles a tile lies on, "n" the tiles lying on it: a
     * tile is free when "n" is empty, and the layers above 0 are reached through "n". "colors"
     * is how many of the 21 kinds the game deals the triplets to; "4" is overwritten by it.
     */
    static String level(int n) {
        // Sizes grow in steps: cols by one every 12 levels up to 6 (from level 37), rows every 20
        // levels up to 5 (from 41), and layers every 36 levels up to 3 (from 37). Level 1 is 3 x 3
        // with 2 layers; level 104 is 6 x 5 with 3.
        int cols = Math.min(6, 3 + (n - 1) / 12);
        int rows = Math.min(5, 3 + (n - 1) / 20);
        int layers = Math.min(3, 2 + (n - 1) / 36);
        int rowStep = n % 2 == 1 ? 1 : 2;

        // Tiles go in layer by layer, row with the largest y first, so layer 0 fills indexes 0 to
        // cols * rows - 1; the trimming below relies on this.
        List<int[]> tiles = new ArrayList<>(); // {layer, x, y}
        // The loop also stops when a layer would have no row or column left. Level 38 asks for
        // three layers, but its layer 1 is 5 x 2 and layer 2 would be 4 x 0, so it ends with 24 +
        // 10 = 34 tiles.
        for (int k = 0, c = cols, r = rows; k < layers && c > 0 && r > 0; k++, c--, r -= rowStep) {
            for (int j = r - 1; j >= 0; j--) {
                for (int i = 0; i < c; i++) {
                    tiles.add(new int[] {k, 1100 * i - 550 * (c - 1), 1100 * j - 550 * (r - 1)});
                }
            }
        }
        // to a multiple of three: drop the bottom-right, then the top-left corner of layer 0
        int extra = tiles.size() % 3;
        // cols * rows - 1 is the last layer-0 tile only until remove(0) shifts the list, so this
        // removal must come first. On level 1 there are 9 + 4 = 13 tiles; 13 % 3 = 1, so index 8
        // goes and 12 remain.
        if (extra >= 1) tiles.remove(cols * rows - 1);
        // On level 2 there are 9 + 2 = 11 tiles; 11 % 3 = 2, so index 8 and then index 0 go,
        // leaving 9, and colors becomes min(3, 4) = 3.
        if (extra == 2) tiles.remove(0);
        // from level 2 four kinds or more where the tiles allow: seven tray tiles with no three
        // alike (a loss) need four; level 1, the first a new user plays, keeps three
        int colors = Math.min(tiles.size() / 3, (n == 1 ? 3 : 4) + (n - 1) / 16);

        // Every level keeps at least 9 tiles (a layer 0 of 3 x 3 or more, at least two tiles above
        // it, at most two removed). So colors is at least 3, and a % colors below never divides by
        // zero.
        StringBuilder sb = new StringBuilder("{\"rules\":{\"colors\":" + colors + "},\"tiles\":[");
        for (int a = 0; a < tiles.size(); a++) {
            int[] t = tiles.get(a);
            StringBuilder below = new StringBuilder(), above = new StringBuilder();
            for (int b = 0; b < tiles.size(); b++) {
                int[] o = tiles.get(b);
                // Only a different layer and the centre distance decide, so p also lists tiles two
                // layers down: on odd levels a layer-2 tile sits exactly over a layer-0 tile
                // (distance 0). The next layer down lies 778 away on odd levels (550 across and
                // 550 along) and 550 away on even ones, both under 945.
                if (Math.hypot(o[1] - t[1], o[2] - t[2]) >= 945 || o[0] == t[0]) continue;
                StringBuilder list = o[0] < t[0] ? below : above;
                // Ids are 1-based and assigned after the trimming, so they have no gaps. On level
                // 1 the first layer-1 tile lies on "1|2|4|5", while the one over the removed
                // corner lies on only "5|6|8".
                list.append(list.length() > 0 ? "|" : "").append(b + 1);
            }
            sb.append(a > 0 ? "," : "").append(String.format(
                "{\"0\":\"%d\",\"1\":\"%d\",\"2\":\"%d\",\"3\":\"%d\",\"4\":\"%d\",\"p\":\"%s\",\"n\":\"%s\"}",
                a + 1, t[0], t[1], t[2], a % colors, below, above));
        }
        return sb.append("]}").toString();
    }
}
