// Stand-in for the host framework's value document (.bog) writer: a component tree as XML, each
// value with its class, flags and, for simple values, its string encoding; zipped as file.xml.
package javax.baja.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This stub writes each t attribute as a Java class name, whereas real .bog documents give
 * module:Type specs with module prefixes declared in the document. It also skips any property
 * whose value is neither a simple nor a component, whereas the real encoder writes struct values
 * too.
 */
public class ValueDocEncoder
{
  public ValueDocEncoder(File file) { this.file = file; }

  public void setZipped(boolean zipped) { this.zipped = zipped; }

  public void encodeDocument(BValue value) throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = doc.createElement("bajaObjectGraph");
    doc.appendChild(root);
    root.appendChild(element(doc, "", value, 0));
    try (OutputStream out = new FileOutputStream(file))
    {
      ZipOutputStream zip = zipped ? new ZipOutputStream(out) : null;
      if (zip != null)
        zip.putNextEntry(new ZipEntry("file.xml"));
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(zip != null ? zip : out));
      if (zip != null)
        zip.finish();
    }
  }

  private static Element element(Document doc, String name, BValue value, int flags)
  {
    Element e = doc.createElement("p");
    e.setAttribute("n", name);
    e.setAttribute("t", value.getClass().getName());
    e.setAttribute("f", String.valueOf(flags));
    if (value instanceof BSimple)
      e.setAttribute("v", ((BSimple)value).encodeToString());
    else if (value instanceof BComponent)
    {
      BComponent c = (BComponent)value;
      for (Property p : c.getProperties())
        if (c.get(p) instanceof BSimple || c.get(p) instanceof BComponent)
          e.appendChild(element(doc, p.getName(), c.get(p), c.getFlags(p)));
    }
    return e;
  }

  public void close() {}

  private final File file;
  private boolean zipped;
}
