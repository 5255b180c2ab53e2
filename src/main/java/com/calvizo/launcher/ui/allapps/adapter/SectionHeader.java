package com.calvizo.launcher.ui.allapps.adapter;

/**
 * Pairs a section name with an adapter item and a weight.
 */
public class SectionHeader {
	public String name;
	public AdapterItem item;
	public float weight;

	public SectionHeader(String name) {
		this.name = name;
	}
}
