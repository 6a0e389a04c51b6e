/*
 * The blend modes a filter layer can use; the parsers turn a "blend" string into a constant with
 * valueOf, so the spelling must match exactly.
 */
package com.zenronix.andgfxlib;

public enum DMBlendMode {
	DMBlendModeCopy, DMBlendModeNormal, DMBlendModeMultiply, DMBlendModeScreen, DMBlendModeOverlay
}
