// Stand-in for the host framework's value document (.bog) reader: reads what ValueDocEncoder
// writes, zipped or not. Components are made from their class and get each child as a value of
// their property of that name, or as a dynamic property.
package javax.baja.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each component is made by Class.forName on its t attribute, so this stub reads only documents
 * whose types are Java class names, as the stub encoder writes them. A real .bog file, whose types
 * are module:Type specs, fails to load here.
 */
public class ValueDocDecoder
{
  public ValueDocDecoder(File file) { this.file = file; }

  public BValue decodeDocument() throws Exception
  {
    try (InputStream raw = new BufferedInputStream(new FileInputStream(file)))
    {
      raw.mark(2);
      boolean zipped = raw.read() == 'P' && raw.read() == 'K';
      raw.reset();
      InputStream in = raw;
      if (zipped)
      {
        ZipInputStream zip = new ZipInputStream(raw);
        zip.getNextEntry();
        in = zip;
      }
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      return value(first(root));
    }
  }

  private static BValue value(Element e) throws Exception
  {
    if (e.hasAttribute("v"))
      return BFacets.decode(e.getAttribute("t"), e.getAttribute("v"));
    BComponent c = (BComponent)Sys.loadType(Class.forName(e.getAttribute("t"))).getInstance();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element))
        continue;
      Element child = (Element)n;
      String name = child.getAttribute("n");
      int flags = Integer.parseInt(child.getAttribute("f"));
      BValue v = value(child);
      if (c.getProperty(name) == null)
        c.add(name, v, flags);
      else
      {
        c.set(name, v);
        c.setFlags(c.getProperty(name), flags);
      }
    }
    return c;
  }

  private static Element first(Element parent)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        return (Element)n;
    return null;
  }

  public void close() {}

  private final File file;
}
