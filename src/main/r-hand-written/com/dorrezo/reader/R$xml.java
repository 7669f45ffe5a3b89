/*
 * Three consecutive int constants from 2131886080, in an uninstantiable final class.
 */
package com.dorrezo.reader;

/**
 * xml
 */
public final class R$xml {
	private R$xml() {
	}

	public static final int file_paths = 2131886080;
	public static final int network_config = 2131886081;
	public static final int dorrezo_filepaths = 2131886082;
}
