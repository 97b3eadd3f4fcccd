/*
 * Reads one packed raw resource into a name-to-bytes map, then serves bitmaps and text from that
 * map. loadPackedResources must run first. getBitmap and getText only look up entries it stored,
 * and decoded bitmaps are cached by name until release recycles them.
 */
package com.pelsaza.matching.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

public class ResourceLoader
{
    private HashMap <String, Bitmap> bitmapCache =
        new HashMap<String, Bitmap>();

    private HashMap <String, byte []> dataCache =
        new HashMap<String, byte []>();

    private GameContext game;

    public ResourceLoader(
        GameContext _game
    )
    {
        game = _game;
    }

    /**
     * Looks up "<name>.png" in the packed data and decodes it once. If no such entry exists, data
     * is null and the call throws.
     */
    public Bitmap getBitmap(
        String name
    )
    {
        if ( bitmapCache.containsKey ( name ) == false )
        {
            byte [] data = dataCache.get (
                name + ".png"
            );

            Bitmap bmp =
                BitmapFactory.decodeByteArray(
                    data,
                    0,
                    data.length
                );

            bitmapCache.put(
                name,
                bmp
            );
        }
        return bitmapCache.get(
            name
        );
    }

    /**
     * The ImageView is created before the bitmap is requested. If decoding throws, the error is
     * logged and a view without an image is returned.
     */
    public ImageView createImageView(
        String name
    )
    {
        ImageView iv =
            null;
        try
        {
            iv = new ImageView( game.activity );
            iv.setImageBitmap( getBitmap( name ) );
        }
        catch ( Exception e )
        {
            Log.e(
                "engine",
                "id "
                + name
                + " exception: "
                + e.getMessage()
            );
        }
        return iv;
    }

    /**
     * Copies the whole stream into memory in 10 KB chunks. It returns null after logging if
     * opening or reading fails.
     */
    private byte[] readRawResource(
        int id
    )
    {
        try
        {
            InputStream inputStream =
                game.activity.getResources().openRawResource(
                    id
                );
            ByteArrayOutputStream byteArrayOutputStream =
                    new ByteArrayOutputStream();
            int bytesRead;
            byte [] byteBuffer =
                new byte [ 10 * 1024 ];

            while ( ( bytesRead =
                inputStream.read(
                    byteBuffer,
                    0,
                    byteBuffer.length
                )
            ) > 0 )
            {
                byteArrayOutputStream.write(
                    byteBuffer,
                    0,
                    bytesRead
                );
            }

            byte[] ret =
                byteArrayOutputStream.toByteArray();
            inputStream.close();
            byteArrayOutputStream.close();;
            return ret;
        }
        catch ( Exception e )
        {
            Log.e(
                "engine",
                "exception: "
                + e.getMessage()
            );
        }

        return null;
    }

    /**
     * Text entries are keyed by the decimal ID plus ".txt" and decoded as UTF-8.
     */
    public String getText(
        int id
    )
    {
        byte [] data = dataCache.get (
            Integer.toString( id ) +
            ".txt"
        );
        return new String (
            data,
            StandardCharsets.UTF_8
        );
    }

    public void loadPackedResources()
    {
        byte [] data = readRawResource( R.raw.res );

        // The first big-endian int does two jobs. It scales the per-byte offset and places the
        // index, which starts at original*4+4.
        int original =
            ByteBuffer.wrap(
                new byte []
                {
                    data [ 0 ],
                    data [ 1 ],
                    data [ 2 ],
                    data [ 3 ]
                }
            ).getInt();

        int i = 4;
        int startPos =
            original * 4 + 4;
        // undo the position-dependent byte offset of the packed data
        while ( i < data.length )
        {
            // For example, with original = 2 the byte at position 5 has (2*5)%256 = 10 subtracted,
            // and the byte cast keeps the result within 8 bits.
            data [ i ] =
                (byte)
                (
                    data[ i ] -
                    ( original * i ) % 256
                );
            if ( data [ i ] < 0 )
            {
                data [ i ] += 256;
            }
            i++;
        }

        i =
            startPos;
        // The int at startPos gives the index size, so fileIndexEnd is the absolute position where
        // entry parsing stops.
        int fileIndexEnd =
            startPos +
            ByteBuffer.wrap(
                new byte []
                    {
                        data [ i ],
                        data [ i + 1 ],
                        data [ i + 2 ],
                        data [ i + 3 ]
                    }
            ).getInt();
        i+= 4;

        // each entry: name length, name, data length, data
        while ( i < fileIndexEnd )
        {
            // lname is the absolute end of the name, not its length. For example, at i = 100 with
            // a stored name length of 8, lname = 112 and the name occupies bytes 104 to 111.
            int lname =
                i + 4 +
                ByteBuffer.wrap(
                        new byte []
                        {
                            data [ i ],
                            data [ i + 1 ],
                            data [ i + 2 ],
                            data [ i + 3 ]
                        }
                ).getInt();
            i += 4;
            byte [] nameBuffer =
                Arrays.copyOfRange(
                    data,
                    i,
                    lname
                );
            String fname = new String(
                    nameBuffer,
                    StandardCharsets.UTF_8
            );
            // Likewise lfile is the absolute end of the file data. Continuing the example, a
            // stored length of 500 at bytes 112 to 115 gives data at 116 to 615 and lfile = 616,
            // where the next entry begins.
            int lfile =
                    lname + 4 +
                    ByteBuffer.wrap(
                            new byte []
                                    {
                                            data [ lname ],
                                            data [ lname + 1 ],
                                            data [ lname + 2 ],
                                            data [ lname + 3 ]
                                    }
                    ).getInt();
            i = lname + 4;

            byte [] fileBuffer =
                Arrays.copyOfRange(
                        data,
                        i,
                        lfile
                );
            dataCache.put(
                    fname,
                    fileBuffer
            );
            i = lfile;
        }
    }

    /**
     * Recycled bitmaps must not be drawn afterwards. After clearing, getBitmap and getText only
     * work again once loadPackedResources has run.
     */
    public void release()
    {
        for ( Bitmap b : bitmapCache.values() )
        {
            b.recycle ();
        }
        bitmapCache.clear ();
        dataCache.clear ();
    }
}
