/*
 * Reads a category XML into a list of items, each holding its layers, by walking the pull parser's
 * start tags in document order. An item tag opens a new ItemNode and appends it to items; each
 * later layer tag is added to the item most recently opened, so layers are grouped by their order
 * in the document, not by nesting. Calling parseCategory again appends to the same list.
 */
package com.zenronix.andgfxlib;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A category XML: {@code <category><item name="Noir"><layer rgb="noir" alpha="noir_a"
 * blend="DMBlendModeMultiply"/></item></category>}; a layer's alpha is optional.
 */
public class FilterManiaCategory {
	public List<ItemNode> items = new ArrayList<ItemNode>();

	public static class ItemNode {
		public String name;
		public List<LayerNode> layers = new ArrayList<LayerNode>();
	}

	public static class LayerNode {
		public String RGBFile;
		public String alphaFile;
		public DMBlendMode blendMode;
	}

	public void parseCategory(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser detect the encoding from the stream itself.
		parser.setInput(in, null);
		ItemNode item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) continue;
			if (parser.getName().equals("item")) {
				item = new ItemNode();
				item.name = parser.getAttributeValue(null, "name");
				items.add(item);
			} else if (parser.getName().equals("layer")) {
				LayerNode layer = new LayerNode();
				layer.RGBFile = parser.getAttributeValue(null, "rgb");
				// null when the layer has no alpha texture
				layer.alphaFile = parser.getAttributeValue(null, "alpha");
				// valueOf needs the exact constant name; a missing blend attribute throws
				// NullPointerException and an unknown one IllegalArgumentException, ending the
				// parse.
				layer.blendMode = DMBlendMode.valueOf(parser.getAttributeValue(null, "blend"));
				item.layers.add(layer);
			}
		}
	}
}
