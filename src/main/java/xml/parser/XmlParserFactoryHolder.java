/*
 * Creates one XmlPullParserFactory when constructed and exposes it; construction throws
 * XmlPullParserException when no factory implementation can be found.
 */
package xml.parser;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlParserFactoryHolder {
    public final XmlPullParserFactory parserFactory;

    public XmlParserFactoryHolder() throws XmlPullParserException {
        parserFactory = XmlPullParserFactory.newInstance();
    }
}
