package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music over the MIDP media API. The track for a screen state comes from setting.ini's
 * "voc <file> <loop>" lines: the i-th line plays in GameScreen state i+1 (1 title, 2 map, ...), the first line
 * in the states past the list. A missing or unplayable track plays nothing.
 */
public final class ScreenEffect
{
    private Player player;
    private int loops;

    public static ScreenEffect create(GameScreen screen, int stateId)
    {
        if (VocTable.names == null || VocTable.names.length == 0)
        {
            return null;
        }
        int index = stateId - 1 < VocTable.names.length ? stateId - 1 : 0;
        return new ScreenEffect(VocTable.names[index], VocTable.loopFlags[index] ? -1 : 1);
    }

    // resource: file name of the track; loops: play count, -1 = loop forever
    public ScreenEffect(String resource, int loops)
    {
        this.loops = loops;
        String path = resource.startsWith("/") ? resource : "/" + resource;
        String type = "audio/midi";
        if (path.endsWith(".wav"))
        {
            type = "audio/x-wav";
        }
        else if (path.endsWith(".mp3"))
        {
            type = "audio/mpeg";
        }
        try
        {
            InputStream in = getClass().getResourceAsStream(path);
            if (in != null)
            {
                player = Manager.createPlayer(in, type);
            }
        }
        catch (Exception e)
        {
            player = null;
        }
    }

    public final void start()
    {
        if (player == null)
        {
            return;
        }
        try
        {
            player.realize();
            player.prefetch();
            player.setLoopCount(loops == 0 ? 1 : loops);
            player.start();
        }
        catch (Exception e)
        {
        }
    }

    public final void finish()
    {
        if (player == null)
        {
            return;
        }
        try
        {
            player.stop();
        }
        catch (Exception e)
        {
        }
    }

    public final void dispose()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}
