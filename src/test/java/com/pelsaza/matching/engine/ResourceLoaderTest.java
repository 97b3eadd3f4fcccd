/*
 * Builds a resource pack in memory and feeds it to ResourceLoader through a Resources whose
 * openRawResource returns those bytes for any id. It then checks that getText and getBitmap return
 * the stored entries. The same three entries are packed with n set to 0, 3 and 97. Those values
 * change both the number of filler ints the reader must skip and the per-byte shift it must undo.
 * With n = 0, no byte is shifted.
 */
package com.pelsaza.matching.engine;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The pack reading: ResourceLoader.loadPackedResources, getText and getBitmap. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLoaderTest {

    /** A pack with n skipped ints, each byte from the fifth on raised by (n * position) % 256. */
    private static byte[] pack(int n, String[] names, byte[][] data) throws Exception {
        // Each entry is written as the name's length, the name's UTF-8 bytes, the data's length
        // and then the data, with big-endian ints from DataOutputStream.
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entries);
        for (int i = 0; i < names.length; i++) {
            byte[] name = names[i].getBytes(StandardCharsets.UTF_8);
            e.writeInt(name.length);
            e.write(name);
            e.writeInt(data[i].length);
            e.write(data[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(out);
        // The pack starts with n, then n filler ints, then an int equal to 4 plus the size of all
        // entries, then the entries.
        p.writeInt(n);
        for (int i = 0; i < n; i++) p.writeInt(0x7f7f7f7f);
        p.writeInt(4 + entries.size());
        entries.writeTo(p);
        byte[] bytes = out.toByteArray();
        // Starting at index 4 leaves the leading n unshifted, so the reader can learn n before
        // undoing the shift. For n = 3, the byte at index 10 is raised by 30. For n = 97, the byte
        // at index 4 is raised by 388 % 256 = 132. The byte cast wraps the sum modulo 256.
        for (int i = 4; i < bytes.length; i++) bytes[i] = (byte) (bytes[i] + (n * i) % 256);
        return bytes;
    }

    private static ResourceLoader load(byte[] packBytes) {
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Overrides openRawResource whatever the id, so the loader reads the in-memory pack
        // instead of a packaged file.
        Resources resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(packBytes);
            }
        };
        GameContext game = new GameContext();
        // An anonymous MainActivity is used so that the GameContext's getResources() returns the
        // Resources above.
        game.activity = new MainActivity() {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        ResourceLoader loader = new ResourceLoader(game);
        // The pack is read here, before any getText or getBitmap call.
        loader.loadPackedResources();
        return loader;
    }

    @Test
    public void readsLevelTextAndImagesWithAndWithoutTheByteOffset() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String level = "{\"rules\":{\"colors\":2},\"tiles\":[]}";
        // Text entries are looked up by the number in their name, 7 and 12, and the image by its
        // name without the extension, "dot".
        String[] names = {"7.txt", "dot.png", "12.txt"};
        // "é" is two bytes in UTF-8, so getText must decode multi-byte text, not only ASCII.
        byte[][] data = {level.getBytes(StandardCharsets.UTF_8), png.toByteArray(), "é".getBytes(StandardCharsets.UTF_8)};

        for (int n : new int[] {0, 3, 97}) {
            ResourceLoader loader = load(pack(n, names, data));
            assertEquals(level, loader.getText(7));
            assertEquals("é", loader.getText(12));
            assertEquals(3, loader.getBitmap("dot").getWidth());
            assertEquals(2, loader.getBitmap("dot").getHeight());
        }
    }
}
