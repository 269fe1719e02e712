/*
 * Tests drive the applet through AppletViewer on a generated page: page() writes a 320x128 indexed
 * GIF whose forty 32x32 cells each carry their own palette colour, plus an applet tag with the
 * given params, and open() has the viewer load the applet and run init(). Most tests then read the
 * applet's fields, step the animation by calling doShip or doStars directly, or render update()
 * into an offscreen image and compare pixels with palette colours and grey levels. One test runs
 * the real animation thread for a second. Another starts the viewer in its own JVM so that its
 * exit status can be checked.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hosts the applet through stubs/AppletViewer on a 400x200 page whose sheet colours each of its 40 cells apart. */
class subshipsTest
{
    /**
     * JUnit gives each test a fresh directory, and the viewer takes its code base from the page's
     * folder, so images/0.gif resolves inside it.
     */
    @TempDir Path dir;

    static final IndexColorModel cells;
    static
    {
        byte[] r=new byte[40], g=new byte[40], b=new byte[40];
        for(int f=0;f<40;f++)
        {
            // Cell f gets red f*6 and green 255-f*6, so cell 23 is (138,117,128); red tops out at
            // 234 for f=39, so all forty colours differ.
            r[f]=(byte)(f*6);
            g[f]=(byte)(255-f*6);
            b[f]=(byte)128;
        }
        cells=new IndexColorModel(8,40,r,g,b);
    }

    /** Writes images/0.gif and a page with the given name, value pairs as params. */
    Path page(String... params) throws Exception
    {
        BufferedImage sheet=new BufferedImage(320,128,BufferedImage.TYPE_BYTE_INDEXED,cells);
        Graphics g=sheet.getGraphics();
        for(int f=0;f<40;f++)
        {
            g.setColor(new Color(cells.getRGB(f)));
            // Cell f sits at column f%10 and row f/10, so cell 23 fills x 96 to 127 and y 64 to
            // 95.
            g.fillRect((f%10)*32,(f/10)*32,32,32);
        }
        Files.createDirectories(dir.resolve("images"));
        ImageIO.write(sheet,"gif",dir.resolve("images/0.gif").toFile());

        StringBuilder html=new StringBuilder("<applet code=\"subships.class\" width=\"400\" height=\"200\">\n");
        for(int i=0;i<params.length;i+=2)
            html.append("<param name=\""+params[i]+"\" value=\""+params[i+1]+"\">\n");
        return Files.writeString(dir.resolve("page.html"),html+"</applet>\n");
    }

    subships open(String... params) throws Exception
    {
        // The viewer calls init() but not start(), so no animation thread runs until
        // AppletViewer.show is called.
        return (subships)AppletViewer.open(page(params));
    }

    static int pixel(Image image, int x, int y) throws InterruptedException
    {
        int[] p=new int[1];
        // grabPixels blocks until the pixel is fetched, and p[0] then holds its ARGB value.
        new PixelGrabber(image,x,y,1,1,p,0,1).grabPixels();
        return p[0];
    }

    static int grey(int level)
    {
        return new Color(level,level,level).getRGB();
    }

    static void tick(subships a, int n)
    {
        for(int i=0;i<n;i++)
            a.doShip(null);
    }

    @Test
    void initCutsTheSheetRowByRowAndPlacesTheShipByItsSpeed() throws Exception
    {
        subships a=open("ship","0","speed","0","stars","5");
        for(int f : new int[]{0,9,10,23,39})
            assertEquals(cells.getRGB(f),pixel(a.ships[f],16,16),"frame "+f);
        // With speed 0 the ship is expected centred: (400-32)/2=184 and (200-32)/2=84.
        assertEquals(184,a.shipX);
        assertEquals(84,a.shipY);
        assertEquals(0,a.shipFrame);
        assertEquals(5,a.starX.length);

        a=open("speed","4");
        assertEquals(0,a.shipX);
        assertEquals(10,a.shipFrame);
        assertEquals(64,a.starX.length);

        a=open("speed","-4");
        // 368 is 400-32, the right edge for a 32-wide ship.
        assertEquals(368,a.shipX);
        assertEquals(30,a.shipFrame);
    }

    @Test
    void shipMovesAndTurnsAtEachEdgeAfterATwentyTickHold() throws Exception
    {
        subships a=open("speed","4");
        tick(a,1);
        assertEquals(4,a.shipX);

        // 366+4 would pass 368, so the ship is expected to stop at 368 and reverse.
        a.shipX=366;
        tick(a,1);
        assertEquals(368,a.shipX);
        assertEquals(-4,a.shipSpeed);
        tick(a,20);
        assertEquals(368,a.shipX);
        assertEquals(30,a.shipFrame);
        tick(a,1);
        assertEquals(364,a.shipX);

        // The first of these 21 ticks clamps to 0 and turns; the other 20 hold the ship in place.
        a.shipX=2;
        tick(a,21);
        assertEquals(0,a.shipX);
        assertEquals(4,a.shipSpeed);
        assertEquals(10,a.shipFrame);
        tick(a,1);
        assertEquals(4,a.shipX);

        a.shipSpeed=0;
        a.shipFrame=39;
        tick(a,1);
        assertEquals(4,a.shipX);
        assertEquals(0,a.shipFrame);
    }

    @Test
    void starsStepRightWrapOnTheirRowAndShineByStep() throws Exception
    {
        subships a=open("stars","2");
        a.starX=new int[]{10,398};
        a.starY=new int[]{5,7};
        a.starincX=new int[]{3,5};
        a.doStars(null);
        // 398+5=403 is expected to wrap to 3 on the 400-wide row.
        assertArrayEquals(new int[]{13,3},a.starX);
        assertArrayEquals(new int[]{5,7},a.starY);
        BufferedImage back=(BufferedImage)a.backBuffer;
        // Each star is expected at its pre-move position, with grey 127+16*step: step 3 gives 175,
        // step 5 gives 207.
        assertEquals(grey(175),back.getRGB(10,5));
        assertEquals(grey(207),back.getRGB(398,7));
    }

    @Test
    void updateClearsDrawsStarsAndShipAndCopiesTheBackBuffer() throws Exception
    {
        subships a=open("stars","1");
        a.starX[0]=10;
        a.starY[0]=5;
        a.starincX[0]=8;
        a.backGC.setColor(Color.red);
        // This red fill lets the black pixel at (300,10) show that update() cleared the buffer.
        a.backGC.fillRect(0,0,400,200);

        BufferedImage screen=new BufferedImage(400,200,BufferedImage.TYPE_INT_RGB);
        a.update(screen.getGraphics());
        assertEquals(Color.black.getRGB(),screen.getRGB(300,10));
        assertEquals(grey(255),screen.getRGB(10,5));
        // doShip advances a ship with speed 0 to frame 1 before drawing it
        assertEquals(cells.getRGB(1),screen.getRGB(184,84));
        // (215,115) is (184+31, 84+31), the ship's bottom-right pixel.
        assertEquals(cells.getRGB(1),screen.getRGB(215,115));
    }

    @Test
    void startRunsTheAnimationOnItsScheduleAndStopEndsIt() throws Exception
    {
        subships a=open("speed","4");
        long begun=System.nanoTime();
        AppletViewer.show(a);
        Thread thread=a.animationThread;
        Thread.sleep(1000);
        long ticks=(System.nanoTime()-begun)/80_000_000;
        int x=a.shipX;
        // The lower bound needs at least 5 ticks of 4; the upper bound allows 4 ticks of timing
        // slack.
        assertTrue(x>=4*5 && x<=4*(ticks+4),"x "+x+" after "+ticks+" ticks of 80 ms");

        a.stop();
        thread.join(1000);
        assertFalse(thread.isAlive());
        // The frame is hidden rather than closed, since windowClosing calls System.exit.
        a.getParent().setVisible(false);
    }

    @Test
    void missingSheetEndsTheProgramWithStatusOne() throws Exception
    {
        Process viewer=new ProcessBuilder(Path.of(System.getProperty("java.home"),"bin","java").toString(),
                                          "-cp",System.getProperty("java.class.path"),
                                          "AppletViewer",page("ship","9").toString())
                                          .redirectErrorStream(true).start();
        // Stderr is merged, and all output is read before waitFor so that the child can't block on
        // a full pipe.
        String out=new String(viewer.getInputStream().readAllBytes());
        assertEquals(1,viewer.waitFor(),out);
        assertTrue(out.contains("Not all images have been successfully loaded."),out);
    }
}
