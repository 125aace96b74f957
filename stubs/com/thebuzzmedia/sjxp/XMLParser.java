/*
 * Stand-in for the outside XML rule library SJXP, com.thebuzzmedia.sjxp (no registry serves it), written from its
 * callers in this app. The rule-driven parser: a namespace-aware SAX pass that calls each rule
 * whose path equals the current element path. Rules on one path run in the order given; at a
 * start tag TAG rules run before ATTRIBUTE rules; text is gathered and handed to CHARACTER rules
 * at the next tag. stop() stops a running parse, which then returns normally.
 */
package com.thebuzzmedia.sjxp;

import com.thebuzzmedia.sjxp.rule.IRule;
import com.thebuzzmedia.sjxp.rule.IRule.Type;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {
    /** The namespace-aware factory every parser takes its SAX parser from. */
    public static final SAXParserFactory SAX_FACTORY = SAXParserFactory.newInstance();

    static {
        SAX_FACTORY.setNamespaceAware(true);
    }

    private final Map<String, List<IRule>> tagRules = new HashMap<String, List<IRule>>();
    private final Map<String, List<IRule>> attributeRules = new HashMap<String, List<IRule>>();
    private final Map<String, List<IRule>> textRules = new HashMap<String, List<IRule>>();
    private volatile boolean stopped = false;

    public XMLParser(IRule... rules) {
        for (IRule rule : rules) {
            Map<String, List<IRule>> map = rule.getType() == Type.TAG ? tagRules
                    : rule.getType() == Type.ATTRIBUTE ? attributeRules : textRules;
            List<IRule> list = map.get(rule.getLocationPath());
            if (list == null) {
                list = new ArrayList<IRule>();
                map.put(rule.getLocationPath(), list);
            }
            list.add(rule);
        }
    }

    /** Stops a parse in progress; it ends at its next event. */
    public void stop() {
        stopped = true;
    }

    /** Parses the stream, handing state to every rule callback. The caller closes the stream. */
    public void parse(InputStream in, Object state) {
        try {
            SAXParser parser;
            synchronized (SAX_FACTORY) {
                parser = SAX_FACTORY.newSAXParser();
            }
            parser.parse(new InputSource(in), new RuleHandler(state));
        } catch (Stopped e) {
            // stop() was called; the rows handled so far stay.
        } catch (SAXException e) {
            throw new XMLParserException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLParserException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLParserException(e.getMessage(), e);
        }
    }

    private static final class Stopped extends SAXException {
    }

    private final class RuleHandler extends DefaultHandler {
        private final Object state;
        private final StringBuilder path = new StringBuilder();
        private final ArrayList<Integer> lengths = new ArrayList<Integer>();
        private final StringBuilder text = new StringBuilder();

        RuleHandler(Object state) {
            this.state = state;
        }

        private void checkStopped() throws Stopped {
            if (stopped) {
                throw new Stopped();
            }
        }

        private void flushText() {
            String value = text.toString();
            text.setLength(0);
            List<IRule> rules = textRules.get(path.toString());
            if (rules == null || value.trim().length() == 0) {
                return;
            }
            for (IRule rule : rules) {
                rule.handleParsedCharacters(value, state);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs)
                throws SAXException {
            checkStopped();
            flushText();
            lengths.add(path.length());
            path.append('/');
            if (uri != null && uri.length() > 0) {
                path.append('[').append(uri).append(']');
            }
            path.append(localName);
            String current = path.toString();
            List<IRule> rules = tagRules.get(current);
            if (rules != null) {
                for (IRule rule : rules) {
                    rule.handleTag(true, state);
                }
            }
            rules = attributeRules.get(current);
            if (rules != null) {
                for (IRule rule : rules) {
                    String[] names = rule.getAttributeNames();
                    for (int i = 0; i < names.length; i++) {
                        String namespace = "";
                        String local = names[i];
                        if (local.startsWith("[") && local.indexOf(']') > 0) {
                            namespace = local.substring(1, local.indexOf(']'));
                            local = local.substring(local.indexOf(']') + 1);
                        }
                        rule.handleParsedAttribute(i, attrs.getValue(namespace, local), state);
                    }
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            checkStopped();
            flushText();
            List<IRule> rules = tagRules.get(path.toString());
            if (rules != null) {
                for (IRule rule : rules) {
                    rule.handleTag(false, state);
                }
            }
            path.setLength(lengths.remove(lengths.size() - 1));
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            checkStopped();
            text.append(ch, start, length);
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // No DTD or external entity is fetched.
            return new InputSource(new StringReader(""));
        }
    }
}
