package com.talvifen.library.util;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * XML to org.json: the root element becomes the only key of the result. An element with neither
 * attributes nor child elements becomes its trimmed text; any other element becomes an object
 * holding its attributes and children as fields (repeated names as an array) and its text, if
 * any, under "content". All values are strings. Unreadable XML gives a null {@link #toJson()}.
 */
public class XmlToJson {
	private static final String CONTENT = "content";

	private final JSONObject mJson;

	private XmlToJson(JSONObject json) {
		mJson = json;
	}

	public JSONObject toJson() {
		return mJson;
	}

	public static class Builder {
		private final InputStream mInputStream;
		private final String mInputEncoding;

		/**
		 * @param inputEncoding null lets the parser detect it from the XML declaration
		 */
		public Builder(InputStream inputStream, String inputEncoding) {
			mInputStream = inputStream;
			mInputEncoding = inputEncoding;
		}

		public XmlToJson build() {
			JSONObject json = null;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(mInputStream, mInputEncoding);
				json = new JSONObject();
				int event = parser.next();
				while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
					event = parser.next();
				}
				if (event == XmlPullParser.START_TAG) {
					json.put(parser.getName(), readElement(parser));
				}
			} catch (XmlPullParserException | IOException | JSONException e) {
				Log.e(XmlToJson.class, "build : " + e.toString());
				json = null;
			}
			return new XmlToJson(json);
		}

		// The parser stands on the element's START_TAG; returns after its END_TAG.
		private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
			JSONObject object = new JSONObject();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			StringBuilder text = new StringBuilder();
			int event;
			while ((event = parser.next()) != XmlPullParser.END_TAG) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					Object child = readElement(parser);
					Object existing = object.opt(name);
					if (existing == null) {
						object.put(name, child);
					} else if (existing instanceof JSONArray) {
						((JSONArray) existing).put(child);
					} else {
						object.put(name, new JSONArray().put(existing).put(child));
					}
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new XmlPullParserException("unexpected end of document");
				}
			}
			String content = text.toString().trim();
			if (object.length() == 0) {
				return content;
			}
			if (content.length() > 0) {
				object.put(CONTENT, content);
			}
			return object;
		}
	}
}
