package com.zenronix.andgfxlib;

import java.util.List;

/**
 * A filter's name, category and ordered layers; setLayers keeps the list it is given rather than a
 * copy.
 */
public class FilterModal {
	public String name;
	public String category;
	public List<LayerModal> layers;

	public List<LayerModal> getLayers() {
		return layers;
	}

	public void setLayers(List<LayerModal> layers) {
		this.layers = layers;
	}
}
