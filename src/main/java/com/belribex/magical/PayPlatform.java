/*
 * Base for payment back ends that read their settings from a shared configuration file. On the
 * first getParam call it parses assets/Pay.xml and keeps the attributes of each element whose tag
 * equals getPlatformName(). Subclasses supply that name and may override handleActivityResult and
 * release, which do nothing by default. After one successful parse the map is cached, so later
 * calls are plain lookups.
 */
package com.belribex.magical;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class PayPlatform {

    /**
     * Package-private; used here to open the asset file.
     */
    Context context;
    private Map<String, String> params;

    public abstract String getPlatformName();

    public PayPlatform(Context context) {
        this.context = context;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    public void release() {
    }

    /**
     * Never returns null. It throws a RuntimeException for an unreadable or unparsable file, no
     * matching element, a missing key or an empty value. If several elements match, a later
     * attribute overwrites an earlier one with the same name.
     */
    protected final String getParam(String key) {
        if (params == null) {
            Map<String, String> tempParams = null;
            InputStream in = null;
            try {
                final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                final XmlPullParser parser = factory.newPullParser();
                in = context.getAssets().open("Pay.xml");
                parser.setInput(in, "UTF-8");

                int type;
                String name;

                // getEventType is read before each step and next is called at the bottom of the
                // loop. So the START_DOCUMENT event, which comes first, creates the map before any
                // START_TAG is handled.
                while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            name = parser.getName();
                            if (getPlatformName().equals(name)) {
                                final int length = parser.getAttributeCount();
                                for (int index = 0; index < length; index++) {
                                    String attributeName = parser.getAttributeName(index);
                                    String attributeValue = parser.getAttributeValue(index);
                                    tempParams.put(attributeName, attributeValue);
                                    new StringBuilder().append(name).append("[").append(attributeName).append("]: ").append(attributeValue);
                                }
                            }
                            break;
                        case XmlPullParser.START_DOCUMENT:
                            tempParams = new HashMap<>();
                            break;
                        case XmlPullParser.TEXT:
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    parser.next();
                }

                in.close();
                // params is set before the checks below. A parse that finds no matching element
                // therefore leaves an empty map cached, and a later call skips parsing and fails
                // at the key lookup instead.
                params = tempParams;
                if (params == null) {
                    throw new RuntimeException("Can not parse assets/Pay.xml");
                }
                if (params.isEmpty()) {
                    throw new RuntimeException("Can not find platform: " + getPlatformName());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final String value = params.get(key);
        if (value == null) {
            throw new RuntimeException("Can not find param: " + key);
        }
        // For example, an attribute written as key="" throws here instead of returning an empty
        // string.
        if ("".equals(value)) {
            throw new RuntimeException("Can not use empty param: " + key);
        }
        return value;
    }
}
