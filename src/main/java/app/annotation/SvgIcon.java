/*
 * A Swing Icon that renders an SVG document with Apache Batik. Each constructor parses the SVG
 * from a file path or from an input stream, builds a GVT GraphicsNode through a BridgeContext, and
 * takes the icon size from the node's bounds. paintIcon moves the Graphics origin to the icon
 * position, paints the node, and then restores the colour and the translation. Any failure during
 * loading, checked or not, is rethrown unchanged through rethrow.
 */
package app.annotation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.InputStream;

import javax.swing.Icon;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;

public class SvgIcon implements Icon {
    private GraphicsNode graphicsNode;
    private int iconWidth, iconHeight;
    public SvgIcon(String filename) {
        try {
            String xml_parser =  org.apache.batik.util.XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(xml_parser);
            // The factory loads by URI, so the file path is turned into a file URL string first.
            String uri = new File(filename).toURI().toURL().toString();
            SVGDocument document = factory.createSVGDocument(uri);
            // Build graphic model for painting
            UserAgentAdapter ua = new UserAgentAdapter();
            DocumentLoader ld = new DocumentLoader(ua);
            BridgeContext ctx = new BridgeContext(ua, ld);
            ctx.setDynamicState(BridgeContext.DYNAMIC);
            GVTBuilder builder = new GVTBuilder();
            graphicsNode = builder.build(ctx, document);
            Rectangle2D bounds = graphicsNode.getBounds();
            // The sizes are truncated toward zero; for example, a width of 23.8 gives 23.
            iconWidth = (int) bounds.getWidth();
            iconHeight = (int) bounds.getHeight();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public SvgIcon(InputStream source) {
        try {
            String xml_parser =  org.apache.batik.util.XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(xml_parser);
            // The URI argument here is fixed; the content itself is read from the stream.
            SVGDocument document = factory.createSVGDocument("http://", source);
            // Build graphic model for painting
            UserAgentAdapter ua = new UserAgentAdapter();
            DocumentLoader ld = new DocumentLoader(ua);
            BridgeContext ctx = new BridgeContext(ua, ld);
            ctx.setDynamicState(BridgeContext.DYNAMIC);
            GVTBuilder builder = new GVTBuilder();
            graphicsNode = builder.build(ctx, document);
            Rectangle2D bounds = graphicsNode.getBounds();
            iconWidth = (int) bounds.getWidth();
            iconHeight = (int) bounds.getHeight();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public int getIconHeight() {
        return iconHeight;
    }

    @Override
    public int getIconWidth() {
        return iconWidth;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.translate(x, y);
        Color oldColor = g.getColor();
        // The node paints relative to the translated origin; the cast needs a Graphics2D, which
        // Swing supplies when painting.
        graphicsNode.paint((Graphics2D) g);
        // Painting can change the colour, so the caller's colour is restored before the origin is
        // moved back.
        g.setColor(oldColor);
        g.translate(-x, -y);
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as it is; the
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
