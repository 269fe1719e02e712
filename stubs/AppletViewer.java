// Stand-in for the applet host (a browser, or the JDK's appletviewer, gone since JDK 11): it reads a page's
// <applet> tag and <param> tags, hosts the applet in a Frame and drives its life cycle. Only the members
// that the applet calls do work; the rest of AppletStub and AppletContext answer plainly.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext
{
    final Map<String,String> params=new HashMap<>();
    URL page, codeBase;

    public static void main(String[] args) throws Exception
    {
        show(open(Path.of(args[0])));
    }

    /**
     * Reads the page, creates the applet its code names, sizes it to width x height inside a Frame that is
     * made displayable (but not shown) and calls init().
     */
    static Applet open(Path file) throws Exception
    {
        AppletViewer viewer=new AppletViewer();
        String html=Files.readString(file);
        viewer.page=file.toUri().toURL();
        viewer.codeBase=file.toAbsolutePath().getParent().toUri().toURL();

        String tag=find("(?is)<applet\\b([^>]*)>", html);
        Matcher p=Pattern.compile("(?is)<param\\b([^>]*)>").matcher(html);
        while(p.find())
            viewer.params.put(attribute("name", p.group(1)).toLowerCase(), attribute("value", p.group(1)));

        String code=attribute("code", tag).replaceFirst("\\.class$", "");
        Applet applet=(Applet)Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(viewer);
        applet.setPreferredSize(new Dimension(Integer.parseInt(attribute("width", tag)),
                                              Integer.parseInt(attribute("height", tag))));

        Frame frame=new Frame(code);
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowIconified(WindowEvent e) { applet.stop(); }
            public void windowDeiconified(WindowEvent e) { applet.start(); }
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        return applet;
    }

    /** Shows the applet's window, starts it and prints its info, as the host does once init() returns. */
    static void show(Applet applet)
    {
        applet.getParent().setVisible(true);
        applet.start();
        System.out.println(applet.getAppletInfo());
    }

    /** The quoted value of a tag's attribute. */
    static String attribute(String name, String tag)
    {
        return find("(?is)\\b"+name+"\\s*=\\s*\"([^\"]*)\"", tag);
    }

    static String find(String regex, String text)
    {
        Matcher m=Pattern.compile(regex).matcher(text);
        if(!m.find())
            throw new IllegalArgumentException("no match for "+regex);
        return m.group(1);
    }

    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public URL getCodeBase() { return codeBase; }
    public URL getDocumentBase() { return page; }
    public AppletContext getAppletContext() { return this; }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public void showStatus(String status) { System.out.println(status); }

    public boolean isActive() { return true; }
    public void appletResize(int width, int height) {}
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) {}
    public void showDocument(URL url, String target) {}
    public void setStream(String key, InputStream stream) {}
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
